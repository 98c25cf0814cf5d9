/*
 * A FrameLayout subclass with no behaviour of its own. Each constructor passes its arguments
 * straight to the matching FrameLayout constructor, so it differs from FrameLayout only by type.
 */
package com.quavitec.bzframeworkcomponent.app;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BZFlexibleAppContent extends FrameLayout {
    public BZFlexibleAppContent(@NonNull Context context) {
        super(context);
    }

    public BZFlexibleAppContent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BZFlexibleAppContent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument View constructor that takes a default style resource exists only from API
     * 21, so this overload may only be called there.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BZFlexibleAppContent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
