// Stand-in for the guide-overlay library's rectangle highlight (its short names kept): clears the
// target's bounds from the mask.
package b.a.a.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class b_2 {

    public void a(Canvas canvas, RectF bounds, Paint clear) {
        canvas.drawRect(bounds, clear);
    }
}
