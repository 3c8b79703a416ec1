package com.tordetix.android.Models.Message;

/**
 * A system message from the server: its title, content, an optional picture url and when it was
 * sent ("yyyy-MM-dd HH:mm:ss").
 */
public class SysMessage {
    long id;

    String title;

    String url;

    String content;

    String createdTime;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedTime() {
        return createdTime;
    }
}
