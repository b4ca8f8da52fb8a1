/*
 * Adds PopIndexFragment to a MainActivity as a selected action bar tab, waits for its three
 * adapters to fill, checks the row titles and item counts, then calls each more handler in turn
 * and checks which grid fragment replaces the content.
 */
package com.yunos.xiami.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.yunos.tv.Loopback;
import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.data.Song;
import com.yunos.xiami.data.dm.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import st.com.xiami.R;

@RunWith(RobolectricTestRunner.class)
public class PopIndexFragmentTest {
	@Test
	public void theIndexShowsItsThreeRowsAndItsMoreHandlersOpenTheGrids() throws Exception {
		// A MainActivity restored from saved state builds no tabs of its own: the caller adds the
		// Pop section's index as MainActivity adds its tabs.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(new Bundle()).get();
		ActionBar bar = main.getActionBar();
		// Tab navigation mode is set before addTab so the tab is shown and selectable.
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		PopIndexFragment index = PopIndexFragment.newInstance(null);
		index.setContainerViewId(R.id.content, DataManager.SECTION.POP);
		// Passing true selects the tab at once, so the fragment, as the tab listener, attaches
		// itself to R.id.content and starts its loads.
		bar.addTab(bar.newTab().setText(R.string.sct_pop).setTabListener(index), true);
		// adapter1 is null-checked first; the other adapters are read only once it is set.
		Loopback.await(() -> index.adapter1 != null && !index.adapter1.getDataList().isEmpty()
				&& !index.adapter2.getDataList().isEmpty() && !index.adapter3.getDataList().isEmpty());

		assertEquals("热门艺人", ((TextView) index.getView().findViewById(R.id.title_1)).getText());
		assertEquals("热门歌曲", ((TextView) index.getView().findViewById(R.id.title_3)).getText());
		assertEquals(9, index.adapter1.getDataList().size());
		assertEquals(10, index.adapter2.getDataList().size());
		assertEquals("夏日信笺", ((Song) index.adapter3.getDataList().get(0)).getSongName());

		// Each handler replaces R.id.content, and assertContent idles so the transaction commits
		// before the lookup.
		index.onSnapMoreClick1();
		assertContent(main, PopArtistFragment.class);
		index.onSnapMoreClick2();
		assertContent(main, PopAlbumFragment.class);
		index.onSnapMoreClick3();
		assertContent(main, PopSongFragment.class);
	}

	/**
	 * Checks only the fragment's class, not its state.
	 */
	private static void assertContent(MainActivity main, Class<?> grid) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(grid, main.getFragmentManager().findFragmentById(R.id.content).getClass());
	}
}
