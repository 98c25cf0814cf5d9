// Stand-in for the guide-overlay library's "above the view" tip position (its short names kept).
package b.a.a.b;

import android.graphics.RectF;

public class c extends a_2 {

    public c(float offset) {
        super(offset);
    }

    @Override
    public float[] a(RectF target, int tipWidth, int tipHeight) {
        return new float[]{target.left, target.top - tipHeight - offset};
    }
}
