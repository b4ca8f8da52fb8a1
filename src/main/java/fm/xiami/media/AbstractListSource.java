/*
 * Keeps an ordered list of songs shared across threads, with a cursor that marks the current song,
 * and implements part of AudioSource on top of it. Subclasses feed in new songs through onLoad,
 * which keeps the current song and what follows it, appends the new ones, and reports to the
 * registered OnSourceLoadListener. The cursor moves wrap around at both ends. The playing, waiting
 * and released flags are plain fields that callers set, and release empties the list and rewinds
 * the cursor.
 */
package fm.xiami.media;

import fm.xiami.api.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractListSource implements AudioSource {
	public static final int PLAY_MODE_LOOP = 0x00000011;
	public static final int PLAY_MODE_NORMAL = 0x00000010;
	public static final int PLAY_MODE_SHUFFLE = 0x00000012;
	public interface OnSourceLoadListener {
		public void onLoadSuccess(int size, boolean fullFlag);

		public void onLoadFail(boolean fromUser);
	}
	private boolean isWaiting = false;
	public abstract void onStartPlay();
	protected void setWaiting(boolean wating){
		isWaiting = wating;
	}
	@Override
	public boolean isWaiting() {
		return isWaiting;
	}
	private int mCurrent = 0;
	protected void setCurrent(int c) {
		mCurrent = c;
	}
	protected int getCurrent(){
		return mCurrent;
	}
	protected int getListSize(){
		return mSongs.size();
	}
	
	/**
	 * Wraps from the first song to the last; on an empty list the cursor becomes -1, for which
	 * getCurrentSong returns null.
	 */
	synchronized public void moveToPrevious() {
		if (mCurrent == 0) {
			mCurrent = mSongs.size() - 1;
		} else {
			mCurrent--;
		}
	}

	public void setCurrentPosition(int pos) {
		mCurrent = pos;
	}

	/**
	 * Wraps from the last song back to 0; on an empty list it also lands on 0.
	 */
	public synchronized void moveToNext() {
		int size = mSongs.size();
		if (mCurrent < size - 1) {
			++mCurrent;
		} else {
			mCurrent = 0;
		}
	}

	public boolean isEmpty() {
		return mSongs.size() <= 0;
	}

	public void onError(int what, int extra) {
	}

	/**
	 * A CopyOnWriteArrayList, so the loop in removeSong iterates over a snapshot while other
	 * threads change the list.
	 */
	private List<Song> mSongs = new CopyOnWriteArrayList<Song>();

	/**
	 * Matches by song id only, so a different Song object with the same id counts as present.
	 */
	public boolean isHas(Song song) {
		if (mSongs == null || mSongs.isEmpty()) {
			return false;
		} else {
			for (int i = 0; i < mSongs.size(); i++) {
				Song tempSong = mSongs.get(i);
				if (null != tempSong
						&& tempSong.getSongId() == song.getSongId()) {
					return true;
				}
			}
			return false;
		}
	}

	public void addSong(Song song) {
		if (mSongs != null) {
			// Inserts right after the current song so it plays next; on an empty list it is the
			// only song.
			mSongs.add(Math.min(mCurrent + 1, mSongs.size()), song);
		}
	}

	public synchronized List<Song> getCurrentSongs() {
		return mSongs;
	}

	public synchronized Song getCurrentSong() {
		if (mCurrent < 0 || mCurrent >= mSongs.size()) {
			return null;
		}
		return mSongs.get(mCurrent);
	}
	public boolean isPlaying(){
	    return isPlaying;
	}
	/**
	 * Example: with songs [A, B, C, D] and the cursor on C (2), the list becomes [C, D] followed
	 * by the new songs, and the cursor becomes 0, so the same song stays current.
	 */
	protected void append(List<Song> songs) {
		List<Song> leftSongs = new ArrayList<Song>();
		// 只保留当前歌曲及之后的歌单
		if (mSongs.size() > 0) {
			leftSongs.addAll(mSongs.subList(mCurrent, mSongs.size()));
		}
		mCurrent = 0;
		mSongs.clear();
		// 添加当前歌曲 + 新的歌单
		mSongs.addAll(leftSongs);
		mSongs.addAll(songs);
	}

	/**
	 * On success the size passed on is the number of new songs, not the list's total, and fromUser
	 * is passed as the fullFlag argument.
	 */
	protected void onLoad(List<Song> songs, boolean fromUser) {
		synchronized (this) {
			if (songs == null || songs.size() < 1) {
				if (mListener != null) {
					mListener.onLoadFail(fromUser);
				}
				return;
			}
			setWaiting(false);

			this.append(songs);

			if (mListener != null) {
				mListener.onLoadSuccess(songs.size(), fromUser);
			}
		}
	}

	public synchronized void release() {
		mSongs.clear();
		mCurrent = 0;
		isPlaying = false;
		isRelease = true;
	}
	
	private boolean isPlaying = false;
	private boolean isRelease = false;
	public boolean isReleased(){
		return isRelease;
	}
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	
	private transient OnSourceLoadListener mListener;

	public void setOnRadioLoadedListener(OnSourceLoadListener listener) {
		mListener = listener;
	}

	/**
	 * Shares the other source's list object rather than copying it, so later changes made through
	 * either source show in both.
	 */
	protected void copy(AbstractListSource source) {
		this.mSongs = source.mSongs;
		this.mCurrent = source.mCurrent;
	}

	/**
	 * While playing, only the current song is kept, at index 0, so the cursor still points at it.
	 */
	protected void cleanSongs() {
		if (isPlaying) {
			Song temp = getCurrentSong();
			mCurrent = 0;
			mSongs.clear();
			if(temp != null){
				mSongs.add(0, temp);
			}
		} else {
			mCurrent = 0;
			mSongs.clear();
		}
	}

	/**
	 * If several songs share the id, the last match is removed. The cursor stays on its song; when
	 * the current song itself is removed, it moves to the previous one, or stays at 0 on the next.
	 */
	public void removeSong(Song song) {
		long id = song.getSongId();
		Song s = null;
		for (Song temp : mSongs) {
			if (temp.getSongId() == id)
				s = temp;
		}
		if (s != null) {
			int index = mSongs.indexOf(s);
			mSongs.remove(s);
			if (index <= mCurrent && mCurrent > 0) {
				mCurrent--;
			}
		}
	}
}
