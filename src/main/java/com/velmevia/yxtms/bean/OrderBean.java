package com.velmevia.yxtms.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Java-serializable order record. Money amounts are kept as strings, so parse them before doing
 * arithmetic.
 */
public class OrderBean implements Serializable {

    public int id;//  订单的id
    public int business_id;// 商家id
    public int order_id;// 订单编号
    public String logis_sn;//  物流编号
    public int wl_package;// 总包数
    public int wl_weight;// 总重量
    public double wl_distance;// 本次配送的距离
    public int shop_sid;// 门店(取货点)id
    public int shop_uid;// 门店联系人id
    public String shop_name;// 门店名称
    public String shop_mobile;// 门店联系人电话
    public int shop_province_id;// 所有省
    public int shop_city_id;// 所有市 id
    public int shop_district_id;// 所有的区(县)id
    public String shop_part_address;// 门店的不完整地址(适用于用户不可见的保密地址)
    public String shop_address;// 门店的绝对地址
    public String shop_lat;// 门店的纬度
    public String shop_lng;// 门店的经度
    public String shop_prepare_mobile;// 门店备用手机
    public int user_province_id;// 所用省
    public int user_city_id;// 所用市
    public int user_sid;// 用户(配送点)ID  此数据的id  在配送过程中将永远不变
    public int user_uid;// 用户联系人ID 唯一标识
    public String user_name;// 用户昵称
    public String user_mobile;// 用户电话
    public int user_district_id;// 所用县
    public String user_part_address;// 用户的不完整地址(适用于用户不可见的保密地址)
    public String user_address;// 用户的绝对地址
    public String user_lat;// 用户的纬度
    public String user_lng;// 用户的经度
    public String user_prepare_mobile;// 用户的备用电话
    public int pay_status;// 支付状态(0:未支付, 1:已支付)  目前默认为0
    public String order_pay_money;// 运单金额(运费+商品) 100(纯货款 50纯运费 50商品订单)
    public String expiration_time;// 到期时间(只适用线上预约送货)
    /**
     * waybill_status starts at 0, has no 6, and 7 means rejected. order_status below starts at 1
     * and uses different meanings, so never cross-map the two by number.
     */
    public int waybill_status;// 运单状态(0:未接单, 1:待取货, 2:已取货,待装车, 3:配送中, 4:已送达, 5:已完成, 7:拒单)
    public String waybill_number;// 运单号,作为唯一标识。就是(项目id+站点名称+日期+流水号)
    public int invoice_status;// 发票状态(1:未开发票, 2:货运开发票, 3:货代开发票)
    public int invoice_id;// 发票id(当invoice_status = 3时,适用:指向货代的公司id)
    public int invoice_source;// 发票来源(1:线上, 2:线下)
    public String freight_money;// 实际运费(不含商品费用,不含商品服务费)商品费用，由配送站给点
    public String actual_online_pay_money;// 实际线上收款(含商家的线下付款)
    public String actual_pay_money;//实际配送费
    public int freight_type;// 运费(1:平台运费规则, 2:商家运费规则, 3:配送点自定义运费规则)
    public String freight_money_original;// 原运费
    public int freight_settlement_status;// 运费结算(1:未结算,2:已结算)
    public String finance_freight_money;// 财务实际收的运费
    public int freight_receipt_status;// 运费的到付(0:否, 1:是)
    public int is_pay_cash;// 是否是线上现金支付(0:否, 1:是)  暂时为0
    public String cash_payment_remark;// 线上现金支付备注
    public int payment_type;// 支付方式(1:微信, 2:支付宝, 3:余额)
    public String discount;// 优惠(支付优惠)
    public String goods_money_fee;// 用户货款(需要从货款里面产生的费用)
    public String finance_pay_money;// 财务实际收款
    public int receipt_status;// 货款到期单(0:否, 1:是)
    public int is_goods_money;// 是否是货款的运单(0:无, 1:是)
    public double goods_money_fee_rate;// 货款费率
    public String create_at;// 此数据的创建时间(下单时间)
    public String update_at;// 此数据的修改时间/等同于完成时间
    public int delete_status;// (1:正常, 2:删除)
    public int site_id;// 站点id
    public String site_name;// 站点名称
    public int vehicle_id;// 车型id
    public String vehicle_name;// 车型名称
    public String remark;// 订单备注
    /**
     * Codes 1 to 7 here do not match waybill_status: 5 is completed in both, but 4 means delivered
     * in waybill_status and in transit here.
     */
    public int order_status;// 订单状态(1:未接单, 2:待取货(订单已接单), 3:已取货, 4:配送中(已到达), 5:已完成(已送达), 6:完成(客户已付款) 7:拒单
    public String reject_reason;// 拒单原因
    public int reject_status;// 拒单状态(1:未拒单, 2:拒单)
    /**
     * A comma-separated id list held as one string. Split it before checking membership.
     */
    public String rejected_site_id;// 拒单推送的配送点id(格式,1,2,3,4)
    public int pattern_id;// pattern_id 配送模式id, 1仓库 2分拨
    public String pattern_name;// pattern_name 配送模式名
    public String third_order_sn;// third_order_sn 商家编号
    public int rider_time;// rider_time 骑士接单时间
    public int notify_code;// 结单码
    public String notify_url;// 同行合作方完成时回调地址
    public String notify_url_finish;// 回调地址2
    public int is_read;// 配送员是否阅读
    public String finish_time;// finish_time配送时间
    public String out_warehouse_time;// out_warehouse_time出库时间
    public int is_expiration;// 预约时间是否过期
    public int rider_id;// rider_id骑士id
    public String real_name;// real_name骑士名字
    public String mobile;// 骑士电话
    /**
     * waybill_take and waybill_send hold the pick-up and drop-off stops. Either list may hold
     * several entries.
     */
    public List<WaybillBean> waybill_take;//取货点数据
    public List<WaybillBean> waybill_send;//送货点数据
    public List<GoodsInfoBean> goods_info;// 商品信息

    public static class GoodsInfoBean implements Serializable {
        public int id;
        public int invoice_id;// 发票id
        public int goods_num;// 商品数量
        public String price_one;// 商品单价
        public String price_all;// 商品总价
        /**
         * goods_type separates real goods (1) from packaging (2) and delivery (3) fee lines.
         * Filter on it before summing goods.
         */
        public int goods_type;// 商品服务类型（1 商品 2 包装费 3 配送费）
        public String goods_name;// 商品名
        public String goods_spec;// 商品规格
    }
}
