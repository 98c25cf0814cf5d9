// Stand-in for the guide-overlay library's tip position (its short names kept): where a tip goes
// beside the highlighted view, moved by an offset in pixels.
package b.a.a.b;

import android.graphics.RectF;

public abstract class a_2 {

    protected final float offset;

    protected a_2(float offset) {
        this.offset = offset;
    }

    /** The tip's left and top for a target's bounds and the tip's size. */
    public abstract float[] a(RectF target, int tipWidth, int tipHeight);
}
