/*
 * Decodes a Base64 string with the DEFAULT flag and builds a Bitmap from all the decoded bytes
 * through BitmapFactory.
 */
package com.velmevia.yxtms.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ImageUtils {

	/**
	 * base64转为bitmap
	 */
	public static Bitmap decodeBase64(String s) {
		byte[] bytes = Base64.decode(s, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

}
