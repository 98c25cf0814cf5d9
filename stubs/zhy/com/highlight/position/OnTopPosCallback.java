// Stand-in for the guide-overlay library's "above the view" tip position.
package zhy.com.highlight.position;

import android.graphics.RectF;

public class OnTopPosCallback extends OnBaseCallback {

    public OnTopPosCallback(float offset) {
        super(offset);
    }

    @Override
    public float[] getPosition(RectF target, int tipWidth, int tipHeight) {
        return new float[]{target.left, target.top - tipHeight - offset};
    }
}
