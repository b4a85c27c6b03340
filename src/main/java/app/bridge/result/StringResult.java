/*
 * Wraps a single string, fixed at construction and read back unchanged through getValue.
 */
package app.bridge.result;

public class StringResult {

    private String value;

    public StringResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
