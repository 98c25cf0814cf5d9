/*
 * Region picker screen. One endpoint serves four kinds of request, told apart by request codes: 1
 * for the full alphabetic list, 2 for the children of the stored selected region in the header
 * grid, 3 for the children of a tapped list row shown inline, and 4 for search results. Every
 * answer arrives in onResponse, which sends it by code to the matching adapter. Taps in the header
 * grid, inline grids, recent grid and search list all reach onItemClick. Depending on mode, it
 * either stores the region as the selection and a recent record, or posts it on EventBus, and then
 * finishes the activity. initData relies on the adapters and the search field that setupViews
 * creates.
 */
package com.velmevia.yxtms.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CodeHandlingFragment;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.base.RequestCodes;
import com.velmevia.yxtms.util.JsonUtils;
import com.velmevia.yxtms.util.UserStore;
import com.velmevia.yxtms.weight.QuickAlphabeticBar;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.UltimateRefreshRecyclerView;
import com.quavitec.bzframeworkcomponent.recycleview.WrapContentLinearLayoutManager;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.ItemViewHolder;
import com.quavitec.bzframeworkpublic.event.EventMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class RegionSelectFragment extends CodeHandlingFragment implements BaseDataAdapter.ItemClickListener<Map<String, Object>> {
    /**
     * Used as the sender tag on the EventBus messages posted from onItemClick.
     */
    public static final String TAG = "j";
    private UltimateRefreshRecyclerView regionRecycler;
    private RegionAdapter regionAdapter;
    private OftenRegionAdapter oftenAdapter;
    private TopRegionAdapter topAdapter;
    private SearchAdapter searchAdapter;
    private RecyclerView expandRecycler;
    private RecyclerView oftenRecycler;
    private RecyclerView searchRecycler;
    private QuickAlphabeticBar alphabetBar;
    private TextView initialsView;
    private EditText searchEditText;
    private TextView currentRegionText;
    /**
     * Read from the fragment arguments in initData. 0 stores the pick locally, MODE_SINGLE posts
     * ADD_PICKUP_REGION and MODE_MULTI posts ADD_DELIVER_REGION.
     */
    private int mode;
    /**
     * Argument key under which the caller passes one of the mode values below.
     */
    public static String TYPE_KEY = "i_select_type";
    public static int MODE_SINGLE = 1;
    public static int MODE_MULTI = 2;

    @Override
    protected void setupViews() {
        // Runs first because it creates searchEditText, which initData later watches.
        initTitleView();

        regionRecycler = (UltimateRefreshRecyclerView) findViewByIdCached(R.id.ultimate_recycler_view);
        regionRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        regionAdapter = new RegionAdapter(getContext());
        regionRecycler.setAdapter(regionAdapter);
        // Removes whatever item decoration the list currently has, so rows are drawn without it.
        regionRecycler.removeItemDecoration(regionRecycler.getCurrentItemDecoration());

        searchRecycler = (RecyclerView) findViewByIdCached(R.id.recycler_search);
        searchRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        searchAdapter = new SearchAdapter(getContext());
        searchRecycler.setAdapter(searchAdapter);

        // Must follow the regionRecycler setup, since the header is attached to that list through
        // setNormalHeader.
        initHeaderView();

        // Comes last because the alphabet bar is handed regionRecycler to scroll.
        initQuickBar();
    }

    private void initHeaderView() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.lay_regional_header, null);
        final LinearLayout layoutChange = (LinearLayout) headerView.findViewById(R.id.layout_change);
        final ImageView arrowUpDown = (ImageView) headerView.findViewById(R.id.iv_region_arrow);

        // Shows or hides the header grid of sub-regions. The arrow shows up while the grid is
        // hidden and down while it is visible. expandRecycler is assigned further below, which
        // works because the listener only runs on a later tap.
        layoutChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandRecycler.getVisibility() == View.VISIBLE) {
                    expandRecycler.setVisibility(View.GONE);
                    arrowUpDown.setImageResource(R.drawable.region_arrow_up);
                } else {
                    expandRecycler.setVisibility(View.VISIBLE);
                    arrowUpDown.setImageResource(R.drawable.region_arrow_down);
                }
            }
        });

        currentRegionText = (TextView) headerView.findViewById(R.id.tv_you_see);
        expandRecycler = (RecyclerView) headerView.findViewById(R.id.recycler_region);
        oftenRecycler = (RecyclerView) headerView.findViewById(R.id.recycler_region_often);
        // Both header grids lay out four tiles per row.
        GridLayoutManager topLayoutManager = new GridLayoutManager(getContext(), 4);
        expandRecycler.setLayoutManager(topLayoutManager);


        GridLayoutManager oftenLayoutManager = new GridLayoutManager(getContext(), 4);
        oftenRecycler.setLayoutManager(oftenLayoutManager);

        topAdapter = new TopRegionAdapter(getContext());
        expandRecycler.setAdapter(topAdapter);

        oftenAdapter = new OftenRegionAdapter(getContext());
        oftenRecycler.setAdapter(oftenAdapter);

        // The header scrolls with the list, and its children are what getHeaderCount counts.
        regionRecycler.setNormalHeader(headerView);
    }

    private void initQuickBar() {
        alphabetBar = (QuickAlphabeticBar) findViewByIdCached(R.id.quick_search_region);
        initialsView = (TextView) findViewByIdCached(R.id.tv_initials);
        alphabetBar.setOverlayView(initialsView);
        alphabetBar.setRecyclerView(regionRecycler);
        // One-shot layout listener: once the bar has been measured, it fixes the bar's height to
        // that measured value and only then shows it. It then unregisters itself so it never runs
        // again.
        alphabetBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        alphabetBar.setHeight(alphabetBar.getHeight());
                        alphabetBar.setVisibility(View.VISIBLE);
                        alphabetBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    /**
     * Gives the number of children in the list's custom header wrapper, or 0 when the adapter is
     * not an UltimateViewAdapter or has no header. RegionAdapter subtracts this value from adapter
     * positions to get item indices. For example, with one header child, adapter position 5 maps
     * to item 4.
     */
    public int getHeaderCount() {
        RecyclerView.Adapter adapter = regionRecycler.getAdapter();
        if (adapter instanceof UltimateViewAdapter) {
            UltimateViewAdapter ultimateViewAdapter = (UltimateViewAdapter) adapter;
            UltimateRecyclerView.CustomRelativeWrapper headerView = ultimateViewAdapter.getCustomHeaderView();
            if (headerView != null)
                return headerView.getChildCount();
            else return 0;
        } else return 0;
    }


    /**
     * Replaces the toolbar title with a view holding a back icon and the search field.
     */
    public void initTitleView() {
        View topTitleView = View.inflate(getContext(), R.layout.lay_regional_title, null);
        View backIcon = topTitleView.findViewById(R.id.iv_back);
        searchEditText = (EditText) topTitleView.findViewById(R.id.et_search);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back first closes an open search panel and clears the query. Only when no search
                // is showing does it leave the screen, and then only if going back is not blocked.
                if (findViewByIdCached(R.id.layout_search).getVisibility() == View.VISIBLE) {
                    setViewVisibilityById(R.id.layout_search, View.GONE);
                    // Clearing the text also fires the watcher with an empty string, which hides
                    // the panel as well.
                    searchEditText.setText("");
                } else {
                    if (!isBackBlocked()) goBack(true);
                }
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        topTitleView.setLayoutParams(layoutParams);
        setCustomTitle(topTitleView);
        // The custom title brings its own back icon, so the toolbar's navigation icon is removed.
        getFlexibleBar().setNavigationIcon(null);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        loadRecentRegions();
        // All grids report taps to this fragment. The inline grids created in
        // RegionAdapter.bindItem do the same.
        topAdapter.setOnItemClickListener(this);
        oftenAdapter.setOnItemClickListener(this);
        searchAdapter.setOnItemClickListener(this);
        // An absent argument reads as 0, which selects the save-record path in onItemClick.
        mode = getArguments().getInt(TYPE_KEY);
        // Every edit to a non-empty query opens the search panel and sends a new search request.
        // An empty query only hides the panel and sends nothing.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String search = s.toString();
                if (!TextUtils.isEmpty(search)) {
                    setViewVisibilityById(R.id.layout_search, View.VISIBLE);
                    searchRegion(search);
                } else {
                    setViewVisibilityById(R.id.layout_search, View.GONE);
                }
            }
        });
    }

    /**
     * Called only with non-empty text. If the first character is an ASCII letter, only that
     * character is sent, as initials, and the rest of the query is ignored. Otherwise the whole
     * string is sent as name. For example, "sh" sends initials 's', while "12" sends name "12".
     */
    private void searchRegion(String str) {
        CommonParams params = new CommonParams();
        params.put("type", "android");
        char ch = str.charAt(0);
        if (ch >= 'A' && ch <= 'Z' || (ch >= 'a' && ch <= 'z')) {
            params.put("initials", ch);
        } else {
            params.put("name", str);
        }

        // Code 4 is excluded in shouldHideKeyboard, so this request leaves the keyboard open.
        sendRequestWithCode(ApiConfig.buildApiUrl("site/AreaChina/index"), params, 4);

    }

    /*
     *
     * index = 1：输入字索别的 初始列表、RecyclerView 叫regionRecycler的
     * index = 2：城市列表，最上面的横向列表、RecyclerView 叫expandRecycler的
     * index = 3：展开列表
     * index = 4：搜索列表
     * */

    @Override
    public void loadData() {
        // Starts request 1 for the alphabetic list and request 2 for the header grid. Their
        // answers may come back in either order.
        loadSearchableRegions();
        showCurrentRegion();
    }

    // index = 1：输入字索别的 初始列表、RecyclerView 叫regionRecycler的
    private void loadSearchableRegions() {
        // Request with no filter, so the answer is the full list used for the alphabetic rows and
        // index.
        CommonParams params = new CommonParams();
        params.put("type", "android");
        sendRequestWithCode(ApiConfig.buildApiUrl("site/AreaChina/index"), params, 1);
    }

    // index = 2：城市列表，最上面的横向列表、RecyclerView 叫expandRecycler的
    private void showCurrentRegion() {
        // Reads the selected region stored as JSON under user_info. A region at depth "2" is shown
        // as "whole city" and its own id is queried. Any other depth shows parent name plus name
        // and queries the parent id. For example, depth "3", pname "P", name "N" shows "您正在看：PN"
        // with city_id set to pid.
        HashMap<String, Object> selectRegion = (HashMap<String, Object>) com.quavitec.utils.JsonUtils.toMap((String) getStoredValues("user_info", "s_select_region_map").get("s_select_region_map"));
        String depth = (String) selectRegion.get("depth");
        String pname = (String) selectRegion.get("pname");
        String name = (String) selectRegion.get("name");
        String showRegion = "";
        String id = "";
        if ("2".equals(depth)) {
            id = (String) selectRegion.get("id");
            showRegion = String.format("您正在看：%s全城", name);
        } else {
            id = (String) selectRegion.get("pid");
            showRegion = String.format("您正在看：%s%s", pname, name);
        }
        currentRegionText.setText(showRegion);
        CommonParams params = new CommonParams();
        params.put("city_id", id);
        params.put("type", "android");
        sendRequestWithCode(ApiConfig.buildApiUrl("site/AreaChina/index"), params, 2);
    }

    /**
     * Sends each response to its adapter by the request code it was sent with. args carries the
     * extra values passed to sendRequestWithCode.
     */
    @Override
    public void onResponse(String response, int requestCode, Object... args) {
        switch (requestCode) {
            case 1:
                // The rows are appended and indexed by letter from the same list, so the alphabet
                // bar positions refer to this data.
                Map<String, Object> data = com.quavitec.utils.JsonUtils.toMap(response);
                List<Map<String, Object>> datum = (List<Map<String, Object>>) data.get("data");
                regionAdapter.addItems(datum);
                regionAdapter.buildAlphaIndex(datum);
                break;
            case 2:
                data = com.quavitec.utils.JsonUtils.toMap(response);
                datum = (List<Map<String, Object>>) data.get("data");
                // Puts a depth-2 entry at the front of the header grid. That entry is the stored
                // region itself when its depth is "2". Otherwise it is built from the stored
                // parent fields. TopRegionAdapter labels position 0 as whole city, so the first
                // tile always stands for the parent area.
                HashMap<String, Object> selectRegion = (HashMap<String, Object>) com.quavitec.utils.JsonUtils.toMap((String) getStoredValues("user_info", "s_select_region_map").get("s_select_region_map"));
                String depth = (String) selectRegion.get("depth");
                if ("2".equals(depth)) {
                    datum.add(0, selectRegion);
                } else {
                    HashMap<String, Object> parent = new HashMap<>();
                    parent.put("name", selectRegion.get("pname"));
                    parent.put("id", selectRegion.get("pid"));
                    parent.put("code", selectRegion.get("pcode"));
                    parent.put("depth", "2");
                    parent.put("pname", selectRegion.get("pname"));
                    parent.put("pid", selectRegion.get("pid"));
                    parent.put("pcode", selectRegion.get("pcode"));
                    datum.add(0, parent);
                }
                // Every tile, including the one just added, gets pname and pid pointing at that
                // parent area. When the stored region has depth "2", its own map ends up with
                // pname and pid equal to its own name and id.
                for (Map<String, Object> region : datum) {
                    if ("2".equals(depth)) {
                        region.put("pname", selectRegion.get("name"));
                        region.put("pid", selectRegion.get("id"));
                    } else {
                        region.put("pname", selectRegion.get("pname"));
                        region.put("pid", selectRegion.get("pid"));
                    }
                }
                topAdapter.setItems(datum, true);
                break;
            case 3:
                // args[0] is the item index passed when the row was opened. If it is missing, the
                // response is dropped.
                if (args != null && args.length > 0 && args[0] != null) {
                    data = com.quavitec.utils.JsonUtils.toMap(response);
                    datum = (List<Map<String, Object>>) data.get("data");
                    int position = (Integer) args[0];
                    Map<String, Object> region = regionAdapter.getItems().get(position);
                    // A copy of the tapped row goes first, taken before inner_list is stored, so
                    // the first tile does not hold the list that contains it. TopRegionAdapter
                    // shows this copy as whole city.
                    datum.add(0, new HashMap<>(region));
                    for (Map<String, Object> map : datum) {
                        map.put("pname", region.get("name"));
                        map.put("pid", region.get("id"));
                    }
                    // Cached on the row's map. The rebind that follows sees inner_list, and "open"
                    // was already set to "1" on the tap, so it shows the grid and hides the
                    // progress bar.
                    region.put("inner_list", datum);
                    regionAdapter.notifyDataSetChanged();
                }
                break;
            case 4:
                data = com.quavitec.utils.JsonUtils.toMap(response);
                datum = (List<Map<String, Object>>) data.get("data");
                // Each search result becomes its own parent, so picking it behaves like picking a
                // whole-city entry.
                for (Map<String, Object> regionm : datum) {
                    regionm.put("pname", regionm.get("name"));
                    regionm.put("pid", regionm.get("id"));
                }
                searchAdapter.setItems(datum, true);
                break;
        }
    }


    /**
     * Keeps at most five recent regions, newest first, with no repeated id. Entries with the same
     * id are removed, the list is cut down to four, and then the item is put at the front. For
     * example, five stored ids A to E and a pick of F gives F,A,B,C,D. A pick of C gives
     * C,A,B,D,E. With no stored record, the list holds just the item.
     */
    protected void saveRegionRecord(Map<String, Object> item) {
        String id = (String) item.get("id");
        String localRecord = (String) getStoredValues("user_info", "s_region_record").get("s_region_record");
        List<Map<String, Object>> recordList;
        if (!TextUtils.isEmpty(localRecord)) {
            recordList = (List<Map<String, Object>>) com.quavitec.utils.JsonUtils.toList(localRecord);
            Iterator<Map<String, Object>> iterator = recordList.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> region1 = iterator.next();
                if (TextUtils.equals(id, ((String) region1.get("id")))) {
                    iterator.remove();
                }
            }
            if (recordList.size() >= 5) {
                while (recordList.size() >= 5) {
                    recordList.remove(recordList.size() - 1);
                }
            }
            recordList.add(0, item);
        } else {
            recordList =new ArrayList<Map<String, Object>>();
            recordList.add(item);
        }
        storeValues("user_info", new String[]{"s_region_record"}, new Object[]{JsonUtils.toJson(recordList)});
        // Besides the recent list, the pick becomes the stored selected region that
        // showCurrentRegion and onResponse case 2 read.
        UserStore.saveSelectRegion(item);
        // Notifies the order list so it reloads for the new region.
        EventBus.getDefault().post(EventMessage.create(OrderManagerFragment.TAG, RequestCodes.REFRESH_ORDER_LIST));
    }


    /**
     * Runs only when a recent record string exists. When it does, the stored location map is
     * placed first, in memory only, and OftenRegionAdapter marks that first tile with an image.
     * With no record, the recent grid stays empty and the location entry is not shown either.
     */
    private void loadRecentRegions() {
        String localRecord = (String) getStoredValues("user_info", "s_region_record").get("s_region_record");
        if (localRecord != null) {
            List<Map<String, Object>> recordList = (List<Map<String, Object>>) com.quavitec.utils.JsonUtils.toList(localRecord);
            HashMap<String, Object> loactionMap = (HashMap<String, Object>) com.quavitec.utils.JsonUtils.toMap((String) getStoredValues("user_info", "s_location_map").get("s_location_map"));
            recordList.add(0, loactionMap);
            oftenAdapter.setItems(recordList, true);
        }
    }


    /**
     * Rows of the alphabetic list. Each row can expand into a grid of its sub-regions. The open
     * state ("open") and the loaded children ("inner_list") live in the row's map, so they survive
     * rebinding.
     */
    public class RegionAdapter extends BaseDataAdapter<Map<String, Object>> {
        public RegionAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayout(int i) {
            return R.layout.item_region_list;
        }


        @Override
        protected void bindItem(final Map<String, Object> item, ItemViewHolder holder, final int position) {
            holder.bindText(R.id.tv_region, item.get("name"));
            final RelativeLayout innerLayout = (RelativeLayout) holder.getView(R.id.layout_inner);
            final RecyclerView innerRecycler = (RecyclerView) holder.getView(R.id.recycler_inner);
            final ProgressBar innerProgress = (ProgressBar) holder.getView(R.id.progress_inner);
            final ImageView arrowUpDown = (ImageView) holder.getView(R.id.iv_region_arrow);
            // A new layout manager and inner adapter are made on every bind, so the inner grid is
            // always rebuilt from the row's cached inner_list.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getAdapterContext(), 4);
            innerRecycler.setLayoutManager(gridLayoutManager);
            final TopRegionAdapter innerAdapter = new TopRegionAdapter(getAdapterContext());
            innerRecycler.setAdapter(innerAdapter);
            innerAdapter.setOnItemClickListener(RegionSelectFragment.this);
            final List<Map<String, Object>> innerList = (List<Map<String, Object>>) item.get("inner_list");
            if (innerList != null && innerList.size() > 0) {
                innerAdapter.addItems(innerList);
                innerRecycler.setVisibility(View.VISIBLE);
                innerProgress.setVisibility(View.GONE);
            }
            if ("1".equals((String) item.get("open"))) {
                innerLayout.setVisibility(View.VISIBLE);
                arrowUpDown.setImageResource(R.drawable.region_arrow_up);
            } else {
                innerLayout.setVisibility(View.GONE);
                arrowUpDown.setImageResource(R.drawable.region_arrow_down);
            }
            String currentInitials = (String) item.get("initials");
            // Item index of this row. It is also the value sent with request 3, so the response
            // can find the row again.
            final int realPosition = position - getHeaderCount();
            int lastPosition = realPosition - 1;
            // The row shows a letter heading when its initials differ from the row before. The
            // first row compares against a single space. For example, initials A, A, B give
            // headings on items 0 and 2.
            String lastInitials = " ";
            if (lastPosition >= 0) {
                lastInitials = (String) getItems().get(lastPosition).get("initials");
            }
            if (!TextUtils.equals(lastInitials, currentInitials)) {
                holder.setVisibilityById(R.id.tv_top_initials, View.VISIBLE);
                holder.bindText(R.id.tv_top_initials, currentInitials);
            } else {
                holder.setVisibilityById(R.id.tv_top_initials, View.GONE);
            }
            holder.setClickListenerById(R.id.layout_top_name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On opening, cached children are shown straight away. Otherwise request 3 is
                    // sent, but only while the progress bar is hidden, so repeated taps during
                    // loading send no further requests.
                    if (innerLayout.getVisibility() == View.GONE) {
                        innerLayout.setVisibility(View.VISIBLE);
                        item.put("open", "1");
                        if (innerList != null && innerList.size() > 0) {
                            innerRecycler.setVisibility(View.VISIBLE);
                            innerProgress.setVisibility(View.GONE);
                        } else {
                            if (innerProgress.getVisibility() == View.GONE) {
                                innerRecycler.setVisibility(View.GONE);
                                innerProgress.setVisibility(View.VISIBLE);
                                CommonParams params = new CommonParams();
                                params.put("city_id", item.get("id"));
                                params.put("type", "android");
                                sendRequestWithCode(ApiConfig.buildApiUrl("site/AreaChina/index"), params, 3, realPosition);
                            }
                        }
                    } else {
                        item.put("open", "0");
                        innerLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * Maps each section key to the first index in datum where it occurs. Empty initials, or
         * initials that parse as an integer, go under "#". Others are upper-cased. For example,
         * initials "1","a","A","b" give {"#":0, "A":1, "B":3}. The TreeMap keeps the keys sorted,
         * with "#" before letters.
         */
        public void buildAlphaIndex(List<Map<String, Object>> datum) {
            TreeMap<String, Integer> alphaIndexer = new TreeMap<>();
            for (int i = 0; i < datum.size(); i++) {
                Map<String, Object> user = datum.get(i);
                if (!TextUtils.isEmpty((String) (user.get("initials")))) {
                    try {
                        Integer.parseInt((String) (user.get("initials")));
                        if (!alphaIndexer.containsKey("#")) {
                            alphaIndexer.put("#", i); // 存入map中，key为首字母字符串，value为首字母在列表中位置
                        }
                    } catch (Exception e) {
                        if (!alphaIndexer.containsKey(((String) (user.get("initials"))).toUpperCase())) {
                            alphaIndexer.put(((String) (user.get("initials"))).toUpperCase(), i); // 存入map中，key为首字母字符串，value为首字母在列表中位置

                        }
                    }
                } else {
                    if (!alphaIndexer.containsKey("#")) {
                        alphaIndexer.put("#", i); // 存入map中，key为首字母字符串，value为首字母在列表中位置
                    }
                }
            }

            Set<String> set = alphaIndexer.keySet(); // set中的key为所有首字母
            List<String> sectionList = new ArrayList<String>(set); // 将set转为list
            Collections.sort(sectionList);// 对sectionList进行排序（A~Z）
            String[] sections = new String[sectionList.size()]; // 建立数组，长度为sectionList的长度
            sections = sectionList.toArray(sections); // 将list转为数组
            alphabetBar.setAlphaIndexer(alphaIndexer);
        }
    }


    /**
     * Used for the header grid and the inline grids. Position 0 always reads whole city, whatever
     * its name, because cases 2 and 3 put the parent-area entry there.
     */
    public class TopRegionAdapter extends BaseDataAdapter<Map<String, Object>> {
        public TopRegionAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayout(int i) {
            return R.layout.item_region_top;
        }

        @Override
        protected void bindItem(Map<String, Object> item, ItemViewHolder holder, int position) {
            if (position == 0) {
                holder.bindText(R.id.tv_region, "全城");
            } else {
                holder.bindText(R.id.tv_region, item.get("name"));
            }
        }
    }

    /**
     * Recent regions. The image is shown only on position 0, the location entry that
     * loadRecentRegions puts first.
     */
    public class OftenRegionAdapter extends BaseDataAdapter<Map<String, Object>> {
        public OftenRegionAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayout(int i) {
            return R.layout.item_region_often;
        }

        @Override
        protected void bindItem(Map<String, Object> item, ItemViewHolder holder, int position) {
            if (position == 0) {
                holder.setVisibilityById(R.id.iv_image, View.VISIBLE);
            } else {
                holder.setVisibilityById(R.id.iv_image, View.GONE);
            }
            holder.bindText(R.id.tv_region, item.get("name"));
        }
    }

    /**
     * Search results, shown by name only.
     */
    public class SearchAdapter extends BaseDataAdapter<Map<String, Object>> {
        public SearchAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayout(int i) {
            return R.layout.item_region_search;
        }

        @Override
        protected void bindItem(Map<String, Object> item, ItemViewHolder holder, int position) {
            holder.bindText(R.id.tv_region, item.get("name"));
        }
    }


    /**
     * Every request except search hides the keyboard.
     */
    @Override
    protected boolean shouldHideKeyboard(int code) {
        return code != 4;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_regional_selection;
    }

    /**
     * With mode 0, the pick is stored locally. With MODE_SINGLE or MODE_MULTI, it is posted as a
     * pickup or delivery region. The activity is finished in every case, even for a mode value
     * that matches none of these and so does nothing with the pick.
     */
    @Override
    public void onItemClick(Map<String, Object> item, View view, int position, long offset, int index) {
        if (mode == 0) {
            saveRegionRecord(item);
        } else if (mode == MODE_SINGLE) {
            EventBus.getDefault().post(EventMessage.create(TAG, RequestCodes.ADD_PICKUP_REGION, item));
        } else if (mode == MODE_MULTI) {
            EventBus.getDefault().post(EventMessage.create(TAG, RequestCodes.ADD_DELIVER_REGION, item));
        }
        finishActivity();
    }
}
