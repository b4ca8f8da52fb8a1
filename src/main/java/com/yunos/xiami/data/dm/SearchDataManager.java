/*
 * Resolves a search keyword to a list of songs, reading the local ORMLite cache when the keyword
 * was stored before and otherwise fetching two result pages from the web service. Entry goes
 * through getResults, whose SearchTask picks the source in the background and broadcasts success
 * with the song list, or failure when the list is empty. A non-empty network result is handed to
 * RefreshSearchTask, which writes the keyword row and one CacheSong row per song, linked through
 * the keyword's searchId, first evicting the oldest keyword once twenty or more are stored. All
 * methods share the keyword given at construction.
 */
package com.yunos.xiami.data.dm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.yunos.xiami.Util;
import com.yunos.xiami.data.CacheSong;
import com.yunos.xiami.data.SearchResult;
import com.yunos.xiami.data.Song;
import com.yunos.xiami.fragment.SearchResultFragment;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDataManager extends DataManager {
	private Context context;
	/**
	 * Search keyword fixed for the lifetime of this manager; every query and request below uses
	 * it.
	 */
	private String key;

	public SearchDataManager(String keyword, Context ctx, AndroidConnectionSource acs) {
		super(ctx, acs);
		context = ctx;
		key = keyword;
	}

	/**
	 * judge whether the key exists in database
	 * 
	 * @throws SQLException
	 */
	public boolean isKeyExist() throws SQLException {
		Dao<SearchResult, Integer> dao = DaoManager.createDao(cs, SearchResult.class);
		QueryBuilder<SearchResult, Integer> qb = dao.queryBuilder();
		// Matches rows on the keyword column by exact equality, so any stored row for the same
		// keyword makes the search use the cache.
		List<SearchResult> temp = qb.where().eq("keyword", key).query();
		if (temp.isEmpty())
			return false;
		else
			return true;
	}

	/**
	 * query the cached result based on the key in searchresult table
	 * 
	 * @throws SQLException
	 */
	public List<Song> resultFromDatabase() throws SQLException {
		List<Song> results = new ArrayList<Song>();
		List<SearchResult> mSearchResults = new ArrayList<SearchResult>();
		Dao<SearchResult, Integer> searchDao = DaoManager.createDao(cs, SearchResult.class);
		Dao<CacheSong, Integer> cacheSongDao = DaoManager.createDao(cs, CacheSong.class);
		QueryBuilder<CacheSong, Integer> cacheSongQb = cacheSongDao.queryBuilder();
		// Takes the first SearchResult stored for the keyword; callers must have checked
		// isKeyExist, since with no row get(0) throws IndexOutOfBoundsException.
		int searchId = searchDao.queryForEq("keyword", key).get(0).getSearchId();
		// Cached songs are linked to their search by objId, and the type filter keeps rows of
		// other types that share the same objId out of the result.
		cacheSongQb.where().eq("type", CacheSong.TYPE_SEARCH).and().eq("objId", searchId);
		PreparedQuery<CacheSong> preparedQuery = cacheSongQb.prepare();
		for (CacheSong cacheSong : cacheSongDao.query(preparedQuery)) {
			Song song = new Song();
			song.setArtistName(cacheSong.getArtistName());
			song.setSongId(cacheSong.getSongId());
			song.setSongName(cacheSong.getSongName());
			song.setFile(cacheSong.getFile());
			song.setCover(cacheSong.getCover());
			song.setAlbumId(cacheSong.getAlbumId());
			results.add(song);
		}
		return results;
	}

	/**
	 * search the result based on the key from network, returns null when the
	 * network is unavailable
	 */

	public List<Song> searchFromInternet(SearchResultFragment.ResultAdapter mAdapter) {
		List<Song> results = new ArrayList<Song>();
		try {
			// Requests pages 1 and 2 only, since the loop runs for i = 1 and i = 2.
			for (int i = 1; i < 3; i++) {
				// Network is rechecked before each page; losing it before page 2 discards page 1
				// and returns null, which SearchTask treats as no result and broadcasts nothing.
				if (!Util.CheckNetwork(context, true)) {
					return null;
				}
				StringBuffer buffer = new StringBuffer();
				buffer.append(WEB_HOST + "/app/android/search-part?key=").append(URLEncoder.encode(key, "utf-8"))
						.append("&type=songs&page=").append(Integer.toString(i));
				System.out.println(buffer.toString());
				JSONObject data = getJSONObject(buffer.toString());
				// A page whose status is not ok adds nothing but does not stop the loop.
				if ("ok".equalsIgnoreCase(data.getString("status").trim())) {
					JSONArray rows = data.getJSONArray("data");
					results.addAll(makeSearchResult(rows, "name", "artist_name", "id",
							"location", "logo", "album_id"));
				}
			}
			if (!results.isEmpty()) {
				// Persists in the background so the caller gets the list without waiting for the
				// database writes.
				new RefreshSearchTask(results).execute();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * insert key and song info into searchresult table and cache song base on
	 * internet request
	 * 
	 * @param results
	 * @throws SQLException
	 */
	public void insertSearchKeyandSong(List<Song> results) throws SQLException {
		Dao<SearchResult, Integer> searchDao = DaoManager.createDao(cs, SearchResult.class);
		Dao<CacheSong, Integer> cacheSongDao = DaoManager.createDao(cs, CacheSong.class);
		SearchResult searchTemp = new SearchResult();
		CacheSong cacheSongTemp;
		searchTemp.setKeyword(key);
		searchTemp.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		searchDao.create(searchTemp);
		// The id is read back by keyword; if the keyword already had a row, the first one found is
		// used.
		int searchId = searchDao.queryForEq("keyword", key).get(0).getSearchId();
		for (Song song : results) {
			cacheSongTemp = new CacheSong();
			cacheSongTemp.setArtistName(song.getArtistName());
			cacheSongTemp.setSongId(song.getSongId());
			cacheSongTemp.setSongName(song.getSongName());
			cacheSongTemp.setFile(song.getFile());
			cacheSongTemp.setCover(song.getCover());
			cacheSongTemp.setAlbumId(song.getAlbumId());
			cacheSongTemp.setObjId(searchId);
			cacheSongTemp.setType(CacheSong.TYPE_SEARCH);
			cacheSongDao.create(cacheSongTemp);
		}
	}

	/**
	 * main entry
	 */
	public void getResults(SearchResultFragment.ResultAdapter adapter) {
		SearchTask searchTask = new SearchTask(adapter);
		searchTask.execute();
	}

	public void getResults() {
		SearchTask searchTask = new SearchTask();
		searchTask.execute();
	}


	/**
	 * this task is to refresh search history
	 * 
	 */
	class RefreshSearchTask extends AsyncTask<Void, Void, Void> {
		private List<Song> results;

		public RefreshSearchTask(List<Song> results) {
			this.results = results;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Dao<SearchResult, Integer> searchDao = DaoManager.createDao(cs,
						SearchResult.class);
				List<SearchResult> keyList = searchDao.queryBuilder().orderBy("_id", true)
						.query();
				Dao<CacheSong, Integer> cacheSongDao = DaoManager.createDao(cs, CacheSong.class);
				// keep at most 20 keys: drop the oldest one and its cached songs
				if (keyList.size() >= 20) {
					// Keys are sorted by ascending _id, so index 0 is the oldest; its songs are
					// removed by objId before the new key is inserted.
					searchDao.delete(keyList.get(0));
					DeleteBuilder<CacheSong, Integer> cacheSongDb = cacheSongDao.deleteBuilder();
					cacheSongDb.where().eq("objId", keyList.get(0).getSearchId());
					cacheSongDao.delete(cacheSongDb.prepare());
					insertSearchKeyandSong(results);
				} else {
					insertSearchKeyandSong(results);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * this task is to execute job to get result and broadcast the correct
	 * result
	 * 
	 */
	class SearchTask extends AsyncTask<Void, Void, List<Song>> {

		SearchResultFragment.ResultAdapter mAdapter;

		public SearchTask(SearchResultFragment.ResultAdapter adapter) {
			mAdapter = adapter;
		}
		public SearchTask()
		{
			
		}

		@Override
		protected List<Song> doInBackground(Void... params) {
			List<Song> list;
			try {
				// The cache wins whenever the keyword is known, so a stored result is not fetched
				// again from the network on this path.
				if (isKeyExist()) {
					System.out.println("key exists!!!!!!!!!");
					list = resultFromDatabase();

				} else {
					System.out.println("search from internet!!!!!!!");
					list = searchFromInternet(mAdapter);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				list = searchFromInternet(mAdapter);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			// null means the network was unavailable and nothing is broadcast; an empty list means
			// the search ran and found nothing.
			if (result != null) {
				if (!result.isEmpty()) {
					Intent i = new Intent("com.xiami.search_success");
					// Both sources return an ArrayList, so the cast to Serializable holds for the
					// extra.
					i.putExtra("result", (Serializable) result);
					sendBroadcast(i);
				} else {
					sendBroadcast(new Intent("com.xiami.search_failed"));
				}
			}
			super.onPostExecute(result);
		}
	}
}
