/*
 * Loads an artist's albums for the artist screen. Albums come from the local ORMLite Album table
 * when any are stored; otherwise up to three JSON pages are fetched from the web service and then
 * cached. getArtistAlbums starts a GetArtistAlbumTask, whose background step calls isAlbumExist
 * and then either artistAlbumFromDatabase or artistAlbumFromInternet, which parses each page
 * through makeArtistAlbums. Cached rows carry type 5 and the artistId, and the existence check,
 * the read and the delete all filter on that same pair. Results reach the adapter on the UI
 * thread, and broadcasts report no content, a broken network and the end of loading.
 */
package com.yunos.xiami.data.dm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.yunos.xiami.Util;
import com.yunos.xiami.data.Album;
import com.yunos.xiami.fragment.ArtistFragment;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistDataManager extends DataManager{
	
	public ArtistDataManager(Context base, AndroidConnectionSource cs) {
		super(base, cs);
	}
	
	public class GetArtistAlbumTask extends AsyncTask<Void, Void, List<Album>>{
		private int mId;
		private ArtistFragment.ArtistAlbumsAdapter mAdapter;
		/**
		 * Two %d slots: the artist id, then the 1-based page number that artistAlbumFromInternet
		 * fills in.
		 */
		private static final String url_artist_albums = WEB_HOST + "/app/android/artist-albums?id=%d&page=%d";
		
		public GetArtistAlbumTask(int artistId, ArtistFragment.ArtistAlbumsAdapter adapter){
			mId = artistId;
			mAdapter = adapter;
		}

		@Override
		protected List<Album> doInBackground(Void... params) {
			Log.d("xiami", "get artist's albums");
			List<Album> albums = new ArrayList<Album>();
			try {
				// Any stored type 5 row for this artist counts as the cache. An empty web result
				// stores nothing, so the next call fetches again.
				if(isAlbumExist(mId)){
					albums = artistAlbumFromDatabase(mId);
				}
				else{
					albums = artistAlbumFromInternet(url_artist_albums, mId);
					
					//insert into database   
					if(albums != null){
						Dao<Album, Integer> dao = DaoManager.createDao(cs, Album.class);
						// Clearing this artist's type 5 rows first makes the insert a replacement,
						// so repeated fetches never pile up duplicate rows.
						DeleteBuilder<Album, Integer> db = dao.deleteBuilder();
						db.where().eq("type", 5).and().eq("artistId", mId);
						dao.delete(db.prepare());
						for(Album album: albums){
							// The type is stamped here because makeArtistAlbums does not set it,
							// and both the existence check and the database read match only type
							// 5.
							album.setType(5);
							dao.create(album);
						}
					}
				}
			} catch (Exception e) {
				// On any failure albums keeps its last value, so albums fetched before a failed
				// insert are still returned and shown.
				e.printStackTrace();
			}
			return albums;
		}

		@Override
		protected void onPostExecute(List<Album> result) {
			if(result != null && !result.isEmpty()){
				mAdapter.addAll(result);
				mAdapter.notifyDataSetChanged();
			}
			else{
				// An empty result with a working network is reported as no content. With no
				// network, artistAlbumFromInternet has already sent the broken-net broadcast.
				if(Util.CheckNetwork(context, false))
					sendBroadcast(new Intent("com.xiami.no_content"));
			} 
			// Sent on every outcome, so the progress indicator closes whether albums arrived or
			// not.
			sendBroadcast(new Intent("com.xiami.close_progress_aritist"));
			super.onPostExecute(result);
		}
	}
	
	public GetArtistAlbumTask getArtistAlbums(int artistId, ArtistFragment.ArtistAlbumsAdapter adapter){
		GetArtistAlbumTask task = new GetArtistAlbumTask(artistId, adapter);
		// Starts the task at once and hands it back to the caller as a handle.
		task.execute();
		return task;
	}
	
	public boolean isAlbumExist(int artistId) throws SQLException{
		Dao<Album, Integer> dao = DaoManager.createDao(cs, Album.class);
		QueryBuilder<Album, Integer> qb = dao.queryBuilder();
		// Loads the full matching rows, though only whether the list is empty is used.
		List<Album> temp = qb.where().eq("artistId", artistId)
		.and().eq("type", 5).query();
		return !temp.isEmpty();
	}
	
	List<Album> artistAlbumFromDatabase(int artistId) throws SQLException{
		List<Album> albums = new ArrayList<Album>();
		Dao<Album, Integer> albumDao = DaoManager.createDao(cs, Album.class);
		QueryBuilder<Album,Integer> albumQb = albumDao.queryBuilder();
		albumQb.where().eq("type", 5).and().eq("artistId", artistId);
		PreparedQuery<Album> preparedQuery = albumQb.prepare();
		albums = albumDao.query(preparedQuery);
		return albums;
	}
	
	List<Album> artistAlbumFromInternet(String url,int artistId){
		List<Album> albums = new ArrayList<Album>();
		outer:
			for(int i =0;i<3;i++){
				if(Util.CheckNetwork(context, false)){
					String mUrl = String.format(url, artistId, i+1);
					try {
						JSONObject data = getJSONObject(mUrl);
						// A page whose status is not ok, or that throws, is skipped and the loop
						// goes on to the next page.
						if("ok".equalsIgnoreCase(data.getString("status").trim())){
							JSONArray rows = data.getJSONArray("albums");
							List<Album> tmp = makeArtistAlbums(rows , "album_id", "title", Integer.toString(artistId), "title",
									"album_logo", "is_play");
							// The stop test counts raw rows before filtering. A page of 10 rows
							// with 3 unplayable ones adds 7 albums but still leads to page 2.
							albums.addAll(tmp);
							// a short page means there are no more pages
							if(rows.length() < 10)
								break outer;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				else{
					Log.v(TAG, "net is broken");
					Intent intent = new Intent("com.xiami.net_broken_aritist");
					sendBroadcast(intent);
					// Returning null rather than an empty list makes doInBackground skip caching,
					// and it discards any pages already gathered.
					albums = null;
					break;
				}
			}
		return albums;
	}
	
	/**
	 * Keeps only rows whose play flag is nonzero. colArtistId holds the artist id value itself, not
	 * a column name.
	 */
	List<Album> makeArtistAlbums(JSONArray rows, String colAlbumId, String colArtist, String colArtistId, 
			String colAlbum, String colCover, String colCanPlay)throws JSONException{
		List<Album> albums = new ArrayList<Album>();
		JSONObject row;
		Album album;
		for(int i =0,len=rows.length();i<len;i++){
			row = rows.getJSONObject(i);
			if(row.getInt(colCanPlay) != 0){
				album = new Album();
				album.setAlbumId(row.getInt(colAlbumId));
				album.setAlbumName(row.getString(colAlbum));
				// Every album gets the same id, parsed from the string passed in.
				album.setArtistId(Integer.parseInt(colArtistId));
				album.setArtistName(row.getString(colArtist));
				album.setCover(row.getString(colCover));
				albums.add(album);
			}
		}
		return albums;
	}
}
