/*
 * Extends Hospital with an attached list of ExtLesson objects. The constructor copies id, name,
 * province, city, district and image from an existing Hospital, and the lesson list is added
 * afterwards.
 */
package com.tordetix.android.Models.Hospital;

import com.tordetix.android.Models.lesson.ExtLesson;

import java.util.List;

public class ExtHospital extends Hospital {
    /**
     * Starts null and is filled only through setExtLessonList, never by the constructor.
     */
    List<ExtLesson> extLessonList = null;

    public ExtHospital(Hospital hos) {
        setId(hos.getId());
        setName(hos.getName());
        setProvince(hos.getProvince());
        setCity(hos.getCity());
        setDistrict(hos.getDistrict());
        setImg(hos.getImg());
    }

    public List<ExtLesson> getExtLessonList() {
        return extLessonList;
    }

    public void setExtLessonList(List<ExtLesson> extLessonList) {
        this.extLessonList = extLessonList;
    }
}
