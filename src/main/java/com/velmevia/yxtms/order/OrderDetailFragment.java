/*
 * Shows a rider's order detail screen in one of two modes chosen from the fragment arguments: grab
 * mode fetches the order from the grab endpoint and shows a grab block with a button, otherwise
 * the order is loaded as a waybill with status-dependent action buttons. Each request carries an
 * integer code, and onResponse switches on that code to pick the matching bind method, so a
 * request's code and its case label must match. A successful grab posts an event under this
 * fragment's TAG, and onReceivedEventMessageWithMain answers every listed flag for that TAG by
 * reloading the waybill. Both bind paths share the same pricing, address and goods-list rendering.
 */
package com.velmevia.yxtms.order;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.bean.OrderBean;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.util.DateUtils;
import com.velmevia.yxtms.util.JsonUtils;
import com.quavitec.bzframeworkcomponent.listview.UnSlipListView;
import com.quavitec.bzframeworkcomponent.listview.adapter.BaseListAdapter;
import com.quavitec.bzframeworkcomponent.listview.adapter.ViewAccessor;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.event.EventMessage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单详情Fragment
 */

public class OrderDetailFragment extends OrderActionBase {

    /**
     * Written from the arguments in loadData and read only there to choose the first request.
     */
    private boolean grabMode;

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_order_details;
    }

    @Override
    protected boolean isFlexibleEnabled() {
        return true;
    }

    @Override
    protected void setupViews() {
        setTitle("订单详情");
    }

    @Override
    public void loadData() {
        // getArguments() is dereferenced without a check, so the fragment must be created with
        // arguments; a missing "b_is_grab" key reads as false and leads to the waybill path. Both
        // requests send the "s_order_id" string as the "id" parameter.
        grabMode = getArguments().getBoolean("b_is_grab");
        if (grabMode) {
            sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/orderDetailToGrabByRider"), new CommonParams(new String[]{"id"}, new String[]{getArguments().getString("s_order_id")}), 2);
        } else {
            loadWaybillDetail();
        }
    }

    /**
     * Every reload in this class goes through here, so the screen always comes back as a waybill
     * (code 1), even if it was first opened in grab mode.
     */
    private void loadWaybillDetail() {
        sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/waybillDetailByRider"), new CommonParams(new String[]{"id"}, new String[]{getArguments().getString("s_order_id")}), 1);
    }

    @Override
    public void onResponse(String response, int code, Object... args) {
        // The base class handles the response first; codes 21 and 23 from the status buttons have
        // no case here and fall to default.
        super.onResponse(response, code, args);
        switch (code) {
            case 1:/*获取运单详情*/
                // A missing "data" key passes "" to fromJson, and the bind methods read bean
                // fields with no null check.
                OrderBean bean = JsonUtils.fromJson(JsonUtils.getString(response, "data", ""), OrderBean.class);
                bindWaybillDetail(bean);
                break;
            case 2:/*获取抢单详情*/
                OrderBean bean_2 = JsonUtils.fromJson(JsonUtils.getString(response, "data", ""), OrderBean.class);
                bindGrabOrder(bean_2);
                break;
            case 3:/*接单*/
                // This posts flag 16 under this fragment's TAG. When that event comes back to
                // onReceivedEventMessageWithMain, loadWaybillDetail reloads the order as a waybill
                // (code 1), so the screen leaves grab mode after a successful grab.
                EventBus.getDefault().post(EventMessage.create(TAG, 16));
                // Dialog 0 shows the success text; the reload itself comes from the event posted
                // above.
                showDialogWithArgs(0, null, "接单成功");
                break;
            default:
                break;
        }
    }

    /**
     * Renders a grabbable order, so the action buttons, remark, order number, status and time
     * sections are hidden and only the grab block is shown. The pricing and address part below
     * repeats bindOrderInfo line for line, so a change to either must be made in both.
     */
    private void bindGrabOrder(final OrderBean b) {
        setViewVisibilityById(R.id.layout_button, View.GONE);
        setViewVisibilityById(R.id.order_remark, View.GONE);
        setViewVisibilityById(R.id.layout_grab_order, View.VISIBLE);
        setViewVisibilityById(R.id.layout_order_no, View.GONE);
        setViewVisibilityById(R.id.layout_order_status, View.GONE);
        setViewVisibilityById(R.id.layout_time_info, View.GONE);
        // 预付 == 1, 到付 == 2, 账期结算 == 3
        int freight_type = b.freight_type;
        // Any freight_type other than 1, 2 or 3 leaves the payment method label empty.
        String s_freight_type = "";
        if (freight_type == 1) {
            s_freight_type = "预付";
        } else if (freight_type == 2) {
            s_freight_type = "到付";
        } else if (freight_type == 3) {
            s_freight_type = "账期结算";
        }
        setTextById(R.id.tv_pay_method, s_freight_type);
        setTextById(R.id.tv_freight_original, String.format("¥%s", b.freight_money_original));
        setTextById(R.id.tv_freight_now, String.format("¥%s", b.freight_money));
        setTextById(R.id.tv_transport_mode, b.pattern_name);
        // is_goods_money 1 marks an order with goods money to collect; any other value hides the
        // collect, received and sign-off amount rows.
        if (b.is_goods_money == 1) {
            setViewVisibilityById(R.id.layout_daishou_money, View.VISIBLE);
            setTextById(R.id.tv_daishou_money, String.format("¥%s", b.order_pay_money));

            String v_shishou_cash_money = "未收款";
            String v_shishou_line_money = "未收款";
            String v_shishou_discount_money = "¥0.00";
            // With pay_status 0 all three rows keep their defaults. Otherwise each falls back on
            // its own: pay_status 1, actual_pay_money "12.50" and an empty actual_online_pay_money
            // give "¥12.50" and "未收款".
            if (b.pay_status != 0) {
                v_shishou_cash_money = EmptyUtils.hasEmptyValue(b.actual_pay_money) ? "未收款" : String.format("¥%s", b.actual_pay_money);
                v_shishou_line_money = EmptyUtils.hasEmptyValue(b.actual_online_pay_money) ? "未收款" : String.format("¥%s", b.actual_online_pay_money);
                v_shishou_discount_money = EmptyUtils.hasEmptyValue(b.discount) ? "¥0.00" : String.format("¥%s", b.discount);
            }
            setTextById(R.id.tv_shishou_cash_money, v_shishou_cash_money);
            setTextById(R.id.tv_shishou_line_money, v_shishou_line_money);
            setTextById(R.id.tv_shishou_discount_money, v_shishou_discount_money);
        } else {
            setViewVisibilityById(R.id.layout_daishou_money, View.GONE);
            setViewVisibilityById(R.id.layout_shishou_money, View.GONE);
            setViewVisibilityById(R.id.layout_qianshou_money, View.GONE);
        }
        // This check runs after the goods-money block, so it decides the sign-off row's visibility
        // last: receipt_status 1 shows it even when is_goods_money is 0.
        if (b.receipt_status == 1) {
            setViewVisibilityById(R.id.layout_qianshou_money, View.VISIBLE);
            setTextById(R.id.tv_qianshou_money, EmptyUtils.hasEmptyValue(b.finance_pay_money) ? "未签收" : String.format("¥%s", b.finance_pay_money));
        } else {
            setViewVisibilityById(R.id.layout_qianshou_money, View.GONE);
        }
        if (b.is_expiration == 1) {
            setViewVisibilityById(R.id.layout_goods_qgp, View.VISIBLE);
            // expiration_time is shown as days, e.g. 30 becomes "30天".
            setTextById(R.id.tv_goods_qgp, String.format("%s天", b.expiration_time));
        } else {
            setViewVisibilityById(R.id.layout_goods_qgp, View.GONE);
        }

        // %s formatting turns a null field into the text "null" followed by the unit.
        setTextById(R.id.tv_detail_distance, String.format("%skm", b.wl_distance));
        setTextById(R.id.tv_detail_weight, String.format("%skg", b.wl_weight));
        setTextById(R.id.tv_detail_count, String.format("%s", b.wl_package));
        setTextById(R.id.tv_site_info, b.site_name);
        setTextById(R.id.tv_consignor_name, b.shop_name);
        setTextById(R.id.tv_consignor_phone, b.shop_mobile);
        setTextById(R.id.tv_consignor_address, b.shop_address);
        setTextById(R.id.tv_consignee_name, b.user_name);
        setTextById(R.id.tv_consignee_phone, b.user_mobile);
        setTextById(R.id.tv_consignee_address, b.user_address);

        bindGoodsList(b);

        // The listener captures this bean, so a later bind replaces it; the grab request sends
        // b.id and comes back as code 3.
        findViewByIdCached(R.id.btn_grab_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/grabOrder"), new CommonParams(new String[]{"id"}, new String[]{String.valueOf(b.id)}), 3);
            }
        });

    }

    /**
     * All action buttons are hidden first so that bindOrderStatus shows only the ones valid for
     * the current status; calling it before these hides would let earlier buttons stay visible.
     */
    private void bindWaybillDetail(final OrderBean b) {
        setViewVisibilityById(R.id.layout_button, View.GONE);
        setViewVisibilityById(R.id.modify_order, View.GONE);
        setViewVisibilityById(R.id.received_goods, View.GONE);
        setViewVisibilityById(R.id.reject_goods, View.GONE);
        setViewVisibilityById(R.id.confirmation_delivery, View.GONE);
        // After a grab in grab mode the order shows as a waybill: the grab block goes and the
        // sections grab mode hid come back.
        setViewVisibilityById(R.id.layout_grab_order, View.GONE);
        setViewVisibilityById(R.id.order_remark, View.VISIBLE);
        setViewVisibilityById(R.id.layout_order_no, View.VISIBLE);
        setViewVisibilityById(R.id.layout_order_status, View.VISIBLE);
        setViewVisibilityById(R.id.layout_time_info, View.VISIBLE);
        /** 绑定运单状态 */
        bindOrderStatus(b);
        /** 绑定运单其他信息 */
        bindOrderInfo(b);
        /** 绑定备注信息 */
        bindRemark(b);
        /** 绑定货物列表信息 */
        bindGoodsList(b);
    }

    /**
     * Status 1 and 2 show buttons and wire their clicks to b; statuses 3 to 5 set only the label,
     * and any other value leaves the status text unchanged.
     */
    private void bindOrderStatus(final OrderBean b) {
        switch (b.waybill_status) {
            case 1: //待取件
                setTextById(R.id.tv_order_status, "待取件");
                setViewVisibilityById(R.id.layout_button, View.VISIBLE);
                setViewVisibilityById(R.id.modify_order, View.VISIBLE);
                setViewVisibilityById(R.id.received_goods, View.VISIBLE);
                findViewByIdCached(R.id.received_goods).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks pickup by sending waybill_status "2" (配送中) with request code 21.
                        sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/waybillProcess"), new CommonParams(new String[]{"waybill_status", "id"}, new String[]{"2", String.valueOf(b.id)}), 21);
                    }
                });
                findViewByIdCached(R.id.modify_order).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditDialog(b);
                    }
                });
                // reject_order gets a listener here, but nothing in this method changes its
                // visibility.
                findViewByIdCached(R.id.reject_order).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rejecting opens dialog 13 with the whole
                        // bean.
                        showDialogWithArgs(13, null, b);
                    }
                });
                break;
            case 2: //配送中
                setTextById(R.id.tv_order_status, "配送中");
                setViewVisibilityById(R.id.layout_button, View.VISIBLE);
                setViewVisibilityById(R.id.reject_goods, View.VISIBLE);
                setViewVisibilityById(R.id.confirmation_delivery, View.VISIBLE);
                findViewByIdCached(R.id.confirmation_delivery).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirms delivery by sending waybill_status "3" (配送成功) with request code
                        // 23.
                        sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/waybillProcess"), new CommonParams(new String[]{"waybill_status", "id"}, new String[]{"3", String.valueOf(b.id)}), 23);
                    }
                });
                findViewByIdCached(R.id.reject_goods).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the pickup-stage reject, this dialog 6 receives only the id as a
                        // string.
                        showDialogWithArgs(6, null, String.valueOf(b.id));
                    }
                });
                break;
            case 3: //配送成功
                setTextById(R.id.tv_order_status, "配送成功");
                break;
            case 4: //配送失败
                setTextById(R.id.tv_order_status, "配送失败");
                break;
            case 5: //订单拒接
                setTextById(R.id.tv_order_status, "订单拒接");
                break;
        }
    }

    /**
     * Fills the waybill's order number, times, pricing and parties; the three section re-shows
     * repeat what bindWaybillDetail already did.
     */
    private void bindOrderInfo(final OrderBean b) {
        setViewVisibilityById(R.id.layout_order_no, View.VISIBLE);
        setViewVisibilityById(R.id.layout_order_status, View.VISIBLE);
        setViewVisibilityById(R.id.layout_time_info, View.VISIBLE);
        setTextById(R.id.tv_order_no, b.waybill_number);
        setTextById(R.id.tv_order_time, b.create_at);
        String v_out_warehouse_time = b.out_warehouse_time;
        // "0" means not yet out of the warehouse; any other value is read as seconds and
        // multiplied by 1000 for formatMillis, e.g. "1700000000" becomes 1700000000000 ms. A null,
        // empty or non-numeric value makes Long.parseLong throw.
        if ("0".equals(v_out_warehouse_time)) {
            v_out_warehouse_time = "未出库";
        } else {
            v_out_warehouse_time = DateUtils.formatMillis(Long.parseLong(v_out_warehouse_time) * 1000, "yyyy-MM-dd HH:mm:ss");
        }
        String v_finish_time = b.finish_time;
        // Same rule as the warehouse time: "0" shows "未完成", anything else must parse as seconds.
        if ("0".equals(v_finish_time)) {
            v_finish_time = "未完成";
        } else {
            v_finish_time = DateUtils.formatMillis(Long.parseLong(v_finish_time) * 1000, "yyyy-MM-dd HH:mm:ss");
        }
        setTextById(R.id.tv_chuku_time, v_out_warehouse_time);
        setTextById(R.id.tv_finish_time, v_finish_time);

        // 预付 == 1, 到付 == 2, 账期结算 == 3
        String v_freight_type = String.valueOf(b.freight_type);
        String s_freight_type = "";
        // freight_type is compared as text here, but the mapping matches bindGrabOrder's integer
        // checks.
        if ("1".equals(v_freight_type)) {
            s_freight_type = "预付";
        } else if ("2".equals(v_freight_type)) {
            s_freight_type = "到付";
        } else if ("3".equals(v_freight_type)) {
            s_freight_type = "账期结算";
        }
        setTextById(R.id.tv_pay_method, s_freight_type);
        setTextById(R.id.tv_freight_original, String.format("¥%s", b.freight_money_original));
        setTextById(R.id.tv_freight_now, String.format("¥%s", b.freight_money));
        setTextById(R.id.tv_transport_mode, b.pattern_name);
        if (b.is_goods_money == 1) {
            setViewVisibilityById(R.id.layout_daishou_money, View.VISIBLE);
            setTextById(R.id.tv_daishou_money, String.format("¥%s", b.order_pay_money));

            String v_shishou_cash_money = "未收款";
            String v_shishou_line_money = "未收款";
            String v_shishou_discount_money = "¥0.00";
            if (b.pay_status != 0) {
                v_shishou_cash_money = EmptyUtils.hasEmptyValue(b.actual_pay_money) ? "未收款" : String.format("¥%s", b.actual_pay_money);
                v_shishou_line_money = EmptyUtils.hasEmptyValue(b.actual_online_pay_money) ? "未收款" : String.format("¥%s", b.actual_online_pay_money);
                v_shishou_discount_money = EmptyUtils.hasEmptyValue(b.discount) ? "¥0.00" : String.format("¥%s", b.discount);
            }
            setTextById(R.id.tv_shishou_cash_money, v_shishou_cash_money);
            setTextById(R.id.tv_shishou_line_money, v_shishou_line_money);
            setTextById(R.id.tv_shishou_discount_money, v_shishou_discount_money);
        } else {
            setViewVisibilityById(R.id.layout_daishou_money, View.GONE);
            setViewVisibilityById(R.id.layout_shishou_money, View.GONE);
            setViewVisibilityById(R.id.layout_qianshou_money, View.GONE);
        }
        if (b.receipt_status == 1) {
            setViewVisibilityById(R.id.layout_qianshou_money, View.VISIBLE);
            setTextById(R.id.tv_qianshou_money, EmptyUtils.hasEmptyValue(b.finance_pay_money) ? "未签收" : String.format("¥%s", b.finance_pay_money));
        } else {
            setViewVisibilityById(R.id.layout_qianshou_money, View.GONE);
        }
        if (b.is_expiration == 1) {
            setViewVisibilityById(R.id.layout_goods_qgp, View.VISIBLE);
            setTextById(R.id.tv_goods_qgp, String.format("%s天", b.expiration_time));
        } else {
            setViewVisibilityById(R.id.layout_goods_qgp, View.GONE);
        }

        setTextById(R.id.tv_detail_distance, String.format("%skm", b.wl_distance));
        setTextById(R.id.tv_detail_weight, String.format("%skg", b.wl_weight));
        setTextById(R.id.tv_detail_count, String.format("%s", b.wl_package));
        setTextById(R.id.tv_site_info, b.site_name);
        setTextById(R.id.tv_consignor_name, b.shop_name);
        setTextById(R.id.tv_consignor_phone, b.shop_mobile);
        setTextById(R.id.tv_consignor_address, b.shop_address);
        setTextById(R.id.tv_consignee_name, b.user_name);
        setTextById(R.id.tv_consignee_phone, b.user_mobile);
        setTextById(R.id.tv_consignee_address, b.user_address);

    }

    /**
     * Builds the remark text from the order remark plus one status-specific line. Example: remark
     * "x", status 5, reject_reason "y" gives "订单备注：x\n拒单原因：y"; with only a remark the text ends in
     * a newline.
     */
    private void bindRemark(final OrderBean b) {
        int is_goods_money = b.is_goods_money;
        StringBuilder builder = new StringBuilder();

        String v_remark = b.remark;
        String v_cash_payment_remark = "";
        String v_reject_reason = b.reject_reason;
        if (!EmptyUtils.hasEmptyValue(v_remark)) {
            builder.append(String.format("订单备注：%s", v_remark)).append("\n");
        }
        switch (b.waybill_status) {
            case 1: //待取件
                break;
            case 2: //配送中
                break;
            case 3: //配送成功
                v_cash_payment_remark = b.cash_payment_remark;
                // The goods-money remark is added only for delivered orders that had goods money
                // to collect.
                if (is_goods_money == 1) {
                    if (!EmptyUtils.hasEmptyValue(v_cash_payment_remark)) {
                        builder.append(String.format("货款备注：%s", v_cash_payment_remark));
                    }
                }
                break;
            case 4: //配送失败
                break;
            case 5: //订单拒接
                if (!EmptyUtils.hasEmptyValue(v_reject_reason)) {
                    builder.append(String.format("拒单原因：%s", v_reject_reason));
                }
                break;
            default:
                break;
        }
        setTextById(R.id.tv_order_remark, builder.toString());
        // The remark row opens a dialog with the whole bean, whatever text was built above.
        findViewByIdCached(R.id.order_remark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemarkDialog(b);
            }
        });
    }

    private void bindGoodsList(final OrderBean b) {
        // The list is made non-interactive so it doesn't take touches, and a fresh adapter is set
        // on each bind, replacing the previous goods.
        UnSlipListView listView = (UnSlipListView) findViewByIdCached(R.id.uslv_detail);
        listView.setEnabled(false);
        listView.setFocusable(false);
        listView.setClickable(false);
        GoodsInfoAdapter adapter = new GoodsInfoAdapter(getContext(), b.goods_info);
        listView.setAdapter(adapter);
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage msg) {
        // Only events named with this fragment's TAG count. getName() must be non-null, or equals
        // throws. Every listed flag, including 16 from a grab and 74041, triggers the same waybill
        // reload.
        if (msg.getName().equals(TAG)) {
            // Flags not in this chain are ignored even when the name matches.
            if (10 == msg.getFlag()) {
                loadWaybillDetail();
            } else if (11 == msg.getFlag()) {
                loadWaybillDetail();
            } else if (12 == msg.getFlag()) {
                loadWaybillDetail();
            } else if (15 == msg.getFlag()) {
                loadWaybillDetail();
            } else if (13 == msg.getFlag()) {
                loadWaybillDetail();
            } else if (14 == msg.getFlag()) {
                loadWaybillDetail();
            } else if (16 == msg.getFlag()) {
                loadWaybillDetail();
            } else if (74041 == msg.getFlag()) {
                loadWaybillDetail();
            }
        }
    }

    @Override
    public boolean shouldShowLoading(int code) {
        // Every request shows the loading dialog.
        return true;
    }

    /**
     * Binds each goods entry of the order into one row of the detail list.
     */
    private class GoodsInfoAdapter extends BaseListAdapter<OrderBean.GoodsInfoBean> {

        GoodsInfoAdapter(Context sContext, List<OrderBean.GoodsInfoBean> list) {
            super(sContext);
            // The list passed in becomes the adapter's data directly from the constructor.
            setData(list);
        }

        @Override
        protected void bindItem(OrderBean.GoodsInfoBean b, ViewAccessor vh, int itemType, int position) {
            vh.bindText(R.id.tv_deliver_goods_name, b.goods_name);
            // goods_num is shown with an "x" prefix, e.g. 3 becomes "x3".
            vh.bindText(R.id.tv_deliver_goods_num, String.format("x%s", String.valueOf(b.goods_num)));
            vh.bindText(R.id.tv_deliver_goods_money, String.format("¥%s", b.price_all));
        }

        @Override
        protected void setupListView(OrderBean.GoodsInfoBean b, ViewAccessor vh) {
            // Reaches back to the fragment's list view and disables it again each time this is
            // called; the item and accessor are not used.
            ListView mListView = (ListView) OrderDetailFragment.this.findViewByIdCached(R.id.uslv_detail);
            mListView.setEnabled(false);
            mListView.setClickable(false);
        }

        @Override
        protected int getItemLayout(int itemType) {
            // Every item type uses the same row layout.
            return R.layout.lay_deliver_goods_item;
        }
    }
}
