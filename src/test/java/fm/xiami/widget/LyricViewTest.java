package fm.xiami.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LyricViewTest {

    /** Legacy graphics measure one unit a character, so a width of 10 holds 10 characters. */
    @Test
    public void lrcLinesAreSortedTimedAndWrappedToTheWidth() {
        LyricView view = new LyricView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 10, 1000);
        view.setLyric("[00:01.00]one\n[00:09.50][00:05.00]two\n[00:07.00]three is long\n");
        view.update(7500);

        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 1000, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        List<String> lines = new ArrayList<String>();
        List<String> current = new ArrayList<String>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent e = drawn.getDrawnTextEvent(i);
            lines.add(e.text);
            if (e.paint.getColor() == 0xffff6600) {
                current.add(e.text);
            }
        }
        assertEquals(Arrays.asList(LyricView.UNLOAD, "one", "two", "three is l", "ong", "two"), lines);
        assertEquals(Arrays.asList("three is l", "ong"), current);
    }
}
