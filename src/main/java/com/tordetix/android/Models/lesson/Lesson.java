/*
 * Holds one lesson's data, with a getter and a setter for each field except teacher, which has
 * only a getter.
 */
package com.tordetix.android.Models.lesson;

/**
 * A lesson as the server sends it. ownerType: 1 a hospital's lesson (ownerId is the hospital),
 * 2 and 3 ordinary lessons, 4 library, 5 playground. Tags may be comma lists; hospital lessons
 * keep a weekly slot (weekday, startTime/endTime "HH:mm"), playground ones a date range.
 */
public class Lesson {
    /**
     * The key that Comments.lessonId refers to when a comment's commentIdType is 1.
     */
    long id;

    String name;

    String introduction;

    long materialId;

    String img;

    long expertId;

    String teacher;

    /**
     * Kept as text, so the weekday passes through in whatever form the server sends it.
     */
    String weekday;

    String startTime;

    String endTime;

    long ownerType;

    long ownerId;

    /**
     * setWatchCount changes only this object and sends nothing to the server; NetworkUrl has a
     * separate endpoint for the count.
     */
    long watchCount;

    /**
     * A tag field may hold several tags joined by commas, so a match on a single tag has to split
     * the list rather than compare the whole string.
     */
    String firstTag;

    String secondTag;

    /**
     * Kept as the server's text; DateHelper.getDateByString turns a "yyyy-MM-dd HH:mm:ss" value
     * into its day and gives "" for null.
     */
    String createdTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public long getExpertId() {
        return expertId;
    }

    public void setExpertId(long expertId) {
        this.expertId = expertId;
    }

    /**
     * There is no setter, so outside this package teacher can only come from the data the object
     * is built from.
     */
    public String getTeacher() {
        return teacher;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(long ownerType) {
        this.ownerType = ownerType;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public long getWatchCount() {
        return watchCount;
    }

    public void setWatchCount(long watchCount) {
        this.watchCount = watchCount;
    }

    public String getFirstTag() {
        return firstTag;
    }

    public void setFirstTag(String firstTag) {
        this.firstTag = firstTag;
    }

    public String getSecondTag() {
        return secondTag;
    }

    public void setSecondTag(String secondTag) {
        this.secondTag = secondTag;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }
}
