package app.model2;

import java.io.Serializable;

/**
 * The default watermark a page asks the camera for. Uses default Java serialization of these
 * fields; waterMarkEnabled starts false.
 */
public class Record implements Serializable {

    public String orderNo;

    public String customerName;

    public String companyName;

    public String cmLocation;

    public boolean waterMarkEnabled = false;

}
