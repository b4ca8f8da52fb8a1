/*
 * Checks the keyword cache of SearchDataManager. Twenty-one searches run in order and each is
 * awaited until its SearchResult row is stored. Afterwards only 20 rows remain, the oldest is
 * gone, and every cached song belongs to a search that is still stored.
 */
package com.yunos.xiami.data.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.yunos.tv.Loopback;
import com.yunos.xiami.activity.PlayerApplication;
import com.yunos.xiami.data.CacheSong;
import com.yunos.xiami.data.SearchResult;

import java.sql.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchDataManagerTest {
	@Test
	public void theKeywordCacheKeepsTheLatestTwentySearches() throws Exception {
		AndroidConnectionSource cs = PlayerApplication.getAndroidConnectionSource();
		Dao<SearchResult, Integer> searches = DaoManager.createDao(cs, SearchResult.class);
		// 21 keywords, each found in the catalog's names.
		for (char c : "风远南旧夏晚朝雨春游夜小拔数林江青周童快梨".toCharArray()) {
			String key = String.valueOf(c);
			new SearchDataManager(key, RuntimeEnvironment.getApplication(), cs).getResults();
			// Waiting for each row before the next search fixes the storing order, so "风" is
			// surely the oldest.
			Loopback.await(() -> stored(searches, key));
		}
		assertEquals(20, searches.countOf());
		assertFalse(stored(searches, "风"));
		// The songs kept are those of the searches kept.
		for (CacheSong song : DaoManager.createDao(cs, CacheSong.class).queryForAll()) {
			// A song's objId is the id of the SearchResult it was cached for.
			assertNotNull(searches.queryForId(song.getObjId()));
		}
	}

	private static boolean stored(Dao<SearchResult, Integer> searches, String key) {
		try {
			return !searches.queryForEq("keyword", key).isEmpty();
		} catch (SQLException e) {
			// Rethrown unchecked so the helper can be used inside the BooleanSupplier lambda.
			throw new AssertionError(e);
		}
	}
}
