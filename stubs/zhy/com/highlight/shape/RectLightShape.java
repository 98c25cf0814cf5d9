// Stand-in for the guide-overlay library's rectangle highlight: clears the target's bounds from the
// mask.
package zhy.com.highlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RectLightShape {

    public void shape(Canvas canvas, RectF bounds, Paint clear) {
        canvas.drawRect(bounds, clear);
    }
}
