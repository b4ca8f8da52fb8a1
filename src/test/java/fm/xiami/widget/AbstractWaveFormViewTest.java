/*
 * Renders the wave form view into a 100x100 bitmap with native graphics and reads the pixel just
 * above the middle. A silent capture paints that pixel in the highlight colour, and stopping the
 * visualizer leaves it blank.
 */
package fm.xiami.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AbstractWaveFormViewTest {

    private static int middle(AbstractWaveFormView view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Alpha is masked off so only the RGB value is compared, and a blank pixel then reads as
        // 0.
        return bitmap.getPixel(50, 49) & 0xffffff;
    }

    /** A silent capture is a line across the middle; stopping clears it. */
    @Test
    public void drawsTheCapturedWaveFormUntilStopped() {
        AbstractWaveFormView view = AbstractWaveFormView.getWaveFormView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        view.startVisualizer(new MediaPlayer());
        byte[] silence = new byte[64];
        // Visualizer wave form samples are unsigned 8-bit, so 128 is the midpoint and silence puts
        // every point on the middle line.
        Arrays.fill(silence, (byte) 128);
        ((RealWaveFormView) view).onWaveFormDataCapture(null, silence, 8000);
        assertEquals(0xff6600, middle(view));
        view.stopVisualizer();
        assertEquals(0, middle(view));
    }
}
