/*
 * Runs the app's data layer against the test backend and checks the grids that show it. One test
 * runs the full update, then checks the favourites and each of the 13 section fragments. For each
 * fragment it checks the row count, a cover that is not the default, and where a click leads.
 * Another checks when a single Pop section update runs. A third checks that a large local cover is
 * decoded scaled down. @Before builds a MainActivity whose connection source and cache folder all
 * three tests use.
 */
package com.yunos.xiami.data.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.j256.ormlite.dao.DaoManager;
import com.yunos.tv.Loopback;
import com.yunos.xiami.activity.ArtistActivity;
import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.activity.PrePlayActivity;
import com.yunos.xiami.data.Album;
import com.yunos.xiami.data.PersistConstants;
import com.yunos.xiami.data.Song;
import com.yunos.xiami.fragment.ChildrAlbumFragment;
import com.yunos.xiami.fragment.ChildrCollectFragment;
import com.yunos.xiami.fragment.ChildrSongFragment;
import com.yunos.xiami.fragment.FavSongFragment;
import com.yunos.xiami.fragment.FolkAlbumFragment;
import com.yunos.xiami.fragment.FolkArtistFragment;
import com.yunos.xiami.fragment.FolkSongFragment;
import com.yunos.xiami.fragment.OperaAlbumFragment;
import com.yunos.xiami.fragment.OperaArtistFragment;
import com.yunos.xiami.fragment.OperaSongFragment;
import com.yunos.xiami.fragment.PopAlbumFragment;
import com.yunos.xiami.fragment.PopArtistFragment;
import com.yunos.xiami.fragment.PopSongFragment;

import host.NativeGraphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import st.com.xiami.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SectionListsTest {
	private MainActivity main;

	@Before
	public void start() {
		// The app with its tabs, Pop selected; room in the cache folder for the covers.
		NativeGraphics.loadBufferClasses();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowStatFs.registerStats(main.getCacheDir(), 10000, 10000, 10000);
	}

	@Test
	public void theUpdateFillsTheSectionsAndTheGridsShowThemWithCovers() throws Exception {
		DataManager dm = new DataManager(main, main.getConnectionSource());
		// The update runs as an AsyncTask. The test waits for FINISHED before reading its result.
		DataManager.UpdateAllTask update = dm.UpdateAllTask();
		Loopback.await(() -> update.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(update.get());
		// The full update leaves four PersistConstants rows.
		assertEquals(4, DaoManager.createDao(main.getConnectionSource(), PersistConstants.class).countOf());
		Cursor pop = dm.getSongCursor(1);
		pop.moveToFirst();
		// The first Pop song, mapped from the cursor row into a Song.
		Song favourite = DataManager.fromCursor(Song.class, pop);
		dm.favSong(favourite);
		dm.favSong(favourite);
		// Favouriting the same song twice leaves a single row in section 5.
		assertEquals(1, dm.getSongCursor(5).getCount());

		// Pixel (0,0) of the default cover. A cell whose cover differs has had its real cover
		// loaded.
		int defaultCover = BitmapFactory.decodeResource(main.getResources(), R.drawable.cover_default).getPixel(0, 0);
		// Parallel to rows: the fragment at index i must show the cursor at index i. Sections 1 to
		// 3 have artist, album and song lists, section 4 has album, collect and song lists, and 5
		// is the favourites.
		Class<?>[] grids = {PopArtistFragment.class, PopAlbumFragment.class, PopSongFragment.class,
				FolkArtistFragment.class, FolkAlbumFragment.class, FolkSongFragment.class, OperaArtistFragment.class,
				OperaAlbumFragment.class, OperaSongFragment.class, ChildrAlbumFragment.class,
				ChildrCollectFragment.class, ChildrSongFragment.class, FavSongFragment.class};
		Cursor[] rows = {dm.getArtistCursor(1), dm.getAlbumCursor(1), dm.getSongCursor(1), dm.getArtistCursor(2),
				dm.getAlbumCursor(2), dm.getSongCursor(2), dm.getArtistCursor(3), dm.getAlbumCursor(3),
				dm.getSongCursor(3), dm.getAlbumCursor(4), dm.getCollectCursor(4), dm.getSongCursor(4),
				dm.getSongCursor(5)};
		for (int i = 0; i < grids.length; i++) {
			main.replaceContent(grids[i].getName());
			// Idling commits the fragment transaction, so the new fragment's view can be found.
			shadowOf(Looper.getMainLooper()).idle();
			GridView view = (GridView) main.getFragmentManager().findFragmentById(R.id.content).getView()
					.findViewById(R.id.gridView);
			assertTrue(grids[i] + " has rows", rows[i].getCount() > 0);
			// The grid's adapter count must equal the cursor's row count.
			assertEquals(grids[i] + " shows them", rows[i].getCount(), view.getCount());
			Loopback.await(() -> view.getChildCount() > 0 && coverPixel(view.getChildAt(0)) != defaultCover);

			// An artist opens the artist page, the rest the pre-play screen.
			view.performItemClick(view.getChildAt(0), 0, view.getItemIdAtPosition(0));
			Intent next = shadowOf(main).getNextStartedActivity();
			// Artist grids open ArtistActivity. All others open PrePlayActivity.
			Class<?> opened = grids[i].getSimpleName().contains("Artist") ? ArtistActivity.class : PrePlayActivity.class;
			assertEquals(opened.getName(), next.getComponent().getClassName());
			assertFalse(next.getExtras().isEmpty());
		}
	}

	@Test
	public void aSectionUpdatesWhenOutOfDateAndTellsTheTabs() throws Exception {
		PopDataManager pdm = new PopDataManager(main.getConnectionSource(), main);
		// Not forced, so a task is returned only when the section is out of date.
		DataManager.UpdateSectionTask update = pdm.checkSectionUpdate(DataManager.SECTION.POP, false);
		Loopback.await(() -> update.getStatus() == AsyncTask.Status.FINISHED);
		// The close_progress broadcast reaches the tabs' host without harm.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pdm.getArtists().getCount() > 0);
		// Straight after an update, an unforced check returns null. A forced check still returns a
		// task.
		assertNull(pdm.checkSectionUpdate(DataManager.SECTION.POP, false));
		assertNotNull(pdm.checkSectionUpdate(DataManager.SECTION.POP, true));
	}

	@Test
	public void aLargeCoverIsDecodedScaledDown() throws Exception {
		// A 1000x1000 cover, read from a local address, is decoded at a quarter of its size.
		File big = new File(main.getCacheDir(), "big.png");
		// try-with-resources closes the file before the decoder reads it.
		try (FileOutputStream out = new FileOutputStream(big)) {
			Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Album album = new Album();
		album.setCover(big.getAbsolutePath());
		Bitmap cover = new DataManager(main, main.getConnectionSource()).downloadImageIfNoExist(album);
		// Worked through: 1000 pixels divided by 4 gives a width of 250.
		assertEquals(250, cover.getWidth());
	}

	private static int coverPixel(View cell) {
		// Reads pixel (0,0) of the cell's cover. The drawable must be a BitmapDrawable for the
		// cast to hold.
		return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.cover)).getDrawable()).getBitmap().getPixel(0, 0);
	}
}
