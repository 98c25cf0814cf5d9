package com.velmevia.yxtms.weight.badge;

/**
 * Told when the user drags a badge away.
 */
public interface DragDismissDelegate {
    /**
     * Called with the host whose badge the user dragged away.
     */
    void onDismiss(BadgeHost host);
}
