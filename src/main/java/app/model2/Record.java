package app.model2;

import java.io.Serializable;

/**
 * Uses default Java serialization of these fields; checked starts false.
 */
public class Record implements Serializable {

    public String name;

    public String label;

    public String url;

    public String path;

    public boolean checked = false;

}
