// Stand-in for the guide-overlay library's builder: a translucent mask over the screen with holes at
// the highlighted views and a tip layout beside each, shown one step at a time in next mode; a tap
// reports to the click listener.
package zhy.com.highlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.RectLightShape;

public class HighLight {

    private final Context context;
    private final List<Item> items = new ArrayList<>();
    /**
     * Stays null until anchor() is called, so show() fails without it; the library's HighLight
     * falls back to the activity's content view.
     */
    private View anchor;
    private boolean nextMode;
    private int step;
    private HighLightInterface.OnClickCallback clickListener;
    private Overlay overlay;

    public HighLight(Context context) {
        this.context = context;
    }

    /** The view whose window the guide covers. */
    public HighLight anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    /** Whether a tap removes the guide at once; here every tap goes to the click listener. */
    public HighLight autoRemove(boolean autoRemove) {
        return this;
    }

    /** Next mode: one highlight at a time. */
    public HighLight enableNext() {
        nextMode = true;
        return this;
    }

    /** Highlights the view with the id and shows the tip layout placed by position. */
    public HighLight addHighLight(int viewId, int tipLayoutId, OnBaseCallback position, RectLightShape shape) {
        items.add(new Item(viewId, tipLayoutId, position, shape));
        return this;
    }

    public HighLight setClickCallback(HighLightInterface.OnClickCallback listener) {
        this.clickListener = listener;
        return this;
    }

    /** Shows the guide. */
    public HighLight show() {
        ViewGroup root = (ViewGroup) anchor.getRootView().findViewById(android.R.id.content);
        overlay = new Overlay(context);
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        step = 0;
        overlay.show();
        return this;
    }

    /** Next step; after the last one the guide is removed. */
    public void next() {
        if (overlay == null) return;
        step++;
        if (!nextMode || step >= items.size()) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
        } else {
            overlay.show();
        }
    }

    public boolean isShowing() {
        return overlay != null;
    }

    private static class Item {
        final int viewId;
        final int tipLayoutId;
        final OnBaseCallback position;
        final RectLightShape shape;
        final RectF bounds = new RectF();
        View tip;

        Item(int viewId, int tipLayoutId, OnBaseCallback position, RectLightShape shape) {
            this.viewId = viewId;
            this.tipLayoutId = tipLayoutId;
            this.position = position;
            this.shape = shape;
        }
    }

    private class Overlay extends FrameLayout {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.onClick();
                    else next();
                }
            });
        }

        private List<Item> shown() {
            return nextMode ? items.subList(step, step + 1) : items;
        }

        void show() {
            removeAllViews();
            for (Item item : shown()) {
                item.tip = LayoutInflater.from(getContext()).inflate(item.tipLayoutId, this, false);
                addView(item.tip);
            }
            requestLayout();
            invalidate();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int[] origin = new int[2];
            getLocationInWindow(origin);
            for (Item item : shown()) {
                View target = anchor.getRootView().findViewById(item.viewId);
                if (target == null) continue;
                int[] at = new int[2];
                target.getLocationInWindow(at);
                item.bounds.set(at[0] - origin[0], at[1] - origin[1],
                        at[0] - origin[0] + target.getWidth(), at[1] - origin[1] + target.getHeight());
                View tip = item.tip;
                float[] place = item.position.getPosition(item.bounds, tip.getMeasuredWidth(), tip.getMeasuredHeight());
                tip.layout((int) place[0], (int) place[1], (int) place[0] + tip.getMeasuredWidth(),
                        (int) place[1] + tip.getMeasuredHeight());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The mask colour is fixed here; the library's HighLight lets maskColor() set it.
            canvas.drawColor(Color.argb(170, 0, 0, 0));
            for (Item item : shown()) {
                item.shape.shape(canvas, item.bounds, clear);
            }
        }
    }
}
