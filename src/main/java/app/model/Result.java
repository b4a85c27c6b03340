/*
 * Serializable holder of two flags, both false by default, and a message.
 */
package app.model;

import java.io.Serializable;

public class Result implements Serializable {

    public boolean selected = false;
    public boolean enabled = false;

    public String message;
}
