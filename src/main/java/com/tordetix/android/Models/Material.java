package com.tordetix.android.Models;

/**
 * A lesson's material. materialType: 1 a video (videoId is the player's id), 2 and 3 an article
 * (content is its HTML).
 */
public class Material {
    long materialType;

    String videoId;

    String content;

    public long getMaterialType() {
        return materialType;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getContent() {
        return content;
    }
}
