/*
 * Builds new bitmaps for the player cover: two ways of layering one bitmap on another, and a
 * reflected copy of an image.
 */
package com.yunos.xiami.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import fm.xiami.util.ImageUtil;

/**
 * Bitmap composition for the player cover.
 */
public class ImageProcess {
	/**
	 * Draws src of fore into dst first, then back over it; the result has back's size.
	 */
	public static Bitmap combineImageForeFirst(Bitmap back, Bitmap fore, Rect dst, Rect src) {
		// ARGB_8888 keeps an alpha channel, so the output's transparent areas are not filled in.
		Bitmap out = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(fore, src, dst, paint);
		// back is drawn last, so it hides fore except where back is transparent; fore shows only
		// through those areas.
		canvas.drawBitmap(back, 0, 0, paint);
		return out;
	}

	/**
	 * Draws back first, then src of fore into dst over it; the result has back's size.
	 */
	public static Bitmap combineImageBackFirst(Bitmap back, Bitmap fore, Rect dst, Rect src) {
		Bitmap out = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(back, 0, 0, paint);
		// fore is drawn last and covers back inside dst; any part of dst outside back's bounds is
		// clipped.
		canvas.drawBitmap(fore, src, dst, paint);
		return out;
	}

	/**
	 * The image with its mirror below it: ratio of its height, fading out downwards.
	 */
	public static Bitmap createReflectedImage(Bitmap image, float ratio) {
		// Truncates toward zero: height 300 with ratio 0.25 gives 75, while height 3 with ratio
		// 0.25 gives 0.
		int refHeight = (int) (image.getHeight() * ratio);
		if (refHeight <= 0) {
			// When there is no reflection to add, the same bitmap object comes back, not a copy.
			return image;
		}
		return ImageUtil.withReflection(image, refHeight);
	}
}
