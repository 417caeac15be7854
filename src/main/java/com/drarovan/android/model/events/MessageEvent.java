/*
 * A general event object whose request code says what kind of event it is. Each constructor fills
 * only some fields; the rest keep Java defaults (0 or null), and no constructor reads or combines
 * any of them.
 */
package com.drarovan.android.model.events;

public class MessageEvent {

    /**
     * status defaults to 0, which equals STATUS_SUCCESS, so events built without an explicit
     * status read as successes.
     */
    public static int STATUS_SUCCESS = 0;
    public static int STATUS_FAILURE = 1;
    private int requestCode;
    private String message;
    private int status;
    private int currentProgress;
    private int totalTarget;
    private String data;

    /**
     * The only constructor that sets status; callers use STATUS_SUCCESS or STATUS_FAILURE.
     */
    public MessageEvent(int _requestCode, int status, String _message) {
        super();
        this.status = status;
        message = _message;
        requestCode = _requestCode;
    }

    public MessageEvent(int _requestCode, String _message) {
        super();
        message = _message;
        requestCode = _requestCode;
    }

    public MessageEvent(String _message) {
        super();
        message = _message;
    }

    /**
     * Same as the two-argument constructor, plus an extra data string.
     */
    public MessageEvent(int _requestCode, String _message, String data) {
        super();
        this.message = _message;
        this.requestCode = _requestCode;
        this.data = data;
    }

    /**
     * Progress form: message stays null and nothing is derived here; for example currentProgress 3
     * and totalTarget 10 are stored as given, and totalTarget may be 0.
     */
    public MessageEvent(int _requestCode, int currentProgress, int totalTarget) {
        super();
        requestCode = _requestCode;
        this.currentProgress = currentProgress;
        this.totalTarget = totalTarget;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getTotalTarget() {
        return totalTarget;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
