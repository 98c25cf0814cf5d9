/*
 * Draws a divider after each attached child of a RecyclerView and reserves space for it. The
 * constructor fixes the orientation and picks the drawable and thickness, either from the
 * arguments or from the theme's listDivider and dividerHeight attributes. getItemOffsets pushes
 * each item's bottom edge (vertical) or right edge (horizontal) out by dividerSize, and onDraw
 * paints the divider into that gap. The vertical path skips footer views. showFirstDivider and
 * showLastDivider gate the first and last positions; both start true and nothing here changes
 * them.
 */
package com.quavitec.bzframeworkcomponent.recycleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavitec.bzframeworkcomponent.R;
import com.zhy.autolayout.utils.AutoUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{

    /**
     * The constructor reads these back by index 0 and 1, so their order matters.
     */
    private static final int[] ATTRS = new int[] { android.R.attr.listDivider,
            android.R.attr.dividerHeight };


    private final Drawable divider;

    private final int orientation;

    /**
     * 分割线尺寸
     */
    private int dividerSize;

    /**
     * 开始位置分割线
     */
    private boolean showFirstDivider = true;

    /**
     * 结束位置分割线
     */
    private boolean showLastDivider = true;


    public DividerItemDecoration(Context context, int orientation, int dividerSize, @ColorInt int color)
    {
        this.orientation = orientation;
        // The check runs before any attributes are read, so an invalid orientation leaves no
        // TypedArray to recycle.
        if (orientation != LinearLayoutManager.VERTICAL
                && orientation != LinearLayoutManager.HORIZONTAL)
        {
            throw new IllegalArgumentException("请传入正确的参数");
        }
        final TypedArray ta = context.obtainStyledAttributes(ATTRS);
        // -1 selects the theme's listDivider drawable; any other value becomes a solid
        // ColorDrawable.
        if (color == -1)
        {
            divider = ta.getDrawable(0);
        }
        else
        {
            divider = new ColorDrawable(color);
        }
        if (dividerSize == -1)
        {
            // Theme dividerHeight in pixels, falling back to 1 when the theme does not define it.
            this.dividerSize = ta.getDimensionPixelSize(1, 1);
        }
        else
        {
            // An explicit size is scaled through AutoUtils before use.
            this.dividerSize = AutoUtils.getPercentWidthSize(dividerSize);
        }
        // Recycled once both values have been read; the TypedArray must not be used after this.
        ta.recycle();
    }

    public DividerItemDecoration(Context context, int orientation)
    {
        // Passes -1 for the size, which selects the theme's size and, through the next
        // constructor, the theme's drawable.
        this(context, orientation, -1);
    }

    public DividerItemDecoration(Context context, int orientation, int dividerSize)
    {
        this(context, orientation, dividerSize, -1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        if (orientation == LinearLayoutManager.VERTICAL)
        {
            drawVertical(c, parent);
        }
        else
        {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent)
    {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i)
        {
            // A first or last child is skipped only when its flag is off; with both flags true,
            // every child gets a divider.
            if ((i <= 0 || i >= childCount - 1) && !(i == 0 && showFirstDivider) && !(i == childCount - 1 && showLastDivider))
            {
                continue;
            }
            final View child = parent.getChildAt(i);
            if (child.getId() == R.id.ultimate_recycler_footer) {
                continue;//if this is a footer view, don't draw divider.
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // The divider sits just below the child's bottom margin, in the gap getItemOffsets
            // reserved. A child bottom of 100, a bottomMargin of 4 and a dividerSize of 2 give a
            // divider from 104 to 106, spanning the list width inside its padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


    private void drawHorizontal(Canvas c, RecyclerView parent)
    {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            if ((i <= 0 || i >= childCount - 1) && !(i == 0 && showFirstDivider)
                    && !(i == childCount - 1 && showLastDivider))
                continue;
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Mirrors the vertical case, but the divider goes to the right of each child across
            // the height inside the padding, and footers are not skipped.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state)
    {
        // pos is the view's index among the attached children, and it is compared against the
        // adapter's total item count from state.
        final int pos = parent.indexOfChild(view);
        if (!((pos == 0 && showFirstDivider) || pos == (state.getItemCount() - 1)
                && showLastDivider || (pos > 0 && pos < state.getItemCount() - 1)))
        {
            return;
        }

        if (orientation == LinearLayoutManager.VERTICAL)
        {
            // In vertical mode a footer gets no bottom offset, whether it is matched by id or by
            // being a FooterView.
            if (view.getId() != R.id.ultimate_recycler_footer && !(view instanceof FooterView)) {
                outRect.set(0, 0, 0, dividerSize);
            }
        }
        else
        {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

}
