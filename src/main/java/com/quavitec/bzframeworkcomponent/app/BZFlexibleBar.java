/*
 * A support Toolbar that shows its title in its own single-line, end-ellipsized text view, centred
 * both ways, instead of Toolbar's built-in title. The text view is created on the first non-empty
 * title and styled from the appearance and colour that Toolbar stores in private fields. It is
 * removed again when the title becomes empty. A caller's view can take the title's place through
 * setCustomFlexTitle. Both routes go through addTitleView, which also scales the view with
 * AutoLayout.
 */
package com.quavitec.bzframeworkcomponent.app;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.quavitec.utils.ReflectUtils;
import com.zhy.autolayout.utils.AutoUtils;

public class BZFlexibleBar extends Toolbar {

    private AppCompatTextView titleTextView;
    private View customTitle;

    public BZFlexibleBar(Context context) {
        super(context);
    }

    public BZFlexibleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BZFlexibleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Any custom title view is taken off the bar first, so a text title and a custom view are
        // not shown together.
        removeCustomTitle();
        if (!TextUtils.isEmpty(title)) {
            if (titleTextView == null) {
                final Context context = getContext();
                titleTextView = new AppCompatTextView(context);
                titleTextView.setSingleLine();
                titleTextView.setEllipsize(TextUtils.TruncateAt.END);
                // Toolbar keeps the appearance set through XML or setTitleTextAppearance in this
                // private field. The code treats 0 as unset and then keeps the text view's default
                // appearance.
                int titleTextAppearance = ReflectUtils.getIntField(this, Toolbar.class, "mTitleTextAppearance");
                if (titleTextAppearance != 0) {
                    titleTextView.setTextAppearance(context, titleTextAppearance);
                }
                // A stored colour of 0 is treated as unset, so a fully transparent colour is not
                // applied to a newly created text view.
                int titleTextColor = ReflectUtils.getIntField(this, Toolbar.class, "mTitleTextColor");
                if (titleTextColor != 0) {
                    titleTextView.setTextColor(titleTextColor);
                }
                addTitleView(titleTextView, true, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }
        } else if (titleTextView != null) {
            removeView(titleTextView);
            titleTextView = null;
        }
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        // super.setTitle is never called, so Toolbar builds no title view of its own. Writing its
        // private title field keeps getTitle returning the text, including null or empty.
        ReflectUtils.setField(this, Toolbar.class, "mTitleText", title);
    }

    @Override
    public void setTitleTextColor(@ColorInt int color) {
        super.setTitleTextColor(color);

        if (titleTextView != null) {
            titleTextView.setTextColor(color);
        }
    }

    @Override
    public void setTitleTextAppearance(Context context, @StyleRes int resId) {
        super.setTitleTextAppearance(context, resId);

        if (titleTextView != null) {
            titleTextView.setTextAppearance(context, resId);
        }
    }

    /**
     * Reuses the view's layout params when they are already Toolbar params, converts params of
     * another type, and creates defaults when there are none. It then forces the gravity before
     * adding the view.
     */
    private void addTitleView(final View v, final boolean fullSize, final int gravity) {
        final ViewGroup.LayoutParams vlp = v.getLayoutParams();
        final LayoutParams lp;
        if (vlp == null) {
            lp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(vlp)) {
            lp = generateLayoutParams(vlp);
        } else {
            lp = (LayoutParams) vlp;
        }

        lp.gravity = gravity;
        v.setLayoutParams(lp);
        addView(v, lp);
        AutoUtils.auto(v);
    }

    /**
     * Replaces the built-in title text view, or the custom view set before, with the given view,
     * sized through AutoLayout.
     */
    public void setCustomFlexTitle(View v) {
        removeCustomTitle();
        if (titleTextView != null) {
            removeView(titleTextView);
            titleTextView = null;
        }
        addTitleView(v, true, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        customTitle = v;
    }

    private void removeCustomTitle() {
        if (customTitle != null) {
            removeView(customTitle);
        }
    }

    public View getCustomFlexTitle() {
        return customTitle;
    }
}
