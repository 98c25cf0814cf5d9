package com.quavitec.bzframeworkcomponent.listview.swipemenu;

/**
 * Adds the buttons of a row's swipe menu.
 */
public interface SwipeMenuCreator {

    /**
     * Called once for each new row, never when a row is recycled.
     */
    void create(SwipeMenu menu);
}
