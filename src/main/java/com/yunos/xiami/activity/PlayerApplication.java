/*
 * Builds the app's shared services at startup, in the order they depend on each other. sInstance
 * comes first because the database helper uses it as its context. NetworkManager and
 * LruResourceManager follow, since each needs init before use, then the API access, the image
 * helper and the player control. The DataManager comes last, over a connection source that
 * getAndroidConnectionSource creates on demand under the class lock. PreferencesAccessData keeps
 * the API's tokens in private SharedPreferences.
 */
package com.yunos.xiami.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.yunos.tv.network.NetworkManager;
import com.yunos.tv.resource.LruResourceManager;
import com.yunos.xiami.MusicPlayCtrl;
import com.yunos.xiami.data.Album;
import com.yunos.xiami.data.Artist;
import com.yunos.xiami.data.CacheSong;
import com.yunos.xiami.data.Collect;
import com.yunos.xiami.data.PersistConstants;
import com.yunos.xiami.data.SearchResult;
import com.yunos.xiami.data.Song;
import com.yunos.xiami.data.dm.DataManager;
import com.yunos.xiami.util.image.MakeImageUtil;

import fm.xiami.app.FmApplication;
import fm.xiami.oauth.XiamiOAuth;

import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

/**
 * The application: the API access (guest until signed in), the one player control, the image
 * loader, and the app's database with its data manager.
 */
public class PlayerApplication extends FmApplication {
	private static final String API_KEY = "tvmusic";
	private static final String DB_NAME = "music.db";
	/**
	 * Every table the app uses; each is created when absent, every time a new connection source is
	 * opened.
	 */
	private static final Class<?>[] TABLES = {Song.class, Album.class, Artist.class,
			Collect.class, CacheSong.class, SearchResult.class, PersistConstants.class};

	private static PlayerApplication sInstance;
	private static SQLiteOpenHelper sDbHelper;
	private static AndroidConnectionSource sConnectionSource;
	private static DataManager sDataManager;

	private MusicPlayCtrl mMusicPlayCtrl;
	private MakeImageUtil mImageUtil;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, because getAndroidConnectionSource builds its helper on this
		// context.
		sInstance = this;
		NetworkManager.instance().init(this);
		LruResourceManager.getSingleton().init(this);
		updateOAuth(null, API_KEY, new PreferencesAccessData());
		mImageUtil = new MakeImageUtil(this);
		mMusicPlayCtrl = new MusicPlayCtrl(this);
		// Runs last, so the database opens only after the other services are ready.
		sDataManager = new DataManager(this, getAndroidConnectionSource());
	}

	public MusicPlayCtrl getMusicPlayCtrl() {
		return mMusicPlayCtrl;
	}

	public MakeImageUtil getImageutil() {
		return mImageUtil;
	}

	public static DataManager getDataManager() {
		return sDataManager;
	}

	/**
	 * The source over the app's database, with every table created. A source that was closed is
	 * replaced by a new one over the same database.
	 */
	public static synchronized AndroidConnectionSource getAndroidConnectionSource() {
		// A closed source is replaced, so callers may keep asking for one after it has been
		// closed.
		if (sConnectionSource == null || !sConnectionSource.isOpen()) {
			// The helper is kept across sources, so each new source opens the same music.db.
			if (sDbHelper == null) {
				// Version 1 with empty onCreate and onUpgrade: the schema comes from the
				// createTableIfNotExists calls below, not from the helper.
				sDbHelper = new SQLiteOpenHelper(sInstance, DB_NAME, null, 1) {
					@Override
					public void onCreate(SQLiteDatabase db) {
					}

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					}
				};
			}
			sConnectionSource = new AndroidConnectionSource(sDbHelper);
			try {
				for (Class<?> table : TABLES) {
					TableUtils.createTableIfNotExists(sConnectionSource, table);
				}
			} catch (SQLException e) {
				// A table that cannot be created ends the call with an unchecked exception; during
				// onCreate this stops startup.
				throw new IllegalStateException(e);
			}
		}
		return sConnectionSource;
	}

	/**
	 * Keeps the API tokens in the app's preferences. The request signature stands in for the
	 * outside signing service: the md5 of the data and the app's secret.
	 */
	private static class PreferencesAccessData implements XiamiOAuth.AccessData {
		private static final String PREFS = "access_data";
		private static final String SECRET = "tvmusic-secret";

		private SharedPreferences prefs(Context context) {
			return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		}

		@Override
		public String getSignedData(Context context, String data) {
			try {
				// The signature is the MD5 of the data followed by the fixed secret.
				return XiamiOAuth.md5(data + SECRET);
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String getString(ContextWrapper context, String key) {
			return prefs(context).getString(key, null);
		}

		@Override
		public int putString(ContextWrapper context, String key, String value) {
			// commit writes at once and reports success, mapped to 0 for success and -1 for
			// failure.
			return prefs(context).edit().putString(key, value).commit() ? 0 : -1;
		}

		@Override
		public int putLong(ContextWrapper context, String key, long value) {
			return prefs(context).edit().putLong(key, value).commit() ? 0 : -1;
		}

		@Override
		public long getLong(ContextWrapper context, String key) {
			// A missing key reads as 0 here, and as null in getString.
			return prefs(context).getLong(key, 0);
		}
	}
}
