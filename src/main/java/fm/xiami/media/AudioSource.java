/*
 * The contract a player uses to drive a song source: it queries emptiness, the waiting state and
 * the current audio path, asks for more songs, moves the cursor, and reports play time, play
 * counts and errors.
 */
package fm.xiami.media;

public interface AudioSource {
	public abstract boolean isEmpty();
	public abstract boolean isWaiting();
	public abstract String getAudioPath();

	/**
	 * 加载歌曲数据
	 * 
	 * @param forceRefresh
	 *            是否强制刷新
	 */
	public abstract void loadMore(boolean forceRefresh);

	/**
	 * 累计播放时长回调,参数为秒数
	 * 
	 * @param l 播放秒数
	 */
	public abstract void clockTick(long l);

	/**
	 * 播放次数更新
	 */
	public abstract void countPlay();

	public abstract void release();

	public abstract void moveToNext();

	public abstract void moveToPrevious();

	public abstract void setPlaying(boolean isPlaying);

	public abstract void onError(int what, int extra);
}
