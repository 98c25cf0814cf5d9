/*
 * Static helpers for the badge drag code: looking up the status bar height, capturing part of a
 * drag view as a bitmap, and point maths for distances, midpoints, interpolation and a pair of
 * points offset from a centre across a slope.
 */
package com.velmevia.yxtms.weight.badge;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

public class ViewUtils {

	public static int getStatusBarHeight(View pView) {
		// Tries three sources in turn: the system status_bar_height dimension, then the top of the
		// window's visible frame, then the same dimension read by reflection from
		// com.android.internal.R. A zero from one step moves on to the next, and 0 comes back if
		// every step fails.
		int result = 0;
		try {
			int resourceId = pView.getContext().getResources()
					.getIdentifier("status_bar_height", "dimen", "android");
			result = pView.getContext().getResources()
					.getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(result == 0){
			Rect frame = new Rect();
			pView.getRootView().getWindowVisibleDisplayFrame(frame);
			result = frame.top;
		}
		if(result == 0){
			 try {
			        Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			        Object dimenInstance = dimenClass.newInstance();
			        int statusBarId =  Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
			        result = pView.getContext().getResources().getDimensionPixelSize(statusBarId);
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
		}
		return result;
	}

	public static Bitmap captureView(DragHelper pView, Rect pRect, int pRetry) {
		Bitmap tmpBitmap = null;
		try {
			pView.setDrawingCacheEnabled(true);
			// A negative left or top is clamped to 0.
			tmpBitmap = Bitmap.createBitmap(pView.getDrawingCache(),
					(pRect.left < 0 ? 0 : pRect.left),
					(pRect.top < 0 ? 0 : pRect.top), pRect.width(),
					pRect.height());
		} catch (OutOfMemoryError pError) {
			// On OutOfMemoryError it asks for garbage collection and tries again, up to pRetry
			// more times; once the retries run out it returns null.
			if (pRetry > 0) {
				System.gc();
				return captureView(pView, pRect, pRetry - 1);
			}
		}
		return tmpBitmap;
	}

	public static float distance(PointF pPoint1, PointF pPoint2) {
		// Straight-line distance, e.g. from (0,0) to (3,4) is 5.
		return (float) Math.sqrt(Math.pow(pPoint1.y - pPoint2.y, 2)
				+ Math.pow(pPoint1.x - pPoint2.x, 2));
	}

	public static PointF midpoint(PointF pPoint1, PointF pPoint2) {
		return new PointF((pPoint1.x + pPoint2.x) / 2.0f,
				(pPoint1.y + pPoint2.y) / 2.0f);
	}

	public static PointF interpolatePoint(PointF pPointA, PointF pPointB,
			float pFraction) {
		return new PointF(ViewUtils.lerp(pFraction, pPointA.x, pPointB.x),
				ViewUtils.lerp(pFraction, pPointA.y, pPointB.y));
	}

	public static Float lerp(float pFraction, Number pStart, Number pEnd) {
		float rStart = pStart.floatValue();
		// A fraction of 0 gives the start and 1 gives the end, e.g. 0.25 from 10 to 20 gives 12.5;
		// values outside 0 to 1 extrapolate.
		return rStart + pFraction * (pEnd.floatValue() - rStart);
	}

	public static PointF[] computeOffsetPoints(PointF pCenterPoint, float pRadius,
			Double pTanA) {
		PointF[] tmpPoints = new PointF[2];
		float tmpOffsetY = 0;
		// without a slope the points lie horizontally beside the center
		float tmpOffsetX = pRadius;

		// The two points sit on opposite sides of the centre at distance pRadius, on the line at
		// right angles to one of slope pTanA; for a slope of 1 and a radius of 10 they are about
		// (x+7.07, y-7.07) and (x-7.07, y+7.07).
		if (pTanA != null) {
			double tmpAngle = (float) Math.atan(pTanA);
			tmpOffsetY = (float) (Math.cos(tmpAngle) * pRadius);
			tmpOffsetX = (float) (Math.sin(tmpAngle) * pRadius);
		}
		tmpPoints[0] = new PointF(pCenterPoint.x + tmpOffsetX,
				pCenterPoint.y - tmpOffsetY);
		tmpPoints[1] = new PointF(pCenterPoint.x - tmpOffsetX,
				pCenterPoint.y + tmpOffsetY);
		return tmpPoints;
	}

}
