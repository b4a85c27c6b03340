/*
 * Mutable holder for one push message, filled through its setters. Only toString reads the fields
 * back, for logging.
 */
package zk.push.dispatch;

public final class PushMessage {
    private int notifyID;
    private int romType;
    private String messageID;
    private String title;
    private String message;

    public void setNotifyId(int notifyID) {
        this.notifyID = notifyID;
    }

    public void setMessageId(String messageID) {
        this.messageID = messageID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String message) {
        this.message = message;
    }

    public void setRomType(int romType) {
        this.romType = romType;
    }

    @Override
    public String toString() {
        return "Message{" +
                "notifyID=" + notifyID +
                ", messageID='" + messageID + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", romType=" + romType +
                '}';
    }
}
