/*
 * Holds the state of a badge on a host view and does its drawing and touch handling. draw paints
 * either a text pill sized from the text bounds or a bitmap, placed against the host's right edge,
 * and stores the painted area in badgeRect. handleTouch widens that rectangle by touchPadding to
 * decide whether a press starts a drag, then feeds the gesture to a DragHelper. show and hide
 * switch visibility and ask the host to redraw, and while a drag is running draw paints nothing.
 */
package com.velmevia.yxtms.weight.badge;

import com.velmevia.yxtms.weight.util.DisplayUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BadgeViewHelper {
	private BadgeHost host;
	private DragDismissDelegate dismissDelegate;
	private DragHelper dragHelper;
	private Anchor position;
	/**
	 * Where the badge was last drawn, in host coordinates; both draw paths write it and
	 * handleTouch reads it.
	 */
	private RectF badgeRect;
	private Rect textBounds;
	private int offsetX;
	private int offsetY;
	private int padding;
	private int backgroundColor;
	private String text;
	private int textColor;
	private int textSize;
	private Paint paint;

	/**
	 * 控制显隐
	 */
	private boolean visible;
	/**
	 * 是否可拖拽移除
	 */
	private boolean draggable;
	/**
	 * 缓冲区内边距
	 */
	private int touchPadding;
	/**
	 * 缓冲区
	 */
	private RectF touchRect;
	/**
	 * 描边的宽度
	 */
	private int borderWidth;
	/**
	 * 描边的颜色
	 */
	private int borderColor;
	private boolean enabled;

	/**
	 * 是否正在拖动
	 */
	private boolean dragging;
	private Bitmap badgeBitmap;

	public enum Anchor {
		RightTop, RightCenter, RightBottom
	}

	/**
	 * Selects bitmap drawing in draw; while false, the text badge is drawn.
	 */
	private boolean dragDismissing = false;

	public BadgeViewHelper(BadgeHost host, Context context,
			AttributeSet attrs, Anchor position) {
		this.host = host;
		setup(context, position);
		applyTextSize();
		dragHelper = new DragHelper(context, this);
	}

	/**
	 * 基础的配置
	 */
	private void setup(Context context, Anchor position) {
		textBounds = new Rect();
		badgeRect = new RectF();
		// Opaque red in ARGB; the text defaults to white at 10sp, and the padding and touch margin
		// to 4dp.
		backgroundColor = 0xffff0000;
		textColor = Color.WHITE;
		textSize = DisplayUtils.sp2px(context,
				10);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		padding = DisplayUtils.dp2px(context, 4);
		offsetY = DisplayUtils.dp2px(context,
				0);
		offsetX = DisplayUtils.dp2px(context,
				0);
		this.position = position;
		// The badge starts hidden and not draggable until show or other setup changes that.
		visible = false;
		text = null;
		badgeBitmap = null;
		dragging = false;
		draggable = false;
		borderColor = Color.WHITE;
		touchPadding = DisplayUtils.dp2px(context, 4);
		touchRect = new RectF();
	}

	/**
	 * 应用文字的大小
	 */
	private void applyTextSize() {
		paint.setTextSize(textSize);
	}

	/**
	 * 改变角标在X 轴上的偏移
	 */
	public void setOffsetX(int offsetX) {
		// The argument is in dp and is stored in pixels through DisplayUtils.dp2px; it is measured
		// inward from the host's right edge.
		this.offsetX = DisplayUtils.dp2px(host.getContext(),
				offsetX);
		host.postInvalidate();
	}

	/**
	 * 应用触摸事件监听
	 */
	public boolean handleTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The hit area is the last drawn badgeRect grown by touchPadding on each side, e.g. a
			// badge at (80,0)-(100,20) with an 8px margin gives (72,-8)-(108,28); before the first
			// draw badgeRect is empty, so contains finds nothing.
			touchRect.left = badgeRect.left - touchPadding;
			touchRect.top = badgeRect.top - touchPadding;
			touchRect.right = badgeRect.right + touchPadding;
			touchRect.bottom = badgeRect.bottom + touchPadding;
			if (borderWidth != 0 && !dragDismissing) {
			} else if (draggable && visible) {
				// A drag starts only when the badge is visible and draggable and the press lands
				// in the hit area.
				if (touchRect.contains(event.getX(), event.getY())) {
					dragging = true;
					// Stops the parent, for example a scrolling list, from taking over the gesture
					// while the badge is dragged.
					host.getParent().requestDisallowInterceptTouchEvent(true);
					Rect rect = new Rect();
					host.getGlobalVisibleRect(rect);
					// The start point is the badge centre: the host's offset from
					// getGlobalVisibleRect plus the centre of badgeRect inside the host.
					dragHelper.setStartPoint(rect.left + badgeRect.left
							+ (badgeRect.width() / 2), rect.top + badgeRect.top
							+ (badgeRect.height() / 2));
					dragHelper.onTouchEvent(event);
					host.postInvalidate();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves, and the final up or cancel, go to DragHelper only after a drag started on the
			// down event; all other events fall through to the host's own handling.
			if (dragging) {
				dragHelper.onTouchEvent(event);
				return true;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragHelper.onTouchEvent(event);
				// Cleared on up or cancel so that draw stops skipping the badge.
				dragging = false;
				return true;
			}
			break;
		}
		return host.handleTouchEvent(event);
	}

	/**
	 * Hides the badge first, then tells the delegate, passing the host.
	 */
	public void dismiss() {
		hide();
		if (dismissDelegate != null) {
			dismissDelegate.onDismiss(host);
		}
	}

	public void invalidate() {
		host.postInvalidate();
	}

	public void draw(Canvas canvas) {
		// While a drag is running nothing is painted, so badgeRect keeps its last drawn position
		// during the drag.
		if (!visible || dragging) {
			return;
		}
		if (dragDismissing) {
			drawBitmapBadge(canvas);
		} else {
			drawTextBadge(canvas);
		}
	}

	private void drawBitmapBadge(Canvas canvas) {
		// Right-aligned inside the host, with offsetX measured from the right edge. Only this mode
		// honours an anchor other than the top.
		badgeRect.left = host.getWidth() - offsetX - badgeBitmap.getWidth();
		badgeRect.top = offsetY;
		switch (position) {
		case RightCenter:
			badgeRect.top = (host.getHeight() - badgeBitmap.getHeight()) / 2;
			break;
		case RightBottom:
			// RightBottom measures offsetY upward from the bottom, and RightCenter ignores
			// offsetY.
			badgeRect.top = host.getHeight() - badgeBitmap.getHeight() - offsetY;
			break;
		default:
			break;
		}
		canvas.drawBitmap(badgeBitmap, badgeRect.left, badgeRect.top, paint);
		// right and bottom are set after drawing; left and top are already set, so the hit test
		// sees the whole rectangle.
		badgeRect.right = badgeRect.left + badgeBitmap.getWidth();
		badgeRect.bottom = badgeRect.top + badgeBitmap.getHeight();
	}

	private void drawTextBadge(Canvas canvas) {
		// A null or empty text is drawn as a dot with no label.
		String text = "";
		if (!TextUtils.isEmpty(this.text)) {
			text = this.text;
		}
		paint.getTextBounds(text, 0, text.length(), textBounds);
		// The height is the text bounds plus padding above and below, and one character keeps a
		// square: with a 4px padding, an 8px glyph gives 16 by 16 and empty text gives an 8 by 8
		// dot, while longer text widens to its bounds plus padding on each side.
		int height = textBounds.height() + padding * 2;
		int width = height;
		if (text.length() > 1) {
			width = textBounds.width() + padding * 2;
		}
		badgeRect.top = offsetY;
		badgeRect.bottom = badgeRect.top + height;
		// The right edge sits offsetX in from the host's right edge, as in bitmap mode.
		badgeRect.right = host.getWidth() - offsetX;
		badgeRect.left = badgeRect.right - width;
		if (borderWidth > 0) {
			paint.setColor(borderColor);
			// A corner radius of half the height makes the ends fully round; the fill is then
			// inset by borderWidth inside the border colour, with its own half-height radius.
			canvas.drawRoundRect(badgeRect, height / 2, height / 2, paint);
			paint.setColor(backgroundColor);
			canvas.drawRoundRect(
					new RectF(badgeRect.left + borderWidth, badgeRect.top + borderWidth,
							badgeRect.right - borderWidth,
							badgeRect.bottom - borderWidth), (height - 2
							* borderWidth)
							/ 2, (height - 2 * borderWidth) / 2, paint);
		} else {
			paint.setColor(backgroundColor);
			canvas.drawRoundRect(badgeRect, height / 2, height / 2, paint);
		}
		if (!TextUtils.isEmpty(this.text)) {
			paint.setColor(textColor);
			// The text is centred across the badge, with its baseline sitting padding above the
			// bottom edge.
			canvas.drawText(text, badgeRect.left + width / 2, badgeRect.bottom
					- padding, paint);
		}
	}

	/**
	 * Shows the badge: a dot when the text is empty, otherwise the text on a pill.
	 */
	public void show(String text) {
		this.text = text;
		visible = true;
		host.postInvalidate();
	}

	public boolean isVisible() {
		return visible;
	}

	public void hide() {
		visible = false;
		host.postInvalidate();
	}

	/**
	 * @return the showingBitmap
	 */
	public boolean isDragging() {
		return dragDismissing;
	}

	/**
	 * @return the badgeRect
	 */
	public RectF getBadgeRect() {
		return badgeRect;
	}

	/**
	 * @return the padding
	 */
	public int getPadding() {
		return padding;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return the backgroundColor
	 */
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * @return the textColor
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * @return the textSize
	 */
	public int getTextSize() {
		return textSize;
	}

	/**
	 * @return the badgeBitmap
	 */
	public Bitmap getBitmap() {
		return badgeBitmap;
	}

	public void setDragDismissDelegate(DragDismissDelegate delegate) {
		this.dismissDelegate = delegate;
	}

	public View getRootView() {
		return host.getRootView();
	}

	public boolean isEnabled() {
		return enabled;
	}

}
