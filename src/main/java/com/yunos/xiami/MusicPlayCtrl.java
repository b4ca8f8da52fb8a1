/*
 * Holds the song list and two indexes into it: mCurrentPos, the song the user has selected, and
 * mPlayPos, the song last handed to MusicPlayer. The player reads its list through SongListSource,
 * a converted copy kept in the same order, so one index serves both lists. Player events arrive
 * through mPlayerReceiver and network changes through NetworkManager; the control answers by
 * playing the next song or sending its own broadcasts. A failed song sets a flag in SongListSource
 * that holds back the player's own skip and makes it pause once.
 */
package com.yunos.xiami;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.yunos.tv.network.NetConnectionType;
import com.yunos.tv.network.NetworkManager;
import com.yunos.xiami.data.Song;

import fm.xiami.media.AbstractListSource;
import fm.xiami.media.MusicPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one player control. The screens select a song in the list (movePre, moveNext) and
 * start it (playCurrent); the song plays through MusicPlayer. The screens hear of it by
 * broadcasts: the song prepared, the selection changed, the network lost, and a song that failed,
 * which the screen skips after showing the error.
 */
public class MusicPlayCtrl implements NetworkManager.INetworkListener {
	public static final String BD_PLAY_PREPARED = "com.xiami.play_prepared";
	public static final String BD_SONG_CHANGED = "com.xiami.song_changed";
	public static final String BD_NETWORK_DOWN = "com.xiami.network_down";
	public static final String BD_PLAY_NEXT_WHEN_ERROR = "com.xiami.play_next_when_error";

	private final Context mContext;
	private final AudioManager mAudioManager;
	private final SongListSource mSource = new SongListSource();
	private final MusicPlayer mPlayer;

	/**
	 * Positions index both this list and the source's list, so the two are always filled from the
	 * same songs in the same order.
	 */
	private final List<Song> mSongs = new ArrayList<Song>();
	/** The selected song. */
	private int mCurrentPos = -1;
	/** The song handed to the player. */
	private int mPlayPos = -1;
	private boolean mRadio = false;

	public MusicPlayCtrl(Context context) {
		mContext = context.getApplicationContext();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mPlayer = new MusicPlayer(mContext, mSource);
		IntentFilter filter = new IntentFilter();
		filter.addAction(MusicPlayer.PLAYER_PREPARED);
		filter.addAction(MusicPlayer.PLAYER_COMPLETE);
		// PLAYER_COMPLETE drives the automatic advance; without this receiver a finished song
		// would not be followed by the next.
		mContext.registerReceiver(mPlayerReceiver, filter);
		// Only a lost connection is acted on; a gained or changed one is ignored.
		NetworkManager.instance().registerStateChangedListener(this);
	}

	private final BroadcastReceiver mPlayerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MusicPlayer.PLAYER_PREPARED.equals(intent.getAction())) {
				send(BD_PLAY_PREPARED);
			} else if (MusicPlayer.PLAYER_COMPLETE.equals(intent.getAction())) {
				// Advancing wraps, so after the last song the list starts again from the first.
				playNext();
			}
		}
	};

	@Override
	public void onNetworkChanged(boolean isConnected, NetConnectionType lastType,
			NetConnectionType currentType) {
		if (!isConnected) {
			send(BD_NETWORK_DOWN);
		}
	}

	private void send(String action) {
		mContext.sendBroadcast(new Intent(action));
	}

	/** Takes the list, selects pos and plays it. */
	public void playSongList(List<Song> songs, int pos) {
		// The list is copied, so later changes to the caller's list do not reach the control.
		mSongs.clear();
		mSongs.addAll(songs);
		mCurrentPos = pos;
		mSource.setSongs(songs);
		// A pos outside the list leaves no song selected, and playCurrent then does nothing.
		playCurrent();
	}

	public void playCurrent() {
		if (getCurrentSong() == null) {
			return;
		}
		// mPlayPos changes only here and in reset, so browsing with movePre and moveNext leaves it
		// on the playing song until playCurrent runs.
		mPlayPos = mCurrentPos;
		mSource.setCurrentPosition(mPlayPos);
		mPlayer.startPlayCurrent();
	}

	public void playNext() {
		moveNext();
		playCurrent();
	}

	public void movePre() {
		if (!mSongs.isEmpty()) {
			// Adding the size before the modulo keeps the index non-negative: with 5 songs, 0
			// becomes 4.
			mCurrentPos = (mCurrentPos - 1 + mSongs.size()) % mSongs.size();
			send(BD_SONG_CHANGED);
		}
	}

	public void moveNext() {
		if (!mSongs.isEmpty()) {
			// With 5 songs, 4 becomes 0; from -1, with nothing selected, it becomes 0.
			mCurrentPos = (mCurrentPos + 1) % mSongs.size();
			send(BD_SONG_CHANGED);
		}
	}

	public Song getCurrentSong() {
		return mCurrentPos >= 0 && mCurrentPos < mSongs.size() ? mSongs.get(mCurrentPos) : null;
	}

	public int getCurrntPos() {
		return mCurrentPos;
	}

	public int getCurrntPlay() {
		return mPlayPos;
	}

	public void playorPause() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		} else {
			mPlayer.start();
		}
	}

	public void pause() {
		mPlayer.pause();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	/** True once the loaded song is prepared. */
	public boolean isReady() {
		return mPlayer.isInitialized();
	}

	public int getPosition() {
		return mPlayer.position();
	}

	public int getDuartion() {
		return mPlayer.duration();
	}

	public void seekTo(long position) {
		mPlayer.seek(position);
	}

	/** True once a list has been handed to the player. */
	public boolean isMusicPlayServiceOn() {
		// mPlayPos is -1 until playCurrent finds a song, and again after reset.
		return mPlayPos >= 0;
	}

	public void setVolumeUp() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
				AudioManager.FLAG_SHOW_UI);
	}

	public void setVolumeDown() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_SHOW_UI);
	}

	/** Radio mode: a radio's songs play; there is no going back to the previous one. */
	public void setRadio(int type, int id) {
		mRadio = true;
	}

	public void setNotRadio() {
		mRadio = false;
	}

	public boolean isRadioPlayerOn() {
		return mRadio;
	}

	/** Stops playback and forgets the list. */
	public void reset() {
		mPlayer.stop();
		mPlayer.reset();
		mSongs.clear();
		// mSongs is already empty here, so the source's list ends empty and its failure flag is
		// cleared as well.
		mSource.setSongs(mSongs);
		mCurrentPos = -1;
		mPlayPos = -1;
	}

	/**
	 * The player's view of the list. After a failed song the player skips on by itself; that skip
	 * is held back (the player pauses instead), as the screen skips after showing the error.
	 */
	private class SongListSource extends AbstractListSource {
		/**
		 * Set by onError and cleared by the next getAudioPath or setSongs, so it holds back
		 * exactly one skip and one load.
		 */
		private boolean mFailed = false;

		void setSongs(List<Song> songs) {
			// Fills the base class's own list in place with converted songs, keeping positions in
			// step with mSongs.
			List<fm.xiami.api.Song> list = getCurrentSongs();
			list.clear();
			for (Song song : songs) {
				list.add(song.toApiSong());
			}
			mFailed = false;
		}

		@Override
		public String getAudioPath() {
			if (mFailed) {
				mFailed = false;
				// Returned once after a failure, so the player pauses instead of loading another
				// song.
				return MusicPlayer.PATH_PAUSE;
			}
			fm.xiami.api.Song song = getCurrentSong();
			return song == null ? null : song.getFileUrl();
		}

		@Override
		public void onError(int what, int extra) {
			mFailed = true;
			// The screen shows the error on this broadcast and then calls playNext itself.
			send(BD_PLAY_NEXT_WHEN_ERROR);
		}

		@Override
		public synchronized void moveToNext() {
			if (!mFailed) {
				// While a failure is pending the player's own skip is dropped; the next song is
				// chosen through playNext, which sets the position again.
				super.moveToNext();
			}
		}

		@Override
		public void onStartPlay() {
		}

		/**
		 * The list is fixed by setSongs, so there is nothing more to load.
		 */
		@Override
		public void loadMore(boolean forceRefresh) {
		}

		@Override
		public void clockTick(long seconds) {
		}

		@Override
		public void countPlay() {
		}
	}
}
