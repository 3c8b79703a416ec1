/*
 * Holds a consultation as the server sends it, keyed by lesson and expert. The expert's name, the
 * picture and the message list can be replaced after parsing; the ids cannot.
 */
package com.tordetix.android.Models.Message;

import java.util.List;

/**
 * A user's consultation with a lesson's expert: its messages (newest first) and the expert's name
 * and picture.
 */
public class ExtConsulation {
    long lessonId;

    long expertId;

    String expertName;

    String expertImg;

    /**
     * The setter stores this list and the getter returns it as is, so changes through either reach
     * the other.
     */
    List<ConsulationDetail> cdList;

    public long getLessonId() {
        return lessonId;
    }

    public long getExpertId() {
        return expertId;
    }

    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public String getExpertImg() {
        return expertImg;
    }

    public void setExpertImg(String expertImg) {
        this.expertImg = expertImg;
    }

    public List<ConsulationDetail> getCdList() {
        return cdList;
    }

    public void setCdList(List<ConsulationDetail> cdList) {
        this.cdList = cdList;
    }
}
