/*
 * Shows a paged list of orders filtered by the status passed in the fragment arguments, requesting
 * pages from the server under action 20 with pull-to-refresh and load-more paging. Each request
 * carries the status, pageNo and orderType. onResponse parses the data array, and showOrders
 * either replaces the list for a first page or appends to it for a later page; handleResponse and
 * a null parse both go to onLoadFailed. The boolean sent with each request is true for load-more
 * pages and false for first-page loads. Item buttons send status-change requests or open dialogs
 * through the base class, and event messages reload the list when the changed order could belong
 * to its status.
 */
package com.velmevia.yxtms.order;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.c.a.a.a.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.base.RequestCodes;
import com.velmevia.yxtms.bean.OrderBean;
import com.velmevia.yxtms.loginAndRegister.LoginFragment;
import com.velmevia.yxtms.order.adapter.OrderAdapter;
import com.velmevia.yxtms.util.JsonUtils;
import com.quavitec.bzframeworkpublic.event.EventMessage;

import java.util.List;
import java.util.Map;

public class OrderListFragment extends OrderActionBase implements
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, OrderStatusCallback {

    /**
     * Page to request next. onRefresh and loadData reset it to 1, onLoadMoreRequested raises it,
     * and it steps back when a load-more page fails.
     */
    private int pageNo = 1;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private OrderAdapter orderAdapter;
    /**
     * Inflated once in setupEmptyView with a hint matching logisStatus, then handed to the adapter
     * when a first-page load is empty or fails.
     */
    private View emptyView;

    // 0 全部 1 待配送 2 配送中 3 已完成 4 拒收
    private int logisStatus;

    /**
     * Sent as order_type with every list request; notifyStatus replaces it before reloading.
     */
    private String orderType = "1";

    /**
     * Handles the adapter's per-item buttons. Request codes 21 and 23 and dialog codes 6, 13 and 4
     * go to the base class unchanged, along with the order id, the whole order or the phone
     * number.
     */
    private OrderAdapter.OnOrderActionListener itemListener = new OrderAdapter.OnOrderActionListener() {
        @Override
        public void onReceiveClick(View itemView, OrderBean order, int position) {
            // Sets waybill_status to 2 for this order; the order id also goes along as the request
            // argument.
            String url = ApiConfig.buildApiUrl("site/AppApi/waybillProcess");
            CommonParams params = new CommonParams(
                    new String[]{"waybill_status", "id"},
                    new String[]{"2", String.valueOf(order.id)}
            );

            sendRequestWithCode(url, params, 21, String.valueOf(order.id));
        }

        @Override
        public void onModifyClick(View itemView, OrderBean order, int position) {
            showEditDialog(order);
        }

        @Override
        public void onConfirmDeliveryClick(View itemView, OrderBean order, int position) {
            // Same endpoint as onReceiveClick but with waybill_status 3 and request code 23.
            String url = ApiConfig.buildApiUrl("site/AppApi/waybillProcess");
            CommonParams params = new CommonParams(
                    new String[]{"waybill_status", "id"},
                    new String[]{"3", String.valueOf(order.id)}
            );

            sendRequestWithCode(url, params, 23, String.valueOf(order.id));
        }

        @Override
        public void onRejectGoodsClick(View itemView, OrderBean order, int position) {
            showDialogWithArgs(6, null, String.valueOf(order.id));
        }

        @Override
        public void onRejectOrderClick(View itemView, OrderBean order, int position) {
            showDialogWithArgs(13, null, order);
        }

        @Override
        public void onRemarkClick(View itemView, OrderBean order, int position) {
            showRemarkDialog(order);
        }

        @Override
        public void onPhoneClick(View v, String number, OrderBean order) {
            showDialogWithArgs(4, null, number);
        }
    };

    @Override
    protected void setupViews() {
        // Must run first, because setupEmptyView picks its hint text from logisStatus.
        loadLogisStatus();
        recyclerView = (RecyclerView) findViewByIdCached(R.id.recycler_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewByIdCached(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setBackgroundColor(getThemeColor(R.color.color_f7f7f7));
        swipeRefreshLayout.setColorSchemeResources(
                R.color.holo_blue_bright,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_red_light
        );

        // Needs recyclerView already found, since the empty view is inflated against its parent.
        setupEmptyView();

        orderAdapter = new OrderAdapter();
        orderAdapter.setOnOrderActionListener(itemListener);
        // Load-more is tied to the RecyclerView, so the adapter calls onLoadMoreRequested when the
        // list is scrolled near its end.
        orderAdapter.setOnLoadMoreListener(this, recyclerView);
        recyclerView.setAdapter(orderAdapter);

        orderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter data, so the tapped OrderBean is read back from it;
                // its id goes to the detail screen under s_order_id.
                OrderBean order = (OrderBean) adapter.getData().get(position);
                openActivityWithArgs(OrderAct.class, new String[]{
                                "what_ultimate_key", "ultimate_jump_class", "s_order_id"},
                        new Object[]{"key_ultimate_frag_jump", OrderDetailFragment.class, order.id}, false);
            }
        });
    }

    private void setupEmptyView() {
        emptyView = getLayoutInflater().inflate(R.layout.lay_order_empty, (ViewGroup) recyclerView.getParent(), false);
        String emptyHint = "暂无相应订单";
        // Status 0 and any value outside 1 to 4 keep the generic hint.
        switch (logisStatus) {
            case 1:
                emptyHint = "暂无待配送订单！";
                break;
            case 2:
                emptyHint = "暂无配送中订单！";
                break;
            case 3:
                emptyHint = "暂无已完成订单！";
                break;
            case 4:
                emptyHint = "暂无拒收订单！";
                break;
        }
        // 设置 emptyView 文本
        setTextOfView(emptyView.findViewById(R.id.tv_empty_info), emptyHint);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    protected void loadLogisStatus() {
        Map<String, Object> args =
                getArgumentsMap("i_logis_status");
        // Unboxing cast: the arguments must hold an Integer under i_logis_status, or this throws.
        logisStatus = (int) args.get("i_logis_status");
    }

    @Override
    public void onResponse(String response, int action, Object... args) {
        super.onResponse(response, action, args);

        if (action == 20) {
            // Without the boolean page flag there is no way to tell a first page from a load-more
            // page, so the response is dropped.
            if (args == null || args.length <= 0 || args[0] == null) {
                return;
            }

            boolean isRefresh = (boolean) args[0];
            // The data array is parsed into OrderBeans; showOrders treats a null result as a
            // failed load.
            List<OrderBean> orderBeans = JsonUtils.fromJsonList(
                    JsonUtils.getString(response, "data", ""),
                    new TypeToken<List<OrderBean>>() {
                    }.getType()
            );

            // page_size falls back to 6 when the response lacks it.
            showOrders(orderBeans, isRefresh,
                    JsonUtils.getInt(response, "page_size", 6));
        }
    }

    private void showOrders(List<OrderBean> orderBeans, boolean isRefresh, int maxPageSize) {
        if (orderBeans != null) {
            // true means a load-more page, so the new orders are appended rather than replacing
            // the list.
            if (isRefresh) {
                orderAdapter.addData(orderBeans);

                // A short page ends paging. With page_size 6, a page of 4 orders calls loadMoreEnd
                // and the footer stops asking for more, while a page of 6 keeps it open.
                if (orderBeans.size() < maxPageSize) {
                    // 已经载入所有数据
                    orderAdapter.loadMoreEnd();
                } else {
                    orderAdapter.loadMoreComplete();
                }

                // Swipe-to-refresh was switched off in onLoadMoreRequested and comes back once the
                // page has arrived.
                swipeRefreshLayout.setEnabled(true);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                // A first-page load replaces everything. Load-more was disabled by onRefresh and
                // is re-enabled only when there is data, so an empty list shows emptyView with
                // paging still off.
                orderAdapter.setNewData(orderBeans);
                if (orderBeans.size() > 0) {
                    orderAdapter.setEnableLoadMore(true);
                } else {
                    orderAdapter.setEmptyView(emptyView);
                }
            }
        } else {
            // 数据为 null，加载失败
            onLoadFailed(isRefresh);
        }
    }

    private void onLoadFailed(boolean isRefresh) {
        if (isRefresh) {
            swipeRefreshLayout.setEnabled(true);
            // Lets the adapter show its retry footer. pageNo was advanced for the failed page, so
            // it steps back and the retry asks for that page again.
            pageNo--;
            orderAdapter.loadMoreFail();
        } else {
            // A first-page failure stops the spinner and shows the empty view instead of the list.
            swipeRefreshLayout.setRefreshing(false);
            orderAdapter.setEmptyView(emptyView);
        }
    }

    @Override
    public void handleResponse(String response, int action, Object... args) {
        super.handleResponse(response, action, args);

        // Any response routed here for the list request counts as a failed load of the page named
        // by the boolean flag.
        if (action == 20) {
            if (args == null || args.length <= 0 || args[0] == null) {
                return;
            }

            boolean isRefresh = (boolean) args[0];
            onLoadFailed(isRefresh);
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off so it cannot fire while page 1 is loading; showOrders turns it
        // back on.
        orderAdapter.setEnableLoadMore(false);
        pageNo = 1;
        requestOrders(false);
    }

    private void requestOrders(boolean isRefresh) {
        // 根据 logisStatus 获取不同的订单
        CommonParams params = new CommonParams();
        // Status 0 sends an empty waybill_status so orders of all statuses are requested.
        params.put("waybill_status", logisStatus == 0 ? "" : String.valueOf(logisStatus));
        params.put("page", String.valueOf(pageNo));
        params.put("order_type", orderType);
        sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/waybillListByRider"), params,
                20, isRefresh);
    }

    @Override
    public void onLoadMoreRequested() {
        // Blocks pull-to-refresh while a further page is in flight, so a refresh cannot reset
        // pageNo under it.
        swipeRefreshLayout.setEnabled(false);
        pageNo++;
        requestOrders(true);
    }

    @Override
    public void loadData() {
        // Unlike onRefresh, leaves the load-more setting as it is.
        pageNo = 1;
        requestOrders(false);
    }

    @Override
    protected boolean isFlexibleEnabled() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_order_list;
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage e) {
        // Events under this class's own TAG carry a flag for the kind of change. Each branch
        // reloads only when this list's status could include the affected orders, and status 0
        // reloads for every flag.
        if (e.getName().equals(TAG)) {
            if (10 == e.getFlag()) {
                if (logisStatus == 0 || logisStatus == 1 || logisStatus == 2) {
                    onRefresh();
                }
            } else if (11 == e.getFlag()) {
                if (logisStatus == 0 || logisStatus == 1) {
                    onRefresh();
                }
            } else if (12 == e.getFlag()) {
                if (logisStatus == 0 || logisStatus == 2 || logisStatus == 4) {
                    onRefresh();
                }
            } else if (15 == e.getFlag()) {
                // This branch also accepts logisStatus 5, which setupEmptyView has no hint for.
                if (logisStatus == 0 || logisStatus == 1 || logisStatus == 5) {
                    onRefresh();
                }
            } else if (13 == e.getFlag()) {
                if (logisStatus == 0 || logisStatus == 2 || logisStatus == 3) {
                    onRefresh();
                }
            } else if (14 == e.getFlag()) {
                Object[] extras = e.getExtras();
                if (extras != null && extras.length > 0 && extras[0] != null) {
                    // Flag 14 names the status in its first extra, which must be an Integer. Only
                    // the list with that status and the status 0 list reload.
                    int status = (int) extras[0];
                    if (status == logisStatus || logisStatus == 0) {
                        onRefresh();
                    }
                }
            } else if (16 == e.getFlag()) {
                if (logisStatus == 0 || logisStatus == 1) {
                    onRefresh();
                }
            } else if (74041 == e.getFlag()) {
                onRefresh();
            }
        } else if (e.getName().equals(LoginFragment.class.getSimpleName())) {
            // A login event reloads the list from its first page without disabling load-more.
            if (e.getFlag() == 74041) {
                loadData();
            }
        }else if (e.getName().equals(OrderManagerFragment.TAG)){
            if (RequestCodes.REFRESH_ORDER_LIST == e.getFlag()) {
                onRefresh();
            }
        }
    }

    @Override
    public void notifyStatus(int status, String orderType) {
        // Shows the spinner directly because onRefresh is called here rather than by a swipe.
        swipeRefreshLayout.setRefreshing(true);
        // Stored before onRefresh so the new order_type goes out with the page 1 request.
        this.orderType = orderType;
        onRefresh();
    }

    @Override
    public boolean shouldShowLoading(int code) {
        // Only the list request (20) goes without the loading dialog; the list shows its loading
        // through the refresh and the load-more footer instead.
        return !(code == 20);
    }
}
