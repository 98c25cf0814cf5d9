package com.quavitec.bzframeworkcomponent.recycleview;

import android.widget.FrameLayout;

/**
 * Marker type for footer views; {@link DividerItemDecoration} gives them no divider offset.
 */
public class FooterView extends FrameLayout {

    /**
     * Passes a null Context to FrameLayout, so it cannot be constructed into a working view.
     */
    protected FooterView() {
        super(null);
    }
}
