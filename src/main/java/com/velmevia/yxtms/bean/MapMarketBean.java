package com.velmevia.yxtms.bean;

import java.io.Serializable;

/**
 * Slim map-marker form of an order. Its field names and status codes match those in OrderBean.
 */
public class MapMarketBean implements Serializable {
    public int id;//订单的id
    public int waybill_status;//订单状态(0:未接单, 1:待取货, 2:已取货,待装车, 3:配送中, 4:已送达, 5:已完成, 7:拒单)
    public String waybill_number;// 运单号,作为唯一标识。就是(项目id+站点名称+日期+流水号)
    public String shop_address;// 门店的绝对地址
    /**
     * Coordinates are strings, so parse them before any numeric use.
     */
    public String shop_lat;// 门店的纬度
    public String shop_lng;// 门店的经度
    public String user_lat;// 用户的纬度
    public String user_lng;// 用户的经度
    public String user_address;// 用户的绝对地址
}
