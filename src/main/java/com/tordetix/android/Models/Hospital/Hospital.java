package com.tordetix.android.Models.Hospital;

/**
 * A hospital as the server sends it: where it is, its level, its picture and the diploma shown
 * when all its lessons' tests are done.
 */
public class Hospital {
    long id;

    String name;

    String province;

    String city;

    String district;

    String img;

    String hosLevel;

    String diploma;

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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getHosLevel() {
        return hosLevel;
    }

    public String getDiploma() {
        return diploma;
    }
}
