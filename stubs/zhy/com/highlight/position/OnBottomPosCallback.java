// Stand-in for the guide-overlay library's "below the view" tip position.
package zhy.com.highlight.position;

import android.graphics.RectF;

public class OnBottomPosCallback extends OnBaseCallback {

    public OnBottomPosCallback(float offset) {
        super(offset);
    }

    @Override
    public float[] getPosition(RectF target, int tipWidth, int tipHeight) {
        return new float[]{target.left, target.bottom + offset};
    }
}
