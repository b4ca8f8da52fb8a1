/*
 * Decodes a cached file into a Bitmap for LruResourceManager. It counts the bitmap's memory as row
 * bytes times height and stores the EXIF rotation in the Options object that newOutput supplies. A
 * file that does not decode raises FileParseException, which the manager treats as bad content.
 */
package com.yunos.tv.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Decodes image files into Bitmaps. The rotation that the file's EXIF orientation asks for goes
 * into Options.outRotate; verify puts the Options into the request's state as "out_options".
 */
public class ImageFactory extends ObjectFactory {

	public static class Options {
		/** Clockwise degrees the bitmap is to be turned when drawn: 0, 90, 180 or 270. */
		public int outRotate;
	}

	@Override
	public Object newOutput() {
		return new Options();
	}

	@Override
	public ObjectFactory.Result decodeFile(File file, Map<String, Object> state, Object output) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			throw new FileParseException("Not an image: " + file);
		}
		if (output instanceof Options) {
			((Options) output).outRotate = rotation(file);
		}
		// For a 1920x1080 ARGB_8888 bitmap this is 7680 × 1080 = 8294400 bytes charged to the
		// memory cache.
		return new ObjectFactory.Result(bitmap, bitmap.getRowBytes() * bitmap.getHeight(), output);
	}

	private static int rotation(File file) {
		try {
			switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Normal, missing, mirrored and unknown orientations all give 0.
			default:
				return 0;
			}
		} catch (IOException e) {
			// A file whose EXIF data cannot be read is drawn unrotated.
			return 0;
		}
	}

	@Override
	public boolean verify(Object output, Map<String, Object> state, Object options) {
		if (options != null && state != null) {
			// On every cache hit the stored Options go into the request's params, so the caller
			// finds outRotate there even though no decode ran.
			state.put("out_options", options);
		}
		return true;
	}
}
