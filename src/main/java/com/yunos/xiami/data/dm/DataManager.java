/*
 * Keeps the app's catalogue of songs, albums, artists and collects for each section. It fetches
 * JSON from the OAuth API or the web host, drops rows that match two static exclusion lists, and
 * replaces that section's rows in the local ORMLite database, tagged with a numeric type (1 pop, 2
 * folk, 3 opera, 4 children, 5 favourites). A per-section timestamp in PersistConstants decides
 * when data is older than CACHE_TIME_SECONDS. AsyncTasks run each refresh in the background and
 * send broadcasts so the UI can react. Cover images go from stored rows to "_low" or "_high" files
 * in a cache directory, then into a map of weak bitmap references, with a default cover as
 * fallback.
 */
package com.yunos.xiami.data.dm;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;
import com.yunos.xiami.Util;
import com.yunos.xiami.activity.PlayerApplication;
import com.yunos.xiami.data.Album;
import com.yunos.xiami.data.Artist;
import com.yunos.xiami.data.Collect;
import com.yunos.xiami.data.IImagable;
import com.yunos.xiami.data.PersistConstants;
import com.yunos.xiami.data.Radio;
import com.yunos.xiami.data.Song;

import fm.xiami.api.ApiResponse;
import fm.xiami.oauth.AuthExpiredException;
import fm.xiami.oauth.XiamiOAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import st.com.xiami.R;

/**
 * Extends ContextWrapper so that sendBroadcast and getCacheDir work through the base context given
 * to the constructor; the same context is also kept in the context field for Util calls.
 */
public class DataManager extends ContextWrapper{
	
	protected static final String TAG = DaoManager.class.getSimpleName();

	/**
	 * Only POP, FOLK, OPERA and CHILDR have fetch and refresh code; the other values fall through
	 * the default branches and do nothing. A value's toString name is the key stored in
	 * PersistConstants and the "sec_name" broadcast extra.
	 */
	public static enum SECTION {POP, FOLK, OPERA, CHILDR, FAV, SEARCH, RAND, LOCAL ,CLOUD};
	
	/**
	 * Chooses which kind of list getDataList returns for a section; for CHILDR, ARTISTS yields
	 * Collect objects instead of artists.
	 */
	public static enum COLUMN {ARTISTS, ALBUMS, SONGS};
	
	/**
	 * Thirty days in seconds (30*24*60*60 = 2,592,000), compared with an age in seconds by
	 * isOutOfDate.
	 */
	public static final long CACHE_TIME_SECONDS = 30 * 24 * 60 * 60;
	
	/**
	 * Upper bound on rows read from each cursor when preloading small covers; the 10 x 5 index
	 * loop in DownloadLittleImageTask covers indices 0 to 49, which matches this value.
	 */
	private final int PRE_LOAD_COVER = 50;
	
	/**
	 * Suffix appended to getCoverFileName for the small cover file; it is skipped whenever a
	 * "_high" file already exists, and it is deleted once the large file is present.
	 */
	private static final String COVER_PREFIX_LOW = "_low";
	
	/**
	 * Suffix for the full-size cover file; getImage reads this file before the "_low" one, and
	 * downloadImageIfNoExist reads only this one.
	 */
	private static final String COVER_PREFIX_HIGH = "_high";
	
	private static final String USER_AGENT = "Mozilla/4.5";
	
	/** The web host of the /app/android/ pages: the system property web.host, else the code's own host. */
	public static final String WEB_HOST = System.getProperty("web.host", "http://www.xiami.com");
	
	/**
	 * Holds the same base context passed to super; used for the network and storage checks in
	 * Util.
	 */
	Context context;
	
	/**
	 * Shared ORMLite connection source: every Dao and cursor here is built from it. closeDB closes
	 * it, and the reflesh methods test isOpen before each write so they stop writing once it is
	 * closed.
	 */
	AndroidConnectionSource cs;
	
	/**
	 * Artist ids that makeArtist drops. The list is static and rebuilt by every DataManager
	 * constructor through initNoAlbumArtistList.
	 */
	public static List<Integer> noAlbumArtistList;
	
	/**
	 * 屏蔽的艺人名单
	 */
	public static List<String> sheldList;
	
	/**
	 * API client taken once in the constructor from the application; getApi() returns this cached
	 * instance.
	 */
	private XiamiOAuth mApi;
	
	/**
	 * Asks the application for its OAuth client on each call; the application context must be a
	 * PlayerApplication, or the cast throws ClassCastException.
	 */
	public XiamiOAuth getApi(Context c){
		PlayerApplication app = ((PlayerApplication)c.getApplicationContext());
		return app.getOAuth();
	}
	
	public XiamiOAuth getApi(){
		// Returns the instance cached in the constructor, which the API-backed branches of
		// updatePop and updateFolk call.
		return mApi;
	}
	
	/**
	 * Replaces the static list with a new one holding three artist names. makeSongs, makeAlbums,
	 * makeArtist and makeSearchResult skip any row whose artist string equals one of them exactly,
	 * so matching is case- and whitespace-sensitive.
	 */
	public void initSheldList() {
		sheldList = new ArrayList<String>();
		sheldList.add("郭德纲");
		sheldList.add("姜昆");
		sheldList.add("相声瓦舍");
	};
	
	/**
	 * Replaces the static list with a new list of integer artist ids. makeArtist checks each row's
	 * getInt id with contains, and autoboxing plus Integer.equals makes the value comparison work.
	 */
	public void initNoAlbumArtistList(){
		noAlbumArtistList = new ArrayList<Integer>();
		noAlbumArtistList.add(102088);
		noAlbumArtistList.add(99030);
		noAlbumArtistList.add(87720);
		noAlbumArtistList.add(84957);
		noAlbumArtistList.add(84955);
		noAlbumArtistList.add(82881);
		noAlbumArtistList.add(51962);
		noAlbumArtistList.add(755);
		noAlbumArtistList.add(64994);
		noAlbumArtistList.add(82857);
		noAlbumArtistList.add(86875);
		noAlbumArtistList.add(86888);
		noAlbumArtistList.add(86891);
		noAlbumArtistList.add(88871);
		noAlbumArtistList.add(88872);
		noAlbumArtistList.add(88873);
		noAlbumArtistList.add(88874);
		noAlbumArtistList.add(88875);
		noAlbumArtistList.add(90502);
		noAlbumArtistList.add(90808);
		noAlbumArtistList.add(6679);
		noAlbumArtistList.add(1260);
	};

	/**
	 * @return Default cover to show
	 */
	public Bitmap getDefaultCover() {
		// Always the single bitmap decoded in the constructor; getImage and downloadImageIfNoExist
		// return this same instance on every failure, so callers share it and must not recycle it.
		return defaultCover;
	}
	
	/**
	 * 默认封面
	 */
	Bitmap defaultCover;

	/**
	 * 封面缓存
	 */
	private final Map<String, WeakReference<Bitmap>> bitmapMap = new HashMap<String, WeakReference<Bitmap>>();
	
	/**
	 * Absolute path of the "img3" directory under the app cache directory, set once in the
	 * constructor; every cover file named with or without a suffix lives here.
	 */
	String mFileCacheDir;
	
	/**
	 * 检查data是否过期
	 * @return 
	 */
	boolean isOutOfDate(SECTION sct) {
		// A missing row or a database error gives 0, so the age becomes the whole epoch in
		// seconds, far over 30 days, and a section never refreshed is always out of date.
		long ts = getLastUpdateTimeStamp(sct);
		long age = (System.currentTimeMillis() - ts) / 1000;
		// Strictly greater: stamped exactly 30 days ago is still fresh. Example: stamped 10 days
		// ago gives an age of about 864,000, below 2,592,000, so the result is false.
		if (age > CACHE_TIME_SECONDS) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取页面数据
	 * @param sct 分栏
	 * @param col 专辑或歌曲or歌手
	 */
	public <T>List<T> getDataList(SECTION sct, COLUMN col) throws ClientProtocolException, JSONException, IOException, AuthExpiredException{
		// Fetches live data for display without touching the database. It returns null for
		// sections other than the four handled and whenever the response status is not "ok". The
		// generic cast is unchecked, so the caller must expect Song for SONGS, Album for ALBUMS,
		// and Artist for ARTISTS (Collect for CHILDR).
		List<T> list = null;
		switch (sct) {
		case POP:
			list = updatePop(col);
			break;
		case FOLK:
			list = updateFolk(col);
			break;
		case OPERA:
			list = updateOpera(col);
			break;
		case CHILDR:
			list = updateChildr(col);
			break;
		default:
			break;
		}
		return list;
	}

	/**
	 * Refreshes the four sections in a fixed order. Each is refreshed only if stale and stamped as
	 * soon as it succeeds, with a cancel check between sections. Any exception stops the remaining
	 * sections and leaves the failing section's stamp unchanged, so the next run retries it.
	 */
	public class UpdateAllTask extends AsyncTask<Void, Void, Boolean>{
		@Override  
		protected void onPreExecute() {  
			Log.d("xiami", "start load data");                       
		    super.onPreExecute();  
		} 
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (isCancelled())
					return false;
				if (isOutOfDate(SECTION.POP)) {
					updatePopInTask(false);
					// The stamp is written only after the whole section pass returns without
					// throwing; if a later request in that pass threw, earlier kinds may already
					// be replaced while the stamp stays old.
					setLastUpdateTimeStamp(SECTION.POP);
				}
				if (isCancelled())
					return false;
				if (isOutOfDate(SECTION.FOLK)) {
					updateFolkInTask(false);
					setLastUpdateTimeStamp(SECTION.FOLK);
				}
				if (isCancelled())
					return false;
				if (isOutOfDate(SECTION.OPERA)) {
					updateOperaInTask(false);
					setLastUpdateTimeStamp(SECTION.OPERA);
				}
				if (isCancelled())
					return false;
				if (isOutOfDate(SECTION.CHILDR)) {
					updateChildrInTask(false);
					setLastUpdateTimeStamp(SECTION.CHILDR);
				}
				
				Log.d("xiami", "load data finished");
				// True only when all four passes finish; cancellation between sections returns
				// false, as does any caught exception.
				return true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (AuthExpiredException e) {
				e.printStackTrace();
			}
			Log.d("xiami", "update data failed");
			return false;	
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
		

	}
	
	/**
	 * 更新所有分栏数据，在后台完成
	 */
	UpdateAllTask mUpdateAllTask;
	/**
	 * Shares the inner class's name. It starts a new task only when Util.CheckNetwork passes,
	 * keeps it in mUpdateAllTask and returns it; otherwise it returns null and logs nothing more.
	 * A task already running is neither checked nor cancelled.
	 */
	public UpdateAllTask UpdateAllTask(){
		Log.d("xiami", "section data out of date");
		if(Util.CheckNetwork(context, true)){
			mUpdateAllTask = new UpdateAllTask();
			mUpdateAllTask.execute();
			return mUpdateAllTask;
		}
		return null;
	}
	
	/**
	 * Refreshes one section in the background. forceUpdate is passed to the matching update
	 * method, where it bypasses that method's staleness check, and it also chooses which broadcast
	 * onPostExecute sends.
	 */
	public class UpdateSectionTask extends AsyncTask<Void, Void, Boolean>{
		private SECTION section;
		private boolean forceUpdate = false;
		public UpdateSectionTask(SECTION sct,boolean forceUpdate){
			section = sct;
			this.forceUpdate=forceUpdate;
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				switch (section) {
				case POP:
					updatePopInTask(forceUpdate);
					break;				
				case FOLK:
					updateFolkInTask(forceUpdate);
					break;
				case OPERA:
					updateOperaInTask(forceUpdate);
					break;
				case CHILDR:
					updateChildrInTask(forceUpdate);
					break;
				default:
					break;
				}
				// A cancelled task does not stamp the section even if some kinds were already
				// replaced, so the next check still sees it as stale; the method still returns
				// true in that case.
				if(!isCancelled()){
					setLastUpdateTimeStamp(section);
				} else{
					Log.v(TAG, "UpdateSectionTask isCancelled" + section);
				}
				return true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (AuthExpiredException e) {
				e.printStackTrace();
			}
			return false;	
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread only when the task was not cancelled, because AsyncTask calls
			// onCancelled instead. It broadcasts the reload action after a forced update and the
			// close-progress action otherwise, both carrying the section name, and then a fragment
			// refresh broadcast. notifyUpdate does nothing.
			notifyUpdate();
			
			Intent intent;
			if(forceUpdate){
				 intent= new Intent("com.xiami.reload");
			} else{
				 intent= new Intent("com.xiami.close_progress");
			}
			intent.putExtra("sec_name", section.toString());
			sendBroadcast(intent);
			sendBroadcast(new Intent("com.xiami.refresh_fragment"));
			super.onPostExecute(result);
		}
	
	}
	
	/**
	 * 更新单个分栏的数据，在后台完成
	 */
	UpdateSectionTask mUpdateSectionTask;
	/**
	 * Always cancels the previously started section task first, with interruption, so only the
	 * newest request keeps running. This happens even when the network is down or the section is
	 * fresh, and in both cases no task runs afterwards. With no network it broadcasts the
	 * net-broken action with the section name and returns null.
	 */
	public UpdateSectionTask checkSectionUpdate(SECTION sct, boolean forceUpdate){
		if(mUpdateSectionTask!=null){
			Log.v("test1", "mUpdateSectionTask is not null"+sct.toString());
			mUpdateSectionTask.cancel(true);
		} else{
			Log.v("test1", "mUpdateSectionTask is null"+sct.toString());
		}
		if(!Util.CheckNetwork(context, true)){
			Log.v(TAG, "net is broken");
			sendBroadcast(new Intent("com.xiami.net_broken").putExtra("sec_name",sct.toString()));
			return null;
		}
		// A new task starts only when forced or when the stored stamp is older than 30 days. A
		// show-progress broadcast follows the start, and the matching close or reload broadcast
		// comes from onPostExecute.
		if (Util.CheckNetwork(context, true)&&(forceUpdate || isOutOfDate(sct))) {
			Log.v("test1", "download:"+sct.toString()+"forceUpdate:"+forceUpdate);
			mUpdateSectionTask = new UpdateSectionTask(sct,forceUpdate);
			mUpdateSectionTask.execute();
			sendBroadcast(new Intent("com.xiami.show_progress"));
			
			return mUpdateSectionTask;
		}
		Log.v("test1", "not out of date"+sct.toString());
	    // The section is fresh; mUpdateSectionTask still points at the old, now cancelled task.
	    return null;
	}

	<T>List<T> updatePop(COLUMN index) throws ClientProtocolException, JSONException, IOException, AuthExpiredException{
		// Each kind calls a ranking method of the OAuth API with a "type" parameter. The status is
		// trimmed and compared with "ok" ignoring case, and the data is re-parsed from its string
		// form. A non-ok status falls through the later if blocks and ends in the null return.
		if(index == COLUMN.SONGS){
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("type", "music_all");
			ApiResponse resp = getApi().getResponse("Rank.Song", mParams);
			if("ok".equalsIgnoreCase(resp.getStatus().trim())){
				// The field names differ between sources, which is why each call lists them; here
				// the song file comes from "listen_file", while the web pages use "location".
				List<Song> popSongs = makeSongs(new JSONObject(resp.getData().toString()).getJSONArray("songs"), "name", "artist_name", "song_id", "listen_file", "lyric", "logo", "album_id");
				return (List<T>) popSongs;
			}
		}
		if(index == COLUMN.ALBUMS) {
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("type", "all");
			ApiResponse resp = getApi().getResponse("Rank.Album", mParams);
			if("ok".equalsIgnoreCase(resp.getStatus().trim())){
				List<Album> popAlbums = makeAlbums(new JSONObject(resp.getData().toString()).getJSONArray("albums"), "album_id", "artist_name", "artist_id", "album_name", "logo", "is_play");
				return (List<T>) popAlbums;
			}
		}
		if(index == COLUMN.ARTISTS) {
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("type", "all");
			ApiResponse resp = getApi().getResponse("Rank.Artist", mParams);
			if("ok".equalsIgnoreCase(resp.getStatus().trim())){
				List<Artist> popArtists = makeArtist(new JSONObject(resp.getData().toString()).getJSONArray("artists"),  "artist_id", "artist_name", "logo");
				return (List<T>) popArtists;
			}
		}
		return null;
	}
	
	<T>List<T> updateFolk(COLUMN index) throws ClientProtocolException, JSONException, IOException, AuthExpiredException{
		// Songs come from the API's collect detail call with a fixed collect id. Albums and
		// artists come from two web style pages each, appended in the order shown. The album and
		// artist branches return an empty list, not null, when both pages fail. A response without
		// a "status" key throws JSONException from getString.
		if(index == COLUMN.SONGS){
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("id", "6883399");
			ApiResponse resp = getApi().getResponse("Collects.detail", mParams);
			if("ok".equalsIgnoreCase(resp.getStatus().trim())){
				List<Song> folkSongs = makeSongs(new JSONObject(resp.getData().toString()).getJSONArray("songs"), "song_name", "singers", "song_id", "listen_file", "lyric", "album_logo", "album_id");				
				return (List<T>) folkSongs;
			}
		}
		if(index == COLUMN.ALBUMS) {
			List<Album> folkAlbums = new ArrayList<Album>();
			JSONObject data = getJSONObject(WEB_HOST + "/app/android/music-stylealbum?sid=851");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				folkAlbums.addAll(makeAlbums(data.getJSONArray("albums"), "album_id", "artist_name", "artist_id", "title", "album_logo", "is_play"));
			}
			data = getJSONObject(WEB_HOST + "/app/android/music-stylealbum?sid=850");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				folkAlbums.addAll(makeAlbums(data.getJSONArray("albums"), "album_id", "artist_name", "artist_id", "title", "album_logo", "is_play"));
			}
			return (List<T>) folkAlbums;
		}
		if(index == COLUMN.ARTISTS) {
			List<Artist> folkArtists = new ArrayList<Artist>();
			JSONObject data = getJSONObject(WEB_HOST + "/app/android/music-styleartist?sid=851");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				folkArtists.addAll(makeArtist(data.getJSONArray("artists"), "artist_id", "name", "logo"));
			}
			data = getJSONObject(WEB_HOST + "/app/android/music-styleartist?sid=850");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				folkArtists.addAll(makeArtist(data.getJSONArray("artists"), "artist_id", "name", "logo"));
			}
			return (List<T>) folkArtists;
		}
		return null;
	}
	
	<T>List<T> updateOpera(COLUMN index) throws ClientProtocolException, JSONException, IOException{
		// Same shape as updateFolk, but songs come from the web collect page, so no API call is
		// made and AuthExpiredException cannot occur.
		if(index == COLUMN.SONGS){
			JSONObject data = getJSONObject(WEB_HOST + "/app/android/collect?id=6883508");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				List<Song> operaSongs = makeSongs(data.getJSONObject("collect").getJSONArray("songs"), "name", "artist_name", "song_id", "location", "lyric", "album_logo", "album_id");				
				return (List<T>) operaSongs;
			}
		}
		if(index == COLUMN.ALBUMS) {
			List<Album> operaAlbums = new ArrayList<Album>();
			JSONObject data = getJSONObject(WEB_HOST + "/app/android/music-stylealbum?sid=852");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				operaAlbums.addAll(makeAlbums(data.getJSONArray("albums"), "album_id", "artist_name", "artist_id", "title", "album_logo", "is_play"));
			}
			data = getJSONObject(WEB_HOST + "/app/android/music-stylealbum?sid=853");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				operaAlbums.addAll(makeAlbums(data.getJSONArray("albums"), "album_id", "artist_name", "artist_id", "title", "album_logo", "is_play"));
			}
			return (List<T>) operaAlbums;
		}
		if(index == COLUMN.ARTISTS) {
			List<Artist> operaArtists = new ArrayList<Artist>();
			JSONObject data = getJSONObject(WEB_HOST + "/app/android/music-styleartist?sid=852");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				operaArtists.addAll(makeArtist(data.getJSONArray("artists"), "artist_id", "name", "logo"));
			}
			data = getJSONObject(WEB_HOST + "/app/android/music-styleartist?sid=853");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				operaArtists.addAll(makeArtist(data.getJSONArray("artists"), "artist_id", "name", "logo"));
			}
			return (List<T>) operaArtists;
		}
		return null;
	}

	<T>List<T> updateChildr(COLUMN index) throws ClientProtocolException, JSONException, IOException{
		// For ALBUMS it tries search pages 1 to 5 and returns the first page with status ok and
		// non-null "data". Example: page 1 fails and page 2 is ok with 20 rows, so it returns
		// those 20. An ok page whose data is null ends the loop, and the method then returns null.
		if(index == COLUMN.SONGS){
			JSONObject data = getJSONObject(WEB_HOST + "/app/android/collect?id=6883211");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				List<Song> childrSongs = makeSongs(data.getJSONObject("collect").getJSONArray("songs"), "name", "singers", "song_id", "location", "lyric", "album_logo", "album_id");				
				return (List<T>) childrSongs;
			}
		}
		if(index == COLUMN.ALBUMS) {
			List<Album> childrAlbums = new ArrayList<Album>();
			JSONObject data;
			for (int i = 0; i < 5; i++) {
				// The fixed keyword is URL-encoded as UTF-8 for the "key" parameter, and the page
				// number is i+1, so pages 1 to 5 are requested.
				data = getJSONObject(String.format(WEB_HOST + "/app/android/search-part?key=%s&type=albums&page=%d", URLEncoder.encode("儿歌", "utf-8"), i+1));
				if("ok".equalsIgnoreCase(data.getString("status").trim())){
					if(data.isNull("data")){
						break;
					}
					// 返回第一个成功的页面
					childrAlbums.addAll(makeAlbums(data.getJSONArray("data"), "id", "artist_name", "artist_id", "name", "logo", "is_play"));
					return (List<T>) childrAlbums;
				}
			}
		}
		if(index == COLUMN.ARTISTS) {
			List<Collect> childrCollects = new ArrayList<Collect>();
			JSONObject data;
			for (int i = 0; i < 5; i++) {
				data = getJSONObject(String.format(WEB_HOST + "/app/android/search-part?key=%s&type=collects&page=%d", URLEncoder.encode("儿歌", "utf-8"), i+1));
				if("ok".equalsIgnoreCase(data.getString("status").trim())){
					// The children section's ARTISTS column returns Collect objects from a collect
					// search, the first ok page only; the unchecked cast hands them back as
					// List<T>.
					childrCollects.addAll(makeCollects(data.getJSONArray("data"), "id", "name", "logo"));
					return (List<T>) childrCollects;
				}
			}
		}
		return null;
	}
	
	/**
	 * Fetches three web pages and replaces rows of type 1 for each kind whose status is ok; a
	 * failed status leaves that kind's old rows untouched. It repeats the staleness check that
	 * UpdateAllTask already made, so forceUpdate is the only way past a fresh stamp.
	 */
	void updatePopInTask(boolean forceUpdate) throws ClientProtocolException, JSONException, IOException, SQLException, AuthExpiredException{
		if(isOutOfDate(SECTION.POP) || forceUpdate){
			JSONObject data = getJSONObject(WEB_HOST + "/app/android/music-hotplay");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				List<Song> popSongs = makeSongs(data.getJSONArray("songs"), "name", "artist_name", "song_id", "location", "lyric", "album_logo", "album_id");
				refleshSong(1, popSongs);
			}
			data = getJSONObject(WEB_HOST + "/app/android/music-hotalbums");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				// The hot-albums page supplies the artist name under "name", unlike the style
				// pages, which use "artist_name".
				List<Album> popAlbums = makeAlbums(data.getJSONArray("albums"), "album_id", "name", "artist_id", "title", "album_logo", "is_play");
				refleshAlbum(1, popAlbums);
			}
			data = getJSONObject(WEB_HOST + "/app/android/music-hotartists");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				List<Artist> popArtists = makeArtist(data.getJSONArray("artists"), "artist_id", "name", "logo");
				refleshArtist(1, popArtists);
			}
		}
	}
	
	/**
	 * Songs of type 2 are replaced only on an ok status. Albums come from two pages, and albumsOk
	 * lets type-2 albums be replaced when at least one page answered ok, so two failures keep the
	 * old albums.
	 */
	void updateFolkInTask(boolean forceUpdate) throws ClientProtocolException, JSONException, IOException, SQLException{
		if(isOutOfDate(SECTION.FOLK) || forceUpdate){
			JSONObject data = getJSONObject(WEB_HOST + "/app/android/collect?id=6883399");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				List<Song> folkSongs = makeSongs(data.getJSONObject("collect").getJSONArray("songs"), "name", "singers", "song_id", "location", "lyric", "album_logo", "album_id");				
				refleshSong(2, folkSongs);
			}
			List<Album> folkAlbums = new ArrayList<Album>();
			boolean albumsOk = false;
			data = getJSONObject(WEB_HOST + "/app/android/music-stylealbum?sid=851");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				albumsOk = true;
				folkAlbums.addAll(makeAlbums(data.getJSONArray("albums"), "album_id", "artist_name", "artist_id", "title", "album_logo", "is_play"));
			}
			data = getJSONObject(WEB_HOST + "/app/android/music-stylealbum?sid=850");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				albumsOk = true;
				folkAlbums.addAll(makeAlbums(data.getJSONArray("albums"), "album_id", "artist_name", "artist_id", "title", "album_logo", "is_play"));
			}
			if(albumsOk)
				refleshAlbum(2, folkAlbums);
			List<Artist> folkArtists = new ArrayList<Artist>();
			data = getJSONObject(WEB_HOST + "/app/android/music-styleartist?sid=851");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				folkArtists.addAll(makeArtist(data.getJSONArray("artists"), "artist_id", "name", "logo"));
			}
			data = getJSONObject(WEB_HOST + "/app/android/music-styleartist?sid=850");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				folkArtists.addAll(makeArtist(data.getJSONArray("artists"), "artist_id", "name", "logo"));
			}
			// Runs whatever the artist page statuses were, so if both pages fail, the type-2
			// artists are deleted and nothing is inserted.
			refleshArtist(2, folkArtists);
		}
	}
	
	/**
	 * Same flow as updateFolkInTask with type 3 and the opera collect and style pages: albums are
	 * replaced only if a page answered ok, and artists are always replaced.
	 */
	void updateOperaInTask(boolean forceUpdate) throws ClientProtocolException, JSONException, IOException, SQLException{
		if(isOutOfDate(SECTION.OPERA) || forceUpdate){
			JSONObject data = getJSONObject(WEB_HOST + "/app/android/collect?id=6883508");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				List<Song> operaSongs = makeSongs(data.getJSONObject("collect").getJSONArray("songs"), "name", "artist_name", "song_id", "location", "lyric", "album_logo", "album_id");				
				refleshSong(3, operaSongs);
			}
			List<Album> operaAlbums = new ArrayList<Album>();
			boolean albumsOk = false;
			data = getJSONObject(WEB_HOST + "/app/android/music-stylealbum?sid=852");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				albumsOk = true;
				operaAlbums.addAll(makeAlbums(data.getJSONArray("albums"), "album_id", "artist_name", "artist_id", "title", "album_logo", "is_play"));
			}
			data = getJSONObject(WEB_HOST + "/app/android/music-stylealbum?sid=853");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				albumsOk = true;
				operaAlbums.addAll(makeAlbums(data.getJSONArray("albums"), "album_id", "artist_name", "artist_id", "title", "album_logo", "is_play"));
			}
			if(albumsOk)
				refleshAlbum(3, operaAlbums);
			List<Artist> operaArtists = new ArrayList<Artist>();
			data = getJSONObject(WEB_HOST + "/app/android/music-styleartist?sid=852");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				operaArtists.addAll(makeArtist(data.getJSONArray("artists"), "artist_id", "name", "logo"));
			}
			data = getJSONObject(WEB_HOST + "/app/android/music-styleartist?sid=853");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				operaArtists.addAll(makeArtist(data.getJSONArray("artists"), "artist_id", "name", "logo"));
			}
			refleshArtist(3, operaArtists);
		}
	}

	/**
	 * Songs of type 4 come from the collect page. Unlike updateChildr, albums and collects add up
	 * across all ok search pages, stopping early at the first ok page whose data is null. Example:
	 * pages 1 and 2 are ok with 10 rows each and page 3 is ok with null data, so 20 albums are
	 * stored. Both kinds are replaced even when every page fails, leaving them empty.
	 */
	void updateChildrInTask(boolean forceUpdate) throws JSONException, SQLException, ClientProtocolException, IOException{
		if(isOutOfDate(SECTION.CHILDR) || forceUpdate){
			JSONObject data = getJSONObject(WEB_HOST + "/app/android/collect?id=6883211");
			if("ok".equalsIgnoreCase(data.getString("status").trim())){
				List<Song> childrSongs = makeSongs(data.getJSONObject("collect").getJSONArray("songs"), "name", "singers", "song_id", "location", "lyric", "album_logo", "album_id");				
				refleshSong(4, childrSongs);
			}
			List<Album> childrAlbums = new ArrayList<Album>();
			for (int i = 0; i < 5; i++) {
				data = getJSONObject(String.format(WEB_HOST + "/app/android/search-part?key=%s&type=albums&page=%d", URLEncoder.encode("儿歌", "utf-8"), i+1));
				if("ok".equalsIgnoreCase(data.getString("status").trim())){
					if(data.isNull("data")){
						break;
					}
					childrAlbums.addAll(makeAlbums(data.getJSONArray("data"), "id", "artist_name", "artist_id", "name", "logo", "is_play"));
				}
			}
			refleshAlbum(4, childrAlbums);
			List<Collect> childrCollects = new ArrayList<Collect>();
			for (int i = 0; i < 5; i++) {
				data = getJSONObject(String.format(WEB_HOST + "/app/android/search-part?key=%s&type=collects&page=%d", URLEncoder.encode("儿歌", "utf-8"), i+1));
				if("ok".equalsIgnoreCase(data.getString("status").trim())){
					if(data.isNull("data")){
						break;
					}
					childrCollects.addAll(makeCollects(data.getJSONArray("data"), "id", "name", "logo"));
				}
			}
			refleshCollect(4, childrCollects);
		}
	}
	
	/**
	 * The order matters. The static exclusion lists must be filled before any make method parses
	 * rows, and getCacheDir works only because super(base) has attached the base context. The
	 * cache directory is created if absent, and its path is stored whatever the result of mkdir.
	 */
	public DataManager(Context base, AndroidConnectionSource cs) {
		super(base);
		context = base;
		this.cs = cs;
		mApi = getApi(base);
		initSheldList();
		initNoAlbumArtistList();
		defaultCover = BitmapFactory.decodeResource(base.getResources(), R.drawable.cover_default);
		File mCacheFile = new File(getCacheDir().getAbsolutePath().concat(File.separator).concat("img3"));
		if (!mCacheFile.exists()) {
			mCacheFile.mkdir();
		}
		mFileCacheDir = mCacheFile.getAbsolutePath();
	}
	
	public void closeDB() {
		// After this, the reflesh methods skip their deletes and inserts because they test isOpen.
		if (cs != null && cs.isOpen()) {
			cs.close();
		}
	}

	/**
	 * Empty hook called from UpdateSectionTask.onPostExecute on the UI thread.
	 */
	void notifyUpdate() {
	}
	
	/**
	 * Reads the PersistConstants row with type 1 and name equal to the section's enum name; its
	 * value holds epoch milliseconds as a decimal string. It returns 0 when there is no row or on
	 * SQLException; a value that is not a number throws an uncaught NumberFormatException.
	 */
	long getLastUpdateTimeStamp(SECTION sct) {
		try {
			Dao<PersistConstants, Integer> dao = DaoManager.createDao(cs, PersistConstants.class);
			QueryBuilder<PersistConstants, Integer> qb = dao.queryBuilder();
			Where<PersistConstants, Integer> where = qb.where();
			where.eq("type", 1);
			where.and();
			where.eq("name", sct.toString());
			PersistConstants result = dao.queryForFirst(qb.prepare());
			if (result != null) {	
				return Long.parseLong(result.getValue());				
			} else {
				return 0;
			}
		} catch (SQLException e) {
			return 0;
		}
	}
	
	/**
	 * Upserts the stamp. It queries the same type-1 key, then either creates a row with the
	 * current milliseconds or updates the value of the first matching row. It returns false after
	 * printing an SQLException, and callers ignore the result.
	 */
	boolean setLastUpdateTimeStamp(SECTION sct) {
		try {
			Dao<PersistConstants, Integer> dao = DaoManager.createDao(cs, PersistConstants.class);
			QueryBuilder<PersistConstants, Integer> qb = dao.queryBuilder();
			Where<PersistConstants, Integer> where = qb.where();
			where.eq("type", 1);
			where.and();
			where.eq("name", sct.toString());
			PersistConstants result = dao.queryForFirst(qb.prepare());
			if (result == null) {
				PersistConstants pc = new PersistConstants();
				pc.setType(1);
				pc.setName(sct.toString());
				pc.setValue(String.valueOf(System.currentTimeMillis()));
				dao.create(pc);
			} else {
				result.setValue(String.valueOf(System.currentTimeMillis()));
				dao.update(result);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Replaces all rows of the given type by deleting first and then inserting. Each song's type
	 * is overwritten before create, so other types such as favourites (5) are untouched. The rows
	 * are written one by one with no enclosing transaction, so an exception midway leaves the set
	 * partly rebuilt. If the source is closed, nothing is deleted or inserted.
	 */
	void refleshSong(int songType, List<Song> songs) throws SQLException {
		Log.d("xiami", " reflesh songs by " + songs.size());
		Dao<Song, Integer> dao = DaoManager.createDao(cs, Song.class);
		DeleteBuilder<Song, Integer> db = dao.deleteBuilder();
		db.where().eq("type", songType);
		if(cs.isOpen()) {
			dao.delete(db.prepare());
			for (Song song : songs) {
				song.setType(songType);
				if(cs.isOpen()) {
					dao.create(song);
				}
			}
		}
	}
	
	/**
	 * Same delete-then-insert replacement for albums of one type; the passed Album objects have
	 * their type changed.
	 */
	void refleshAlbum(int albumType, List<Album> albums) throws SQLException {
		Log.d("xiami", " reflesh albums by " + albums.size());
		Dao<Album, Integer> dao = DaoManager.createDao(cs, Album.class);
		DeleteBuilder<Album, Integer> db = dao.deleteBuilder();
		db.where().eq("type", albumType);
		if(cs.isOpen()) {
			dao.delete(db.prepare());
			for (Album album : albums) {
				album.setType(albumType);
				if(cs.isOpen()) {
					dao.create(album);
				}
			}
		}
	}
	
	/**
	 * Same replacement for artists of one type. An empty list clears that type, which is what
	 * happens when both folk or opera artist pages fail.
	 */
	void refleshArtist(int artistType, List<Artist> artists) throws SQLException {
		Log.d("xiami", " reflesh artists by " + artists.size());
		Dao<Artist, Integer> dao = DaoManager.createDao(cs, Artist.class);
		DeleteBuilder<Artist, Integer> db = dao.deleteBuilder();
		db.where().eq("type", artistType);
		if(cs.isOpen()) {
			dao.delete(db.prepare());
			for (Artist artist : artists) {
				artist.setType(artistType);
				if(cs.isOpen()) {
					dao.create(artist);
				}
			}
		}
	}
	
	/**
	 * Same replacement for collects; only the children section (type 4) writes here, and
	 * getCollectCursor reads it back.
	 */
	void refleshCollect(int collectType, List<Collect> collects) throws SQLException {
		Log.d("xiami", " reflesh collects by " + collects.size());
		Dao<Collect, Integer> dao = DaoManager.createDao(cs, Collect.class);
		DeleteBuilder<Collect, Integer> db = dao.deleteBuilder();
		db.where().eq("type", collectType);
		if(cs.isOpen()) {
			dao.delete(db.prepare());
			for (Collect collect : collects) {
				collect.setType(collectType);
				if(cs.isOpen()) {
					dao.create(collect);
				}
			}
		}
	}
	
	public Cursor getSongCursor(int songType) throws SQLException {
		
		AndroidDatabaseConnection adc = (AndroidDatabaseConnection) cs.getReadWriteConnection();
		Dao<Song, Integer> dao = DaoManager.createDao(cs, Song.class);
		QueryBuilder<Song, Integer> qb = dao.queryBuilder();
		qb.where().eq("type", songType);
		AndroidCompiledStatement acs = (AndroidCompiledStatement) adc.compileStatement(qb.prepareStatementString(), StatementBuilder.StatementType.SELECT, null);
		Cursor cursor = acs.getCursor();
		return cursor;
	}
	
	/**
	 * Adds the song as a favourite (type 5) unless a type-5 row with the same songId exists, so
	 * favouriting twice is a no-op. It changes the type of the passed Song object.
	 */
	void favSong(Song song) throws SQLException {
		Dao<Song, Integer> dao = DaoManager.createDao(cs, Song.class);
		QueryBuilder<Song, Integer> qb = dao.queryBuilder();
		List<Song> temp = qb.where().eq("type", 5).and().eq("songId", song.getSongId()).query();
		if(temp.isEmpty()) {
			song.setType(5);
			dao.create(song);
		}
	}
	
	/**
	 * Same raw-cursor query as getSongCursor, against the album table.
	 */
	Cursor getAlbumCursor(int albumType) throws SQLException {
		AndroidDatabaseConnection adc = (AndroidDatabaseConnection) cs.getReadWriteConnection();
		Dao<Album, Integer> dao = DaoManager.createDao(cs, Album.class);
		QueryBuilder<Album, Integer> qb = dao.queryBuilder();
		qb.where().eq("type", albumType);
		AndroidCompiledStatement acs = (AndroidCompiledStatement) adc.compileStatement(qb.prepareStatementString(), StatementBuilder.StatementType.SELECT, null);
		Cursor cursor = acs.getCursor();
		return cursor;
	}
	
	/**
	 * Same raw-cursor query as getSongCursor, against the artist table.
	 */
	Cursor getArtistCursor(int artistType) throws SQLException {
		AndroidDatabaseConnection adc = (AndroidDatabaseConnection) cs.getReadWriteConnection();
		Dao<Artist, Integer> dao = DaoManager.createDao(cs, Artist.class);
		QueryBuilder<Artist, Integer> qb = dao.queryBuilder();
		qb.where().eq("type", artistType);
		AndroidCompiledStatement acs = (AndroidCompiledStatement) adc.compileStatement(qb.prepareStatementString(), StatementBuilder.StatementType.SELECT, null);
		Cursor cursor = acs.getCursor();
		return cursor;
	}
	
	/**
	 * Same raw-cursor query as getSongCursor, against the collect table; only type 4 is ever
	 * written.
	 */
	Cursor getCollectCursor(int collectType)  throws SQLException {
		AndroidDatabaseConnection adc = (AndroidDatabaseConnection) cs.getReadWriteConnection();
		Dao<Collect, Integer> dao = DaoManager.createDao(cs, Collect.class);
		QueryBuilder<Collect, Integer> qb = dao.queryBuilder();
		qb.where().eq("type", collectType);
		AndroidCompiledStatement acs = (AndroidCompiledStatement) adc.compileStatement(qb.prepareStatementString(), StatementBuilder.StatementType.SELECT, null);
		Cursor cursor = acs.getCursor();
		return cursor;
	}
	
	public static <T> T fromCursor(Class<T> clazz, Cursor cursor) throws InstantiationException, IllegalAccessException {
		T obj = clazz.newInstance();
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);  
			DatabaseField annotation = field.getAnnotation(DatabaseField.class);
			if (annotation != null) {
				String colName = null;
				if (annotation.columnName().equals("")) {
					colName = field.getName();
				} else {
					colName = annotation.columnName();
				}
				int colIndex = cursor.getColumnIndexOrThrow(colName);
				if (field.getType().equals(String.class)) {
					field.set(obj, cursor.getString(colIndex));
				} else {
					field.set(obj, cursor.getInt(colIndex));
				}
				
			}
		}
		return obj;
	}

	/**
	 * Reads rows from the first one up to limit. Example: 120 rows with limit 50 give 50 items,
	 * and 30 rows give 30. An empty cursor gives an empty list. A row whose instance cannot be
	 * created is skipped, but the cursor still advances.
	 */
	private <T extends IImagable>List<IImagable> toImagables (Class<T> clazz, Cursor cursor, int limit) {
		List<IImagable> imgs = new ArrayList<IImagable>();
		cursor.moveToFirst();
		for (int i = 0 ; i < limit && i < cursor.getCount(); i++) {
			try {
				imgs.add(fromCursor(clazz, cursor));
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			if(!cursor.moveToNext()) {
				break;
			}
		}
		return imgs;
	}
	
	/**
	 * Copies into a List<IImagable> because a List<T> cannot be assigned to it directly; the
	 * elements are the same objects.
	 */
	private <T extends IImagable>List<IImagable> toImagables (List<T> data) {
		List<IImagable> imgs = new ArrayList<IImagable>();
		int limit = data.size();
		for (int i = 0 ; i < limit; i++) {
			imgs.add(data.get(i));
		}
		return imgs;
	}
	
	/**
	 * 
	 * @param src 封面地址，可以为网址或者本地地址
	 * @param fName 目标文件名
	 */
	private void downloadImage(String src, String fName) {
		// Writes the cover from src into the cache directory under fName. A null src or a stream
		// that cannot be opened leaves no file. An IOException while writing deletes the partial
		// file so its presence is not later taken as a finished download.
		InputStream in = null;
		File target = new File(mFileCacheDir, fName);
		if(src == null) {
			return;
		}
		try {			
			in = getContent(src);
			if(in == null) {
				return;
			}
			saveStreamToFile(in, target.getAbsolutePath());
		} catch (IOException e) {
			target.delete();
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
	}
	
	/**
	 * 如果本地没有封面缓存，则从原始地址抓取缩小版的封面
	 * @param image
	 */
	private void downloadLittleImage(IImagable image) {
		// Fetches the snap cover into the "_low" file only when neither the low nor the high file
		// exists, since the high file already covers display.
		String fLow = image.getCoverFileName().concat(COVER_PREFIX_LOW);
		String fHigh = image.getCoverFileName().concat(COVER_PREFIX_HIGH);
		File fileLow = new File(mFileCacheDir, fLow);
		File fileHigh = new File(mFileCacheDir,fHigh);
		if(!fileHigh.exists() && !fileLow.exists()) {
			downloadImage(image.getSnapCover(), fLow);
		} 
	}
	
	/**
	 * 如果本地没有封面缓存，则从原始地址抓取大版的封面
	 * @param image
	 */
	private void downloadLargeImage(IImagable image) {
		// Fetches the full cover into the "_high" file when it is absent; an existing "_low" file
		// is left for DownloadAdapterViewImageTask to remove.
		String f = image.getCoverFileName().concat(COVER_PREFIX_HIGH);
		File file = new File(mFileCacheDir, f);
		if (!file.exists()) {
			downloadImage(image.getCover(), f);
		} 
	}
	
	/**
	 * Saves the full cover under the bare cover file name, with no suffix, which getImage and
	 * downloadImageIfNoExist never read. It returns early when there is no cover address or the
	 * file already exists.
	 */
	public void downloadImage(IImagable img) {
		InputStream in = null;
		try {
			if(img.getCover() == null) {
				return;
			}
			File file = new File(mFileCacheDir, img.getCoverFileName());
			if (file.exists()) {
				return;
			}
			in = getContent(img.getCover());
			if(in == null) {
				return;
			}
			saveStreamToFile(in, file.getAbsolutePath());
		} catch (IOException e) {
			
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				} 
			}
		}
	}
	
	/**
	 * A string longer than 4 characters that starts with "http" is opened over HttpURLConnection
	 * with a 20-second read timeout, and any failure there, including an earlier malformed URL
	 * that leaves myFileUrl null, gives null. Anything else is opened as a local file path, and a
	 * missing file gives null. A null argument throws NullPointerException at the length check.
	 */
	public static InputStream getContent(String imageUrl) {
		InputStream in = null;
		if (imageUrl.length() > 4 && imageUrl.substring(0, 4).equals("http")) {
			URL myFileUrl = null;         
			try {          
				myFileUrl = new URL(imageUrl);         
			} catch (MalformedURLException e) {          
				e.printStackTrace();          
			}
			try {          
				HttpURLConnection conn = (HttpURLConnection) myFileUrl               
						.openConnection();
				conn.setDoInput(true);               
				conn.setReadTimeout(20000);
				conn.connect();               
				in = conn.getInputStream();
			} catch (Exception e) {          
				e.printStackTrace();
				in = null;
			}
		} else {
			try {
				in = new FileInputStream(imageUrl);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return in;
	}
	
	/**
	 * Copies one byte at a time until read returns -1, creating or overwriting the file at path;
	 * the caller closes the input stream.
	 */
	public void saveStreamToFile(InputStream is, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		for (int b; (b = is.read()) > -1; ) {
			out.write(b); 
		}
		out.close();		
	}
	
	/**
	 * Checks the weak-reference cache first. It then uses only the "_high" file and downloads it
	 * on the calling thread if missing, so it must not run on the UI thread. The decoded bitmap is
	 * cached under the unsuffixed cover file name, the key getImage uses too. A failed decode or
	 * download returns the shared default cover, which is never cached.
	 */
	public Bitmap downloadImageIfNoExist(IImagable img) {
		Bitmap image = null;
		String name = img.getCoverFileName();
		if (bitmapMap.containsKey(name)) {
			
			WeakReference<Bitmap> wImage = bitmapMap.get(name);
			Bitmap cached = wImage.get();
			
			if (cached != null) {
				return cached;
			}
		};
		File file = new File(mFileCacheDir, img.getCoverFileName().concat(COVER_PREFIX_HIGH));
		// new File never yields null, so these checks reduce to exists.
		if(file == null || !file.exists()) {
			downloadLargeImage(img);
			file = new File(mFileCacheDir, img.getCoverFileName().concat(COVER_PREFIX_HIGH));
		}
		if(file == null || !file.exists()) {
			file = null;
		}
		
		if (file != null && file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			// Caps the decoded size near 200,000 pixels. Example: a 1000x800 file has 800,000
			// pixels; sqrt(800000/200000) = 2, which rounds to 2, so it is decoded at 500x400.
			int s = computeSampleSize(opts, -1, 200000);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = s;
			image = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			if (image != null) {
				this.bitmapMap.put(img.getCoverFileName(), new WeakReference<Bitmap>(image));
				return image;
			} else {
				Log.d("xiami", "image file not existed");
				image = this.defaultCover;
				return image;	
			}
		}
		image = this.defaultCover;
		return image;
	}
	
	
	/**
	 * Like downloadImageIfNoExist but never touches the network: it checks the memory cache, then
	 * the "_high" file, then "_low". Both files are cached under the same unsuffixed key, so a
	 * bitmap decoded from "_low" keeps being returned while anything still references it, even
	 * after a "_high" file appears.
	 */
	public Bitmap getImage(IImagable img) {
		Bitmap image = null;
		String name = img.getCoverFileName();
		if (bitmapMap.containsKey(name)) {
			
			WeakReference<Bitmap> wImage = bitmapMap.get(name);
			
			image = wImage.get();
			if (image != null) {
				return image;
			}
		};

		File file = new File(mFileCacheDir, img.getCoverFileName().concat(COVER_PREFIX_HIGH));
		if(file == null || !file.exists()) {
			file = new File(mFileCacheDir, img.getCoverFileName().concat(COVER_PREFIX_LOW));
			if(file == null || !file.exists()) {
				file = null;
			}
		}
		
		if (file != null && file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this decode returns null and only fills outWidth and
			// outHeight, which computeSampleSize reads.
			image = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			int s = computeSampleSize(opts, -1, 200000);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = s;
			image = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			if (image != null) {
				this.bitmapMap.put(img.getCoverFileName(), new WeakReference<Bitmap>(image));
				return image;
			} else {
				Log.d("xiami", "image file not existed");
				image = this.defaultCover;
				return image;	
			}
		}
		image = this.defaultCover;
		return image;
	}
	
	/**
	 * Makes two passes over the items. The first fetches small covers in order and publishes each
	 * index so visible rows update at once. The second deletes the "_low" file where a "_high" one
	 * already exists, or else downloads the large cover and publishes again. The view's item
	 * layouts must hold an ImageView with id cover.
	 */
	public class DownloadAdapterViewImageTask extends AsyncTask<Void, Integer, Boolean>{

		List<IImagable> mImgs;
		AdapterView mView;
		public DownloadAdapterViewImageTask(List<IImagable> imgs, AdapterView view) {
			mImgs = imgs;
			mView = view;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			int len = mImgs.size();
			for (int i = 0; i < len; i++) {
				if(this.isCancelled()) {
					// Checked once per item in the first pass; a cancelled task skips the second
					// pass as well, and onPostExecute is not called.
					return null;
				}
				IImagable img = mImgs.get(i);
				DataManager.this.downloadLittleImage(img);
				this.publishProgress(i);
			}
			for (int i = 0; i < len && !this.isCancelled(); i++) {
				IImagable img = mImgs.get(i);
				File fHigh = new File(mFileCacheDir, img.getCoverFileName().concat(COVER_PREFIX_HIGH));
				File fLow = new File(mFileCacheDir, img.getCoverFileName().concat(COVER_PREFIX_LOW));
				// A large file present from an earlier run makes the small file redundant, since
				// getImage prefers "_high"; a large file fetched in this pass keeps its small file
				// until a later run.
				if (fHigh.exists()) {
					fLow.delete();
				} else {
					DataManager.this.downloadLargeImage(img);
					this.publishProgress(i);
				}
			}
				
			// Always null, so onPostExecute receives a null Boolean.
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Turns the adapter index into a child index by subtracting the first visible
			// position. Example: first visible 12 and item 15 give child 3; item 5 gives -2 and is
			// skipped. Only rows on screen are updated here.
			int fv = mView.getFirstVisiblePosition();
			int pos = values[0] - fv;
			if(pos < 0 || pos >= mView.getChildCount()) {
			} else {
				ImageView image = (ImageView)mView.getChildAt(pos).findViewById(R.id.cover);
				image.setImageBitmap(DataManager.this.getImage(mImgs.get(values[0])));
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Redraws the list once both passes have finished.
			mView.invalidate();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Turns up to limit cursor rows into objects on the calling thread before the task starts. It
	 * starts the task only when both Util checks pass, and returns null otherwise.
	 */
	public <T extends IImagable>DownloadAdapterViewImageTask downloadImageForCursorAdapterView (Class<T> clazz, Cursor cursor, int limit, AdapterView view ) {
		if(Util.CheckNetwork(context, false) && Util.checkStorageSpace(context, true)) {
			DownloadAdapterViewImageTask task;
			task = new DownloadAdapterViewImageTask(toImagables(clazz, cursor, limit), view);
			task.execute();
			return task;
		}
		return null;
	}
	
	/**
	 * List variant of the cursor method; CheckNetwork is given true here instead of false.
	 */
	public <T extends IImagable>DownloadAdapterViewImageTask downloadImageForAdapterView (List<T> imgs, AdapterView view ) {
		if(Util.CheckNetwork(context, true) && Util.checkStorageSpace(context, true)) {
			DownloadAdapterViewImageTask task;
			task = new DownloadAdapterViewImageTask(toImagables(imgs), view);
			task.execute();
			return task;
		}
		return null;
	}
	
	/**
	 * Constructing the task runs twelve database queries on the calling thread before execute
	 * hands the downloads to the background.
	 */
	public DownloadLittleImageTask downloadLittleImage() {
		if(Util.CheckNetwork(context, false)) {
			DownloadLittleImageTask task;
			task = new DownloadLittleImageTask();
			task.execute();
			return task;
		}
		return null;
	}
	
	
	/**
	 * Its constructor copies up to 50 items for each section and kind: types 1 to 4, with collects
	 * in place of artists for the children section. If a query throws, the lists after it stay
	 * null and their counts stay 0, so doInBackground's count checks skip them.
	 */
	public class DownloadLittleImageTask extends AsyncTask<Void, Void, Void> {
		
		List<IImagable> popSongImgs;
		int popSongCount;
		List<IImagable> popAlbumImgs;
		int popAlbumCount;
		List<IImagable> popArtistImgs;
		int popArtistCount;
		
		List<IImagable> folkSongImgs;
		int folkSongCount;
		List<IImagable> folkAlbumImgs;
		int folkAlbumCount;
		List<IImagable> folkArtistImgs;
		int folkArtistCount;
		
		List<IImagable> operaSongImgs;
		int operaSongCount;
		List<IImagable> operaAlbumImgs;
		int operaAlbumCount;
		List<IImagable> operaArtistImgs;
		int operaArtistCount;
		
		List<IImagable> childrSongImgs;
		int childrSongCount;
		List<IImagable> childrAlbumImgs;
		int childrAlbumCount;
		List<IImagable> childrCollectImgs;
		int childrCollectCount;
		public DownloadLittleImageTask() {
			try {
				popSongImgs = toImagables(Song.class, getSongCursor(1), PRE_LOAD_COVER);
				popSongCount = popSongImgs.size();
				popAlbumImgs = toImagables(Album.class,  getAlbumCursor(1), PRE_LOAD_COVER);
				popAlbumCount = popAlbumImgs.size();
				popArtistImgs = toImagables(Artist.class,  getArtistCursor(1), PRE_LOAD_COVER);
				popArtistCount = popArtistImgs.size();
				
				folkSongImgs = toImagables(Song.class, getSongCursor(2), PRE_LOAD_COVER);
				folkSongCount = folkSongImgs.size();
				folkAlbumImgs = toImagables(Album.class,  getAlbumCursor(2), PRE_LOAD_COVER);
				folkAlbumCount = folkAlbumImgs.size();
				folkArtistImgs = toImagables(Artist.class,  getArtistCursor(2), PRE_LOAD_COVER);
				folkArtistCount = folkArtistImgs.size();
				
				operaSongImgs = toImagables(Song.class, getSongCursor(3), PRE_LOAD_COVER);
				operaSongCount = operaSongImgs.size();
				operaAlbumImgs = toImagables(Album.class,  getAlbumCursor(3), PRE_LOAD_COVER);
				operaAlbumCount = operaAlbumImgs.size();
				operaArtistImgs = toImagables(Artist.class,  getArtistCursor(3), PRE_LOAD_COVER);
				operaArtistCount = operaArtistImgs.size();
				
				childrSongImgs = toImagables(Song.class, getSongCursor(4), PRE_LOAD_COVER);
				childrSongCount = childrSongImgs.size();
				childrAlbumImgs = toImagables(Album.class,  getAlbumCursor(4), PRE_LOAD_COVER);
				childrAlbumCount = childrAlbumImgs.size();
				childrCollectImgs = toImagables(Collect.class,  getCollectCursor(4), PRE_LOAD_COVER);
				childrCollectCount = childrCollectImgs.size();

			} catch (SQLException e) {
			
				e.printStackTrace();
			}
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Walks indices 0 to 49 in 10 batches of 5 and fetches one small cover from every list
			// at each index, so the first covers of all twelve lists arrive before deeper ones.
			// Example: i = 2 covers j = 10 to 14. Cancellation is checked at each index.
			for (int i = 0; i < 10; i++) {
				for (int j = i * 5; j < i * 5 + 5; j++) {
					if(isCancelled()){
						return null;
					}
					if(j< popSongCount)
						downloadLittleImage(popSongImgs.get(j));
					if(j< popAlbumCount)
						downloadLittleImage(popAlbumImgs.get(j));
					if(j< popArtistCount)
						downloadLittleImage(popArtistImgs.get(j));
					if(j< folkSongCount)
						downloadLittleImage(folkSongImgs.get(j));
					if(j< folkAlbumCount)
						downloadLittleImage(folkAlbumImgs.get(j));
					if(j< folkArtistCount)
						downloadLittleImage(folkArtistImgs.get(j));
					if(j< operaSongCount)
						downloadLittleImage(operaSongImgs.get(j));
					if(j< operaAlbumCount)
						downloadLittleImage(operaAlbumImgs.get(j));
					if(j< operaArtistCount)
						downloadLittleImage(operaArtistImgs.get(j));
					if(j< childrSongCount)
						downloadLittleImage(childrSongImgs.get(j));
					if(j< childrAlbumCount)
						downloadLittleImage(childrAlbumImgs.get(j));
					if(j< childrCollectCount)
						downloadLittleImage(childrCollectImgs.get(j));
				}
			}
			return null;
		}
	}
	
	/**
	 * lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels,
	 * ceil(sqrt(w*h/max)). upperBound is the largest factor that keeps both sides at least
	 * minSideLength, or 128 when that is -1. Example: a 3000x2000 file with max 200,000 gives
	 * 6,000,000/200,000 = 30, sqrt about 5.48, so lowerBound is 6 and upperBound 128, and it
	 * returns 6.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
	        int minSideLength, int maxNumOfPixels) {
	 double w = options.outWidth;
	 double h = options.outHeight;
	 int lowerBound = (maxNumOfPixels == -1) ? 1 :
	    (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
	 int upperBound = (minSideLength == -1) ? 128 :
	    (int) Math.min(Math.floor(w / minSideLength),
	    Math.floor(h / minSideLength));

	 if (upperBound < lowerBound) {
	    // return the larger one when there is no overlapping zone.
	    return lowerBound;
	 }

	 if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
	    return 1;
	 } else if (minSideLength == -1) {
	    return lowerBound;
	 } else {
	    return upperBound;
	 }
	}

	/**
	 * Rounds the initial factor: values up to 8 go up to the next power of two (3 becomes 4, 6
	 * becomes 8, 1 stays 1), and larger values go up to a multiple of 8 (10 becomes 16, 17 becomes
	 * 24). The 3000x2000 example therefore decodes with 8, at 375x250.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
	        int minSideLength, int maxNumOfPixels) {
	 int initialSize = computeInitialSampleSize(options, minSideLength,
	   maxNumOfPixels);

	 int roundedSize;
	 if (initialSize <= 8) {
	    roundedSize = 1;
	    while (roundedSize < initialSize) {
	        roundedSize <<= 1;
	    }
	 } else {
	    roundedSize = (initialSize + 7) / 8 * 8;
	 }

	 return roundedSize;
	}

	/**
	 * Each outer row is a group with a type name and an inner array under the radioMark key. It
	 * builds one list per group, in order, and gives every Radio its group's type name. An empty
	 * inner array gives an empty list, and any missing key throws JSONException and abandons the
	 * whole result.
	 */
	public static List<List<Radio>> makeRadios(JSONArray rows, String radioTypeName, String radioMark, String radioName, String radioTypeId, String radioLogo, String radioId)
			throws JSONException {
		List<List<Radio>> radioInfos = new ArrayList<List<Radio>>();
		int len = rows.length();
		for (int i = 0; i < len; i++) {
			List<Radio> radios = new ArrayList<Radio>();
			JSONObject row;
			row = rows.getJSONObject(i);
			String type_name = row.getString(radioTypeName);
			JSONArray arrays = row.getJSONArray(radioMark);
			int l = arrays.length();
			for (int j = 0; j < l; j++) {
				JSONObject obj = arrays.getJSONObject(j);
				Radio r = new Radio();
				r.setRadioTypeName(type_name);
				r.setRadioTypeId(obj.getInt(radioTypeId));
				r.setRadioId(obj.getInt(radioId));
				r.setRadioName(obj.getString(radioName));
				r.setCover(obj.getString(radioLogo));
				radios.add(r);
			}
			radioInfos.add(radios);
		}
		return radioInfos;
	}
	
	/**
	 * The column names are parameters because each source names its fields differently. Rows whose
	 * artist string is in sheldList are dropped, so sheldList must be filled first. Every named
	 * key is required and throws JSONException if missing, while "album_name" is optional and
	 * becomes null.
	 */
	public static List<Song> makeSongs(JSONArray rows, String colSong,
			String colArtist, String colSongId, String colFile, String colLrc,
			String colCover, String colAlbumId) throws JSONException {
		List<Song> songs = new ArrayList<Song>();
		int len = rows.length();
		for (int i = 0; i < len; i++) {
			JSONObject row = rows.getJSONObject(i);
			if (!sheldList.contains(row.getString(colArtist))) {
				Song s = new Song();
				s.setArtistName(row.getString(colArtist));
				s.setSongId(row.getInt(colSongId));
				s.setSongName(row.getString(colSong));
		        s.setFile(row.getString(colFile));
		        s.setLrcFile(row.getString(colLrc));
		        s.setCover(row.getString(colCover));
		        s.setAlbumId(row.getInt(colAlbumId));
		        s.setAlbumName(row.optString("album_name", null));
		        songs.add(s);
			}
		}
		return songs;
	}

	public static List<Album> makeAlbums(JSONArray rows, String colAlbumId, String colArtist, String colArtistId,
			String colAlbum, String colCover, String colCanPlay) throws JSONException {
		List<Album> albums = new ArrayList<Album>();
		int len = rows.length();
		for (int i = 0; i < len; i++) {
			JSONObject row = rows.getJSONObject(i);
			// Also drops albums whose play flag is 0; the flag key is required for every row.
			if (!sheldList.contains(row.getString(colArtist)) && row.getInt(colCanPlay) != 0) {
				Album album = new Album();
				album.setAlbumId(row.getInt(colAlbumId));
		        album.setAlbumName(row.getString(colAlbum));
		        album.setArtistId(row.getInt(colArtistId));
		        album.setArtistName(row.getString(colArtist));
		        album.setCover(row.getString(colCover));
		        albums.add(album);
			}
		}
		return albums;
	}
	
	public static List<Artist> makeArtist(JSONArray rows, String colArtistId, String colArtist, String colCover) throws JSONException {
		List<Artist> artists = new ArrayList<Artist>();
		int len = rows.length();
		for (int i = 0; i < len; i++) {
			JSONObject row = rows.getJSONObject(i);
			// Drops artists by name in sheldList or by id in noAlbumArtistList, and every row must
			// have both keys.
			if (!sheldList.contains(row.getString(colArtist))
					&& !noAlbumArtistList
							.contains(row.getInt(colArtistId))
					) {
				Artist artist = new Artist();
		        artist.setArtistId(row.getInt(colArtistId));
		        artist.setArtistName(row.getString(colArtist));
		        artist.setCover(row.getString(colCover));
		        artists.add(artist);
			}
		}
		return artists;
	}

	/**
	 * Unlike the other parsers, this one applies no exclusion list, so every row becomes a
	 * Collect.
	 */
	static List<Collect> makeCollects(JSONArray rows, String colId, String colTitle, String colCover) throws JSONException {
		List<Collect> collects = new ArrayList<Collect>();
		int len = rows.length();
		for (int i = 0; i < len; i++) {
			JSONObject row = rows.getJSONObject(i);
			Collect collect = new Collect();
	        collect.setCollectId(row.getInt(colId));
	        collect.setCover(row.getString(colCover));
	        collect.setTitle(row.getString(colTitle));
	        collects.add(collect);
		}
		return collects;
	}
	
	/**
	 * Like makeSongs but without lyrics or album name. It rewrites the first "3.jpg" in the cover
	 * address to "4.jpg", anywhere in the string: "x_3.jpg" becomes "x_4.jpg", and so would
	 * "13.jpg" become "14.jpg". The rewritten address is also printed to standard output.
	 */
	List<Song> makeSearchResult(JSONArray rows, String colSong, String colArtist, String colSongId, String colFile, String colCover, String colAlbumId) throws JSONException {
		List<Song> songs = new ArrayList<Song>();
		int len = rows.length();
		for (int i = 0; i < len; i++) {
			JSONObject row = rows.getJSONObject(i);
			if (!sheldList.contains(row.getString(colArtist))) {
				Song s = new Song();
				s.setArtistName(row.getString(colArtist));
				s.setSongId(row.getInt(colSongId));
				s.setSongName(row.getString(colSong));
		        s.setFile(row.getString(colFile));
				//将封面地址中的3.jpg替换为4.jpg
		        s.setCover(row.getString(colCover).replaceFirst("3\\.jpg", "4.jpg"));
		        System.out.println(row.getString(colCover).replaceFirst("3\\.jpg", "4.jpg"));
		        s.setAlbumId(row.getInt(colAlbumId));
		        songs.add(s);
			}
		}
		return songs;
	}
	
	/**
	 * fetch json content and convert to JSONArray
	 * @param url
	 * @return 
	 * @throws JSONException 
	 */
	public static JSONArray getJSONArray(String url) throws JSONException, Exception {
		// Unlike getJSONObject, it does not trim the body before parsing.
		return new JSONArray(getString(url));
	}
	
	/**
	 * fetch json content and convert to JSONObject
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws JSONException
	 * @throws IOException
	 */
	public static JSONObject getJSONObject(String url) throws ClientProtocolException, JSONException, IOException {
		// If the response has no entity, getString returns null and the trim throws
		// NullPointerException instead of a JSONException.
		return new JSONObject(getString(url).trim());
	}
	
	/**
	 * Sends a GET with a fixed User-Agent and a 30-second connection timeout set on the client's
	 * parameters. It returns the decoded body whatever the HTTP status, so callers judge success
	 * only by the JSON "status" field. The finally abort releases the connection even after a
	 * successful read.
	 */
	protected static String getRequest(String url, DefaultHttpClient client)
			throws ClientProtocolException, IOException {
		HttpGet getMethod = new HttpGet(url);
		Log.d("xiami", url);
		try {
			getMethod.setHeader("User-Agent", USER_AGENT);
			HttpConnectionParams.setConnectionTimeout(
					client.getParams(), 30000); // 30s connection timeout.
			// Execute the GET request and store the response.
			HttpResponse httpResponse = client.execute(getMethod);
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			String result = retrieveInputStream(httpResponse.getEntity());
			return result;

		} finally {
			getMethod.abort();
		}
	}
	
	/**
	 * get json content
	 * @param url
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static String getString(String url) throws ClientProtocolException, IOException {
		// A new client is built for every request, so no connection or setting carries over
		// between calls.
		return getRequest(url, new DefaultHttpClient(new BasicHttpParams()));
	}

	/**
	 * Sizes the buffer from available() and reads once. A file that cannot be opened is printed
	 * and gives null; close runs only when the stream was opened.
	 */
	public static byte[] readFile(File file) throws IOException {
	    FileInputStream fis = null;
	    byte[] result = null;
	    try {
	    	fis = new FileInputStream(file);
	        result = new byte[fis.available()];
		    fis.read(result);
	    }catch (FileNotFoundException e) {
	        e.printStackTrace();
	    }catch (IOException e) {
	        e.printStackTrace();
	    }finally{
	        if(fis!=null)fis.close();
	    }
	    return result;
	}
	
	/**
	 * The initial capacity is the declared length, capped at 10,000, or 10,000 when the length is
	 * unknown. Example: a length of 2500 gives 2500, and -1 gives 10000. The capacity is only a
	 * starting size, since the buffer grows. The body is read as UTF-8 in chunks of 10,000
	 * characters, and an IOException returns whatever was read so far.
	 */
	protected static String retrieveInputStream(HttpEntity httpEntity) {
		if (httpEntity == null) {
			return null;
		}
		
		long contentLength = httpEntity.getContentLength();
		// the number of bytes of the content, or a negative number if
		// unknown. If the
		// content length is known but exceeds Long.MAX_VALUE, a negative
		// number is returned.
		int length;
		if (contentLength < 0 || contentLength > 10000) {
			length = 10000;
		} else {
			length = (int) contentLength;
		}
		StringBuffer stringBuffer = new StringBuffer(length);
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(
					httpEntity.getContent(), "UTF-8");
			
			char buffer[] = new char[10000];
			int count;
			while ((count = inputStreamReader.read(buffer, 0, buffer.length)) > 0) {
				stringBuffer.append(buffer, 0, count);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringBuffer.toString();
	}
	
	/**
	 * Matches albumId across all types, so an album stored in several sections returns whichever
	 * row comes first; null when none exists.
	 */
	public String queryAblumNameById(int ablumId) throws SQLException {
		Dao<Album, Integer> dao = DaoManager.createDao(cs, Album.class);
		QueryBuilder<Album, Integer> qb = dao.queryBuilder();
		List<Album> temp = qb.where().eq("albumId", ablumId).query();
		if(temp.size() != 0) {
			Album album = temp.get(0);
			return album.getAlbumName();
		} else {
			return null;
		}
	}
}
