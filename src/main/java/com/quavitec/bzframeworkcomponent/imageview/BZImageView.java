/*
 * An AppCompatImageView with its three standard constructors. Each constructor passes its
 * arguments straight to the superclass, so the view can be created in code or inflated from XML.
 */
package com.quavitec.bzframeworkcomponent.imageview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The framework's ImageView, usable from XML.
 */
public class BZImageView extends AppCompatImageView {

    public BZImageView(Context context) {
        super(context);
    }

    public BZImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BZImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
