/*
 * Binds each OrderBean to a lay_order_item row, choosing the status text, the action buttons, and
 * the remark, goods-payment and shelf-life blocks from the bean's fields. convert first hides
 * every optional view and then shows only what the current item needs, so a reused row never keeps
 * another order's state. Every click handler it installs forwards to the one OnOrderActionListener
 * set through setOnOrderActionListener. Until a listener is set, clicks do nothing.
 * Status-specific buttons get handlers only for waybill status 1 and 2.
 */
package com.velmevia.yxtms.order.adapter;

import android.view.View;

import com.c.a.a.a.BaseQuickAdapter;
import com.c.a.a.a.BaseViewHolder;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.bean.OrderBean;
import com.quavitec.bzframeworkpublic.EmptyUtils;

import java.util.ArrayList;

public class OrderAdapter extends BaseQuickAdapter<OrderBean, BaseViewHolder> {

    /**
     * The single receiver for all row actions, null until setOnOrderActionListener is called. Each
     * handler reads this field when clicked rather than when bound, so a listener set after rows
     * are bound still receives clicks.
     */
    private OnOrderActionListener mListener;

    public OrderAdapter() {
        // Starts with an empty ArrayList; rows are supplied later through the base adapter.
        super(R.layout.lay_order_item, new ArrayList<OrderBean>());
    }

    @Override
    protected void convert(BaseViewHolder helper, final OrderBean item) {
        // Every optional view is reset to GONE before the status logic runs. Row holders are
        // reused, so a button shown for one order would otherwise stay visible on the next order
        // bound to that holder.
        helper.getView(R.id.layout_button).setVisibility(View.GONE);
        helper.getView(R.id.modify_order).setVisibility(View.GONE);
        helper.getView(R.id.received_goods).setVisibility(View.GONE);
        helper.getView(R.id.reject_goods).setVisibility(View.GONE);
        helper.getView(R.id.confirmation_delivery).setVisibility(View.GONE);
        helper.getView(R.id.reject_order).setVisibility(View.GONE);
        helper.getView(R.id.layout_remark).setVisibility(View.GONE);
        helper.getView(R.id.layout_huokuan_remark).setVisibility(View.GONE);

        // Only invoice_source 3 shows the return-goods marker; every other value hides it.
        if (item.invoice_source == 3){
            helper.getView(R.id.iv_return_goods).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_return_goods).setVisibility(View.GONE);
        }

        // The new-order marker shows unless is_read is exactly 1, so 0 or any other value counts
        // as unread.
        if (item.is_read == 1) {
            helper.getView(R.id.iv_new_order).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.iv_new_order).setVisibility(View.VISIBLE);
        }
        // Statuses 1 and 2 show the button bar and wire their buttons, while 3, 4 and 5 only set
        // the status text. For any other value the status text is not set here, so it keeps
        // whatever the holder last showed, and all buttons stay hidden.
        switch (item.waybill_status) {
            case 1:
                helper.setText(R.id.distribution_information, "待取件");
                helper.getView(R.id.layout_button).setVisibility(View.VISIBLE);
                helper.getView(R.id.modify_order).setVisibility(View.VISIBLE);
                helper.getView(R.id.received_goods).setVisibility(View.VISIBLE);
                helper.getView(R.id.reject_order).setVisibility(View.VISIBLE);
                // The handler reads item.waybill_status when clicked, so the listener gets the
                // bean's status at that moment, not necessarily the value at bind time.
                helper.setOnClickListener(R.id.received_goods, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onReceiveClick(v, item, item.waybill_status);
                        }
                    }
                });
                helper.setOnClickListener(R.id.modify_order, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onModifyClick(v, item, item.waybill_status);
                        }
                    }
                });

                helper.setOnClickListener(R.id.reject_order, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onRejectOrderClick(v, item, item.waybill_status);
                        }
                    }
                });

                break;
            case 2:
                helper.setText(R.id.distribution_information, "配送中");
                helper.getView(R.id.layout_button).setVisibility(View.VISIBLE);
                helper.getView(R.id.reject_goods).setVisibility(View.VISIBLE);
                helper.getView(R.id.confirmation_delivery).setVisibility(View.VISIBLE);
                // Status 2 offers confirm-delivery and reject-goods. Their handlers are set only
                // in this case, and for other statuses the views stay hidden by the reset above.
                helper.setOnClickListener(R.id.confirmation_delivery, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onConfirmDeliveryClick(v, item, item.waybill_status);
                        }
                    }
                });

                helper.setOnClickListener(R.id.reject_goods, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onRejectGoodsClick(v, item, item.waybill_status);
                        }
                    }
                });
                break;
            case 3:
                helper.setText(R.id.distribution_information, "已完成");
                break;
            case 4:
                helper.setText(R.id.distribution_information, "拒收");
                break;
            case 5:
                helper.setText(R.id.distribution_information, "拒单");
                break;
        }

        // Bit flags for the visible remark blocks: 0x01 for the order remark and 0x10 for the
        // second remark slot (goods-payment remark or reject reason).
        int visibilityInt = 0;

        String orderRemark = item.remark;
        // The block is shown only when hasEmptyValue reports the remark as non-empty. Otherwise
        // the text is cleared and the block stays hidden from the reset above.
        if (!EmptyUtils.hasEmptyValue(orderRemark)) {
            helper.getView(R.id.layout_remark).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_order_remark, String.format("订单备注：%s", orderRemark));
            visibilityInt = visibilityInt | 0x01;
        } else {
            helper.setText(R.id.tv_order_remark, "");
        }

        // Unlike the action buttons, the remark button is wired for every status.
        helper.setOnClickListener(R.id.order_remark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRemarkClick(v, item, item.waybill_status);
                }
            }
        });


        helper.setText(R.id.tv_order_no, String.format("运单号 %s", item.waybill_number));
        helper.setText(R.id.tv_get_name, item.shop_name);
        helper.setText(R.id.tv_get_address, item.shop_address);
        helper.setText(R.id.tv_get_phone1, item.shop_mobile);
        helper.setText(R.id.tv_get_phone2, item.shop_prepare_mobile);

        helper.setText(R.id.tv_give_name, item.user_name);
        helper.setText(R.id.tv_give_address, item.user_address);
        helper.setText(R.id.tv_give_phone1, item.user_mobile);
        helper.setText(R.id.tv_give_phone2, item.user_prepare_mobile);

        // Each phone view passes its own number to onPhoneClick together with the order, so the
        // listener does not need to know which of the four views was tapped.
        bindPhoneClick(helper, R.id.tv_get_phone1, item, item.shop_mobile);
        bindPhoneClick(helper, R.id.tv_get_phone2, item, item.shop_prepare_mobile);
        bindPhoneClick(helper, R.id.tv_give_phone1, item, item.user_mobile);
        bindPhoneClick(helper, R.id.tv_give_phone2, item, item.user_prepare_mobile);

        //运费
        helper.setText(R.id.tv_freight_money, String.format("¥%s", item.freight_money));

        // freight_type is compared as a string, and 1, 2 and 3 map to three payment-method labels.
        // Any other value shows empty text.
        String freightType = String.valueOf(item.freight_type);
        String payMethod = "";
        if ("1".equals(freightType)) {
            payMethod = "预付";
        } else if ("2".equals(freightType)) {
            payMethod = "到付";
        } else if ("3".equals(freightType)) {
            payMethod = "账期结算";
        }
        helper.setText(R.id.tv_pay_method, payMethod);

        // The goods-payment block appears only when is_goods_money is 1. The received amount shows
        // the not-received text when pay_status is 0 or actual_pay_money is empty. For example,
        // pay_status 1 with actual_pay_money "25.00" shows ¥25.00.
        int is_goods_money = item.is_goods_money;
        if (is_goods_money == 1) {
            helper.getView(R.id.layout_huokuan).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_total_money, String.format("¥%s", item.order_pay_money));
            helper.setText(R.id.tv_shishou_money, item.pay_status == 0 ? "未收款" :
                    EmptyUtils.hasEmptyValue(item.actual_pay_money) ? "未收款" :
                            String.format("¥%s", item.actual_pay_money));
        } else {
            helper.getView(R.id.layout_huokuan).setVisibility(View.GONE);
        }
        // The second remark slot is shared. Status 3 fills it with the goods-payment remark, but
        // only when the goods-payment block is on. Status 5 fills it with the reject reason. Other
        // statuses leave it hidden.
        switch (item.waybill_status) {
            case 3:
                String cash_payment_remark = item.cash_payment_remark;
                if (is_goods_money == 1 &&
                        !EmptyUtils.hasEmptyValue(cash_payment_remark)) {
                    helper.getView(R.id.layout_huokuan_remark).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_huokuan_remark, String.format("货款备注：%s", cash_payment_remark));
                    visibilityInt = visibilityInt | 0x10;
                } else {
                    helper.setText(R.id.tv_huokuan_remark, "");
                }
                break;
            case 5:
                String reject_reason = item.reject_reason;
                if (!EmptyUtils.hasEmptyValue(reject_reason)) {
                    helper.getView(R.id.layout_huokuan_remark).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_huokuan_remark, String.format("拒单原因：%s", reject_reason));
                    visibilityInt = visibilityInt | 0x10;
                } else {
                    helper.setText(R.id.tv_huokuan_remark, "");
                }
                break;
        }
        // 订单备注和第二条备注都显示时才显示分隔线
        if (visibilityInt == 17) {
            // 17 is 0x01 | 0x10. With only the order remark the value is 1, and with only the
            // second remark it is 16; both of those hide the divider.
            helper.getView(R.id.line_bottom_remark).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.line_bottom_remark).setVisibility(View.GONE);
        }

        //保质期
        if (item.is_expiration == 1) {
            // The shelf-life row shows only when is_expiration is 1, with expiration_time followed
            // by a days suffix.
            helper.getView(R.id.layout_goods_qgp).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_goods_qgp, String.format("%s天", item.expiration_time));
        } else {
            helper.getView(R.id.layout_goods_qgp).setVisibility(View.GONE);
        }

        // These values are formatted with %s, so a null field renders as the text null.
        helper.setText(R.id.tv_distance, String.format("%skm", item.wl_distance));
        helper.setText(R.id.tv_goods_weight, String.format("%skg", item.wl_weight));
        helper.setText(R.id.tv_goods_count, String.format("%s件", item.wl_package));

    }

    /**
     * Installs one click handler per phone view. The phone string is captured at bind time, so a
     * later change to the bean's number is not seen until the row is rebound.
     */
    private void bindPhoneClick(BaseViewHolder helper, int viewId, final OrderBean order, final String phone) {
        helper.setOnClickListener(viewId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPhoneClick(v, phone, order);
                }
            }
        });
    }

    public void setOnOrderActionListener(OnOrderActionListener listener) {
        this.mListener = listener;
    }

    /**
     * Callbacks for row actions. Where a status argument is passed, it is the bean's
     * waybill_status read at the moment of the click.
     */
    public interface OnOrderActionListener {
        void onPhoneClick(View view, String phone, OrderBean order);

        void onReceiveClick(View view, OrderBean order, int orderStatus);

        void onRejectOrderClick(View view, OrderBean order, int orderStatus);

        void onModifyClick(View view, OrderBean order, int orderStatus);

        void onConfirmDeliveryClick(View view, OrderBean order, int orderStatus);

        void onRejectGoodsClick(View view, OrderBean order, int orderStatus);

        void onRemarkClick(View view, OrderBean order, int orderStatus);
    }
}
