/*
 * Helpers for picture URLs and bitmaps. They rewrite the size suffix of an image URL and pick a
 * BitmapFactory sample size before a full decode. They also build derived images with a fading
 * mirror reflection or a circular crop. The bitmap methods draw into new ARGB_8888 bitmaps.
 * toImageWithReflection first scales to the view's width and then hands off to withReflection.
 */
package fm.xiami.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.widget.ImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Image URL sizes and bitmap helpers.
 */
public class ImageUtil {
    /** Picture sizes of the image URLs, from the smallest to the original. */
    public enum ImageSize {
        little, middle, large, origin
    }

    /** "name_2.jpg": the name, an optional size suffix and the extension. */
    private static final Pattern SIZE_SUFFIX = Pattern.compile("^(.*?)(_\\d)?(\\.[^./]*)$");

    /**
     * Gives the URL of the image at size sizeNum: "a_1.jpg" becomes "a_2.jpg" for 2, and "a.jpg"
     * (the original) for 0. A URL without an extension is returned as it is.
     */
    public static String makeImageUrlBySuffix(String url, int sizeNum) {
        if (url == null) {
            return null;
        }
        Matcher m = SIZE_SUFFIX.matcher(url);
        if (!m.matches()) {
            return url;
        }
        // "a_1.jpg" with 2 gives "a" + "_2" + ".jpg"; 0 or a negative number drops the suffix.
        return m.group(1) + (sizeNum > 0 ? "_" + sizeNum : "") + m.group(3);
    }

    /**
     * The power-of-two sample size (a multiple of 8 above 8) at which the image, decoded with
     * inJustDecodeBounds into options, keeps at most maxNumOfPixels pixels (-1: no limit) and a
     * shorter side of at least minSideLength (-1: no limit).
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
            int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lower is the smallest ratio that brings the pixel count under the limit: 4000x3000 with
        // a 1,000,000 limit gives ceil(sqrt(12)) = 4.
        int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // upper is the largest ratio that still leaves both sides at least minSideLength, or 128
        // when there is no side limit.
        int upper = minSideLength == -1 ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initial;
        // When the two limits clash, the pixel limit wins.
        if (upper < lower) {
            initial = lower;
        } else if (maxNumOfPixels == -1 && minSideLength == -1) {
            initial = 1;
        } else {
            initial = minSideLength == -1 ? lower : upper;
        }
        // Above 8 the ratio is rounded up to a multiple of 8: 9 becomes 16 and 20 becomes 24.
        if (initial > 8) {
            return (initial + 7) / 8 * 8;
        }
        int rounded = 1;
        // Up to 8 it is rounded up to a power of two: 3 becomes 4 and 5 becomes 8.
        while (rounded < initial) {
            rounded <<= 1;
        }
        return rounded;
    }

    /**
     * The image, scaled to the view's width once the view is laid out, with its mirror image
     * fading out below it (a third of its height). Null gives null.
     */
    public static Bitmap toImageWithReflection(Bitmap src, ImageView view) {
        if (src == null) {
            return null;
        }
        if (view != null && view.getWidth() > 0 && view.getWidth() != src.getWidth()) {
            // Keeps the aspect ratio: 200x100 in a 400-wide view becomes 400x200.
            int h = Math.max(1, src.getHeight() * view.getWidth() / src.getWidth());
            src = Bitmap.createScaledBitmap(src, view.getWidth(), h, true);
        }
        return withReflection(src, Math.max(1, src.getHeight() / 3));
    }

    /**
     * The image with its mirror image, rh pixels high, fading out below it.
     */
    public static Bitmap withReflection(Bitmap src, int rh) {
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        Bitmap reflection = Bitmap.createBitmap(src, 0, h - rh, w, rh, flip, false);
        Bitmap out = Bitmap.createBitmap(w, h + rh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(reflection, 0, h, null);
        Paint fade = new Paint();
        fade.setShader(new LinearGradient(0, h, 0, h + rh, 0x70ffffff, 0x00ffffff,
                Shader.TileMode.CLAMP));
        // DST_IN keeps the reflection only as opaque as the gradient, which fades it out toward
        // the bottom.
        fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, h, w, h + rh, fade);
        return out;
    }

    /**
     * The largest centred circle of the image, transparent outside it.
     */
    public static Bitmap toCircle2(Bitmap src) {
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first as a mask. SRC_IN then keeps the image only inside it, offset
        // so both centres meet.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, (size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f, paint);
        return out;
    }
}
