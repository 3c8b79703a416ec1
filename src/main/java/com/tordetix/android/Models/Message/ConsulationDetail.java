package com.tordetix.android.Models.Message;

/**
 * One message of a consultation: fromUser 1 when the user sent it, else the expert. content
 * (URL-encoded by the server) holds the text, url the picture of a picture message.
 */
public class ConsulationDetail {
    Long fromUser;

    String content;

    String url;

    String time;

    public Long getFromUser() {
        return fromUser;
    }

    public void setFromUser(long fromUser) {
        this.fromUser = fromUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
