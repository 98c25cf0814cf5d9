/*
 * Plain holder of four public profile strings; each getter returns its field unchanged, so
 * snake_case fields such as plate_number are read through camelCase getters such as
 * getPlateNumber.
 */
package com.velmevia.yxtms.bean;

import android.databinding.BaseObservable;

/**
 * The rider's profile from site/AppApi/riderDetail.
 */
public class UserInfoBean extends BaseObservable {
    public String name;
    public String img;
    public String plate_number;
    public String identity_img;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getPlateNumber() {
        return plate_number;
    }

    public String getIdentityImg() {
        return identity_img;
    }
}
