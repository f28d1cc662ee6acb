/*
 * Immutable value of one push message: type, text, title and URL, each possibly null when the
 * message lacked that key. AppMessagingService creates it and App holds it.
 */
package net.drarimex.nationalgrid.notification;

public class PushNotification {
    private final String msgType;
    private final String msg;
    private final String title;
    private final String url;

    public PushNotification(String msgType, String msg, String title, String url) {
        this.msgType = msgType;
        this.msg = msg;
        this.title = title;
        this.url = url;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
