package com.yunos.xiami.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * Bitmap composition for the player cover.
 */
public class ImageProcess {
	/**
	 * Draws src of fore into dst first, then back over it; the result has back's size.
	 */
	public static Bitmap combineImageForeFirst(Bitmap back, Bitmap fore, Rect dst, Rect src) {
		Bitmap out = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(fore, src, dst, paint);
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
		canvas.drawBitmap(fore, src, dst, paint);
		return out;
	}

	/**
	 * The image with its mirror below it: ratio of its height, fading out downwards.
	 */
	public static Bitmap createReflectedImage(Bitmap image, float ratio) {
		int width = image.getWidth();
		int height = image.getHeight();
		int refHeight = (int) (height * ratio);
		if (refHeight <= 0) {
			return image;
		}
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(image, 0, height - refHeight, width, refHeight, flip, false);

		Bitmap out = Bitmap.createBitmap(width, height + refHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(image, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height, null);

		Paint fade = new Paint();
		fade.setShader(new LinearGradient(0, height, 0, height + refHeight, 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, height + refHeight, fade);
		return out;
	}
}
