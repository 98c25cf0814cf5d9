/*
 * Receives an order status code together with a message string.
 */
package com.velmevia.yxtms.order;

public interface OrderStatusCallback {

    void notifyStatus(int status, String msg);
}
