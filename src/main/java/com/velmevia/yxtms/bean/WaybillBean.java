package com.velmevia.yxtms.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One pick-up or drop-off stop of a waybill. The waybill_id field links it back to the parent
 * order.
 */
public class WaybillBean implements Serializable {
    public int id;
    public int waybill_id;// 运单id
    public String remark;// 备注
    /**
     * A list, since a stop may have several contact numbers. It can be empty.
     */
    public List<String> mobile;// 取货电话
    public int wl_package;// 取货包数
    public int wl_weight;// 取货重量
    public String name;// 取货人name
    /**
     * 2 means the store or receiving point changed the address, so reread address and coordinates.
     */
    public int status;// 0未配送 1已配送 2门店或收货点修改过地址
    public int province_id;// 所有省
    public int city_id;// 所有市 id
    public int district_id;// 所有的区(县)id
    public String address;// 绝对地址
    public String lat;// 纬度
    public String lng;// 取货点经度
    public String part_address;// 门店的不完整地址(适用于用户不可见的保密地址)
}
