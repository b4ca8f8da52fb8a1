/*
 * Warms up the native graphics buffer lookup on the calling thread. It must be called on the main
 * thread before any code decodes images on another thread.
 */
package host;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Robolectric's native graphics look up the java.nio buffer classes once, on their first use. When
 * that first use is on a thread that decodes an image, the lookup fails and aborts the JVM; the
 * start command and the tests that decode on other threads make it happen on the main thread first.
 */
public final class NativeGraphics {
	private NativeGraphics() {
	}

	public static void loadBufferClasses() {
		// Copying pixels into a ByteBuffer is what triggers the one-time lookup, and 4 bytes hold
		// the single ARGB_8888 pixel.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
	}
}
