package com.velmevia.yxtms.order;

/**
 * Callback for the outcome of an order action, keyed by action name.
 */
public interface OrderActionCallback {
    void onSuccess(String action, String msg);

    void onError(String action, String msg);

    void loadNearbyOrders();

    void onDismiss();
}
