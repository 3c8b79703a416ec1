/*
 * Data holder that links a first tag id to a second tag id under its own id. Every field is a
 * boxed Long, so unset values stay null.
 */
package com.tordetix.android.Models.lesson;

public class TagRelation {
    Long id;

    Long firstTagId;
    
    Long secondTagId;



    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFirstTagId() {
        return firstTagId;
    }

    public void setFirstTagId(Long firstTagId) {
        this.firstTagId = firstTagId;
    }

    public Long getSecondTagId() {
        return secondTagId;
    }

    public void setSecondTagId(Long secondTagId) {
        this.secondTagId = secondTagId;
    }


}
