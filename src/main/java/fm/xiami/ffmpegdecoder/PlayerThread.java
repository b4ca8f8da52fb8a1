/*
 * Wraps one MediaPlayer in a thread, and this object's monitor guards all state. Control calls
 * from other threads and the player's callbacks all synchronize on it. The lifecycle runs one way:
 * wait for a path, prepare asynchronously, wait for release, release the player, then report once.
 * mPrepared gates every call that needs a prepared player, so calls made too early are ignored or
 * return defaults. One instance plays one input: a path set after run() has read it is ignored.
 */
package fm.xiami.ffmpegdecoder;

import android.media.MediaPlayer;
import android.os.Handler;

/**
 * The thread behind FFMediaPlayer. NativeDecoder's libraries are not available, so this thread
 * plays through android.media.MediaPlayer: run() opens the input given by setInputPath, off the
 * caller's thread, and lives until mediaRelease(); then it releases the player and tells the
 * release listener. The player's callbacks reach the event handler as FFMediaPlayer's messages:
 * 1 prepared, 2 completion, 3 buffering (arg1 percent), 4 seek complete, 100 error (arg1 what,
 * arg2 extra).
 */
class PlayerThread extends Thread implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

    interface OnReleaseCallBackListener {
        void onReleaseCallBack();
    }

    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_ERROR = 100;

    private final Handler mEventHandler;
    private final MediaPlayer mPlayer = new MediaPlayer();
    private OnReleaseCallBackListener mReleaseListener;
    private String mPath;
    /**
     * True from onPrepared until a stop, an error or the release; nothing sets it back after
     * those, so a stopped or failed player stays unusable.
     */
    private boolean mPrepared;
    /**
     * Once true it stays true. It is set by mediaRelease or by an interrupt of a wait.
     */
    private boolean mReleased;
    /**
     * Set only after mPlayer.release(), so the release listener never hears of a release that
     * hasn't happened.
     */
    private boolean mFinished;
    /**
     * Keeps the report to at most once, although both run() and mediaRelease() try to send it.
     */
    private boolean mReleaseReported;
    /**
     * The last buffering percent; it stays 0 until the first update arrives.
     */
    private int mCachePercent;

    PlayerThread(int streamType, Handler eventHandler) {
        mEventHandler = eventHandler;
        // The stream type and listeners are set at construction, before any data source, so no
        // callback is missed.
        mPlayer.setAudioStreamType(streamType);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnSeekCompleteListener(this);
        mPlayer.setOnErrorListener(this);
    }

    @Override
    public void run() {
        String path = null;
        synchronized (this) {
            // Looping guards against spurious wakeups and against notifies that don't supply a
            // path.
            while (mPath == null && !mReleased) {
                waitHere();
            }
            // A release that comes before any path means no data source is ever set.
            if (!mReleased) {
                path = mPath;
            }
        }
        if (path != null) {
            try {
                // setDataSource runs outside the lock, so control calls aren't blocked while it
                // works.
                mPlayer.setDataSource(path);
                // Returns at once; onPrepared sets mPrepared later.
                mPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure to open is reported as an unknown error with extra 0, through the same
                // message as the player's own errors.
                post(MEDIA_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
        synchronized (this) {
            // The thread stays alive only so that it owns the player's release.
            while (!mReleased) {
                waitHere();
            }
            // mPrepared is cleared under the lock before the release, so no synchronized control
            // call can reach the released player.
            mPrepared = false;
            mPlayer.release();
            mFinished = true;
        }
        // The report is made after the lock is left, as reportRelease requires.
        reportRelease();
    }

    private void waitHere() {
        try {
            wait();
        } catch (InterruptedException e) {
            // An interrupt counts as a release: both wait loops end and the player is released.
            mReleased = true;
        }
    }

    /**
     * Calls the release listener once, after run() has released the player, and outside the lock
     * (the listener takes FFMediaPlayer's lock, which may be held while this thread's is asked).
     */
    private void reportRelease() {
        OnReleaseCallBackListener l;
        synchronized (this) {
            // If run() hasn't finished yet, nothing happens here. For example, when mediaRelease
            // comes first, this returns, and run() reports later.
            if (!mFinished || mReleaseReported || mReleaseListener == null) {
                return;
            }
            mReleaseReported = true;
            l = mReleaseListener;
        }
        l.onReleaseCallBack();
    }

    private synchronized void post(int what, int arg1, int arg2) {
        // Nothing is sent after a release, so late callbacks don't reach the handler.
        if (!mReleased) {
            mEventHandler.sendMessage(mEventHandler.obtainMessage(what, arg1, arg2));
        }
    }

    public synchronized void setReleaseCallBackListener(OnReleaseCallBackListener l) {
        mReleaseListener = l;
    }

    public synchronized void setInputPath(String path) {
        mPath = path;
        // Wakes run() while it waits for a path.
        notifyAll();
    }

    public synchronized void mediaPlay() {
        if (mPrepared) {
            mPlayer.start();
        }
    }

    public synchronized void mediaPause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public synchronized void mediaStop() {
        if (mPrepared) {
            mPrepared = false;
            // MediaPlayer needs another prepare after stop, which this class never does, so later
            // play and seek calls are ignored.
            mPlayer.stop();
        }
    }

    /**
     * Ends the thread; a release asked for again after that tells a listener set since.
     */
    public void mediaRelease() {
        synchronized (this) {
            mReleased = true;
            // The player itself is not touched here; run() releases it on this thread once it
            // wakes.
            notifyAll();
        }
        reportRelease();
    }

    public synchronized int getDuration() {
        // -1 marks an unknown duration before preparation, or after a stop or an error.
        return mPrepared ? mPlayer.getDuration() : -1;
    }

    public synchronized int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public synchronized int getCachePercent() {
        return mCachePercent;
    }

    public synchronized int isDownloadOver() {
        // Answers 1 or 0 instead of a boolean: 1 once buffering has reached 100 percent.
        return mCachePercent >= 100 ? 1 : 0;
    }

    public synchronized boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public synchronized void setVolume(float left, float right) {
        // Allowed before preparation, because only the release makes the player unusable.
        if (!mReleased) {
            mPlayer.setVolume(left, right);
        }
    }

    public synchronized void seekTo(long msec) {
        if (mPrepared) {
            mPlayer.seekTo((int) msec);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        synchronized (this) {
            // A preparation that finishes after the release leaves mPrepared false, and post then
            // drops the message.
            mPrepared = !mReleased;
        }
        post(MEDIA_PREPARED, 0, 0);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        post(MEDIA_PLAYBACK_COMPLETE, 0, 0);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        synchronized (this) {
            // Stored before the message is posted, so getCachePercent already agrees with the
            // message when it arrives.
            mCachePercent = percent;
        }
        post(MEDIA_BUFFERING_UPDATE, percent, 0);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        post(MEDIA_SEEK_COMPLETE, 0, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        synchronized (this) {
            // Nothing sets mPrepared again, so every call after an error is a no-op.
            mPrepared = false;
        }
        post(MEDIA_ERROR, what, extra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
