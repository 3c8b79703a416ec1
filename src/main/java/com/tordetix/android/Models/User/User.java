package com.tordetix.android.Models.User;

/**
 * The signed-in user as the server sends it. State: 1 pregnant, 2 mommy, 4 unknown; the birthday
 * ("yyyy-MM-dd HH:mm:ss") is the due date or the baby's birthday; babyGendar: 1 boy, 2 girl.
 */
public class User {
    String regId;

    String nickName;

    long state;

    String birthday;

    long babyGendar;

    long regType;

    String img;

    Long hospitalId;

    public String getRegId() {
        return regId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getState() {
        return state;
    }

    public void setState(long state) {
        this.state = state;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public long getBabyGendar() {
        return babyGendar;
    }

    public void setBabyGendar(long babyGendar) {
        this.babyGendar = babyGendar;
    }

    public long getRegType() {
        return regType;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(Long hospitalId) {
        this.hospitalId = hospitalId;
    }
}
