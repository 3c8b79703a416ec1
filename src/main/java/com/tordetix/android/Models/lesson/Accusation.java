package com.tordetix.android.Models.lesson;

/**
 * A report as ComplaintActivity's accusation mode receives it (JSON extra); the user's text goes
 * into content.
 */
public class Accusation {
    String content;

    public void setContent(String content) {
        this.content = content;
    }
}
