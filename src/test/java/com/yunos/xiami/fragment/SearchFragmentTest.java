/*
 * Tests SearchFragment inside MainActivity. A keyword leads to SearchResultFragment replacing the
 * content, with covers loaded and a tapped song opening PrePlayActivity; a blank keyword toasts,
 * and an unknown one shows the no-result view while the search fragment stays. openSearch builds
 * the activity, registers room for the cache directory, swaps the content to SearchFragment and
 * keeps its view; search types into the box and presses go, and content returns whatever fragment
 * fills R.id.content.
 */
package com.yunos.xiami.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.Loopback;
import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.activity.PrePlayActivity;
import com.yunos.xiami.data.Song;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import st.com.xiami.R;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
	private MainActivity main;
	private View search;

	@Before
	public void openSearch() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Room in the cache folder for the covers.
		ShadowStatFs.registerStats(main.getCacheDir(), 10000, 10000, 10000);
		main.replaceContent(SearchFragment.class.getName());
		// Idling commits the content swap so content finds the search fragment.
		shadowOf(Looper.getMainLooper()).idle();
		search = content().getView();
	}

	@Test
	public void aKeywordShowsTheSongsWithCoversAndASongOpensPrePlay() throws Exception {
		search("quiet");
		// Waits until the result fragment has replaced the search fragment.
		Loopback.await(() -> content() instanceof SearchResultFragment);
		SearchResultFragment results = (SearchResultFragment) content();
		GridView grid = (GridView) results.getView().findViewById(R.id.gridView);
		// The song and the other song of its album, most played first.
		assertEquals(2, grid.getCount());
		// Waits for both cells and for the second to show a loaded bitmap instead of the default
		// cover; cover compares bitmaps by identity.
		Loopback.await(() -> grid.getChildCount() == 2
				&& cover(grid.getChildAt(1)) != results.dm.getDefaultCover());
		assertEquals("Lamplight", ((TextView) grid.getChildAt(1).findViewById(R.id.title)).getText());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent preplay = shadowOf(main).getNextStartedActivity();
		assertEquals(PrePlayActivity.class.getName(), preplay.getComponent().getClassName());
		assertEquals(1, preplay.getIntExtra("pos", -1));
		// songs holds the whole result list, so entry 0 is the first result even though entry 1
		// was clicked.
		assertEquals("Quiet Rooms", ((List<Song>) preplay.getSerializableExtra("songs")).get(0).getSongName());
	}

	@Test
	public void anEmptyKeywordToastsAndAnUnknownOneSaysNoResult() throws Exception {
		// A keyword of spaces counts as empty, so only a toast follows and no search runs.
		search("  ");
		assertEquals("请输入搜索关键词", ((TextView) ShadowToast.getLatestToast().getView()).getText());

		search("zzz");
		View noResult = search.findViewById(R.id.no_result);
		Loopback.await(() -> noResult.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.search_progress).getVisibility());
		// With no result, the content stays the search fragment itself.
		assertSame(SearchFragment.class, content().getClass());
	}

	private void search(String keyword) {
		((TextView) search.findViewById(R.id.search_box)).setText(keyword);
		search.findViewById(R.id.search_go).performClick();
	}

	private android.app.Fragment content() {
		return main.getFragmentManager().findFragmentById(R.id.content);
	}

	private static Object cover(View cell) {
		// Assumes the cover is a BitmapDrawable; any other drawable type would throw
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.cover)).getDrawable()).getBitmap();
	}
}
