/*
 * Draws a vertical strip of index letters. On touch, it scrolls a recycler view to the position
 * mapped to the touched letter and shows that letter in an overlay while the finger is down.
 * Letters come from the keys of the supplied TreeMap in sorted order, and the same map gives each
 * letter's item position. Touch mapping uses the height passed to setHeight, while drawing uses
 * the view's own height, so taps line up with the drawn letters only when the two are equal.
 */
package com.velmevia.yxtms.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.UltimateRefreshRecyclerView;
import com.quavitec.bzframeworkui.MaterialRecyclerFragment;

import java.util.TreeMap;

public class QuickAlphabeticBar extends AppCompatImageButton {

    private TextView overlayView;
    private String[] letters;
    /**
     * Maps each index letter to its item position; the header count is added to that position when
     * scrolling.
     */
    private TreeMap<String, Integer> alphaIndexer;
    private UltimateRefreshRecyclerView recyclerView;
    private MaterialRecyclerFragment fragment;
    private Handler handler;
    public static final String TAG = "QuickAlphabeticBar";

    Paint paint = new Paint();//声明画笔
    boolean pressed = false;
    /**
     * Index of the highlighted letter, or -1 when none is pressed.
     */
    int selectedIndex = -1;

    private float height;

    public QuickAlphabeticBar(Context context) {
        super(context);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOverlayView(TextView pOverlayView) {
        overlayView = pOverlayView;
        overlayView.setVisibility(View.INVISIBLE);
        // The handler is created only here, so without an overlay view the show and hide posts are
        // skipped.
        handler =  new Handler();
    }

    public void updateLetters() {
            // postInvalidate lets the redraw be requested from any thread.
            letters = (String[])alphaIndexer.keySet().toArray(new String[alphaIndexer.size()]);
            postInvalidate();
    }

    public void setRecyclerView(UltimateRefreshRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setFragment(MaterialRecyclerFragment fragment) {
        this.fragment = fragment;
    }

    public void setAlphaIndexer(TreeMap<String, Integer> alphaIndexer){
        this.alphaIndexer = alphaIndexer;
        updateLetters();
    }

    public void setHeight(float height){
        this.height = height;
    }

    public int getHeaderViewSize(){

        // Counts the children of the custom header wrapper when the adapter is an
        // UltimateViewAdapter; any other adapter, or no header, gives 0.
        RecyclerView.Adapter RecyclerAdapter = recyclerView.getAdapter();

        if(RecyclerAdapter instanceof UltimateViewAdapter){
            UltimateRecyclerView.CustomRelativeWrapper customRelativeWrapper = ((UltimateViewAdapter) RecyclerAdapter).getCustomHeaderView();
            if(customRelativeWrapper!=null)
                return customRelativeWrapper.getChildCount();
        }
        return 0;
    }

    // 根据触摸位置滚动列表并显示当前字母
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldIndex = selectedIndex;
        // Each letter owns a height/letters.length slice: with height 520 and 26 letters a slice
        // is 20, so y = 65 gives index 3. The int cast truncates toward zero, so a y just above
        // the top still maps to 0. setAlphaIndexer, setRecyclerView and setOverlayView must have
        // been called before any touch.
        final int mIndex = (int) (y / (height / letters.length));

        if (mIndex > -1 && mIndex < letters.length) {

            String key = letters[mIndex];
            //判断用户是否点击#
            if(alphaIndexer.containsKey(key)) {
                int pos = alphaIndexer.get(key);
                // 因为recyclerView本身有headerview，因此需要增加一个headerview的位置偏移量
                if(getHeaderViewSize()>0)
                    recyclerView.scrollVerticallyToPosition(pos + getHeaderViewSize());
                else
                    recyclerView.scrollVerticallyToPosition(pos);
            } else if(alphaIndexer.containsKey(key.toLowerCase())) {    //搜索到小写字母
                int pos = alphaIndexer.get(key.toLowerCase());
                if(getHeaderViewSize()>0)
                    recyclerView.scrollVerticallyToPosition(pos + getHeaderViewSize());
                else
                    recyclerView.scrollVerticallyToPosition(pos);
            } else if(key.equals("#")) {

                if(getHeaderViewSize()>0)
                    recyclerView.scrollVerticallyToPosition(getHeaderViewSize());
                else
                    recyclerView.scrollVerticallyToPosition(0);
            }
            // The overlay shows the touched letter even when no list position matched it.
            overlayView.setText(letters[mIndex]);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // Redraws only when the finger is on a different in-range letter.
                if (oldIndex != mIndex) {
                    if (-1 < mIndex && mIndex < letters.length) {
                        selectedIndex = mIndex;
                        invalidate();
                    }
                }
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (overlayView != null && overlayView.getVisibility() == View.INVISIBLE) {
                                overlayView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldIndex != mIndex) {
                    if (-1 < mIndex && mIndex < letters.length) {
                        selectedIndex = mIndex;
                        invalidate();

                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                // Lifting the finger clears the highlight and hides the overlay.
                selectedIndex = -1;
                invalidate();
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                                overlayView.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
                break;

        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (letters == null || letters.length == 0) return;
        int height = getHeight();
        int width = getWidth();
        // Integer division: with a 520-pixel view and 26 letters each slice is 20, and letter 3 is
        // drawn with its baseline at 70.
        int singleHeight = height / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.BLACK);           //字母颜色
            paint.setTextSize(25);
            paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#00BFFF"));
                paint.setFakeBoldText(true);
            }
            // Centers each letter horizontally by subtracting half its measured width.
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            float yPos = singleHeight * i + singleHeight / 2;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // reset clears the highlight color and fake bold, which is why color, size and
            // antialiasing are set again at the top of each pass.
            paint.reset();
        }

    }
}
