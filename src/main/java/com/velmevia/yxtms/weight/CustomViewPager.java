package com.velmevia.yxtms.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager under the main screen's tab bar.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Only the code constructor exists, so this view cannot be inflated from XML.
     */
    public CustomViewPager(Context context) {
        super(context);
    }
}
