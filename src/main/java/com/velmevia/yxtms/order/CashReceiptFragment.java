/*
 * Runs the cash-receipt screen for one waybill. loadData asks the server for the waybill (request
 * code 1), and fillData shows or hides the freight and goods sections before attaching money
 * watchers to the cash, online and discount inputs. Each watcher recomputes the on-screen total
 * and a discount equal to goods money minus the collected money, and rolls back any text the
 * validator rejects. Photos are taken or picked behind a camera permission check, uploaded one at
 * a time (code 3), and kept in a grid ahead of an add tile. Confirm posts the amounts, remark,
 * online pay type and joined photo URLs (code 2); on success it posts an EventBus message chosen
 * by the waybill status and goes back.
 */
package com.velmevia.yxtms.order;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CodeHandlingFragment;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.bean.FormCardBean;
import com.velmevia.yxtms.util.NumberValidator;
import com.velmevia.yxtms.util.UserStore;
import com.quavitec.bzframeworkcomponent.dialog.BottomListDialog;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.ItemViewHolder;
import com.quavitec.bzframeworkimageloader.ImageLoader;
import com.quavitec.bzframeworkphoto.PhotoAlbumActivity;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.IntentUtils;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.http.ImageCache;
import com.quavitec.utils.FileUtils;
import com.quavitec.utils.JsonUtils;
import com.quavitec.utils.ObjectConverter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * 现金收款
 *
 */
@RuntimePermissions
public class CashReceiptFragment extends CodeHandlingFragment implements View.OnClickListener,
        BottomListDialog.ItemClickListener {

    /**
     * Labels for the online pay-type picker; showPayTypePicker gives each label the id of its
     * 1-based position, and that id becomes onlinePayType when picked.
     */
    private String[] cardItemNames = new String[]{"建行：5083", "工行：0763", "农行：3279", "信用社：8596",
            "工行：2466", "建行：0130", "邮政：1508", "农行：4116", "支付宝", "微信"};
    /**
     * Rebuilt by initPayTypePicker on every tap of the pay-type row, so it stays null until the
     * first tap.
     */
    private OptionsPickerView payTypePicker;
    /**
     * Refilled from cardItemNames each time the picker is shown; the select listener indexes it by
     * the chosen option.
     */
    private List<FormCardBean> cardItems = new ArrayList<>();
    /**
     * File to upload: set to a new camera file before the camera starts, or to the album's pick in
     * onActivityResult.
     */
    private String photoPath;    //现场图片路径
    /**
     * Items are photo maps (select "0" plus a url) followed by one add tile (select "1").
     */
    private PicAdapter picAdapter;    //图片适配器

    //判断是否加载货款
    private boolean goodsMoneyEnabled = false;
    //货款
    private double goodsMoney;
    //运费
    private double freightMoney;
    /**
     * 线上支付方式
     */
    private String onlinePayType;

    //页面UI
    private EditText cashMoney;
    private EditText lineMoney;
    private EditText discountMoney;
    private EditText inputRemark;
    private RecyclerView picRecycler;
    private TextView distributionFee;
    private TextView tradeReceivable;
    /**
     * Shows the freight until an amount changes, then cash plus online plus freight.
     */
    private TextView totalMoney;
    /**
     * 运费布局
     */
    private View freightLayout;
    /**
     * 货款布局
     */
    private View goodsLayout;
    /**
     * 货款输入布局
     */
    private View goodsMoneyInputLayout;
    /**
     * Kept so logMessage reuses one Toast and a new message replaces the one on screen instead of
     * queuing behind it.
     */
    private Toast toast;
    /**
     * Taken from the waybill response and sent back unchanged with the payment.
     */
    private String waybillStatus;
    /**
     * Read from the fragment arguments in loadData and sent as "id" with both the detail and the
     * payment request.
     */
    private String orderId;

    @Override
    protected void setupViews() {
        setTitle("现金收款");
        //初始化页面
        distributionFee = findViewByIdCached(R.id.tv_distribution_fee);
        tradeReceivable = findViewByIdCached(R.id.tv_trade_receivable);
        freightLayout = findViewByIdCached(R.id.layout_freight_money);
        goodsLayout = findViewByIdCached(R.id.layout_goods_money);
        goodsMoneyInputLayout = findViewByIdCached(R.id.layout_goods_money_input);
        totalMoney = findViewByIdCached(R.id.tv_money_all);

        cashMoney = findViewByIdCached(R.id.et_cash_money);
        lineMoney = findViewByIdCached(R.id.et_line_money);
        discountMoney = findViewByIdCached(R.id.et_discount_money);
        inputRemark = findViewByIdCached(R.id.et_input_remark);
        picRecycler = findViewByIdCached(R.id.recycler_pic);
        // Four photo tiles per row.
        picRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        picAdapter = new PicAdapter(getContext());
        picRecycler.setAdapter(picAdapter);
        // The list starts with only the add tile, so a single item means no photos yet.
        addAddPicItem(picAdapter);
        picAdapter.setOnItemClickListener(new BaseDataAdapter.ItemClickListener<Map<String, Object>>() {
            @Override
            public void onItemClick(Map<String, Object> map, View v, int position, long arg3, int viewType) {
                // Only the add tile reacts here; photo tiles are removed through their own delete
                // button.
                if ("1".equals(map.get("select"))) {
                    // The size includes the add tile, so 7 items means 6 photos are already
                    // present.
                    if (picAdapter.getItems().size() >= 7) {
                        logMessage("图片最多添加6张");
                        return;
                    }
                    // From Android 6.0 the camera permission is checked at run time through the
                    // dispatcher; on older versions it is granted at install, so the picker opens
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CashReceiptFragmentPermissionsDispatcher.openCameraWithCheck(CashReceiptFragment.this);
                    } else {
                        BottomListDialog.showPhotoPicker(getContext(), CashReceiptFragment.this);
                    }
                }

            }
        });

        // A single onClick handles cancel, confirm and the pay-type row.
        setClickListenerByIds(this, R.id.btn_cancel, R.id.btn_confirm, R.id.layout_pay_type);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher turns the result into openCamera, onCameraPermissionDenied or
        // onCameraPermissionNeverAskAgain.
        CashReceiptFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called only once CAMERA is held; the user's choice of camera or album comes back through
     * onItemClick.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void openCamera() {
        BottomListDialog.showPhotoPicker(getContext(), CashReceiptFragment.this);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraPermissionDenied() {
        logMessage("相机权限被禁止");
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraPermissionNeverAskAgain() {
        logMessage("相机权限被禁止,请求手动开启");
    }

    /**
     * Drops every item, photos included, and leaves only the add tile.
     */
    private void addAddPicItem(PicAdapter picAdapter2) {
        picAdapter2.clear();
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("select", "1");
        picAdapter2.add(item);
        picAdapter2.notifyDataSetChanged();
    }

    @Override
    public void loadData() {
        // Expects the fragment arguments to carry "s_waybill_status" and "s_order_id"; the answer
        // comes back in onResponse under code 1.
        CommonParams params = new CommonParams();
        String waybill_status = getArguments().getString("s_waybill_status");
        orderId = getArguments().getString("s_order_id");
        params.put("waybill_status", waybill_status);
        params.put("id", orderId);
        sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/waybillShowByCash"), params, 1);

    }

    @Override
    public void onResponse(String response, int requestCode, Object... extra) {
        // Request codes: 1 is the waybill detail, 2 the payment submit, 3 a photo upload.
        switch (requestCode) {
            case 1:
                Map<String, Object> decodeJson = JsonUtils.toMap(response);
                // An answer without a "data" object leaves the page as it is.
                Map<String, Object> resultData = (Map<String, Object>) decodeJson.get("data");
                if (resultData != null) {
                    fillData(resultData);
                }
                break;
            case 2:
                Map<String, Object> decodeJson2 = JsonUtils.toMap(response);
                // Only code 200 counts as success; any other code just shows the server's "msg"
                // and the screen stays open.
                int code = ObjectConverter.toInt(decodeJson2.get("code"));
                if (code == 200) {
                    // With no status extra, the generic event 74041 is posted.
                    if (extra == null || extra.length <= 0 || extra[0] == null) {
                        EventBus.getDefault().post(
                                EventMessage.create(OrderActionBase.TAG, 74041));
                    } else {
                        // Status "2" posts event 10 with a pickup message, status "3" posts event
                        // 13 with a completion message; any other status posts nothing but still
                        // goes back.
                        int orderStatus = Integer.parseInt((String) extra[0]);
                        if (orderStatus == 2) {
                            EventBus.getDefault().post(
                                    EventMessage.create(OrderActionBase.TAG, 10));
                            logMessage("取件成功");
                        } else if (orderStatus == 3) {
                            EventBus.getDefault().post(
                                    EventMessage.create(OrderActionBase.TAG, 13));
                            logMessage("订单已完成");
                        }
                    }
                    goBack(true);
                } else {
                    logMessage(ObjectConverter.toStr(decodeJson2.get("msg")));
                }
                break;
            case 3:
                decodeJson2 = JsonUtils.toMap(response);
                String imgUrl = (String) decodeJson2.get("data");
                // An answer without a URL adds no photo tile.
                if (imgUrl == null) {
                    break;
                }

                Map<String, Object> picItem = new HashMap<String, Object>();
                picItem.put("select", "0");
                picItem.put("url", imgUrl);

                // Inserting at size - 1 places the photo just before the add tile, e.g. [add]
                // becomes [photo, add], and [p1, add] becomes [p1, p2, add].
                List<Map<String, Object>> items = picAdapter.getItems();
                if (items != null) {
                    picAdapter.insert(picItem, items.size() - 1);
                } else {
                    picAdapter.insert(picItem, 0);
                }
                break;

            default:
                break;

        }
    }

    /**
     * 填充页面
     */
    public void fillData(Map<String, Object> resultData) {
        waybillStatus = (String) resultData.get("waybill_status");
        String showFreight = (String) resultData.get("is_freight_money");
        String showGoods = (String) resultData.get("is_goods_money");
        String freight = (String) resultData.get("freight_money");
        String goods = (String) resultData.get("goods_money");
        // Both amounts are parsed even when hidden; freight is zeroed below when hidden so totals
        // ignore it, while goodsMoney keeps its parsed value.
        goodsMoney = ObjectConverter.toDouble(goods);
        freightMoney = ObjectConverter.toDouble(freight);
        if ("0".equals(showFreight)) {    //不显示
            freightLayout.setVisibility(View.GONE);
            freightMoney = 0;
        } else {
            freightLayout.setVisibility(View.VISIBLE);
            distributionFee.setText(freight);
        }

        if ("0".equals(showGoods)) {    //不显示
            goodsMoneyEnabled = false;
            goodsLayout.setVisibility(View.GONE);
            goodsMoneyInputLayout.setVisibility(View.GONE);
        } else {
            goodsMoneyEnabled = true;
            goodsLayout.setVisibility(View.VISIBLE);
            goodsMoneyInputLayout.setVisibility(View.VISIBLE);
            tradeReceivable.setText(goods);
        }
        // The starting total is the freight alone, e.g. freight "12.5" shows "12.50", or "0.00"
        // when freight is hidden.
        totalMoney.setText(String.format("%.2f", freightMoney));

        // Watchers are attached only after the amounts are known because they read freightMoney
        // and goodsMoney; every call of fillData adds one more watcher to each field.
        addMoneyWatchers();
    }

    /**
     * 添加监听
     */
    private void addMoneyWatchers() {
        addMoneyWatcher(cashMoney);
        addMoneyWatcher(lineMoney);
        addMoneyWatcher(discountMoney);
    }

    /**
     * 添加输入框监听
     */
    public void addMoneyWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            // Last text the validator accepted, put back when an edit is rejected.
            private String lastText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // lastText is updated only when the text before the change is empty or valid, so a
                // rejected edit rolls back to a value that passed.
                String newText = s.toString();
                if (!EmptyUtils.hasEmptyValue(newText)) {
                    if (!NumberValidator.isValidNumber(newText)) {    //不合法
                        return;
                    }
                }
                lastText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                // Empty or unparsable text counts as 0.
                double newMoney = 0;
                try {
                    newMoney = Double.parseDouble(newText);
                } catch (Exception e) {
                }
                double cashValue = getCashMoneyValue();
                double lineValue = getLineMoneyValue();
                // The total is this field plus the other of cash or online plus freight; for the
                // discount field newMoney keeps the typed value, but nothing is written from it
                // below.
                if (editText == cashMoney) {
                    newMoney = newMoney + lineValue + freightMoney;
                } else if (editText == lineMoney) {
                    newMoney = newMoney + cashValue + freightMoney;
                } else if (editText == discountMoney) {

                } else {
                    newMoney = 0;
                }

                // Worked example: goods 100, freight 10, cash "50", online "20" gives a total of
                // 80.00 and a discount of 100 - 80 = 20.00.
                double discount = goodsMoney - newMoney;
                // new BigDecimal(double) keeps the exact binary value, which is then rounded
                // half-up to two places.
                double money = new BigDecimal(newMoney).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                double discountValue = new BigDecimal(discount).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                boolean valid = true;
                if (!EmptyUtils.hasEmptyValue(newText)) {    //非空非法
                    if (!NumberValidator.isValidNumber(newText)) {    //不合法
                        valid = false;
                    }
                }

                // setText re-enters this watcher with the restored text, which passes validation
                // and writes the total and discount again.
                if (!valid) {    //不合法,恢复之前的值
                    // addCount is how many characters the rejected edit added, so newText.length()
                    // - addCount is the restored length; e.g. "12.3" typed to "12.3a" gives 1 and
                    // puts the cursor at 4.
                    int addCount = newText.length() - lastText.length();
                    editText.setText(lastText);
                    double lastMoney = 0;
                    try {
                        lastMoney = Double.parseDouble(lastText);
                    } catch (Exception e) {
                    }
                    if (editText == cashMoney) {
                        lastMoney = lastMoney + lineValue + freightMoney;
                    } else if (editText == lineMoney) {
                        lastMoney = lastMoney + cashValue + freightMoney;
                    } else if (editText == discountMoney) {
                        lastMoney = lastMoney;
                    } else {
                        lastMoney = 0;
                    }
                    // Edits to the discount field never rewrite the total or the discount, so a
                    // typed discount is not overwritten by its own watcher.
                    if (editText != discountMoney) {
                        double lastMoneyValue = new BigDecimal(lastMoney).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        // The discount follows the restored value, not the rejected text.
                        double discountValue2 = new BigDecimal(goodsMoney - lastMoney).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        totalMoney.setText(String.format("%.2f", lastMoneyValue));
                        // A collected amount above the goods money shows a discount of 0.00
                        // instead of a negative value.
                        if (discountValue2 < 0) {
                            discountMoney.setText("0.00");
                        } else {
                            discountMoney.setText(String.format("%.2f", discountValue2));
                        }
                    }
                    editText.setSelection(newText.length() - addCount);
                } else {
                    if (editText != discountMoney) {
                        totalMoney.setText(String.format("%.2f", money));
                        if (discountValue < 0) {
                            discountMoney.setText("0.00");
                        } else {
                            discountMoney.setText(String.format("%.2f", discountValue));
                        }
                    }
                }
            }
        });
    }


    /**
     * 获取金额
     */
    private double getCashMoneyValue() {
        String money = getTextById(R.id.et_cash_money);
        // Reads the view by id; blank or non-numeric text gives 0.
        double m = 0;
        try {
            m = Double.parseDouble(money);
        } catch (Exception e) {
        }
        return m;
    }

    /**
     * 获取金额
     */
    private double getLineMoneyValue() {
        String money = getTextById(R.id.et_line_money);
        double m = 0;
        try {
            m = Double.parseDouble(money);
        } catch (Exception e) {
        }
        return m;
    }

    /**
     * Returns the trimmed text, or "" before setupViews has bound the field.
     */
    public String getCashMoneyText() {
        if (cashMoney != null) {
            return cashMoney.getText().toString().trim();
        } else {
            return "";
        }
    }

    public String getLineMoneyText() {
        if (lineMoney != null) {
            return lineMoney.getText().toString().trim();
        } else {
            return "";
        }
    }

    public String getDiscountMoneyText() {
        if (discountMoney != null) {
            return discountMoney.getText().toString().trim();
        } else {
            return "";
        }
    }

    public String getRemarkText() {
        if (inputRemark != null) {
            return inputRemark.getText().toString().trim();
        } else {
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                goBack(true);
                break;
            case R.id.layout_pay_type:
                hideKeyboard();
                // The picker is built with type 20, the only type its select listener acts on.
                initPayTypePicker(20);
                showPayTypePicker();
                break;
            case R.id.btn_confirm:    //确定
                // When goods money is collected, at least one of cash or online must be filled;
                // with goods hidden, an empty submission is allowed.
                if (goodsMoneyEnabled && EmptyUtils.hasEmptyValue(getCashMoneyText())&&
                        EmptyUtils.hasEmptyValue(getLineMoneyText())) {
                    logMessage("请输入实收货款金额");
                    return;
                }
                CommonParams params = new CommonParams();
                params.put("waybill_status", waybillStatus);
                params.put("id", orderId);
                // Amounts go out as typed and trimmed, not as the rounded values shown on screen.
                params.put("actual_pay_money", getCashMoneyText());
                params.put("actual_online_pay_money", getLineMoneyText());
                params.put("discount", getDiscountMoneyText());
                params.put("cash_payment_remark", getRemarkText());
                // Stays null unless a pay type was picked.
                params.put("online_pay_type", onlinePayType);
                String picUrls = joinPicUrls(picAdapter);

                // cash_photo is left out entirely when there are no uploaded photos.
                if (!EmptyUtils.hasEmptyValue(picUrls)) {
                    params.put("cash_photo", picUrls);
                }
                // waybillStatus is passed as the extra that case 2 of onResponse reads to pick
                // its event.
                sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/waybillPaymentByCash"), params, 2, waybillStatus);
                break;

            default:
                break;
        }
    }

    /**
     * Joins photo URLs with "{|}" and skips the trailing add tile and any item without a url, e.g.
     * [a, b, add] gives "a{|}b" and [add] gives "".
     */
    private String joinPicUrls(PicAdapter picAdapter2) {
        List<Map<String, Object>> items = picAdapter2.getItems();
        StringBuilder sb = new StringBuilder();
        if (items.size() > 1) {
            for (int i = 0; i < items.size() - 1; i++) {
                if (EmptyUtils.hasEmptyValue(items.get(i).get("url"))) {
                    continue;
                }
                if (i == items.size() - 2) {
                    sb.append(items.get(i).get("url"));
                } else {
                    sb.append(items.get(i).get("url")).append("{|}");
                }
            }
        }
        return sb.toString();
    }


    private void showPayTypePicker() {
        cardItems.clear();
        // i is incremented inside the constructor call, so ids run "1" to "10" while the labels
        // are read at i - 1.
        for (int i = 0; i < cardItemNames.length; ) {
            FormCardBean bean = new FormCardBean(String.valueOf(++i), cardItemNames[i - 1]);
            cardItems.add(bean);
        }
        payTypePicker.setPicker(cardItems);
        payTypePicker.show();
    }

    private void initPayTypePicker(final int pickerType) {
        payTypePicker = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes cardItems, which keeps the order of cardItemNames.
                String cardName = cardItems.get(options1).cardItemName;
                String cardId = cardItems.get(options1).cardItemId;
                if(20 == pickerType){
                    setTextById(R.id.tv_money_bank, cardName);
                    onlinePayType = cardId;
                }
            }
        }).setContentTextSize(20).setSelectOptions(0).setBgColor(Color.WHITE)
                .setCancelColor(getThemeColor(R.color.color_0099CC)).setSubmitColor(getThemeColor(R.color.color_0099CC))
                .setLineSpacingMultiplier(2.0F)
                .setOutSideColor(0x66000000)
                .build();
    }

    /**
     * Reuses one Toast and re-centers it each time, so quick messages replace one another instead
     * of stacking.
     */
    public void logMessage(String s) {
        if (toast == null) {
            toast = Toast.makeText(getContext(), s, Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(s);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_cash_receipts;
    }

    @Override
    protected boolean shouldShowLoading(int code) {
        // The loading indicator is shown for every request code.
        return true;
    }

    /**
     * Binds the last position as the add tile and every earlier position as an uploaded photo with
     * a delete button.
     */
    public class PicAdapter extends BaseDataAdapter<Map<String, Object>> {

        public PicAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindItem(final Map<String, Object> item, final ItemViewHolder holder, final int position) {
            // The last position is drawn as the add tile whatever its map holds, and its delete
            // button is hidden.
            if (position == getItemCount() - 1) {
                holder.setVisibilityById(R.id.iv_delete, View.GONE);
                ImageLoader.getInstance().load(R.drawable.ic_add_pic, holder.<ImageView>getView(R.id.iv_pic_pick),
                        ImageLoader.ImageSource.DRAWABLE);
            } else {
                // The uploaded URL is resolved through UserStore.getFilePath before it is loaded
                // over HTTP.
                ImageLoader.getInstance().load(UserStore.getFilePath((String) item.get("url")),
                        holder.<ImageView>getView(R.id.iv_pic_pick), ImageLoader.ImageSource.HTTP);
                holder.setVisibilityById(R.id.iv_delete, View.VISIBLE);
            }
            holder.setClickListenerById(R.id.iv_delete, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time; notifyDataSetChanged rebinds
                    // every tile, so the captured positions are refreshed after each removal.
                    getItems().remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.item_cash_pic_pick;
        }

    }

    /**
     * Position 0 shoots into a new timestamped .png path; position 1 opens the album in
     * single-pick mode under request 563.
     */
    @Override
    public void onItemClick(BottomListDialog dialog, BottomListDialog.ListItem item, TextView tv,
                            int position, Object model) {
        switch (position) {
            case 0:
                photoPath = FileUtils.getFilePath(System.currentTimeMillis() + ".png", true);
                IntentUtils.takePhoto(this, photoPath);
                break;
            case 1:
                Intent intent = new Intent(getContext(),
                        com.quavitec.bzframeworkphoto.PhotoAlbumActivity.class);
                intent.putExtra("b_isSingle", true);
                startActivityForResult(intent, 563);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // For request 18, photoPath keeps the file set in onItemClick; for 563 it becomes
                // the album's first pick.
                case 18:

                    break;
                case 563:
                    photoPath = data.getStringArrayListExtra("pickImage").get(0);
                    break;
                // Any other request code returns without uploading.
                default:
                    return;
            }
            // The photo goes out as the "img" file entry, and the URL returned is handled in
            // onResponse under code 3.
            ImageCache imageCache = new ImageCache(null, null);
            imageCache.putEntry("img", new ImageCache.CacheEntry(photoPath, 1000, 1));
            sendRequestWithFiles(ApiConfig.buildApiUrl("site/User/personalImgUploadBySite"),
                    new CommonParams(), imageCache, 3);
        }
    }

}
