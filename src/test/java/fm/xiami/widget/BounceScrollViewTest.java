/*
 * Builds a BounceScrollView from attributes that set a 20px bounce at the bottom edge. It then
 * calls overScrollBy directly and records every pair of values the bounce listener receives.
 */
package fm.xiami.widget;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View;

import fm.xiami.boas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BounceScrollViewTest {

    /** A pull past the edge that the attributes name bounces as far as their distance. */
    @Test
    public void bouncesAtTheEdgeTheAttributesName() {
        final List<Integer> bounces = new ArrayList<Integer>();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bounce_distance, "20px")
                .addAttribute(R.attr.bounce_direction, "bottom").build();
        BounceScrollView view = new BounceScrollView(RuntimeEnvironment.getApplication(), attrs);
        view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        view.setOnBounceListener(new BounceScrollView.OnBounceListener() {
            public void onBounce(int scrollY, int maxUp) {
                bounces.add(scrollY);
                bounces.add(maxUp);
            }
        });

        // A 100px pull past the top does nothing here because the attributes name only the bottom:
        // the scroll stays 0 and the listener is not called.
        view.overScrollBy(0, -100, 0, 0, 0, 300, 0, 0, true);
        assertEquals(0, view.getScrollY());
        // Pulling 100 past the end of a 300 range bounces. The listener gets 320, which is the
        // range plus the 20px distance rather than the full pull, and 20 as maxUp.
        view.overScrollBy(0, 100, 0, 300, 0, 300, 0, 0, true);
        assertEquals(Arrays.asList(320, 20), bounces);
    }
}
