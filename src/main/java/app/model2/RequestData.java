/*
 * Mutable holder for an enabled flag, a total, a position, a title and a message, each with a
 * plain getter and setter. The onXxx methods have empty bodies, and none of the setters call them.
 */
package app.model2;

public class RequestData {

    /**
     * Fields start as false, 0 and null. The setters accept any value, and nothing checks position
     * against total.
     */
    private boolean enabled;

    private int total;

    private int position;

    private String title;

    private String message;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMessage() {
        return this.message;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public String getTitle() {
        return this.title;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Changing total through setTotal does not reach this method, so overriding it has effect only
     * where a caller invokes it directly.
     */
    public void onTotalChanged(int total) {
    }

    public void onTitleChanged(String title) {
    }

    public void onPositionChanged(int position) {
    }

    public void onMessageChanged(String message) {
    }

    public void onTitleReset(String title) {
    }

}
