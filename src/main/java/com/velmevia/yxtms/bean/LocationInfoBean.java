/*
 * Serializable holder for one location fix: coordinates, accuracy, motion, a resolved address
 * split into region levels, and result metadata such as error code, provider and timestamps. All
 * fields are public and set directly by callers.
 */
package com.velmevia.yxtms.bean;

import java.io.Serializable;

public class LocationInfoBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -8942945998205371363L;
    public String locationDetail;
    public double latitude;             // 纬度
    public double longitude;            // 经度
    public float accuracy;              // 精度
    public float bearing;               // 方向角
    public float speed;                 // 速度
    public String adCode;               // 地区编码
    public String address;              // 地址
    public String country;              // 国家信息
    public String province;             // 省信息，省(直辖市)
    public String city;                 // 城市信息,地级市
    public String district;             // 城区信息,区(县)
    public String street;               // 街道信息
    public String poiName;              // 获取当前的poi名称

    public String cityCode;             // 城市码
    public int errorCode;               // 错误码，0：成功
    public String errorInfo;            // 定位出错时返回的错误信息
    public String provider;             // gps--卫星定位,lbs--基站定位,wifi--wifi定位
    public long time;                   // 获取当前定位的时间，Unix时间戳
    public long successTime;            // 成功定位获取经纬度的时间
    public double locationType;         // 获取当前定位结果来源
    public int satellites;              // 当前卫星数量

    /**
     * Only street gets a default; other strings stay null and numbers zero until filled.
     */
    public LocationInfoBean() {
        street = "";
    }
}
