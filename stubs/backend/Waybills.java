// Part of the backend stand-in: a rider's actions on a waybill with the status rules (pick up
// 1→2, deliver 2→3, refuse goods 2→4 with a reason, decline 1→5 with a reason), edits and
// remarks, and payment: a step whose money is still due answers 201 and waits for a cash or
// online (QR) payment, which then completes the step.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class Waybills {

    private final BackendServer backend;

    Waybills(BackendServer backend) {
        this.backend = backend;
        Orders orders = backend.orders;
        backend.route("site/AppApi/waybillProcess", true, call -> {
            Map<String, Object> order = orders.mine(call);
            String target = call.get("waybill_status");
            String status = Orders.str(order.get("waybill_status"));
            switch (target) {
                case "2":
                    require(status, "1");
                    break;
                case "3":
                    require(status, "2");
                    break;
                case "4":
                    require(status, "2");
                    if (call.get("not_receive_remark").isEmpty()) throw new BackendServer.Refusal(300, "请选择拒收原因");
                    order.put("not_receive_remark", call.get("not_receive_remark"));
                    break;
                default:
                    throw new BackendServer.Refusal(300, "运单状态错误");
            }
            if (!"4".equals(target) && paymentDue(order, target)) {
                throw new PaymentDue(payment(order, target));
            }
            order.put("waybill_status", Integer.parseInt(target));
            if ("3".equals(target)) order.put("finish_time", String.valueOf(System.currentTimeMillis() / 1000));
            return null;
        });
        backend.route("site/AppApi/waybillRejectByRider", true, call -> {
            Map<String, Object> order = orders.mine(call);
            require(Orders.str(order.get("waybill_status")), "1");
            if (call.get("reject_reason").isEmpty()) throw new BackendServer.Refusal(300, "请选择拒单原因");
            order.put("waybill_status", 5);
            order.put("reject_reason", call.get("reject_reason"));
            return null;
        });
        backend.route("site/AppApi/waybillUpdateByRider", true, call -> {
            Map<String, Object> order = orders.mine(call);
            String status = Orders.str(order.get("waybill_status"));
            if (!"1".equals(status) && !"2".equals(status)) throw new BackendServer.Refusal(300, "运单已完成，不能修改");
            order.put("wl_package", String.valueOf((int) Orders.num(call.get("wl_package"))));
            // Whole kilograms: the app reads wl_weight into int fields (OrderBean, WaybillBean).
            order.put("wl_weight", String.valueOf((int) Orders.num(call.get("wl_weight"))));
            return null;
        });
        backend.route("site/AppApi/remarkUpdateByRider", true, call -> {
            orders.mine(call).put("remark", call.get("remark"));
            return null;
        });
        backend.route("site/AppApi/waybillPaymentByOnline", true, call -> {
            Map<String, Object> order = orders.mine(call);
            Map<String, Object> data = payment(order, call.get("waybill_status"));
            data.put("qr_img", qrImage(Orders.str(order.get("waybill_number"))));
            return data;
        });
        backend.route("site/AppApi/qrCodeConfirmByRider", true, call -> {
            Map<String, Object> order = orders.mine(call);
            String target = call.get("waybill_status");
            pay(order, target, String.format("%.2f", amountDue(order, target)), "");
            return null;
        });
        backend.route("site/AppApi/waybillShowByCash", true, call -> {
            Map<String, Object> order = orders.mine(call);
            String target = call.get("waybill_status");
            Map<String, Object> data = payment(order, target);
            data.put("is_freight_money", freightDue(order, target) ? "1" : "0");
            data.put("is_goods_money", goodsDue(order, target) ? "1" : "0");
            data.put("freight_money", Orders.str(order.get("freight_money")));
            data.put("goods_money", Orders.str(order.get("order_pay_money")));
            return data;
        });
        backend.route("site/AppApi/waybillPaymentByCash", true, call -> {
            Map<String, Object> order = orders.mine(call);
            pay(order, call.get("waybill_status"), call.get("actual_pay_money"), call.get("cash_payment_remark"));
            order.put("actual_online_pay_money", call.get("actual_online_pay_money"));
            order.put("discount", call.get("discount"));
            order.put("online_pay_type", call.get("online_pay_type"));
            order.put("cash_photo", call.get("cash_photo"));
            return null;
        });
    }

    /** A step whose money is still due: answered with code 201 and what is to be paid. */
    static class PaymentDue extends BackendServer.Refusal {
        final Map<String, Object> data;

        PaymentDue(Map<String, Object> data) {
            super(201, "请先收款");
            this.data = data;
        }
    }

    private static void require(String status, String needed) {
        if (!needed.equals(status)) throw new BackendServer.Refusal(300, "运单状态已改变，请刷新");
    }

    static boolean paymentDue(Map<String, Object> order, String target) {
        if ("1".equals(Orders.str(order.get("pay_status")))) return false;
        return freightDue(order, target) || goodsDue(order, target);
    }

    /** Prepaid freight is due at pick-up (2), freight paid on delivery at delivery (3). */
    private static boolean freightDue(Map<String, Object> order, String target) {
        return ("2".equals(target) ? "1" : "2").equals(Orders.str(order.get("freight_type")));
    }

    /** Goods money is due at delivery. */
    private static boolean goodsDue(Map<String, Object> order, String target) {
        return "3".equals(target) && "1".equals(Orders.str(order.get("is_goods_money")));
    }

    /** What is to be paid at the step. */
    private static double amountDue(Map<String, Object> order, String target) {
        return (freightDue(order, target) ? Orders.num(order.get("freight_money")) : 0)
                + (goodsDue(order, target) ? Orders.num(order.get("order_pay_money")) : 0);
    }

    private Map<String, Object> payment(Map<String, Object> order, String target) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", Orders.str(order.get("id")));
        data.put("waybill_status", target);
        data.put("site_name", Orders.str(order.get("site_name")));
        data.put("money", String.format("%.2f", amountDue(order, target)));
        return data;
    }

    /** Records the payment and completes the step it was due for; paid once nothing is due later. */
    private static void pay(Map<String, Object> order, String target, String money, String remark) {
        String status = Orders.str(order.get("waybill_status"));
        require(status, "2".equals(target) ? "1" : "2");
        if ("3".equals(target) || !paymentDue(order, "3")) order.put("pay_status", "1");
        order.put("actual_pay_money", money);
        order.put("finance_pay_money", money);
        order.put("cash_payment_remark", remark);
        order.put("waybill_status", Integer.parseInt(target));
        if ("3".equals(target)) order.put("finish_time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    /** A payment code image for the waybill (the payment service is not here; it encodes nothing). */
    private static String qrImage(String reference) {
        BufferedImage image = new BufferedImage(29, 29, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 29, 29);
        g.setColor(Color.BLACK);
        int hash = reference.hashCode();
        for (int i = 0; i < 29 * 29; i++) {
            if (((hash >>> (i % 31)) & 1) == 1 ^ (i % 7 == 0)) g.fillRect(i % 29, i / 29, 1, 1);
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
