// Stand-in for the guide-overlay library's builder (its short names kept): a translucent mask over
// the screen with holes at the highlighted views and a tip layout beside each, shown one step at a
// time in next mode; a tap reports to the click listener.
package b.a.a;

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

public class a_2 {

    private final Context context;
    private final List<Item> items = new ArrayList<>();
    private View anchor;
    private boolean nextMode;
    private int step;
    private b.a.a.a.a_2.a_3 clickListener;
    private Overlay overlay;

    public a_2(Context context) {
        this.context = context;
    }

    /** The view whose window the guide covers. */
    public a_2 a(View anchor) {
        this.anchor = anchor;
        return this;
    }

    /** Whether taps pass to the views below; here every tap goes to the guide. */
    public a_2 a(boolean passThrough) {
        return this;
    }

    /** Next mode: one highlight at a time. */
    public a_2 d() {
        nextMode = true;
        return this;
    }

    /** Highlights the view with the id and shows the tip layout placed by position. */
    public a_2 a(int viewId, int tipLayoutId, b.a.a.b.a_2 position, b.a.a.c.b_2 shape) {
        items.add(new Item(viewId, tipLayoutId, position, shape));
        return this;
    }

    public a_2 a(b.a.a.a.a_2.a_3 listener) {
        this.clickListener = listener;
        return this;
    }

    /** Shows the guide. */
    public a_2 f() {
        ViewGroup root = (ViewGroup) anchor.getRootView().findViewById(android.R.id.content);
        overlay = new Overlay(context);
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        step = 0;
        overlay.show();
        return this;
    }

    /** Next step; after the last one the guide is removed. */
    public void e() {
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
        final b.a.a.b.a_2 position;
        final b.a.a.c.b_2 shape;
        final RectF bounds = new RectF();
        View tip;

        Item(int viewId, int tipLayoutId, b.a.a.b.a_2 position, b.a.a.c.b_2 shape) {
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
                    if (clickListener != null) clickListener.a();
                    else e();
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
                float[] place = item.position.a(item.bounds, tip.getMeasuredWidth(), tip.getMeasuredHeight());
                tip.layout((int) place[0], (int) place[1], (int) place[0] + tip.getMeasuredWidth(),
                        (int) place[1] + tip.getMeasuredHeight());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.argb(170, 0, 0, 0));
            for (Item item : shown()) {
                item.shape.a(canvas, item.bounds, clear);
            }
        }
    }
}
