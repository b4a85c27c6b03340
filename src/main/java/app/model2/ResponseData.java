/*
 * Mutable holder with the same five fields as RequestData, exposed through plain getters and
 * setters with no validation.
 */
package app.model2;

public class ResponseData {

    private boolean enabled;

    private int total;

    private int position;

    private String title;

    private String message;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTotal() {
        return this.total;
    }

    public int getPosition() {
        return this.position;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getMessage() {
        return this.message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * setTitle and setMessage never call notifyTitle or notifyMessage, and both have empty bodies,
     * so a title or message changes only through the setters.
     */
    public void notifyTitle(String title) {
    }

    public void notifyMessage(String message) {
    }

}
