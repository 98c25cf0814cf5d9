// Stand-in for the guide-overlay library's tip position: where a tip goes beside the highlighted
// view, moved by an offset in pixels.
package zhy.com.highlight.position;

import android.graphics.RectF;

public abstract class OnBaseCallback {

    protected final float offset;

    protected OnBaseCallback(float offset) {
        this.offset = offset;
    }

    /** The tip's left and top for a target's bounds and the tip's size. */
    public abstract float[] getPosition(RectF target, int tipWidth, int tipHeight);
}
