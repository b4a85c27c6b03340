package app.net.task;

/**
 * Envelope of every backend reply, read by Gson: code ("1" means success), message and the
 * server time sysTime ("yyyy-MM-dd HH:mm:ss"). The Http*Response classes add their data.
 */
public class BaseResponse {

    private String code;
    private String message;
    private String sysTime;

    public boolean isSuccess() {
        return "1".equals(code);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSysTime() {
        return sysTime;
    }
}
