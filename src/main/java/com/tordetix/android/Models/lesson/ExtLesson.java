/*
 * Extends Lesson with display data: a question list, a score, comment and favor counts, a Material
 * and an expert name. The constructor copies the base Lesson's fields, and the extra fields start
 * null or zero until their setters are called.
 */
package com.tordetix.android.Models.lesson;

import com.tordetix.android.Models.Material;
import com.tordetix.android.Models.questions.Question;

import java.util.List;

public class ExtLesson extends Lesson{
    List<Question> qstList;//问题列表
    /**
     * Boxed, so null means no score was set, unlike the two counters, which default to zero.
     */
    Long score;//打分
    long commentCount = 0;
    long favorCount = 0;
    /**
     * Holds the full Material object, separate from the materialId copied from the Lesson, and is
     * never filled by the constructor.
     */
    Material material;
    String expertName;//专家姓名


    /**
     * Copies fifteen Lesson fields one by one through setters. A field added to Lesson is not
     * carried over unless it is also copied here.
     */
    public ExtLesson(Lesson lesson) {
        setId(lesson.getId());
        setName(lesson.getName());
        setIntroduction(lesson.getIntroduction());
        setMaterialId(lesson.getMaterialId());
        setImg(lesson.getImg());
        setExpertId(lesson.getExpertId());
        setWeekday(lesson.getWeekday());
        setStartTime(lesson.getStartTime());
        setEndTime(lesson.getEndTime());
        setOwnerType(lesson.getOwnerType());
        setOwnerId(lesson.getOwnerId());
        setWatchCount(lesson.getWatchCount());
        setFirstTag(lesson.getFirstTag());
        setSecondTag(lesson.getSecondTag());
        setCreatedTime(lesson.getCreatedTime());

    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public long getFavorCount() {
        return favorCount;
    }

    public void setFavorCount(long favorCount) {
        this.favorCount = favorCount;
    }

    public List<Question> getQstList() {
        return qstList;
    }

    public void setQstList(List<Question> qstList) {
        this.qstList = qstList;
    }

    public Long getScore() {
        return score;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }
}
