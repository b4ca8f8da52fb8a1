/*
 * Checks that LayeredImageFactory turns a decoded file into a 160x160 cover. The cover is built
 * from a white frame, the decoded image, a mask and a shadow, and each layer is probed at one
 * pixel. It also checks that verify accepts a result for the expected size in the state map and
 * rejects one of the wrong size. The options object from newOutput is shared by decodeFile and
 * verify.
 */
package com.yunos.tv.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayeredImageFactoryTest {

	private static Bitmap solid(int color, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void coverIsFramedMaskedAndShadowedThenVerifiedAgainstTheExpectedSize() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
		FileOutputStream out = new FileOutputStream(file);
		// An 8x8 solid red PNG in the cache directory; the cover is 160 wide, so its size comes
		// from the factory and not from this file.
		solid(Color.RED, 8).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The mask is opaque black except at (60,60), and the cover is expected to be cleared
		// exactly where the mask is transparent.
		Bitmap mask = solid(Color.BLACK, 160);
		mask.setPixel(60, 60, Color.TRANSPARENT);
		Bitmap shadow = solid(Color.TRANSPARENT, 160);
		// The shadow is clear except one blue pixel, which is expected to show on top of the red
		// cover at (100,100).
		shadow.setPixel(100, 100, Color.BLUE);
		LayeredImageFactory factory = new LayeredImageFactory(solid(Color.WHITE, 116), shadow, mask, 160, 160);

		Object options = factory.newOutput();
		Bitmap cover = (Bitmap) factory.decodeFile(file, null, options).obj;
		assertEquals(160, cover.getWidth());
		assertEquals(Color.RED, cover.getPixel(30, 30));
		// (10,10) is expected to stay transparent while (30,30) is red, so the red image doesn't
		// reach that corner.
		assertEquals(Color.TRANSPARENT, cover.getPixel(10, 10));
		assertEquals(Color.TRANSPARENT, cover.getPixel(60, 60));
		assertEquals(Color.BLUE, cover.getPixel(100, 100));

		Map<String, Object> state = new HashMap<String, Object>();
		state.put("in_expect_width", 200);
		state.put("in_expect_height", 200);
		// The 160-pixel cover passes against an expected 200x200, verify stores the options in the
		// state under out_options, and a 90-pixel bitmap fails.
		assertTrue(factory.verify(cover, state, options));
		assertEquals(options, state.get("out_options"));
		assertFalse(factory.verify(solid(Color.RED, 90), state, options));
	}
}
