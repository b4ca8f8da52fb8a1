/*
 * Checks that a SandwichImageButton fetches its cover over HTTP from a loopback server started in
 * setUp and draws it into a 20x20 bitmap. Each test sets its own scale type, padding,
 * anti-aliasing or pressed overlay first. Every test goes through drawCover, which lays the button
 * out, sets the request and redraws until the load listener reports an outcome, so pixel checks
 * run only on a drawn cover. setUp must load the native buffer classes and init the
 * LruResourceManager singleton before any request is set, and tearDown stops the server.
 */
package com.yunos.tv.app.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.yunos.tv.Loopback;
import com.yunos.tv.resource.Downloader;
import com.yunos.tv.resource.LruResourceManager;

import host.NativeGraphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SandwichImageButtonTest {
	/**
	 * JUnit builds a new instance for each test, so every test starts with an unpadded, unpressed
	 * button and a fresh screen.
	 */
	private final SandwichImageButton button = new SandwichImageButton(RuntimeEnvironment.getApplication());
	/**
	 * The screen is the same 20x20 as the layout in drawCover, so each button pixel lands on the
	 * same screen pixel.
	 */
	private final Bitmap screen = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
	private HttpServer server;
	/**
	 * The server answers any path ending in .jpg with the JPEG and every other path with the PNG,
	 * so a test switches covers by changing this before drawCover.
	 */
	private String coverPath = "/cover.png";

	/**
	 * Serves a cover whose left half is red and right half white, and at /turned.jpg a 20x10 one
	 * whose EXIF orientation turns it a quarter to the right.
	 */
	@Before
	public void setUp() throws Exception {
		// At FIT_XY on a 20-pixel view, column 0 stretches over x 0 to 9 and column 1 over x 10 to
		// 19.
		BufferedImage redWhite = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		redWhite.setRGB(0, 0, 0xff0000);
		redWhite.setRGB(1, 0, 0xffffff);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(redWhite, "png", png);
		BufferedImage wide = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		// The JPEG is drawn from the same two pixels, so it keeps the red left half and white
		// right half.
		wide.createGraphics().drawImage(redWhite, 0, 0, 20, 10, null);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(wide, "jpg", jpeg);
		byte[] turned = jpeg.toByteArray();
		// The encoded JPEG is rebuilt as its first two bytes, then the EXIF segment, then all the
		// remaining bytes unchanged.
		jpeg.reset();
		jpeg.write(turned, 0, 2);
		jpeg.write(new byte[] {(byte) 0xff, (byte) 0xe1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
				0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0});
		jpeg.write(turned, 2, turned.length - 2);
		// Both bodies are read from their streams when a request arrives, so the JPEG sent is the
		// one with the EXIF segment spliced in.
		server = Loopback.start((exchange, body) ->
				exchange.getRequestURI().getPath().endsWith(".jpg") ? jpeg.toByteArray() : png.toByteArray());
		NativeGraphics.loadBufferClasses();
		LruResourceManager.getSingleton().init(RuntimeEnvironment.getApplication());
		// With no background, pixels the cover doesn't reach stay transparent, which the padding
		// and FIT_CENTER checks rely on.
		button.setBackground(null);
		// Tests that need another scale type set it before calling drawCover.
		button.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Sets the request and draws until the cover is drawn. */
	private void drawCover(int padding) throws Exception {
		button.setPadding(padding, padding, padding, padding);
		button.layout(0, 0, 20, 20);
		// The listener fills this list with the name of any error, or with "drawn" on completion.
		final List<String> events = new ArrayList<String>();
		button.setOnLoadListener(new RemoteImageView.OnLoadListener() {
			public void onLoadingStart() {
			}

			public void onLoadingEnd() {
			}

			public void onDownloadProgress(long bytes, long total) {
			}

			public void onError(Downloader.Error error) {
				events.add(error.name());
			}

			public void onCompletion() {
				events.add("drawn");
			}
		});
		button.setRequest(new LruResourceManager.Request(Loopback.url(server, coverPath), null));
		// Each pass clears the screen and draws the button again. The loop ends as soon as any
		// event is recorded.
		Loopback.await(() -> {
			screen.eraseColor(Color.TRANSPARENT);
			button.draw(new Canvas(screen));
			return !events.isEmpty();
		});
		// Exactly one completion must have arrived; an error fails here and shows the error's
		// name.
		assertEquals("[drawn]", events.toString());
	}

	@Test
	public void remoteCoverIsDrawnWithThePressedOverlayOverIt() throws Exception {
		ColorDrawable pressed = new ColorDrawable(Color.BLUE);
		// The overlay covers only the top-left 10x10 quarter, so pressing turns (2,2) blue while
		// (15,15) keeps the cover's white.
		pressed.setBounds(0, 0, 10, 10);
		button.setPressDownImageDrawable(pressed);
		drawCover(0);
		assertEquals(Color.RED, screen.getPixel(2, 2));
		assertEquals(Color.WHITE, screen.getPixel(15, 15));

		// A down event at (5,5), inside the view, puts the button in the pressed state. The up
		// event below clears that state and the red shows again.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.draw(new Canvas(screen));
		assertEquals(Color.BLUE, screen.getPixel(2, 2));
		assertEquals(Color.WHITE, screen.getPixel(15, 15));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		button.draw(new Canvas(screen));
		assertEquals(Color.RED, screen.getPixel(2, 2));
	}

	@Test
	public void coverAtTheDefaultScaleTypeIsFittedInTheMiddle() throws Exception {
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		drawCover(0);
		// A 2x1 cover fitted into 20x20 becomes 20x10, centred on rows 5 to 14. So (2,2) and
		// (15,17) lie outside it, (2,8) is in the red half and (15,12) in the white half.
		assertEquals(Color.TRANSPARENT, screen.getPixel(2, 2));
		assertEquals(Color.RED, screen.getPixel(2, 8));
		assertEquals(Color.WHITE, screen.getPixel(15, 12));
		assertEquals(Color.TRANSPARENT, screen.getPixel(15, 17));
	}

	@Test
	public void antiAliasedCoverFillsTheAreaInsideThePadding() throws Exception {
		button.setAntiAlias(true);
		// A padding of 4 leaves the 12-pixel square from 4 to 15. Red fills x 4 to 9 and white x
		// 10 to 15, and (2,2) and (18,18) stay in the transparent padding.
		drawCover(4);
		assertEquals(Color.TRANSPARENT, screen.getPixel(2, 2));
		assertEquals(Color.RED, screen.getPixel(5, 5));
		assertEquals(Color.WHITE, screen.getPixel(14, 14));
		assertEquals(Color.TRANSPARENT, screen.getPixel(18, 18));
	}

	@Test
	public void coverTurnedAQuarterFillsTheViewAtFitXy() throws Exception {
		// Turned a quarter to the right, the red left half of the 20x10 JPEG becomes the top half
		// of a 10x20 image, which FIT_XY stretches to 20x20.
		coverPath = "/turned.jpg";
		drawCover(0);
		// The JPEG's colours are compared by the top two bits of each channel: red above, white below.
		assertEquals(0xffc00000, screen.getPixel(15, 4) & 0xffc0c0c0);
		assertEquals(0xffc0c0c0, screen.getPixel(15, 15) & 0xffc0c0c0);
	}

	@Test
	public void aReplyThatCallsBackAfterTheRequestIsClearedIsDropped() throws Exception {
		// The test passes if the late callback to the listener stored on the request returns
		// without throwing after the request was cleared.
		LruResourceManager.Request request = new LruResourceManager.Request(Loopback.url(server, coverPath), null);
		button.setRequest(request);
		button.setRequest(null);
		request.replyListener.onFinished(request, Downloader.Error.NoError);
	}
}
