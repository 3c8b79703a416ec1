package com.tordetix.android.Models.lesson;

/**
 * A comment as the server keeps it. commentIdType 1: a comment on lesson lessonId; 2: a reply to
 * another comment. read (0 unread) is for the author of the comment replied to; delected marks a
 * comment its author deleted.
 */
public class Comments {
    long id;

    long lessonId;

    long commentIdType;

    String content;

    String time;

    boolean delected;

    long read;

    public long getId() {
        return id;
    }

    public long getLessonId() {
        return lessonId;
    }

    public long getCommentIdType() {
        return commentIdType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public boolean isDelected() {
        return delected;
    }

    public long getRead() {
        return read;
    }

    public void setRead(long read) {
        this.read = read;
    }
}
