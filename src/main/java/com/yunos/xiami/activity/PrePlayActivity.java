/*
 * Accepts one of two bundles: a method and id for an album or collect whose songs must be fetched,
 * or a ready song list with a position. The first shows a loading alert and runs GetSongsTask; its
 * parse turns the API response into songs, and its onPostExecute either reports no data or passes
 * the songs on. The second goes straight to play. Either way this screen finishes as soon as
 * PlayActivity starts, so it does not stay in the back stack.
 */
package com.yunos.xiami.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.yunos.tv.resource.LruResourceManager;
import com.yunos.xiami.Util;
import com.yunos.xiami.data.Album;
import com.yunos.xiami.data.Collect;
import com.yunos.xiami.data.Song;
import com.yunos.xiami.data.dm.DataManager;
import com.yunos.xiami.view.TvLoadingAlert;

import fm.xiami.api.ApiResponse;
import fm.xiami.asynctasks.ApiGetTask;
import fm.xiami.oauth.XiamiOAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import st.com.xiami.R;

/**
 * Leads an album, a collect or a song list to the player: for an album or a collect it fetches
 * the songs first, then starts PlayActivity with the songs and the position to play.
 */
public class PrePlayActivity extends Activity {
	private static final String KEY_METHOD = "method";
	private static final String KEY_ID = "id";
	/**
	 * PlayActivity receives the songs and the position under these same keys.
	 */
	private static final String KEY_SONGS = "songs";
	private static final String KEY_POS = "pos";

	private TvLoadingAlert mLoading;

	public static Bundle makeBundle(Album album) {
		return makeBundle(XiamiOAuth.METHOD_ALBUMS_DETAIL, album.getAlbumId());
	}

	public static Bundle makeBundle(Collect collect) {
		return makeBundle(XiamiOAuth.METHOD_COLLECTS_DETAIL, collect.getCollectId());
	}

	private static Bundle makeBundle(String method, int id) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_METHOD, method);
		bundle.putInt(KEY_ID, id);
		return bundle;
	}

	public static Bundle makeBundle(List<Song> songs, int pos) {
		Bundle bundle = new Bundle();
		// The songs are copied into an ArrayList because a Bundle needs a Serializable value; the
		// copy also detaches the bundle from the caller's list.
		bundle.putSerializable(KEY_SONGS, new ArrayList<Song>(songs));
		bundle.putInt(KEY_POS, pos);
		return bundle;
	}

	/** The request for a song's cover. */
	public static LruResourceManager.Request getRequest(Song song) {
		// A null factory means the cover is decoded as a plain image by the default ImageFactory.
		return Util.getImageResourceRequest(song.getCover(), null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		Bundle extras = getIntent().getExtras();
		String method = extras.getString(KEY_METHOD);
		// No method means the bundle already carries songs, so nothing is fetched and no loading
		// alert is shown.
		if (method == null) {
			play(extras.getSerializable(KEY_SONGS), extras.getInt(KEY_POS));
			return;
		}
		mLoading = new TvLoadingAlert(this);
		mLoading.showLoading();
		Map<String, Object> params = new HashMap<String, Object>();
		// The album or collect id goes to the API under the parameter name id.
		params.put(KEY_ID, extras.getInt(KEY_ID));
		XiamiOAuth api = ((PlayerApplication) getApplication()).getOAuth();
		new GetSongsTask(api, method, params).execute();
	}

	private void play(java.io.Serializable songs, int pos) {
		Intent intent = new Intent(this, PlayActivity.class);
		intent.putExtra(KEY_SONGS, songs);
		intent.putExtra(KEY_POS, pos);
		startActivity(intent);
		// Finishing here removes this screen, so Back from the player skips past it.
		finish();
	}

	private class GetSongsTask extends ApiGetTask<ArrayList<Song>> {
		GetSongsTask(XiamiOAuth api, String method, Map<String, Object> params) {
			super(api, method, params);
		}

		@Override
		protected ArrayList<Song> parse(ApiResponse resp) {
			// A missing response, a failed call or a JSON null all become null, which
			// onPostExecute reports as no data.
			if (resp == null || !resp.isSuccess() || resp.getData().isJsonNull()) {
				return null;
			}
			try {
				JSONObject data = new JSONObject(resp.getData().toString());
				// The strings are the JSON field names that makeSongs reads from each entry of the
				// songs array.
				return new ArrayList<Song>(DataManager.makeSongs(data.getJSONArray("songs"), "name",
						"artist_name", "song_id", "listen_file", "lyric", "logo", "album_id"));
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON is handled like an empty answer.
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Song> songs) {
			super.onPostExecute(songs);
			mLoading.hideLoading();
			// An empty album or collect shows the same no-data message as a failed fetch and also
			// closes the screen.
			if (songs == null || songs.isEmpty()) {
				Toast.makeText(PrePlayActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// A fetched list always starts playing from its first song.
				play(songs, 0);
			}
		}

		@Override
		protected void onRefreshTokenExpired() {
		}
	}
}
