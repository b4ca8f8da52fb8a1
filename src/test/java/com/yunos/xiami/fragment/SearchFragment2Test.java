package com.yunos.xiami.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.yunos.tv.Loopback;
import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.data.dm.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import st.com.xiami.R;

@RunWith(RobolectricTestRunner.class)
public class SearchFragment2Test {
	private View mScreen;

	@Test
	public void theKeypadTypesAndTheResultsFollowTheText() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opened as MainActivity opens its tabs.
		ActionBar bar = main.getActionBar();
		SearchFragment2 search = new SearchFragment2();
		search.setContainerViewId(R.id.content, DataManager.SECTION.SEARCH);
		bar.addTab(bar.newTab().setText(R.string.search).setTabListener(search), true);
		shadowOf(Looper.getMainLooper()).idle();
		mScreen = search.getView();
		assertShown(R.id.layout_search_example);

		GridView keys = (GridView) mScreen.findViewById(R.id.gridview_search_words);
		assertEquals("Q", ((TextView) keys.getChildAt(16)).getText());
		type(() -> keys.performItemClick(keys.getChildAt(16), 16, 16), "Q", R.id.layout_search_content);
		// A song and the other song of its album have a Q.
		assertEquals("2", ((TextView) mScreen.findViewById(R.id.tv_result_count)).getText());
		assertEquals(View.VISIBLE, mScreen.findViewById(R.id.layout_search_grid).getVisibility());
		GridView results = (GridView) mScreen.findViewById(R.id.gridview_search_result);
		Loopback.await(() -> results.getChildCount() == 2);
		assertEquals("Quiet Rooms", ((TextView) results.getChildAt(0).findViewById(R.id.audio_tv)).getText());

		type(() -> mScreen.findViewById(R.id.btn_space).performClick(), "Q ", R.id.layout_search_content);
		type(() -> keys.performItemClick(keys.getChildAt(25), 25, 25), "Q Z", R.id.layout_search_nodata);
		type(() -> mScreen.findViewById(R.id.btn_delete).performClick(), "Q ", R.id.layout_search_content);
		mScreen.findViewById(R.id.btn_clear).performClick();
		assertEquals("", ((TextView) mScreen.findViewById(R.id.et_key)).getText().toString());
		assertShown(R.id.layout_search_example);
	}

	/** A key that changes the text to text: the search runs, then its state shows. */
	private void type(Runnable key, String text, int state) throws InterruptedException {
		key.run();
		assertEquals(text, ((TextView) mScreen.findViewById(R.id.et_key)).getText().toString());
		assertShown(R.id.layout_search_loading);
		Loopback.await(() -> mScreen.findViewById(state).getVisibility() == View.VISIBLE);
		assertShown(state);
	}

	/** The state shown, alone of the four. */
	private void assertShown(int state) {
		for (int id : new int[] {R.id.layout_search_example, R.id.layout_search_nodata,
				R.id.layout_search_content, R.id.layout_search_loading}) {
			assertEquals(id == state ? View.VISIBLE : View.GONE, mScreen.findViewById(id).getVisibility());
		}
	}
}
