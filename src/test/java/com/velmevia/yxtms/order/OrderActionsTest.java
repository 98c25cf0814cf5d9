/*
 * Drives the waybill actions of the order center's lists under Robolectric against a local
 * backend. Each test taps row buttons and dialogs as a user would, then checks both the screen and
 * the orders the backend holds. Each test starts logged in, with pager page 1 loaded into pending.
 * The row and rowOrNull helpers find a waybill's on-screen row in whichever list pending points
 * at, and status reads the waybill_status the backend keeps for a number. Delivery tests first
 * call openList(2), which repoints pending so the helpers then search that list.
 */
package com.velmevia.yxtms.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmevia.yxtms.AppRun;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.bean.OrderBean;
import com.velmevia.yxtms.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OrderActionsTest {
    /**
     * Obtained in setUp and stopped in tearDown; its orders() are read directly to check what the
     * app's actions changed.
     */
    private BackendServer backend;
    private MainActivity main;
    /**
     * The list that row and rowOrNull search; each openList call reassigns it.
     */
    private RecyclerView pending;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
        AppRun.grantPermissions();
        main = (MainActivity) AppRun.login();
        // setUp returns only once page 1's list has at least one row, so every test starts from
        // loaded data.
        openList(1);
    }

    /** Shows the order center's list on the page and waits for its rows. */
    private void openList(int page) throws Exception {
        ViewPager pager = main.findViewById(R.id.view_pager_list);
        pager.setCurrentItem(page);
        // The condition is already true, so this only lets the page switch pass through AppRun's
        // idling before the fragment is looked up.
        AppRun.idleUntil(() -> true);
        // The page's fragment comes from the pager's adapter, and its recycler_list is kept in
        // pending; the next wait requires at least one laid-out child.
        pending = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(R.id.recycler_list);
        AppRun.idleUntil(() -> pending.getChildCount() > 0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The row of the waybill with the number, scrolled into view once the list holds it: a list
     * that a step refreshes may still show its earlier rows.
     */
    private View row(String number) throws Exception {
        // A one-element array lets the lambda record the last position scrolled to; a scroll is
        // issued only when the match's index differs from it, so repeated polls don't keep
        // scrolling to the same place.
        int[] scrolledTo = {-1};
        AppRun.idleUntil(() -> {
            java.util.List<?> data = ((com.c.a.a.a.BaseQuickAdapter<?, ?>) pending.getAdapter()).getData();
            for (int i = 0; i < data.size(); i++) {
                // Matching runs on the adapter's data rather than on views, since the row may not
                // be laid out yet. For example, if the number sits at index 7 while rows 0–4 are
                // on screen, one poll scrolls to 7 and a later poll finds its view.
                if (number.equals(((OrderBean) data.get(i)).waybill_number) && i != scrolledTo[0]) {
                    pending.scrollToPosition(scrolledTo[0] = i);
                }
            }
            // The wait ends only when an attached child shows the number, so a refreshed list
            // still showing its earlier rows keeps it waiting.
            return rowOrNull(number) != null;
        });
        return rowOrNull(number);
    }

    /**
     * Searches only children currently attached to pending and returns null when none shows the
     * number.
     */
    private View rowOrNull(String number) {
        for (int i = 0; i < pending.getChildCount(); i++) {
            View row = pending.getChildAt(i);
            TextView no = row.findViewById(R.id.tv_order_no);
            // endsWith lets the label carry text before the number; the null check skips children
            // without a tv_order_no view.
            if (no != null && no.getText().toString().endsWith(number)) return row;
        }
        return null;
    }


    /**
     * Reads the backend, not the screen. String.valueOf makes numeric and text statuses compare
     * alike with strings such as "2", and null comes back when no order has the number.
     */
    private String status(String number) {
        for (java.util.Map<String, Object> order : backend.orders()) {
            if (number.equals(order.get("waybill_number"))) return String.valueOf(order.get("waybill_status"));
        }
        return null;
    }

    @Test
    public void eachStepsVerifiedQrPaysWhatIsDueThenAndCompletesIt() throws Exception {
        // The map for this waybill is fetched once and read again after each payment, so later
        // assertions see the values the backend put into this entry.
        java.util.Map<String, Object> order = backend.orders().stream()
                .filter(o -> "YX20261209".equals(o.get("waybill_number"))).findFirst().get();
        row("YX20261209").findViewById(R.id.received_goods).performClick();
        Dialog payment = AppRun.dialogWith(R.id.btn_negative);
        assertEquals("请选择付款方式?", ((TextView) payment.findViewById(R.id.tv_title)).getText().toString());
        // The status is still "1" while the payment choice is open, so nothing is sent before a
        // method is chosen.
        assertEquals("1", status("YX20261209"));
        payment.findViewById(R.id.btn_negative).performClick();
        // Pick-up asks the prepaid freight alone.
        Dialog qr = AppRun.dialogWith(R.id.tv_verification);
        assertEquals("¥ 12.00", ((TextView) qr.findViewById(R.id.tv_top_money)).getText().toString());
        qr.findViewById(R.id.tv_verification).performClick();
        // Waits for the QR dialog to close before checking that the status became "2" and 12.00
        // was recorded as paid.
        AppRun.idleUntil(() -> !qr.isShowing());
        assertEquals("2", status("YX20261209"));
        assertEquals("12.00", order.get("actual_pay_money"));
        Dialog done = AppRun.dialogWith(R.id.tv_title);
        assertEquals("取件成功", ((TextView) done.findViewById(R.id.tv_title)).getText().toString());
        done.dismiss();

        // The goods money is still due at delivery.
        openList(2);
        row("YX20261209").findViewById(R.id.confirmation_delivery).performClick();
        AppRun.dialogWith(R.id.btn_negative).findViewById(R.id.btn_negative).performClick();
        Dialog goods = AppRun.dialogWith(R.id.tv_verification);
        assertEquals("¥ 140.00", ((TextView) goods.findViewById(R.id.tv_top_money)).getText().toString());
        goods.findViewById(R.id.tv_verification).performClick();
        // Here the wait is on the status itself; reaching "3" comes with actual_pay_money now
        // holding the goods amount 140.00.
        AppRun.idleUntil(() -> "3".equals(status("YX20261209")));
        assertEquals("140.00", order.get("actual_pay_money"));
    }

    @Test
    public void decliningNeedsAReasonAndMovesTheWaybillToDeclined() throws Exception {
        row("YX20261208").findViewById(R.id.reject_order).performClick();
        Dialog reasons = AppRun.dialogWith(R.id.flow_reason);
        assertEquals("拒单原因", ((TextView) reasons.findViewById(R.id.txt_title)).getText().toString());
        // Confirming before a reason is chosen must leave the dialog open.
        reasons.findViewById(R.id.btn_positive).performClick();
        assertTrue(reasons.isShowing());
        ((ViewGroup) reasons.findViewById(R.id.flow_reason)).getChildAt(1).performClick();
        reasons.findViewById(R.id.btn_positive).performClick();
        // Child 1 of the reason layout was chosen; the backend's status must then become "5".
        AppRun.idleUntil(() -> "5".equals(status("YX20261208")));
        assertEquals("拒接成功", ((TextView) AppRun.dialogWith(R.id.tv_title).findViewById(R.id.tv_title)).getText().toString());
        // Besides the status change, the waybill must also drop out of page 1's adapter data.
        AppRun.idleUntil(() -> ((com.c.a.a.a.BaseQuickAdapter<?, ?>) pending.getAdapter()).getData().stream()
                .noneMatch(o -> "YX20261208".equals(((OrderBean) o).waybill_number)));
    }

    @Test
    public void refusingDeliveredGoodsSendsTheReasonAndMovesTheWaybillToRefused() throws Exception {
        openList(2);
        row("YX20261211").findViewById(R.id.reject_goods).performClick();
        Dialog reasons = AppRun.dialogWith(R.id.flow_reason);
        assertEquals("拒收原因", ((TextView) reasons.findViewById(R.id.txt_title)).getText().toString());
        ((ViewGroup) reasons.findViewById(R.id.flow_reason)).getChildAt(3).performClick();
        // Child 3 of the reasons is chosen; its text is what the backend later holds as
        // not_receive_remark.
        reasons.findViewById(R.id.btn_positive).performClick();
        AppRun.idleUntil(() -> "4".equals(status("YX20261211")));
        assertEquals("无人接收货物", backend.orders().stream().filter(o -> "YX20261211".equals(o.get("waybill_number")))
                .findFirst().get().get("not_receive_remark"));
        assertEquals("拒收成功", ((TextView) AppRun.dialogWith(R.id.tv_title).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aRemarkIsSavedAndTheListShowsIt() throws Exception {
        row("YX20261210").findViewById(R.id.order_remark).performClick();
        // The dialog's key is the listed order, which serializes with its goods.
        OrderBean order = (OrderBean) ((com.c.a.a.a.BaseQuickAdapter<?, ?>) pending.getAdapter()).getData().get(0);
        assertTrue(!order.goods_info.isEmpty());
        // writeObject throws if any part of the bean cannot be serialized, so a bean that can't be
        // written fails here before the dialog is used.
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(order);
        Dialog remark = AppRun.dialogWith(R.id.et_input);
        ((TextView) remark.findViewById(R.id.et_input)).setText("放门卫");
        remark.findViewById(R.id.btn_positive).performClick();
        // rowOrNull is called afresh in each poll because the list refreshes after saving; the
        // wait ends when the remark label shows the saved text after its prefix.
        AppRun.idleUntil(() -> rowOrNull("YX20261210") != null && ((TextView) rowOrNull("YX20261210")
                .findViewById(R.id.tv_order_remark)).getText().toString().equals("订单备注：放门卫"));
    }

    @Test
    public void editingSendsNothingWithoutBothFieldsAndSavesTheCountAndWeight() throws Exception {
        row("YX20261210").findViewById(R.id.modify_order).performClick();
        Dialog edit = AppRun.dialogWith(R.id.et_input_count);
        ((TextView) edit.findViewById(R.id.et_input_count)).setText("");
        edit.findViewById(R.id.btn_positive).performClick();
        java.util.Map<String, Object> order = backend.orders().stream()
                .filter(o -> "YX20261210".equals(o.get("waybill_number"))).findFirst().get();
        // The package count is read after the tap and compared again after an idle turn; equal
        // values show no update reached the backend.
        Object count = order.get("wl_package");
        AppRun.idleUntil(() -> true);
        assertEquals(count, order.get("wl_package"));

        row("YX20261210").findViewById(R.id.modify_order).performClick();
        ((TextView) edit.findViewById(R.id.et_input_count)).setText("3");
        ((TextView) edit.findViewById(R.id.et_input_weight)).setText("12");
        edit.findViewById(R.id.btn_positive).performClick();
        assertEquals("修改成功", ((TextView) AppRun.dialogWith(R.id.tv_title).findViewById(R.id.tv_title)).getText().toString());
        // Count "3" and weight "12" are stored by the backend as the text values in wl_package and
        // wl_weight.
        assertEquals("3", order.get("wl_package"));
        assertEquals("12", order.get("wl_weight"));
    }

    @Test
    public void aPhoneNumberIsDialledOnlyAfterTheConfirmation() throws Exception {
        TextView phone = row("YX20261210").findViewById(R.id.tv_give_phone1);
        phone.performClick();
        Dialog confirm = AppRun.dialogWith(R.id.btn_positive);
        // No activity may have started while the confirmation is still open.
        assertEquals(null, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
        confirm.findViewById(R.id.btn_positive).performClick();
        android.content.Intent dial = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's data is "tel:" followed by exactly the text the row shows.
        assertEquals("tel:" + phone.getText(), dial.getDataString());
    }

    /**
     * Reads a view's text by id from an activity through AppRun.view.
     */
    private static String text(android.app.Activity page, int id) {
        return ((TextView) AppRun.view(page, id)).getText().toString();
    }

    @Test
    public void deliveringForCashOpensTheReceiptWhoseTotalPayTypeAndPhotoAreSent() throws Exception {
        // One JPEG is placed under DCIM/Camera so the photo pick further down has an image to
        // choose.
        com.quavitec.Gallery.install();
        com.quavitec.Gallery.add("DCIM/Camera", "receipt.jpg", "image/jpeg", 0);
        openList(2);
        row("YX20261211").findViewById(R.id.confirmation_delivery).performClick();
        AppRun.dialogWith(R.id.btn_positive).findViewById(R.id.btn_positive).performClick();
        // The positive choice opens the cash receipt activity instead of a QR dialog.
        android.app.Activity cash = AppRun.next(main, 5);
        assertEquals("OrderAct > CashReceiptFragment", AppRun.describe(cash));
        AppRun.idleUntil(() -> "160.00".equals(text(cash, R.id.tv_trade_receivable)));
        ((TextView) AppRun.view(cash, R.id.et_cash_money)).setText("100");
        ((TextView) AppRun.view(cash, R.id.et_line_money)).setText("50");
        assertEquals("150.00", text(cash, R.id.tv_money_all));
        assertEquals("10.00", text(cash, R.id.et_discount_money));
        // An amount that is not a valid number is taken back, and so is its discount.
        ((TextView) AppRun.view(cash, R.id.et_line_money)).setText("50.123");
        // "50.123" is reverted to "50", and the total and discount keep their earlier values.
        assertEquals("50", text(cash, R.id.et_line_money));
        assertEquals("150.00", text(cash, R.id.tv_money_all));
        assertEquals("10.00", text(cash, R.id.et_discount_money));

        AppRun.view(cash, R.id.layout_pay_type).performClick();
        AppRun.pickOption(8);
        assertEquals("支付宝", text(cash, R.id.tv_money_bank));

        RecyclerView photos = (RecyclerView) AppRun.view(cash, R.id.recycler_pic);
        AppRun.layout(cash);
        AppRun.pickPhoto(cash, photos.getChildAt(0));
        // The photo list grows from one item to two: its first child is what is tapped to pick,
        // and the chosen photo adds the second.
        AppRun.idleUntil(() -> photos.getAdapter().getItemCount() == 2);

        AppRun.view(cash, R.id.btn_confirm).performClick();
        AppRun.idleUntil(() -> "3".equals(status("YX20261211")));
        java.util.Map<String, Object> order = backend.orders().stream()
                .filter(o -> "YX20261211".equals(o.get("waybill_number"))).findFirst().get();
        // The backend receives the cash amount "100" as actual_pay_money, the discount "10.00",
        // online_pay_type "9" for the chosen option, and a cash_photo path ending in .jpg.
        assertEquals("100", order.get("actual_pay_money"));
        assertEquals("10.00", order.get("discount"));
        assertEquals("9", order.get("online_pay_type"));
        assertTrue(String.valueOf(order.get("cash_photo")).endsWith(".jpg"));
        // The receipt activity must finish once the submission has gone through.
        AppRun.idleUntil(cash::isFinishing);
    }
}
