/*
 * Base Android Service that drives a MusicPlayer over an AudioSource and reacts to system and app
 * events. onCreate registers a phone-state listener and one BroadcastReceiver under two filters.
 * These turn headset, storage, network, call and custom player-control broadcasts into direct
 * calls or delayed Handler messages, so bursts collapse into one action. The playback entry points
 * request audio focus and act only when it is granted, while the pause paths abandon it. setSource
 * creates the player, so it must run before playback; subclasses supply the notification, widget,
 * remote-control and network/storage reactions.
 */
package fm.xiami.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ViewConfiguration;

import fm.xiami.media.AudioSource;
import fm.xiami.media.MusicPlayer;
import fm.xiami.util.FileUtil;
import fm.xiami.util.Log;
import fm.xiami.widget.ShakeDetector;

public abstract class AbstractMusicService extends Service implements ShakeDetector.OnShakeListener {

    /**
     * Sent by setSource, and by clearSource only when a source was actually released.
     */
    public static final String AUDIO_SOURCE_CHANGED = "fm.xiami.bc.audio_source_changed";

    public static final String ACTION_SERVICE_STATE = "android.intent.action.SERVICE_STATE";

    /**
     * Handler message codes. Each is queued with a delay, so a newer event can cancel or replace
     * it before it runs.
     */
    private static final int MSG_NETWORK_CHANGED = 1;

    private static final int MSG_PLAYER_HEADSETHOOK_ONECLICK = 2;

    private static final int MSG_PLAYER_HEADSETHOOK_DOUBLEECLICK = 3;

    private static final int MSG_CALL_IDLE_RESUME_MUSIC = 4;

    private static final int MSG_PLAY_NEXT = 5;

    private static final int MSG_PLAY_PREV = 6;

    /**
     * Delay in ms before a next/previous request runs. A repeated tap within it cancels the
     * pending one, so only the last tap acts.
     */
    private static final int PLAY_CHANGE_DELAY_TIME = 300;

    /**
     * Window for headset-hook clicks: the platform long-press timeout plus 100 ms. For example, a
     * 500 ms timeout gives a 600 ms window, within which a second click makes a double click.
     */
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout() + 100;

    private AudioSource mSource;

    private MusicPlayer mPlayer;

    /**
     * The headset-plug broadcast is sticky, so one arrives right after registering that reports
     * the current state rather than a change. This flag skips that first one.
     */
    private boolean headsetPlugReceiverdAfterRegister = false;

    private ShakeDetector mShakeDetector;

    /**
     * A single hook click toggles between pause and resume, while a double click skips forward
     * only if playing. Next/previous and call-end work arrive here after their delays.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NETWORK_CHANGED:
                    onNetworkStateChanged();
                    break;
                case MSG_PLAYER_HEADSETHOOK_ONECLICK:
                    if (isPlaying()) {
                        pause();
                        break;
                    }
                    resume();
                    break;
                case MSG_PLAYER_HEADSETHOOK_DOUBLEECLICK:
                    if (isPlaying()) {
                        playNextByUser();
                    }
                    break;
                case MSG_CALL_IDLE_RESUME_MUSIC:
                    onCallEnded();
                    break;
                case MSG_PLAY_NEXT:
                    playNextByUser();
                    break;
                case MSG_PLAY_PREV:
                    playPrevious();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Back-to-back audio-focus retries in resume. It is reset to 0 once focus is granted and caps
     * the retries at 3.
     */
    private int mTryCount = 0;

    /**
     * True until the first setPlaying(true), so callers can tell that playback has never started.
     */
    private boolean mWaitForStartPlay = true;

    /**
     * The playing state the service intends, set before the player actually starts or stops;
     * isPlaying reports this flag, not the player.
     */
    private boolean mOverridePlaying = false;

    /**
     * Set only when an incoming call paused active playback, so onCallEnded resumes just that
     * case; unplugging the headset clears it.
     */
    private boolean mPausedByIncomingCall = false;

    private AudioManager mAudioManager;

    private ComponentName remoteControler;

    /**
     * Any non-idle state, ringing or off-hook, pauses at once. Going back to idle resumes after
     * 500 ms through the handler.
     */
    private PhoneStateListener mPhoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                onCallIncoming();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                mHandler.sendEmptyMessageDelayed(MSG_CALL_IDLE_RESUME_MUSIC, 500);
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // These flags belong to this receiver instance and are never reset, so only the very first
        // broadcast of each action is ignored during the service's life.
        boolean actionServiceStateFirst = true;
        boolean connectivityFirst = true;
        boolean wifiStateFirst = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (!headsetPlugReceiverdAfterRegister) {
                    headsetPlugReceiverdAfterRegister = true;
                } else {
                    // A missing state extra defaults to 1, so only an explicit 0 while playing
                    // counts as an unplug.
                    int state = intent.getIntExtra("state", 1);
                    if (state == 0 && isPlaying()) {
                        onHeadsetPlugout();
                    }
                }
            } else if (MusicPlayer.PLAY_STATE_CHANGED.equals(action)) {
                refreshNotification();
                refreshAppWidget();
            } else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                    || Intent.ACTION_MEDIA_EJECT.equals(action)
                    || Intent.ACTION_MEDIA_REMOVED.equals(action)
                    || Intent.ACTION_MEDIA_SHARED.equals(action)
                    || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                Log.v(">>>>>>sdcard:" + action);
                // Every mount or unmount action is handled alike, passing the current mount status
                // rather than the action itself.
                onExternalStorageStateChanged(FileUtil.isExternalStorageMounted());
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                    || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)
                    || ACTION_SERVICE_STATE.equals(action)) {
                // the first broadcast of each kind arrives right after registering and is skipped
                if (actionServiceStateFirst && ACTION_SERVICE_STATE.equals(action)) {
                    actionServiceStateFirst = false;
                } else if (connectivityFirst && ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    connectivityFirst = false;
                } else if (wifiStateFirst && WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    wifiStateFirst = false;
                } else {
                    // Each network broadcast restarts a 1 s timer, so a burst yields one
                    // onNetworkStateChanged call. For example, broadcasts at 0, 200 and 400 ms
                    // give a single call at about 1400 ms.
                    mHandler.removeMessages(MSG_NETWORK_CHANGED);
                    mHandler.sendEmptyMessageDelayed(MSG_NETWORK_CHANGED, 1000);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // nothing to do when the screen goes off
        	} else if ("fm.xiami.bc.player.playpause".equals(action)) {
                if (isPlaying()) {
                    pause();
                } else {
                    // An uninitialized player has nothing to resume, so playback starts the
                    // current item afresh.
                    if (!isInitialized()) {
                        playCurrent();
                    } else {
                        resume();
                    }
                }
            } else if ("fm.xiami.bc.player.playnext".equals(action)) {
                // Both pending next and prev are cleared, so the last tap in a burst wins. For
                // example, next then prev within 300 ms plays only the previous item.
                if (mHandler.hasMessages(MSG_PLAY_NEXT)) {
                    mHandler.removeMessages(MSG_PLAY_NEXT);
                }
                if (mHandler.hasMessages(MSG_PLAY_PREV)) {
                    mHandler.removeMessages(MSG_PLAY_PREV);
                }                
                mHandler.sendEmptyMessageDelayed(MSG_PLAY_NEXT, PLAY_CHANGE_DELAY_TIME);
            } else if ("fm.xiami.bc.player.playprev".equals(action)) { 
                if (mHandler.hasMessages(MSG_PLAY_NEXT)) {
                    mHandler.removeMessages(MSG_PLAY_NEXT);
                }
                if (mHandler.hasMessages(MSG_PLAY_PREV)) {
                    mHandler.removeMessages(MSG_PLAY_PREV);
                }
                mHandler.sendEmptyMessageDelayed(MSG_PLAY_PREV, PLAY_CHANGE_DELAY_TIME);
            } else if ("fm.xiami.bc.player.playstop".equals(action)) {
                stop();
            } else if ("fm.xiami.bc.player.headsethook".equals(action)) {
                // a second click within the timeout turns a pending single click into a double click
                if (mHandler.hasMessages(MSG_PLAYER_HEADSETHOOK_DOUBLEECLICK)) {
                    // A further click while a double click is pending only restarts its timer, so
                    // it still yields one skip.
                    mHandler.removeMessages(MSG_PLAYER_HEADSETHOOK_DOUBLEECLICK);
                    mHandler.sendEmptyMessageDelayed(MSG_PLAYER_HEADSETHOOK_DOUBLEECLICK,
                            LONG_PRESS_TIMEOUT);
                } else if (mHandler.hasMessages(MSG_PLAYER_HEADSETHOOK_ONECLICK)) {
                    mHandler.removeMessages(MSG_PLAYER_HEADSETHOOK_ONECLICK);
                    mHandler.sendEmptyMessageDelayed(MSG_PLAYER_HEADSETHOOK_DOUBLEECLICK,
                            LONG_PRESS_TIMEOUT);
                } else {
                    // First click: wait the full window before toggling, so that a second click
                    // can still turn it into a double click.
                    mHandler.sendEmptyMessageDelayed(MSG_PLAYER_HEADSETHOOK_ONECLICK,
                            LONG_PRESS_TIMEOUT);
                }
            }
        }
    };
    private int sdk = android.os.Build.VERSION.SDK_INT;

    AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Gaining focus calls resume, which requests focus again. Permanent and transient loss
            // both pause at once without a fade, and any other change is ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // play or resume audio
                resume();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // service will pause
                pauseNow();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // come a call,pause
                pauseNow();
            }
        }
    };

    @Override
    public void onCreate() {
        // Call-state listening starts here and is stopped with LISTEN_NONE in onDestroy.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(MusicPlayer.META_CHANGED);
        filter.addAction(MusicPlayer.PLAY_STATE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ACTION_SERVICE_STATE);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("fm.xiami.bc.player.playnext");
        filter.addAction("fm.xiami.bc.player.playpause");
        filter.addAction("fm.xiami.bc.player.headsethook");
        filter.addAction("fm.xiami.bc.player.playprev");  
        filter.addAction("fm.xiami.bc.player.playstop");
        registerReceiver(mReceiver, filter);
        // The storage broadcasts carry a file: Uri, so their filter needs that scheme to match.
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addDataScheme("file");
        registerReceiver(mReceiver, mediaFilter);

        // Resolved once here; a null component leaves remote-control registration off in both
        // start and stop.
        remoteControler = getRemoteControlerComponent();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mShakeDetector = new ShakeDetector(this);
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            // Play time is updated before release, while the player still holds its state.
            mPlayer.updatePlayTime();
            mPlayer.release();
        }

        if (mSource != null) {
            mSource.release();
        }

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE stops the call-state callbacks.
        tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        // One unregister call removes both registrations, since both filters used the same
        // receiver object.
        unregisterReceiver(mReceiver);

        if (isShakeDetectON()) {
            stopShakeDetector();
        }
        stopRemoteControler();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    public abstract boolean getRemoteControlState();

    public abstract ComponentName getRemoteControlerComponent();

    protected AudioSource getSource() {
        return mSource;
    }

    /**
     * mPlayer exists only after setSource, so the volume calls need a source to have been set.
     */
    public float getVolume() {
        return this.mPlayer.getOverrideVolume();
    }

    /**
     * Pushes the intended state into the current source as well. Only a true value clears
     * mWaitForStartPlay, so it never returns to true.
     */
    private void setPlaying(boolean playing) {
        if (playing) {
            mWaitForStartPlay = false;
        }
        mOverridePlaying = playing;
        if (mSource != null) {
            mSource.setPlaying(mOverridePlaying);
        }
    }

    public boolean isPlaying() {
        return mOverridePlaying;
    }

    public boolean isWaitForStartPlay() {
        return mWaitForStartPlay;
    }

    /**
     * Also true when no source is set.
     */
    public boolean isSourceWaiting() {
        return mSource == null || mSource.isWaiting();
    }

    public boolean isInitialized() {
        return mPlayer != null && mPlayer.isInitialized();
    }

    public void loadAudioData() {
        mPlayer.loadCurrent();
    }

    /**
     * The playing flag is cleared first so isPlaying is already false during the player calls. An
     * initialized player fades out, while any other player pauses directly; both abandon audio
     * focus.
     */
    public void pause() {
        Log.v("pause");
        setPlaying(false);
        if (mPlayer != null) {
            if (mPlayer.isInitialized()) {
                mPlayer.fadeoutPause();
                //abandon audiofocus
                mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
            } else {
                mPlayer.pause();
                //abandon audiofocus
                mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
            }
        }
    }

    /**
     * Pauses without a fade. This path is used for calls, focus loss, headset unplug, stop and
     * source switches.
     */
    public void pauseNow() {
        setPlaying(false);
        if (mPlayer != null) {
            mPlayer.pause();
            //abandon audiofocus
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        }
    }

    /**
     * Synchronized with seekTo. It releases the player but keeps the mPlayer reference, so
     * isInitialized depends on the player's own state afterwards.
     */
    public synchronized void clearSource() {
        Log.d("clear source");
        if (isPlaying()) {
            pauseNow();
        }
        if (mSource != null) {
            Log.d("clear some source");
            mSource.release();
            mSource = null;
            sendBroadcast(new Intent(AUDIO_SOURCE_CHANGED));
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    /**
     * Used by the play/pause broadcast when the player is not yet initialized. An empty source is
     * asked to load more with true before playing starts from the current item.
     */
    public void playCurrent() {
        int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (mSource == null) {
                onNoSource();
            } else if (mPlayer != null) {
                if (mSource.isEmpty()) {
                    mSource.loadMore(true);
                }
                setPlaying(true);
                mPlayer.startPlayCurrent();
            }
        }
    }

    /**
     * Pauses without a fade and abandons focus, then stops and resets the player so it can be
     * prepared again.
     */
    public void stop() {
        pauseNow();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
        }
    }

    /**
     * A player that is already playing gets start(), and any other player restarts the current
     * item. An empty source loads more with false even when no player exists yet.
     */
    public void play() {
        int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.v("play");
            if (mSource == null) {
                onNoSource();
            } else {
                if (mSource.isEmpty()) {
                    mSource.loadMore(false);
                }
                if (mPlayer != null) {
                    setPlaying(true);
                    if (!mPlayer.isPlaying()) {
                        mPlayer.startPlayCurrent();
                    } else {
                        mPlayer.start();
                    }
                }
            }
        }
    }

    protected abstract void onNoSource();

    /**
     * 0 when there is no player.
     */
    public int isDownloadOver() {
        return mPlayer != null ? mPlayer.isDownloadOver() : 0;
    }

    protected abstract void onNetworkStateChanged();

    protected abstract void onExternalStorageStateChanged(boolean isMounted);

    /**
     * A cross-fade into the next item is requested before the playing flag is set. An empty source
     * first loads more with true.
     */
    public void playNextByUser() {
        int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (mSource == null) {
                onNoSource();
            } else if (mPlayer != null) {
                if (mSource.isEmpty()) {
                    mSource.loadMore(true);
                }
                mPlayer.crossFadePlayNext();
                setPlaying(true);
            }
        }
    }

    /**
     * Unlike the forward skip, this does not check whether the source is empty.
     */
    public void playPrevious() {
        int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (mSource == null) {
                onNoSource();
            } else if (mPlayer != null) {
                mPlayer.crossFadePlayPrevious();

                setPlaying(true);
            }
        }
    }

    protected abstract void refreshAppWidget();

    protected abstract Notification getForegroundNotification();

    public abstract int getForegroundNotificationId();

    /**
     * Called on each play-state broadcast. A non-null notification keeps the service in the
     * foreground, while null leaves the foreground and removes the notification.
     */
    public void refreshNotification() {
        Notification notification = getForegroundNotification();
        if (notification != null) {
            startForeground(getForegroundNotificationId(), notification);
        } else {
            stopForeground(true);
        }
    }

    /**
     * The caller supplies an array of at least 3 slots: duration, position and cache position.
     * Without a player only the first two are set to 0.
     */
    public void getMilltimes(long[] millTime) {
        if (mPlayer != null) {
            millTime[0] = mPlayer.duration();
            millTime[1] = mPlayer.position();
            millTime[2] = mPlayer.cachePosition();
        } else {
            millTime[0] = 0;
            millTime[1] = 0;
        }
    }

    public long getCache() {
        return mPlayer != null ? mPlayer.cachePosition() : 0;
    }

    /**
     * Acts only when a source exists: it pauses without a fade and releases the player.
     */
    public void resetPlayer() {
        if (mSource != null) {
            pauseNow();
            if (mPlayer != null) {
                mPlayer.release();
            }
        }

    }

    public abstract boolean isShakeDetectON();

    /**
     * Stopping first avoids registering the same listener twice.
     */
    public void restartShakeDetector() {
        stopShakeDetector();
        startShakeDetector();
    }

    /**
     * A refused focus request retries recursively while mTryCount is below 3. Starting from 0,
     * failures take it to 1, 2 and 3, and the fourth failure stops, so there are 4 requests in
     * all. The count stays at 3 until a later grant resets it.
     */
    public void resume() {
        int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.v("resume result:" + result + "count" + mTryCount);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            if (mSource == null) {
                onNoSource();
            } else {
                Log.v("resume");
                if (mSource.isEmpty()) {
                    mSource.loadMore(false);
                }
                if (mPlayer != null) {
                    setPlaying(true);
                    mPlayer.start();
                }
                mTryCount = 0;
            }
        } else if (mTryCount < 3 && result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            // retry a few times when audio focus is refused
            mTryCount++;
            resume();
        }
    }

    public synchronized void seekTo(int progress) {
        if (mSource != null && mPlayer != null) {
            // progress is a percentage. For example, 25 with a duration of 240000 gives
            // seek(60000).
            mPlayer.seek(Math.round(progress / 100.0f * mPlayer.duration()));
        }
    }

    public void setVolume(float volume) {
        this.mPlayer.setOverrideVolume(volume);
    }

    @SuppressLint("NewApi")
    public void startRemoteControler() {
        // Registration happens only above Froyo and when a component was supplied.
        if (sdk > Build.VERSION_CODES.FROYO && remoteControler != null) {
            mAudioManager.registerMediaButtonEventReceiver(remoteControler);
        }
    }

    public void startShakeDetector() {
        // If start throws UnsupportedOperationException, the exception is printed and swallowed,
        // and the listener stays registered.
        mShakeDetector.registerOnShakeListener(this);
        try {
            mShakeDetector.start();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void stopRemoteControler() {
        if (sdk > Build.VERSION_CODES.FROYO && remoteControler != null) {
            try {
                mAudioManager.unregisterMediaButtonEventReceiver(remoteControler);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void stopShakeDetector() {
        mShakeDetector.unregisterOnShakeListener(this);
        try {
            mShakeDetector.stop();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }

    }

    protected void onCallEnded() {
        // Resumes only if a call paused the music. It re-registers the remote control when the
        // subclass enables it, pairing with onCallIncoming, which unregisters it.
        if (mPausedByIncomingCall) {
            mPausedByIncomingCall = false;
            resume();
        }
        if (getRemoteControlState()) {
            startRemoteControler();
        }
    }

    protected void onCallIncoming() {
        // The flag is set only when something was actually playing, so an idle service stays idle
        // after the call.
        if (isPlaying()) {
            mPausedByIncomingCall = true;
            pauseNow();
        }
        if (getRemoteControlState()) {
            stopRemoteControler();
        }
    }

    protected void onHeadsetPlugout() {
        if (isPlaying()) {
            pauseNow();
        }
        // Clearing this means a call that ends after an unplug will not restart the music.
        mPausedByIncomingCall = false;
    }

    /**
     * Order matters: resetPlayer needs the old mSource still set in order to pause and release the
     * old player. Then the old source is released, and a new player is bound to the new source
     * before listeners are told.
     */
    protected void setSource(AudioSource source) {
        this.resetPlayer();
        if (mSource != null) {
            mSource.release();
        }
        mSource = source;
        mPlayer = new MusicPlayer(this, source);
        sendBroadcast(new Intent(AUDIO_SOURCE_CHANGED));
    }
}
