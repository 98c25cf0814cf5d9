// Stand-in for the guide-overlay library's "below the view" tip position (its short names kept).
package b.a.a.b;

import android.graphics.RectF;

public class b_2 extends a_2 {

    public b_2(float offset) {
        super(offset);
    }

    @Override
    public float[] a(RectF target, int tipWidth, int tipHeight) {
        return new float[]{target.left, target.bottom + offset};
    }
}
