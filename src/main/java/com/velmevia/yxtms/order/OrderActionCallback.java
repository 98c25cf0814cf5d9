package com.velmevia.yxtms.order;

/**
 * The order center's filters, applied to the list it shows.
 */
public interface OrderActionCallback {
    void filterByRegions(String pickupCodes, String deliverCodes);

    void filterByAddress(String address, String radius);

    void loadNearbyOrders();

    void clearFilters();
}
