/*
 * Shows a paged list of orders open for grabbing and lets the rider grab one, call a contact or
 * open its details. requestOrders builds the query from orderType and queryType, adds the filter
 * fields for the current mode and sends it under code 20, which onResponse hands to the
 * PagingHelper; loadData asks for a first page and loadMore asks for the next one to append. The
 * filter callbacks and notifyStatus change queryType or orderType and then reset the paging
 * helper, so requests after that use the new mode. A successful grab posts an event that this same
 * fragment receives and answers with a refresh, while phone taps open a confirm dialog keyed by
 * dialRequestCode.
 */
package com.velmevia.yxtms.order;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.base.PagingHelper;
import com.velmevia.yxtms.base.RequestCodes;
import com.velmevia.yxtms.base.SimpleListFragment;
import com.velmevia.yxtms.home.MapFragment;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.bzframeworkcomponent.dialog.ConfirmDialog;
import com.quavitec.bzframeworkcomponent.listview.RefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.ItemViewHolder;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.IntentUtils;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GrabOrderFragment extends SimpleListFragment implements OrderActionCallback, OrderStatusCallback, UltimateRecyclerView.OnLoadMoreListener, RefreshListener, BaseDataAdapter.ItemClickListener<Map<String, Object>> {
    /**
     * Supplies the page number sent with each list request and takes each list response under code
     * 20; onRefresh and notifyStatus reset it through resetPage.
     */
    protected PagingHelper presenter = new PagingHelper();

    /**
     * Sent as order_type; starts at "1" and is replaced by the type passed to notifyStatus.
     */
    private String orderType="1";
    /**
     * Query mode sent as type, which also picks the filter fields in requestOrders: "1" address
     * and radius, "2" stored region code, "3" last map location, "4" region and user codes. The
     * fragment starts in region mode.
     */
    private String queryType="2";
    /**
     * Filter values kept between requests; the address pair is read only in mode "1" and the code
     * pair only in mode "4".
     */
    private String filterAddress,filterRadius,filterCode,filterUserCode;
    /**
     * Dialog code for the call confirmation; buildDialog and onDialogShown compare against it, and
     * any other code falls through to the base class.
     */
    protected final int dialRequestCode;

    public GrabOrderFragment() {
        this.dialRequestCode = 4;
    }

    @Override
    public void initView() {
        super.initView();

        // Layout shown when the order list has no rows.
        setEmptyView(R.layout.lay_order_empty);
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        View flexibleView = getFlexibleBar();
        flexibleView.setVisibility(View.GONE);

        getRecyclerView().setVerticalScrollBarEnabled(false);
        // The fragment itself serves as refresh, load-more and item-click listener, so onRefresh,
        // loadMore and onItemClick below are reached through these registrations.
        setRefreshListener((RefreshListener) this);
        setLoadMoreListener((UltimateRecyclerView.OnLoadMoreListener) this);
        setItemClickListener((BaseDataAdapter.ItemClickListener) this);
        setRecyclerViewBackgroundColor(getThemeColor(R.color.color_f0f0f0));

        getMaterialRecyclerView().setRefreshingFlag(true);
    }

    @Override
    protected boolean isFlexibleEnabled() {
        return false;
    }

    @Override
    public void loadData() {
        // A first load does not append; the page number comes from the paging helper.
        requestOrders(false);
    }

    /**
     * @param append 是否追加数据
     */
    private void requestOrders(boolean append) {
        // Page, order_type and type are always sent; the filter keys depend on the mode, and a
        // queryType outside "1" to "4" sends only these three.
        CommonParams params = new CommonParams();
        params.put("page", presenter.getPage());
        params.put("order_type",orderType);
        params.put("type",queryType);
        switch (queryType){
            case "1":
                // 地址查询
                params.put("address",filterAddress);
                params.put("radius",filterRadius);
                break;
            case "2":
                // 当前区域
                String regions = (String) getStoredValues("user_info", "s_select_region_map").get("s_select_region_map");
                HashMap regionMap = (HashMap) JsonUtils.toMap(regions);
                String code = (String) regionMap.get("code");
                if (EmptyUtils.hasEmptyValue(code)) {
                    return;
                }
                params.put("code", code);
                break;
            case "3":
                // 当前位置
                String curLatitude =MapFragment.lastLocation.getLatitude()+"";
                String curLongitude =MapFragment.lastLocation.getLongitude()+"";
                params.put("lat",curLatitude);
                params.put("lng",curLongitude);
                break;
            case "4":
                // 按区域编码和用户编码查询
                params.put("code",filterCode);
                params.put("user_code",filterUserCode);
                break;
        }
        // Request code 20 marks list-page requests. onResponse hands them to the paging
        // helper, and they show no loading dialog.
        sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/orderHallToGrabByRider"), params, 20, append);
    }

    @Override
    public void onResponse(String json, int requestCode, Object... argAppend) {
        // Base handling runs first, then the codes this fragment sends.
        super.onResponse(json, requestCode, argAppend);

        switch (requestCode) {
            // Code 1 answers the grab request from an item's button; the event posted with flag 16
            // comes back to onReceivedEventMessageWithMain, which refreshes the list, and dialog
            // code 0 shows the success message.
            case 1:
                EventBus.getDefault().post(EventMessage.create(OrderActionBase.TAG, 16));
                showDialogWithArgs(0, null, "接单成功");
                break;
            // Code 20 is every list page request from requestOrders; its response and extra
            // arguments go to the paging helper unchanged.
            case 20:
                presenter.loadPage(this, json, requestCode, argAppend);
                break;
        }
    }

    @Override
    public void handleResponse(String json, int requestCode, Object... argAppend) {
        super.handleResponse(json, requestCode, argAppend);
    }

    @Override
    protected void bindViewHolder(Map<String, Object> value, ItemViewHolder holder, int position) {
        // Hides the parts of the shared order item layout that grabbing does not use and shows the
        // grab section; since list holders are reused, each bind sets these again.
        holder.getView(R.id.layout_order_number).setVisibility(View.GONE);
        holder.getView(R.id.layout_button).setVisibility(View.GONE);
        holder.getView(R.id.order_remark).setVisibility(View.GONE);
        holder.getView(R.id.layout_remark).setVisibility(View.GONE);
        holder.getView(R.id.line_bottom_remark).setVisibility(View.GONE);
        holder.getView(R.id.layout_huokuan_remark).setVisibility(View.GONE);
        holder.getView(R.id.layout_shishou_money).setVisibility(View.GONE);
        holder.getView(R.id.iv_new_order).setVisibility(View.GONE);
        holder.getView(R.id.layout_grab_order).setVisibility(View.VISIBLE);

        // Values are formatted with %s, so they print as given and a missing key prints as null;
        // freight_money 12.5 gives "¥12.5".
        holder.bindText(R.id.tv_order_no, String.format("运单号：%s", value.get("waybill_number")));
        holder.bindText(R.id.tv_shop_name, value.get("shop_name"));
        holder.bindText(R.id.tv_shop_address, value.get("shop_address"));
        holder.bindText(R.id.tv_deliver_name, value.get("user_name"));
        holder.bindText(R.id.tv_deliver_phone, value.get("user_mobile"));
        holder.bindText(R.id.tv_deliver_address, value.get("user_address"));
        holder.bindText(R.id.tv_freight_money, String.format("¥%s", value.get("freight_money")));

        holder.bindText(R.id.tv_order_no, String.format("运单号 %s", value.get("waybill_number")));
        holder.bindText(R.id.tv_get_name, value.get("shop_name"));
        holder.bindText(R.id.tv_get_address, value.get("shop_address"));
        holder.bindText(R.id.tv_get_phone1, value.get("shop_mobile"));
        holder.bindText(R.id.tv_get_phone2, value.get("shop_prepare_mobile"));
        holder.bindText(R.id.tv_give_name, value.get("user_name"));
        holder.bindText(R.id.tv_give_address, value.get("user_address"));
        holder.bindText(R.id.tv_give_phone1, value.get("user_mobile"));
        holder.bindText(R.id.tv_give_phone2, value.get("user_prepare_mobile"));
        // 拨打电话
        bindDialClick(holder, R.id.tv_get_phone1,(String) value.get("shop_mobile"));
        bindDialClick(holder, R.id.tv_get_phone2,(String) value.get("shop_prepare_mobile"));
        bindDialClick(holder, R.id.tv_give_phone1,(String) value.get("user_mobile"));
        bindDialClick(holder, R.id.tv_give_phone2,(String) value.get("user_prepare_mobile"));

        holder.bindText(R.id.tv_freight_money, String.format("¥%s", value.get("freight_money")));
        // Freight codes "1", "2" and "3" map to labels; any other value, or none, leaves the label
        // empty.
        String freightType=(String)value.get("freight_type");
        String freightTypeName="";
        if("1".equals(freightType)) {
            freightTypeName="预付";
        }else if("2".equals(freightType)) {
            freightTypeName="到付";
        }else if("3".equals(freightType)) {
            freightTypeName="账期结算";
        }
        holder.bindText(R.id.tv_pay_method, freightTypeName);

        // 是否代收货款
        String is_goods_money = (String) value.get("is_goods_money");
        // The collection amount shows only when is_goods_money is "1"; otherwise the layout is
        // hidden, which keeps a reused holder from showing an earlier row's amount.
        if ("1".equals(is_goods_money)) {
            holder.getView(R.id.layout_huokuan).setVisibility(View.VISIBLE);
            Object total_money=value.get("order_pay_money");
            holder.bindText(R.id.tv_total_money,String.format("¥%s", total_money));
        } else {
            holder.getView(R.id.layout_huokuan).setVisibility(View.GONE);
        }
        // 是否显示保质期
        String is_expiration = (String) value.get("is_expiration");
        // Shelf life follows the same rule; expiration_time 7 shows "7天".
        if ("1".equals(is_expiration)) {
            holder.getView(R.id.layout_goods_qgp).setVisibility(View.VISIBLE);
            Object expiration_time = value.get("expiration_time");
            holder.bindText(R.id.tv_goods_qgp, String.format("%s天", expiration_time));
        } else {
            holder.getView(R.id.layout_goods_qgp).setVisibility(View.GONE);
        }

        // 距离
        Object distance = value.get("wl_distance");
        // A wl_distance of 3.2 shows "3.2km"; weight and package count below follow the same
        // pattern.
        holder.bindText(R.id.tv_distance, String.format("%skm", distance));
        // 重量
        Object weight = value.get("wl_weight");
        holder.bindText(R.id.tv_goods_weight, String.format("%skg", weight));
        // 件数
        Object packageValue = value.get("wl_package");
        holder.bindText(R.id.tv_goods_count, String.format("%s件", packageValue));

        // 抢单
        holder.setClickListenerById(R.id.btn_grab_order, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends this row's id under code 1 without an append argument, so the reply lands
                // in onResponse case 1; the id is read when the button is clicked.
                sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/grabOrder"), new CommonParams(new String[]{"id"}, new String[]{(String) value.get("id")}), 1);
            }
        });

    }

    private void bindDialClick(ItemViewHolder holder, int id, final String phone) {
        // Shows the call dialog under dialRequestCode with the phone as its extra argument, which
        // buildDialog and onDialogShown use as message text.
        holder.setClickListenerById(id, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogWithArgs(dialRequestCode, null, phone);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets paging and posts a list-refreshed event under OrderManagerFragment's tag; every
        // filter change and event-driven refresh in this class goes through here.
        presenter.resetPage(this);
        EventBus.getDefault().post(EventMessage.create(OrderManagerFragment.TAG, RequestCodes.requestCodeListRefreshed));
    }

    @Override
    public boolean shouldShowLoading(int code) {
        // Only list page requests (20) run without a loading indicator; grab requests and any
        // other code show it.
        switch (code) {
            case 20:
                return false;
        }
        return true;
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.lay_order_item;
    }

    @Override
    public void notifyStatus(int status,String type) {
        // A status change moves nearby mode back to region mode, while address and code filters
        // keep their mode and values; orderType takes the new type before paging resets.
        if("3".equals(queryType)) {
            queryType="2";
        }
        orderType=type;
        presenter.resetPage(this);
    }

    @Override
    public void loadMore(int lastPosition, int lastVisibleitemPosition) {
        // Asks for the next page to be appended; the page number comes from the paging helper.
        requestOrders(true);
    }

    @Override
    public void onItemClick(Map<String, Object> value, View view, int position, long id, int type) {
        // Opens order details through OrderAct with the row's id and a flag marking that it was
        // reached from the grab list.
        openActivityWithArgs(OrderAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_order_id", "b_is_grab"},
                new Object[]{"key_ultimate_frag_jump", OrderDetailFragment.class, value.get("id"), true}, false);
    }

    private class DialPhoneClickListener implements ConfirmDialog.OnButtonClickListener {

        @Override
        public void onButtonClick(View view, Object data, int resultCode) {
            // Only the positive button dials, using the phone number passed as data; other buttons
            // do nothing here.
            switch (view.getId()) {
                case R.id.btn_positive:
                    IntentUtils.dialPhone(getContext(), (String) data);
                    break;
            }
        }

    }

    @Override
    protected Dialog buildDialog(int positionCode, Bundle b, Object extArg) {
        // Dialogs for any other code are built by the base class.
        if (positionCode != dialRequestCode)
            return super.buildDialog(positionCode, b, extArg);

        ConfirmDialog confirmDialog = (ConfirmDialog) new ConfirmDialog(getContext())
                .setTitleText("拨打电话")
                .setPositiveText("呼叫")
                .setMessageText((String) extArg)
                .setButtonClickListener(new DialPhoneClickListener());
        return confirmDialog;
    }

    @Override
    protected void onDialogShown(int positionCode, Dialog dialog, Bundle b, Object extArg) {
        // Sets the message again on each show, so the text follows this call's extArg and not only
        // the one the dialog was built with.
        super.onDialogShown(positionCode, dialog, b, extArg);

        ConfirmDialog d1 = null;
        if (dialog instanceof ConfirmDialog)
            d1 = (ConfirmDialog) dialog;

        if (positionCode == dialRequestCode) {
            if (d1 != null) {
                d1.setMessageText((String) extArg);
            }
        }
    }

    @Override
    public void loadNearbyOrders() {
        // Switches to mode "3", which sends the last map location, then refreshes.
        queryType="3";
        onRefresh();
    }

    @Override
    public void clearFilters() {
        // Location mode is kept when the filters are cleared. Every other mode, including address
        // and code filters, falls back to region mode.
        if("3".equals(queryType)) {
            queryType="3";
        }else{
            queryType="2";
        }
        onRefresh();
    }

    public void loadRegionOrders() {
        // Region mode reads the stored region code; region selection events call this unless
        // nearby mode is active.
        queryType="2";
        onRefresh();
    }

    @Override
    public void filterByRegions(String code,String user_code) {
        // Stores both codes and reloads in mode "4". Code and user code are sent even if null.
        queryType="4";
        filterCode=code;
        filterUserCode=user_code;
        onRefresh();
    }

    @Override
    public void filterByAddress(String address, String radius) {
        // Applies an address and radius filter and reloads in mode "1".
        queryType="1";
        filterAddress=address;
        filterRadius=radius;
        onRefresh();
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage msg) {
        // Events are matched by name, then by flag; flag 16 under OrderActionBase.TAG is the one
        // onResponse posts after a grab.
        if(msg.getName().equals(OrderActionBase.TAG)){
            if (16 == msg.getFlag()) {
                onRefresh();
            }
        } else if(msg.getName().equals(OrderManagerFragment.TAG)){
            if (RequestCodes.REFRESH_ORDER_LIST == msg.getFlag()) {
                onRefresh();
            }
        }else if(msg.getName().equals(RegionSelectFragment.TAG) && RequestCodes.REGION_SELECTED == msg.getFlag()
                && !"3".equals(queryType)){
            // Nearby mode stays until another sort is chosen, even when its lookup saves the region.
            loadRegionOrders();
        }
    }
}
