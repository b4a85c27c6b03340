/*
 * Plain holder pairing a string key with a string value through public mutable fields.
 */
package app.model2;

public class KeyValue {
    public String key;
    public String value;
}
