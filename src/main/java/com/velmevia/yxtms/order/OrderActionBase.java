/*
 * Turns the server's replies to order actions into dialogs, toasts and EventBus notices inside a
 * fragment. Listeners and dialogs here call sendRequestWithCode with a request code, and
 * onResponse later switches on that code. The show*Dialog methods fetch any cached dialog by its
 * DIALOG_* id through getDialog, rebind it to the current order, and show it with a key; that key
 * comes back to the dialog's listener, which casts it to a Map, an OrderBean or a String.
 * buildDialog creates the reason, call and payment dialogs, and onDialogShown sets their button
 * texts. Each success posts an EventMessage under TAG with a number, so other screens can refresh.
 */
package com.velmevia.yxtms.order;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CodeHandlingFragment;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.bean.OrderBean;
import com.quavitec.bzframeworkcomponent.dialog.ConfirmDialog;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.IntentUtils;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.utils.JsonUtils;
import com.quavitec.utils.ObjectConverter;

import java.util.Arrays;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单操作基类：处理订单相关请求的结果及各类对话框
 */
public abstract class OrderActionBase extends CodeHandlingFragment {
    /**
     * The tag is the list fragment's simple name, not this class's, so every EventMessage posted
     * here carries OrderListFragment's name.
     */
    public static final String TAG = OrderListFragment.class.getSimpleName();

    protected final int STATE_OK = 0;
    protected final int STATE_PENDING = 1;
    protected final int STATE_ACCEPTED = 2;

    /*对话框加载/显示 区分 id*/

    /**
     * 写入备注对话框
     */
    protected final int DIALOG_REMARK = 3;
    /**
     * 呼叫对话框
     */
    protected final int DIALOG_CALL = 4;
    /**
     * 二维码扫一扫弹出框
     */
    protected final int DIALOG_QR = 5;
    /**
     * 现金支付对话框
     */
    protected final int DIALOG_CASH = 12;
    /**
     * 拒收原因对话框
     */
    protected final int DIALOG_REJECT_REASON = 6;
    /**
     * 骑手拒接原因对话框
     */
    protected final int DIALOG_DELAY_REASON = 13;
    /**
     * 修改包装及重量对话框
     */
    protected final int DIALOG_EDIT = 7;
    /**
     * 支付方式对话框（现金/在线）
     */
    protected final int DIALOG_PAYMENT = 8;
    /**
     * 备用对话框 id
     */
    protected final int DIALOG_SPARE = 9;

    /**
     * Dispatches on the request code given to sendRequestWithCode. When the listeners below pass
     * an extra value after the code, it arrives in arg[0], for example the waybill status for 25,
     * 26 and 27.
     */
    @Override
    public void onResponse(String result, int what, Object... arg) {
        switch (what) {
            // Reply to the online-payment request sent from the payment dialog with code 201. Its
            // data map feeds the QR code dialog.
            case 201:
                Map<String, Object> dataMap = JsonUtils.toMap(result);
                Map<String, Object> data = (Map) dataMap.get("data");
                showQrCodeDialog(data);
                break;
            case 202:
                Map<String, Object> aMap = JsonUtils.toMap(result);
                // The cast assumes the reply always has a "data" object. A missing one leaves
                // aData null, and the containsKey call below then throws.
                Map<String, Object> aData = (Map) aMap.get("data");
                // 返回数据缺少 id 时，补上请求时传入的订单 id
                if (arg != null && arg.length > 0 && arg[0] != null) {
                    String oid = (String) arg[0];
                    if (!aData.containsKey("id")) {
                        aData.put("id", oid);
                    }
                }
                // aData becomes the cash dialog's key, so CashPaymentListener reads "id" and
                // "waybill_status" from it.
                showCashDialog(aData);
                break;
            // Here 201 is the "code" field in the reply body, not the request code. It means
            // payment is still due, so the payment-method dialog opens instead of the success
            // message.
            case 21:
                Map<String, Object> resMap21 = JsonUtils.toMap(result);
                int code21 = ObjectConverter.toInt(resMap21.get("code"));
                if (code21 == 201) {
                    Map<String, Object> data21 = (Map) resMap21.get("data");
                    // The data map is the dialog key, and the payment listener later reads
                    // "waybill_status" and "id" from it.
                    showDialogWithArgs(DIALOG_PAYMENT, null, data21);
                } else {
                    EventBus.getDefault().post(EventMessage.create(TAG, 10));
                    showDialogWithArgs(0, null, "取件成功");
                }
                break;
            // Reply to EditListener's package/weight update.
            case 22:
                EventBus.getDefault().post(EventMessage.create(TAG, 11));
                showDialogWithArgs(0, null, "修改成功");
                break;
            // Same flow as case 21, but a finished order posts event 13 and shows "订单已完成" instead
            // of the pickup message.
            case 23:
                Map<String, Object> resMap23 = JsonUtils.toMap(result);
                int code23 = ObjectConverter.toInt(resMap23.get("code"));
                if (code23 == 201) {
                    Map<String, Object> data23 = (Map) resMap23.get("data");
                    showDialogWithArgs(DIALOG_PAYMENT, null, data23);
                } else {
                    EventBus.getDefault().post(EventMessage.create(TAG, 13));
                    showDialogWithArgs(0, null, "订单已完成");
                }
                break;
            // Reply to the reject-reason dialog, which sent waybill_status "4".
            case 24:
                EventBus.getDefault().post(EventMessage.create(TAG, 12));
                showDialogWithArgs(0, null, "拒收成功");
                break;
            case 25: // 更新备注
                // RemarkListener passes order.waybill_status as arg[0]. It is cast to Integer
                // here, while cases 26 and 27 read their status as a String.
                if (arg != null && arg.length > 0 && arg[0] != null) {
                    int rev_status = (Integer) arg[0];
                    EventBus.getDefault().post(EventMessage.create(TAG,
                            14, Integer.valueOf(rev_status)));
                } else {
                    // 74041 is posted when no status came back with the request.
                    EventBus.getDefault().post(EventMessage.create(TAG, 74041));
                }
                break;
            case 26: // 二维码验证
                Map<String, Object> resMap26 = JsonUtils.toMap(result);
                int code26 = ObjectConverter.toInt(resMap26.get("code"));
                // Only code 200 counts as success. The QR dialog is closed first, so the success
                // message does not open on top of it.
                if (code26 == 200) {
                    com.velmevia.yxtms.weight.QrCodeDialog qrDialog = (com.velmevia.yxtms.weight.QrCodeDialog) getDialog(DIALOG_QR);
                    if (qrDialog != null) {
                        qrDialog.dismiss();
                    }
                    handleStatusUpdate(arg);
                } else {
                    // On failure the server's "msg" text is shown in a toast, and the QR dialog
                    // stays open so the user can retry.
                    logMessage(ObjectConverter.toStr(resMap26.get("msg")));
                }
                break;
            case 27: // 现金支付
                Map<String, Object> resMap27 = JsonUtils.toMap(result);
                int code27 = ObjectConverter.toInt(resMap27.get("code"));
                // Reply to CashPaymentListener. It follows the same success/failure split as case
                // 26, but for the cash dialog.
                if (code27 == 200) {
                    com.velmevia.yxtms.weight.CashReceiptsDialog cashDialog = (com.velmevia.yxtms.weight.CashReceiptsDialog) getDialog(DIALOG_CASH);
                    if (cashDialog != null) {
                        cashDialog.dismiss();
                    }
                    handleStatusUpdate(arg);
                } else {
                    logMessage(ObjectConverter.toStr(resMap27.get("msg")));
                }
                break;
            // Reply to the rider's refusal sent from the delay-reason dialog.
            case 221: // 骑手拒接
                EventBus.getDefault().post(EventMessage.create(TAG, 15));
                showDialogWithArgs(0, null, "拒接成功");
                break;
        }
    }

    /**
     * 二维码确认/现金支付成功后的处理
     */
    private void handleStatusUpdate(Object[] arg) {
        // arg[0] is the waybill status string the listener passed. "2" posts event 10 and the
        // pickup message, and "3" posts event 13 and "订单已完成". Any other number does nothing, and a
        // non-numeric string makes parseInt throw NumberFormatException.
        if (arg != null && arg.length > 0 && arg[0] != null) {
            int rev_status = Integer.parseInt((String) arg[0]);
            if (rev_status == 2) {   // 取件成功
                EventBus.getDefault().post(EventMessage.create(TAG,
                        10));
                showDialogWithArgs(0, null, "取件成功");
            } else if (rev_status == 3) { // 配送成功
                EventBus.getDefault().post(EventMessage.create(TAG,
                        13));
                showDialogWithArgs(0, null, "订单已完成");
            }
        } else {
            EventBus.getDefault().post(EventMessage.create(TAG, 74041));
        }
    }

    /**
     * 展示二维码
     */
    protected void showQrCodeDialog(Map<String, Object> data) {
        // A cached dialog is reused, but its name, amount, image and a new listener are set on
        // every call, so it always shows the current order.
        com.velmevia.yxtms.weight.QrCodeDialog dialog = (com.velmevia.yxtms.weight.QrCodeDialog) getDialog(DIALOG_QR);
        // "money" must be a String because of the cast. For example "12.50" is shown as "¥ 12.50",
        // and a missing value becomes "¥ null".
        String money = String.format("¥ %s", (String) data.get("money"));
        if (dialog == null) {
            dialog = new com.velmevia.yxtms.weight.QrCodeDialog(getContext()).setName((String) data.get("site_name"))
                    .setMoney(money)
                    .setQrCode((String) data.get("qr_img"))
                    .setListener(new QrCodeListener());
        } else {
            dialog.setName((String) data.get("site_name"))
                    .setMoney(money)
                    .setQrCode((String) data.get("qr_img"))
                    .setListener(new QrCodeListener());
        }
        // data is passed as the key, and QrCodeListener casts it back to a Map to read "id" and
        // "waybill_status".
        showCustomDialogWithArgs(DIALOG_QR, dialog, null, data);
    }

    /**
     * 展示现金支付
     */
    protected void showCashDialog(Map<String, Object> aData) {
        // Reuses the cached cash dialog and rebinds it to the new data each time.
        com.velmevia.yxtms.weight.CashReceiptsDialog dialog = (com.velmevia.yxtms.weight.CashReceiptsDialog) getDialog(DIALOG_CASH);
        if (dialog == null) {
            dialog = new com.velmevia.yxtms.weight.CashReceiptsDialog(getContext()).bindData(aData)
                    .setPositiveListener(new CashPaymentListener());
        } else {
            dialog.bindData(aData)
                    .setPositiveListener(new CashPaymentListener());
        }
        showCustomDialogWithArgs(DIALOG_CASH, dialog, null, aData);
    }

    /**
     * The title is set only when the dialog is first created. A reused dialog keeps it and just
     * gets new count, weight and listener values.
     */
    protected void showEditDialog(OrderBean order) {
        com.velmevia.yxtms.weight.OrderEditDialog dialog = (com.velmevia.yxtms.weight.OrderEditDialog) getDialog(DIALOG_EDIT);
        if (dialog == null) {
            dialog = new com.velmevia.yxtms.weight.OrderEditDialog(getContext())
                    .setTitle("请填写要修改的信息")
                    .setCount(String.valueOf(order.wl_package))
                    .setWeight(String.valueOf(order.wl_weight))
                    .setConfirmListener(new EditListener());
        } else {
            dialog.setCount(String.valueOf(order.wl_package))
                    .setWeight(String.valueOf(order.wl_weight))
                    .setConfirmListener(new EditListener());
        }
        // The key is the order id as a String, because EditListener casts the key straight to
        // String.
        showCustomDialogWithArgs(DIALOG_EDIT, dialog, null, String.valueOf(order.id));
    }

    /**
     * Same reuse pattern as the edit dialog. The OrderBean itself is the key, and RemarkListener
     * casts it back.
     */
    protected void showRemarkDialog(OrderBean order) {
        com.velmevia.yxtms.weight.InputDialog dialog = (com.velmevia.yxtms.weight.InputDialog) getDialog(DIALOG_REMARK);
        if (dialog == null) {
            dialog = new com.velmevia.yxtms.weight.InputDialog(getContext())
                    .setTitleText("填写备注信息")
                    .setInputHint("填写备注信息")
                    .setInputText(order.remark)
                    .setPositiveListener(new RemarkListener());
        } else {
            dialog.setInputText(order.remark)
                    .setPositiveListener(new RemarkListener());
        }
        showCustomDialogWithArgs(DIALOG_REMARK, dialog, null, order);
    }

    /**
     * Both arrays are read each time buildDialog runs, wrapped by Arrays.asList. A subclass can
     * replace them before a reason dialog is built, and the picked entry is sent as the reason
     * text.
     */
    protected String[] delayReasons = {"车量满载", "不在配送区域", "有事请假", "车已出发", "客户更改发货时间", "其他", "货物异常", "运费异常", "车辆异常"};
    protected String[] rejectReasons = {"包装损坏严重", "送达时间太晚", "产品质量问题", "无人接收货物", "下错订单", "样品退货", "其它", "短时间价格回落", "客户不满意退货"};

    /***
     * 创建各 id 对应的对话框
     */
    @Override
    protected Dialog buildDialog(int id, Bundle args, Object key) {
        switch (id) {
            // Sends waybill_status "4" with the chosen reason. The dialog key is used as the order
            // id, and the reply arrives as request 24.
            case DIALOG_REJECT_REASON: // 拒收原因
                return new com.velmevia.yxtms.weight.RejectReasonDialog(getContext())
                        .setReasons(Arrays.asList(rejectReasons))
                        .setTitle("拒收原因")
                        .setConfirmListener(new com.velmevia.yxtms.weight.RejectReasonDialog.RejectListener() {
                            @Override
                            public void onConfirm(View view, Object key, String reason) {
                                CommonParams params = new CommonParams();
                                params.put("waybill_status", "4"); // 拒收
                                params.put("not_receive_remark", reason);
                                params.put("id", key);
                                sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/waybillProcess"), params, 24);
                            }
                        });
            // The key is the phone number. onDialogShown sets the message again, so a reused
            // dialog shows the number of the current call.
            case DIALOG_CALL: // 拨打电话
                return new ConfirmDialog(getContext()).setTitleText("拨打电话")
                        .setMessageText((String) key)
                        .setButtonClickListener(new CallDialogListener());
            case DIALOG_PAYMENT: // 支付方式：现金/在线
                return new ConfirmDialog(getContext()).setTitleText("请选择付款方式?")
                        .setMessageText("现金支付请确认已收现金!!")
                        .setButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(View v, Object key, int id) {
                                CommonParams params = new CommonParams();
                                // The key is the data map from response 21 or 23, so
                                // "waybill_status" and "id" must be Strings there.
                                Map<String, Object> data = (Map) key;
                                String waybill_status = (String) data.get("waybill_status");
                                String oid = (String) data.get("id");
                                params.put("waybill_status", waybill_status);
                                params.put("id", oid);
                                // The positive button opens OrderAct, hosting CashReceiptFragment,
                                // with the status and order id. Any other button sends the
                                // online-payment request, whose reply (201) shows the QR code.
                                if (v.getId() == R.id.btn_positive) {   // 现金支付
                                    openActivityWithArgs(OrderAct.class,
                                            new String[]{"what_ultimate_key",
                                                    "ultimate_jump_class",
                                                    "s_waybill_status",
                                                    "s_order_id"}, new Object[]{
                                                    "key_ultimate_frag_jump",
                                                    CashReceiptFragment.class,
                                                    waybill_status,
                                                    oid}, false);
                                } else { // 线上支付
                                    sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/waybillPaymentByOnline"), params, 201);
                                }
                            }
                        });
            case DIALOG_DELAY_REASON:
                return new com.velmevia.yxtms.weight.RejectReasonDialog(getContext())
                        .setReasons(Arrays.asList(delayReasons))
                        .setTitle("拒单原因")
                        .setConfirmListener(new com.velmevia.yxtms.weight.RejectReasonDialog.RejectListener() {
                            @Override
                            public void onConfirm(View view, final Object key, String reason) {
                                // The key must be the OrderBean given when the dialog was shown.
                                // Its id and the reason go out, and the reply comes back as
                                // request 221.
                                sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/waybillRejectByRider"),
                                        new CommonParams(new String[]{"id", "reject_reason"},
                                                new String[]{String.valueOf(((OrderBean) key).id),
                                                        reason}),
                                        221);
                            }
                        });
            default:
                break;
        }
        // Ids not built here, and the default branch, fall through to the base class.
        return super.buildDialog(id, args, key);
    }

    @Override
    protected void onDialogShown(int id, Dialog dialog, Bundle args, Object keyPut) {
        // Runs after every show, so the button labels and colours below are applied even to a
        // reused dialog. Dialogs that are not ConfirmDialog are skipped.
        super.onDialogShown(id, dialog, args, keyPut);
        ConfirmDialog confirmDialog = null;
        if (dialog instanceof ConfirmDialog) {
            confirmDialog = (ConfirmDialog) dialog;
        }
        switch (id) {
            case DIALOG_CALL: // 拨打电话
                if (confirmDialog != null) {
                    confirmDialog.setPositiveText("呼叫");
                    confirmDialog.setMessageText((String) keyPut);
                }
                break;
            case DIALOG_PAYMENT: // 支付方式：现金/在线
                if (confirmDialog != null) {
                    confirmDialog.setPositiveText("现金支付");
                    confirmDialog.setNegativeText("在线支付");
                    // Cash uses the red colour and online payment uses the theme colour.
                    confirmDialog.setPositiveColor(getThemeColor(R.color.color_FD4E5F));
                    confirmDialog.setNegativeColor(getThemeColor(R.color.theme_color));
                }
                break;
        }
    }

    private Toast toast;

    /**
     * Keeps one Toast and changes its text, so quick repeated messages replace each other instead
     * of queueing. The toast is created with the first text, then gravity, text and duration are
     * reset on every call.
     */
    public void logMessage(String toastText) {
        if (toast == null) {
            toast = Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(toastText);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private class CashPaymentListener implements com.velmevia.yxtms.weight.CashReceiptsDialog.OnCashReceiptsListener {

        @Override
        public void onCashReceiptsClick(View view, Object key, String money, String description, boolean accountChecked) {

            // The amount is required only when the account box is checked. An empty description is
            // still allowed.
            if (accountChecked && EmptyUtils.hasEmptyValue(money)) {
                logMessage("请输入实收货款金额");
                return;
            }

            Map<String, Object> data = (Map) key;
            String waybill_status = (String) data.get("waybill_status");
            CommonParams params = new CommonParams();

            params.put("waybill_status", waybill_status);
            params.put("id", data.get("id"));

            params.put("actual_pay_money", money);
            params.put("cash_payment_remark", description);

            // waybill_status is passed as the extra argument so that response 27 can pick the
            // pickup or delivered message.
            sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/waybillPaymentByCash"),
                    params, 27, waybill_status);
        }
    }

    private class QrCodeListener implements com.velmevia.yxtms.weight.QrCodeDialog.QrVerifyListener {

        @Override
        public void onVerify(View view, Object key) {
            Map<String, Object> data = (Map) key;
            String waybill_status = (String) data.get("waybill_status");
            // The status goes both into the request and as the extra argument, which
            // handleStatusUpdate reads in response 26.
            sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/qrCodeConfirmByRider"),
                    new CommonParams(
                            new String[]{"id", "waybill_status"},
                            new String[]{(String) data.get("id"), waybill_status}),
                    26, waybill_status);
        }
    }

    private class EditListener implements com.velmevia.yxtms.weight.OrderEditDialog.OrderEditListener {

        @Override
        public void onConfirm(View view, Object key, String packageequentity, String weight) {

            // Both the package count and the weight must be non-empty, or no request is sent.
            if (EmptyUtils.hasEmptyValue(packageequentity) || EmptyUtils.hasEmptyValue(weight)) {
                logMessage("数据不能为空!");
                return;
            }
            sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/waybillUpdateByRider"),
                    new CommonParams(new String[]{"id", "wl_package", "wl_weight"},
                            new String[]{(String) key, packageequentity, weight}),
                    22);
        }
    }

    private class RemarkListener implements com.velmevia.yxtms.weight.NicknameInputCallback {

        @Override
        public void onConfirm(View view, Object key, String remarkText) {

            // An empty remark is refused with a toast before any request is made.
            if (EmptyUtils.hasEmptyValue(remarkText)) {
                logMessage("填写数据不能为空");
                return;
            }

            OrderBean order = (OrderBean) key;
            // order.waybill_status becomes arg[0] in response 25, where it is cast to Integer.
            sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/remarkUpdateByRider"),
                    new CommonParams(new String[]{"id", "remark"}, new String[]{String.valueOf(order.id), remarkText}),
                    25, order.waybill_status);
        }
    }

    /***
     * 拨打电话对话框的按钮监听
     */
    private class CallDialogListener implements ConfirmDialog.OnButtonClickListener {
        @Override
        public void onButtonClick(View view, Object key, int id) {
            // Only the positive button dials, using the number that was the dialog key. Other
            // buttons just close the dialog.
            if (view.getId() == R.id.btn_positive) { // 拨号
                IntentUtils.dialPhone(getContext(), (String) key);
            }
        }
    }
}
