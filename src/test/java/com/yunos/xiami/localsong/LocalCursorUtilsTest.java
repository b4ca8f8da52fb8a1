/*
 * Backs MediaStore with an in-memory SQLite provider, inserts three audio rows, and checks
 * LocalCursorUtils' queries and how LocalAdapter turns the cursor into songs and row views.
 * MediaStoreProvider answers only queries and inserts: update and delete change nothing and
 * getType gives null. column reads one named column from every row of a cursor, joined with
 * spaces, and closes the cursor.
 */
package com.yunos.xiami.localsong;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yunos.xiami.data.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import st.com.xiami.R;

@RunWith(RobolectricTestRunner.class)
public class LocalCursorUtilsTest {

	/** The device's media store: its audio table in memory. */
	public static class MediaStoreProvider extends ContentProvider {
		private SQLiteDatabase db;

		public boolean onCreate() {
			// A null path gives an in-memory database that lives only as long as the provider.
			db = SQLiteDatabase.create(null);
			// The columns are exactly Constants.songProjection, so any of those columns
			// LocalCursorUtils asks for exists; none has a declared type.
			db.execSQL("create table audio (" + String.join(",", Constants.songProjection) + ")");
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The URI is ignored, so every media URI reads the one audio table.
			return db.query("audio", projection, selection, args, null, null, sortOrder);
		}

		public Uri insert(Uri uri, ContentValues values) {
			// The returned URI ends in the new row id, or in -1 if the insert failed.
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("audio", null, values)));
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public String getType(Uri uri) {
			return null;
		}
	}

	private static String column(Cursor cursor, String name) {
		StringBuilder values = new StringBuilder();
		// Reads from the cursor's current position, so a fresh cursor yields every row; the cursor
		// is used up and closed, so each call needs a new one.
		while (cursor.moveToNext()) {
			values.append(cursor.getString(cursor.getColumnIndexOrThrow(name))).append(' ');
		}
		cursor.close();
		// trim drops the trailing space; an empty cursor gives an empty string.
		return values.toString().trim();
	}

	@Test
	public void songsAreReadFromTheMediaStoreAndListed() {
		Application app = RuntimeEnvironment.getApplication();
		// Registers the provider under the media authority, so resolver calls to MediaStore URIs
		// reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		String[][] songs = {{"Rain", "rain.mp3", "Lin"}, {"Autumn", "autumn.mp3", "Chen"}, {"Moon", "moon.mp3", "Lin"}};
		for (String[] song : songs) {
			ContentValues values = new ContentValues();
			// Only these four columns are set; the expected order autumn, moon, rain is
			// alphabetical by title.
			values.put(MediaStore.Audio.Media.TITLE_KEY, song[0].toLowerCase());
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, song[1]);
			values.put(MediaStore.Audio.Media.ARTIST, song[2]);
			values.put(MediaStore.Audio.Media.DATA, "/music/" + song[1]);
			app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}

		LocalCursorUtils store = new LocalCursorUtils(app);
		assertEquals("autumn.mp3 moon.mp3 rain.mp3",
				column(store.getAllSongsListOrderedBySongTitle(), MediaStore.Audio.Media.DISPLAY_NAME));
		assertEquals("Lin", column(store.getSongWithDisplayName("moon.mp3"), MediaStore.Audio.Media.ARTIST));

		// A fresh cursor is needed because column closed the earlier ones.
		LocalAdapter adapter = new LocalAdapter(app, store.getAllSongsListOrderedBySongTitle());
		List<Song> list = adapter.getSongs();
		assertEquals(3, list.size());
		// Entry 1 in title order is moon, and the file is the stored DATA path.
		assertEquals("/music/moon.mp3", list.get(1).getFile());
		// Position 2 is rain; a FrameLayout parent is given for inflating the row.
		View row = adapter.getView(2, null, new FrameLayout(app));
		assertEquals("rain.mp3", ((TextView) row.findViewById(R.id.song_name)).getText().toString());
		assertEquals("Lin", ((TextView) row.findViewById(R.id.artist_name)).getText().toString());
	}
}
