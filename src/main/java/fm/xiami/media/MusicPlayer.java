/*
 * Plays the songs an AudioSource supplies through an FFMediaPlayer and reports each change as a
 * broadcast Intent. Loads run on a chain of background threads: each one asks the source for a
 * path and posts the result to mHandler, whose thread sets the data source; the prepared callback
 * then starts playback if start was requested. The same handler carries the volume fade steps,
 * delayed skips and pauses, and the two-minute play-count check, and resetVolumeMessage cancels
 * the pending ones before a new action. Errors retry the same path up to five times before
 * skipping.
 */
package fm.xiami.media;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import fm.xiami.ffmpegdecoder.FFMediaPlayer;
import fm.xiami.util.Log;
import fm.xiami.util.MathUtil;

public class MusicPlayer extends ContextWrapper {
    public static final String META_CHANGED = "com.xiami.meta_changed";
    public static final String NEW_SESSION = "fm.xiami.bc.new_session";
    public static final String PLAYER_COMPLETE = "fm.xiami.bc.player_complete";
    public static final String PLAYER_PREPARED = "fm.xiami.bc.player_prepared";
    public static final String PLAY_STATE_CHANGED = "fm.xiami.bc.play_state_changed";
    public static final String NO_ENABLE_PLAY_SONGS = "m.xiami.bc.no_enable_play_songs";
    public static final String PATH_PLAY_NEXT = "PATH_PLAY_NEXT";
    public static final String PATH_PAUSE = "PATH_PAUSE";
    /**
     * A play is counted when the check fires after 120000 ms of playback, or earlier when the song
     * completes while the check is still pending.
     */
    public static final int PLAY_COUNT_DELAY_MILL = 2 * 60 * 1000;
    private static final int MSG_PLAY_NEXT = 2;
    private static final int MSG_PAUSE = 4;
    private static final int FADE_OUT_DUARTION = 800;
    private static final int FADE_IN_DUARTION = 3000;
    private static final int MSG_PLAY_PREVIOUS = 5;

    private static final int MSG_VOLUME_CROSS_FADE_IN = 1;
    private static final int MSG_VOLUME_CROSS_FADE_OUT = 3;
    /**
     * 800 / 80 = 10 steps, so each fade-out tick comes 80 ms after the previous one.
     */
    private static final int FADE_OUT_STEPS = FADE_OUT_DUARTION / 80;
    /**
     * 3000 / 150 = 20 steps, so fade-in ticks come every 150 ms.
     */
    private static final int FADE_IN_STEPS = FADE_IN_DUARTION / 150;
    private static final int MSG_SEND_CHECK = 0;
    /**
     * Static, so it is shared by every MusicPlayer; the error listener retries whatever path was
     * loaded last.
     */
    private static String path;

    private int loadedProgress;
    private AudioSource mSource;
    private FFMediaPlayer mMediaPlayer;
    /**
     * Lets countPlay run at most once per loaded song; loadCurrent and stop clear it.
     */
    private boolean flagCountSent = false;
    /**
     * Whether playback is wanted: onPrepared starts the player only when this is set, so start can
     * be called before the song is prepared.
     */
    private boolean isPlay = false;
    private boolean mIsInitialized = false;

    private float mOverrideVolume = 1.0f;
    private boolean isFinished = false;
    private int retryCount = 0;
    private int mOffLineRetryCount = 0;
    /**
     * Created without a Looper argument, so it runs on the thread that constructs MusicPlayer; the
     * fade, skip, pause and count steps all run there, one at a time.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_CHECK: {
                    removeMessages(MSG_SEND_CHECK);
                    if (mSource != null && !flagCountSent) {
                        flagCountSent = true;
                        mSource.countPlay();
                    }
                    break;
                }
                case MSG_PLAY_NEXT:
                    Log.d("fade next in");
                    playNext(true);
                    break;
                case MSG_PLAY_PREVIOUS:
                    playPrevious(true);
                    break;
                case MSG_VOLUME_CROSS_FADE_IN:
                    // Fade-in: the scale is first raised to at least 0.1, then grows by 1.2 on
                    // each 150 ms tick. Starting from 0.1 it passes 0.95 after 13 ticks (the last
                    // at about 1.8 s), ending near 1.07, which getScaledVolume then passes through
                    // MathUtil.clip with bounds 0 and 1.
                    if (mVolumeScale < 0.1f)
                        mVolumeScale = 0.1f;
                    mVolumeScale *= 1.2f;
                    float v1 = getScaledVolume();
                    if (mIsInitialized) {
                        mMediaPlayer.setVolume(v1, v1);
                    }
                    if (mVolumeScale < 0.95f)
                        mHandler.sendEmptyMessageDelayed(MSG_VOLUME_CROSS_FADE_IN, FADE_IN_DUARTION / FADE_IN_STEPS);
                    break;
                case MSG_VOLUME_CROSS_FADE_OUT:
                    // Fade-out: the scale shrinks by 0.7 on each 80 ms tick and stops once it
                    // falls below 0.05. From 1.0 that takes 9 ticks, the last at about 640 ms,
                    // which is inside the 800 ms before the queued skip or pause.
                    mVolumeScale *= 0.7;
                    float v = getScaledVolume();
                    if (mIsInitialized) {
                        mMediaPlayer.setVolume(v, v);

                    }
                    if (mVolumeScale >= 0.05f) {
                        mHandler.sendEmptyMessageDelayed(MSG_VOLUME_CROSS_FADE_OUT, FADE_OUT_DUARTION / FADE_OUT_STEPS);
                    }
                    break;
                case MSG_PAUSE:
                    pause();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Starts at 0.01, and pause sets it back there, so the next start fades in.
     */
    float mVolumeScale = 0.01f;

    public MusicPlayer(Context context, final AudioSource source) {
        super(context);
        mSource = source;
        mMediaPlayer = new FFMediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(new FFMediaPlayer.OnPreparedListener() {
            public void onPrepared(FFMediaPlayer mp) {
                // The load is done: the offline skip counter is reset, and if playback was
                // requested the player starts and the play-count check is scheduled;
                // PLAYER_PREPARED is broadcast either way.
                mIsInitialized = true;
                mOffLineRetryCount = 0;
                if (isPlay) {
                    if (!flagCountSent) {
                        mHandler.removeMessages(MSG_SEND_CHECK);
                        mHandler.sendEmptyMessageDelayed(MSG_SEND_CHECK,
                                PLAY_COUNT_DELAY_MILL);
                    }
                    mp.start();
                    if (needFadeIn()) {
                        resetVolumeMessage();
                        mHandler.sendEmptyMessage(MSG_VOLUME_CROSS_FADE_IN);
                    }
                }
                sendBroadcast(new Intent(PLAYER_PREPARED));
            }
        });
        mMediaPlayer.setOnCompletionListener(new FFMediaPlayer.OnCompletionListener() {
            public void onCompletion(FFMediaPlayer mp) {
                Log.d("mediaPlayer onCompletion, add play time:"
                        + mp.getDuration() / 1000);
                // Reports the whole song length in seconds, and fires a still-pending count check
                // at once, so a song shorter than two minutes is counted when it ends.
                mSource.clockTick(mp.getDuration() / 1000);
                if (mHandler.hasMessages(MSG_SEND_CHECK)) {
                    mHandler.removeMessages(MSG_SEND_CHECK);
                    mHandler.sendEmptyMessage(MSG_SEND_CHECK);
                }
                sendBroadcast(new Intent(PLAYER_COMPLETE));
            }
        });
        mMediaPlayer.setOnErrorListener(new FFMediaPlayer.OnErrorListener() {
            public boolean onError(FFMediaPlayer mp, int what, int extra) {
                Log.d("mediaplayer on error:" + what + " extra:" + extra);
                mMediaPlayer.reset();
                mIsInitialized = false;
                sendBroadcast(new Intent(NEW_SESSION));
                // Allows up to five retries of the same path; after that the counter resets, the
                // source is told of the error, and the player skips ahead.
                if (retryCount < 5) {
                    try {
                        Log.d("mediaPlayer try once again...."+retryCount+"..");
                        setDataSourceAsync(path);
                        retryCount++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    retryCount = 0;
                    mSource.onError(what, extra);
                    playNext(true);
                }
                return true;
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new FFMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(FFMediaPlayer mp, int percent) {
                loadedProgress = percent;
            }
        });
    }

    /**
     * When stopped, the skip is immediate and the scale starts at 0.1 so the new song fades in;
     * when playing, the current song fades out first and the skip follows 800 ms later.
     */
    public void crossFadePlayNext() {
        Log.d("cross fade next");
        resetVolumeMessage();
        if (!isPlaying()) { // stopped
            mVolumeScale = 0.1f;
            mHandler.sendEmptyMessage(MSG_PLAY_NEXT);
        } else {
            mHandler.sendEmptyMessage(MSG_VOLUME_CROSS_FADE_OUT);
            mHandler.sendEmptyMessageDelayed(MSG_PLAY_NEXT, FADE_OUT_DUARTION);
        }
    }

    public void crossFadePlayPrevious() {
        Log.d("cross fade next");
        resetVolumeMessage();
        if (!isPlaying()) { // stopped
            mVolumeScale = 0.1f;
            mHandler.sendEmptyMessage(MSG_PLAY_PREVIOUS);
        } else {
            mHandler.sendEmptyMessage(MSG_VOLUME_CROSS_FADE_OUT);
            mHandler.sendEmptyMessageDelayed(MSG_PLAY_PREVIOUS, FADE_OUT_DUARTION);
        }
    }

    private void resetVolumeMessage() {
        mHandler.removeMessages(MSG_VOLUME_CROSS_FADE_OUT);
        mHandler.removeMessages(MSG_VOLUME_CROSS_FADE_IN);
        mHandler.removeMessages(MSG_PAUSE);
        mHandler.removeMessages(MSG_PLAY_NEXT);
        mHandler.removeMessages(MSG_PLAY_PREVIOUS);
    }

    public int duration() {
        return mIsInitialized ? mMediaPlayer.getDuration() : 0;
    }
    /**
     * PLAY_STATE_CHANGED goes out now, and again from pause 800 ms later, after the fade-out.
     */
    public void fadeoutPause(){
        resetVolumeMessage();
        sendBroadcast(new Intent(PLAY_STATE_CHANGED));
        mHandler.sendEmptyMessage(MSG_VOLUME_CROSS_FADE_OUT);
        mHandler.sendEmptyMessageDelayed(MSG_PAUSE, FADE_OUT_DUARTION);
    }

    public FFMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public float getOverrideVolume() {
        return mOverrideVolume;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public boolean isPlaying() {
        return mIsInitialized && mMediaPlayer.isPlaying();
    }
    public int isDownloadOver() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isDownloadOver();
        }
        return 0;
    }
    public int loadProgress() {
        return mIsInitialized ? loadedProgress : 0;
    }
    /**
     * Cancels the pending count check; a later start schedules it again with the full two-minute
     * delay, so time played before the pause does not count toward it.
     */
    public void pause() {
        resetVolumeMessage();
        mHandler.removeMessages(MSG_SEND_CHECK);
        mVolumeScale = 0.01f;
        Log.d("mediaplayer pause");
        if (mIsInitialized)
            mMediaPlayer.pause();
        isPlay = false;
        sendBroadcast(new Intent(PLAY_STATE_CHANGED));
    }

    /**
     * 切换到下一首
     * 
     * @param startPlay 是否立即开始播放
     */
    public synchronized void playNext(final boolean startPlay) {
        if (isFinished) {
            return;
        }

        final Runnable runNext = new Runnable() {
            public void run() {
                mSource.moveToNext();
                loadCurrent(startPlay);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
        updatePlayTime();
                mHandler.post(runNext);
            }
        }).start();
    }

    public synchronized void playPrevious(final boolean startPlay) {
        if (isFinished) {
            return;
        }

        final Runnable runPrevious = new Runnable() {
            public void run() {

                mSource.moveToPrevious();
                loadCurrent(startPlay);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
        updatePlayTime();

        mHandler.post(runPrevious);
            }
        }).start();
    }

    public int position() {
        return mIsInitialized ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int cachePosition() {
        return mIsInitialized ? mMediaPlayer.getCachePercent() : 0;
    }


    /**
     * Runs once; afterwards isFinished makes playNext, playPrevious, startPlayCurrent and
     * loadCurrent() return at once.
     */
    public void release() {
        if (isFinished) {
            return;
        }
        stop();
        mIsInitialized = false;
        mMediaPlayer.release();
        isFinished = true;
    }

    public void reset() {
        if (mMediaPlayer != null)
            mMediaPlayer.reset();
    }

    /**
     * Returns the requested position, or 0 when the player refuses the seek with an
     * IllegalStateException.
     */
    public synchronized long seek(long whereto) {
        try {
            mMediaPlayer.seekTo(whereto);
        } catch (IllegalStateException e) {
            Log.w("seekTo catch IllegalStateException");
            whereto = 0;
        }
        return whereto;
    }

    /**
     * Only hands the path over; the prepared listener does the rest. An IllegalStateException
     * skips to the next song, while a bad argument or an I/O failure just leaves the player
     * uninitialized.
     */
    public void setDataSourceAsync(String path) {
        try {
            try {
                mMediaPlayer.setDataSource(path);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                playNext(true);
            }

        } catch (java.io.IOException ex) {
            ex.printStackTrace();
            mIsInitialized = false;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            mIsInitialized = false;
        }
    }

    public void setOverrideVolume(float v) {
        // The value reaches the player only through getScaledVolume, that is, at fade steps.
        float clip = MathUtil.clip(v, 0, 1);
        Log.d("player volume set to " + clip);
        this.mOverrideVolume = clip;
    }

    public void setVolume(float vol) {
        try {
            mMediaPlayer.setVolume(vol, vol);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the retries and cancels pending fades and skips. If the song is already playing, only
     * the fade-in resumes; otherwise the count check is scheduled and the player starts if
     * prepared, and an unprepared song is left to onPrepared.
     */
    public void start() {
        isPlay = true;
        retryCount = 0;
        resetVolumeMessage();
        if (mIsInitialized && isPlaying()) { // playing
            if (needFadeIn()) {
                mHandler.sendEmptyMessage(MSG_VOLUME_CROSS_FADE_IN);
            }
        } else {
            if (!flagCountSent) {
                mHandler.removeMessages(MSG_SEND_CHECK);
                mHandler.sendEmptyMessageDelayed(MSG_SEND_CHECK, PLAY_COUNT_DELAY_MILL);
            }
            if (mIsInitialized) {
                mMediaPlayer.start();
                if (needFadeIn()) {
                    mHandler.sendEmptyMessage(MSG_VOLUME_CROSS_FADE_IN);
                }
            }
        }
        sendBroadcast(new Intent(PLAY_STATE_CHANGED));
    }

    /**
     * isPlay is set before the isFinished check, so the flag changes even on a released player.
     */
    public void startPlayCurrent() {
        isPlay = true;
        if (isFinished) {
            return;
        }
        loadCurrent(true);
    }

    public void loadCurrent() {
        if (isFinished) {
            return;
        }
        loadCurrent(false);
    }

    /**
     * The newest load thread; each posted step compares its own thread with this one and drops
     * itself if a later load has replaced it.
     */
    Thread mLoadThread;

    /**
     * Load threads run one after another: a request made while the previous one is still alive
     * waits for it to end, then loads the song that is current by then. A load that a later one
     * has replaced hands nothing on to the player.
     */
    private synchronized void loadCurrent(final boolean startPlay) {
        flagCountSent = false;
        final Thread previous = mLoadThread;
        if (mLoadThread != null) {
            if (!mLoadThread.getState().equals(Thread.State.TERMINATED)) {
                Log.d("old load thread still there,load after it");
            }
            mLoadThread = null;
        }
        mLoadThread = new Thread(new Runnable() {
            public void run() {
                final Thread self = Thread.currentThread();
                try {
                    // Waits for the previous load to finish, so resets and path lookups never
                    // overlap; an interrupt abandons this load.
                    if (previous != null)
                        previous.join();
                } catch (InterruptedException e) {
                    return;
                }
                Log.d("load thread running");
                // The old song is dropped here, on the load thread, before the source is asked for
                // the next path.
                mMediaPlayer.reset();
                mIsInitialized = false;
                sendBroadcast(new Intent(NEW_SESSION));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent(META_CHANGED));
                    }
                });
                // A null path means there is nothing to play: the load stops with the player reset
                // and not initialized.
                path = mSource.getAudioPath();
                if (null == path) {
                    retryCount = 0;
                    return;
                }
                if(path.equals(PATH_PLAY_NEXT)){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Consecutive skips are bounded by the list size; a prepared song
                            // resets the counter. Once it is reached, the counter resets and
                            // NO_ENABLE_PLAY_SONGS is broadcast instead of skipping again.
                            if (mLoadThread != self)
                                return;
                            mOffLineRetryCount++;
                            if(mSource instanceof AbstractListSource){
                                AbstractListSource listSource = (AbstractListSource)mSource;
                                // Example: with 3 songs that all return PATH_PLAY_NEXT, the
                                // counter goes to 1 and then 2 with a skip each time, and at 3 it
                                // resets and NO_ENABLE_PLAY_SONGS is sent.
                                if(mOffLineRetryCount < listSource.getCurrentSongs().size()){
                                    playNext(startPlay);
                                }else{
                                    mOffLineRetryCount = 0;
                                    sendBroadcast(new Intent(NO_ENABLE_PLAY_SONGS));
                                }
                            }
                        }
                    });
                }else if(path.equals(PATH_PAUSE)){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pause();
                        }
                    });
                }else{
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mLoadThread != self)
                            return;
                        // Spaces become %20, so "a b.mp3" becomes "a%20b.mp3". If the song is not
                        // yet prepared, start only records the request, and onPrepared starts it.
                        setDataSourceAsync(path.replace(" ", "%20"));
                        if (startPlay) {
                            start();
                        }
                    }
                });
                }
            }
        });
        mLoadThread.setName("Load Current");
        mLoadThread.setPriority(Thread.MAX_PRIORITY);
        mLoadThread.start();
    }

    /**
     * Pauses rather than stopping the player, and marks it uninitialized so position, duration and
     * progress read 0 until the next prepare.
     */
    public void stop() {
        flagCountSent = false;
        mHandler.removeMessages(MSG_SEND_CHECK);
        if (mIsInitialized && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mIsInitialized = false;
        sendBroadcast(new Intent(PLAY_STATE_CHANGED));
        sendBroadcast(new Intent(META_CHANGED));
    }

	/**
	 * Reports whole seconds played, and nothing at one second or less; for example, a position of
	 * 2500 ms adds 2 s.
	 */
	public void updatePlayTime() {
		if (position() > 1000) {
			Log.d("play time add:" + position() / 1000);
			mSource.clockTick(position() / 1000);
		}
	}

    /**
     * Example: a fade scale of 0.5 with an override volume of 0.8 gives 0.4 before clipping.
     */
    private float getScaledVolume() {
        return MathUtil.clip(mVolumeScale * mOverrideVolume, 0, 1);
    }

    /**
     * Uses the same 0.95 threshold at which the fade-in loop stops, so a completed fade is not
     * restarted until pause lowers the scale.
     */
    private boolean needFadeIn() {
        return mVolumeScale < 0.95f;
    }

}
