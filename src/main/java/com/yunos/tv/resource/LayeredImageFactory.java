/*
 * Decodes an image through the parent factory, composites it into a new ARGB bitmap of this
 * factory's width and height from the background, mask and shadow layers, and recycles the decoded
 * source. verify decides whether an output can be used. A File passes only when the state allows
 * movies. A Bitmap passes when it is at least as large as the expected size, capped by this
 * factory's size.
 */
package com.yunos.tv.resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class LayeredImageFactory extends ImageFactory {
	private final Bitmap background;
	private final Bitmap shadow;
	private final Bitmap alpha;
	private final int width;
	private final int height;

	public LayeredImageFactory(Bitmap background, Bitmap shadow, Bitmap alpha, int width, int height) {
		this.background = background;
		this.shadow = shadow;
		this.alpha = alpha;
		this.width = width;
		this.height = height;
	}

	@Override
	public ObjectFactory.Result decodeFile(File file, Map<String, Object> state, Object output) throws IOException {
		ObjectFactory.Result taskResult = super.decodeFile(file, state, output);
		Bitmap bitmap = (Bitmap) taskResult.obj;
		Bitmap target = createLayeredBitmap(bitmap);
		// Only the composited target is returned, so the decoded source is freed here and must not
		// be used afterwards.
		bitmap.recycle();
		// Reported size is row bytes times height; for a 160 by 160 ARGB_8888 target that is
		// typically 640 * 160 = 102400 bytes.
		return new ObjectFactory.Result(target, target.getRowBytes() * target.getHeight(), output);
	}

	private Bitmap createLayeredBitmap(Bitmap bitmap) {
		Bitmap target;
		// 宽160：缩放到116并偏移绘制，叠加背景、透明遮罩和阴影
		// 宽90：缩放后只叠加透明遮罩
		// 其他：直接缩放到目标大小，叠加背景、透明遮罩和阴影
		Boolean isBigSize = width == 160;
		if (isBigSize) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 116, 116, true);
			target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(target);
			// The 116 square sits at offset 22,25 inside the 160 frame, and the background is
			// drawn at the same offset so it lies directly under the image.
			canvas.drawBitmap(background, 22, 25, null);
			canvas.drawBitmap(scaled, 22, 25, null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// DST_IN keeps the pixels already drawn only where the mask is opaque. The mask must
			// therefore come after the image layers and before the shadow, or the shadow would be
			// clipped too.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawBitmap(alpha, 0, 0, paint);
			canvas.drawBitmap(shadow, 0, 0, null);
		} else if (width == 90) {
			// This branch ignores height when scaling and always draws a 90 by 90 image at the
			// origin.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 90, 90, true);

			target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(target);
			canvas.drawBitmap(scaled, 0, 0, null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawBitmap(alpha, 0, 0, paint);
		} else {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);

			target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(target);
			canvas.drawBitmap(background, 0, 0, null);
			canvas.drawBitmap(scaled, 0, 0, null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawBitmap(alpha, 0, 0, paint);
			canvas.drawBitmap(shadow, 0, 0, null);
		}
		return target;
	}

	@Override
	public boolean verify(Object output, Map<String, Object> state, Object options) {
		// Without options or state there is nothing to check against, so any output is accepted.
		if (options == null || state == null) {
			return true;
		}
		Options opt = (Options) options;
		// The options are stored into the state before the output is examined, whatever the
		// result.
		state.put("out_options", opt);
		if (output instanceof File) {
			Boolean canMovie = (Boolean) state.get("in_can_movie");
			return (canMovie != null && canMovie);
		}
		Object objWidth = state.get("in_expect_width");
		Object objHeight = state.get("in_expect_height");
		int expectWidth = -1;
		int expectHeight = -1;
		if (objWidth instanceof Integer) {
			// Requests are capped at this factory's size: an expected width of 200 with width 160
			// becomes 160, so a 160-wide bitmap passes. A missing key leaves -1, which any
			// dimension satisfies.
			expectWidth = Math.min((Integer) objWidth, width);
		}
		if (objHeight instanceof Integer) {
			expectHeight = Math.min((Integer) objHeight, height);
		}
		Bitmap bitmap = (Bitmap) output;
		if (bitmap.getWidth() >= expectWidth && bitmap.getHeight() >= expectHeight) {
			return true;
		}
		return false;
	}
}
