/*
 * Opens ArtistActivity for an artist id and waits for its grid of albums. It checks that only the
 * first cell shows audio_btn and that clicking the second album starts PrePlayActivity with that
 * album's id. It also checks that an artist with no albums shows the no_content text instead.
 */
package com.yunos.xiami.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.yunos.xiami.RunApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import st.com.xiami.R;

@RunWith(RobolectricTestRunner.class)
public class ArtistActivityTest {
	@Test
	public void artistPageShowsItsAlbumsOrItsEmptyTextAndAnAlbumGoesToPrePlay() throws Exception {
		ArtistActivity page = open(1001);
		GridView grid = (GridView) page.findViewById(R.id.gridView);
		// Waits for the button's visibility as well as the cell count, because the button can
		// become visible after the cells exist.
		RunApp.until(() -> grid.getChildCount() == 2 && grid.getChildAt(0).findViewById(R.id.audio_btn).isShown(), 3000);
		assertEquals("风起的地方", ((TextView) grid.getChildAt(0).findViewById(R.id.audio_tv)).getText());
		assertTrue(grid.getChildAt(0).findViewById(R.id.audio_btn).isShown());
		assertFalse(grid.getChildAt(1).findViewById(R.id.audio_btn).isShown());

		// The click goes to position 1, and the started intent then carries id 2002.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(PrePlayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2002, next.getIntExtra("id", 0));

		TextView empty = (TextView) open(1009).findViewById(R.id.no_content);
		RunApp.until(empty::isShown, 3000);
		assertEquals("该艺人没有专辑···", empty.getText());
	}

	private static ArtistActivity open(int artistId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistActivity.class)
				.putExtra("artist_id", artistId);
		// setup() runs create, start and resume, so loading has begun when the activity is
		// returned.
		return Robolectric.buildActivity(ArtistActivity.class, intent).setup().get();
	}
}
