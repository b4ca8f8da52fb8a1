/*
 * Plays a list of recommended songs on a TV-style screen. An AsyncTask fetches the list from the
 * Xiami API while a loading overlay shows, then sends itself the "com.xiami.service_binded"
 * broadcast so the receiver starts the list through MusicPlayCtrl. mHandler runs two
 * self-repeating 200 ms loops that redraw the lyric and the seek bar from the player position.
 * D-pad keys change volume, move through the list, or toggle play; left and right only move, and
 * onKeyUp starts the song, at once or after a delay. Broadcasts that arrive while the activity is
 * not resumed are kept in mHeldIntent and replayed in onResume.
 */
package com.yunos.xiami.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.yunos.xiami.MusicPlayCtrl;
import com.yunos.xiami.Util;
import com.yunos.xiami.data.Song;
import com.yunos.xiami.data.dm.DataManager;
import com.yunos.xiami.tools.MyDebug;
import com.yunos.xiami.view.BigToast;
import com.yunos.xiami.view.LyricTextView;
import com.yunos.xiami.view.SongCoverImageView;
import com.yunos.xiami.view.TvLoadingAlert;

import fm.xiami.api.ApiResponse;
import fm.xiami.oauth.AuthExpiredException;
import fm.xiami.oauth.XiamiOAuth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

import st.com.xiami.R;

public class RandomPlayActivity extends Activity {
	private static final String TAG = RandomPlayActivity.class.getSimpleName();

	/**
	 * While true, setProgress leaves the primary progress alone so the polling loop does not pull
	 * the thumb back under the user's finger; onStopTrackingTouch clears it.
	 */
	private boolean mSeekDragging = false;
	/**
	 * Shared by stringForTime: the Formatter appends to this builder, so the builder is emptied
	 * before each format.
	 */
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private TextView tvSongName;
	private TextView tvSongTimeCurrent;
	private TextView tvSongTimeTotal;
	private SeekBar sbSongProgress;
	private LyricTextView tvLyric;
	private TextView tvAlbumName;
	private TextView tvSingerName;
	private SongCoverImageView ivSongCover;
	/**
	 * Each of these message codes drives its own loop, because the handler re-posts the same code
	 * UPDATE_DELAY ms later; callers remove pending messages before sending so a second loop is
	 * not started.
	 */
	private static final int MSG_LYRIC_CHANGE = 1;
	private static final int MSG_PROGRESS_CHANGE = 2;
	private static final int UPDATE_DELAY = 200;

	private List<Song> songList = new ArrayList<Song>();
	/**
	 * Stays -1 and songList stays empty until LoadRandSongsTask returns a non-empty list, when it
	 * becomes 0.
	 */
	private int initPlayPos = -1;

	private MusicPlayCtrl musicPlayCtrl;
	private AndroidConnectionSource cs;
	private DataManager dm;
	private PlayerApplication app;
	/**
	 * True only between onResume and onPause; the receiver uses it to decide whether to act on a
	 * broadcast now or hold it.
	 */
	private boolean mIsRunning = false;
	/** The last player broadcast held back while the activity was not resumed. */
	private Intent mHeldIntent;
	/**
	 * Time of the last left or right key-down; onKeyUp compares it with playDelay to choose
	 * between playing at once and playing after a delay.
	 */
	private long lastMoveTimeMillis = 0;
	private final Handler handlerPlay = new Handler();

	/**
	 * Posted by onKeyUp after a quick move through the list, so rapid key presses only start the
	 * song the user stops on.
	 */
	private final Runnable delayPlayRunnable = new Runnable() {
		@Override
		public void run() {
			Log.v(TAG, "On delay play");
			ivSongCover.setMusicPlay(true);
			musicPlayCtrl.playCurrent();
		}
	};

	/**
	 * Both the threshold onKeyUp tests against and the delay it posts delayPlayRunnable with, in
	 * milliseconds.
	 */
	private final static int playDelay = 1000;

	/**
	 * Posted errorDelay ms after a BD_PLAY_NEXT_WHEN_ERROR broadcast; it hides the error text and
	 * skips to the next song.
	 */
	private final Runnable delayPlayNextRunnable = new Runnable() {
		@Override
		public void run() {
			Log.v(TAG, "On delay play");
			tvPlayError.setVisibility(View.GONE);
			musicPlayCtrl.playNext();
		}
	};

	public void Toast(String text){
		Toast.makeText(RandomPlayActivity.this, text, Toast.LENGTH_SHORT).show();
	}

	private LinearLayout llPlay;
	private LinearLayout llProgress;
	/**
	 * llPlay and llProgress are looked up before showProgress because it hides them. The receiver
	 * is registered before LoadRandSongsTask runs, so the broadcast the task sends on success is
	 * received here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyDebug.printFromPJ(TAG, "onCreate");
		setContentView(R.layout.random_playing);
		ActionBar actionbar = getActionBar();
		actionbar.hide();

		cs = PlayerApplication.getAndroidConnectionSource();
		dm = PlayerApplication.getDataManager();

		llPlay = (LinearLayout)findViewById(R.id.ll_play);
		llProgress = (LinearLayout)findViewById(R.id.ll_progress);
		showProgress();
		//progress bar
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		tvSongName = (TextView) findViewById(R.id.tv_title);
		tvSongName.setSingleLine(true);
		tvSongName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvPlayError = (TextView)findViewById(R.id.tv_error);
		tvSongTimeCurrent = (TextView) findViewById(R.id.tv_time_current);
		tvSongTimeTotal = (TextView) findViewById(R.id.tv_time_total);
		sbSongProgress = (SeekBar) findViewById(R.id.main_seekbar);
		sbSongProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				mSeekDragging = true;
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromuser) {
				if (!fromuser || musicPlayCtrl == null)
					return;
				if (!musicPlayCtrl.isMusicPlayServiceOn())
					return;
				// Seek bar progress runs 0 to 1000; with a duration of 240000 ms and progress 250
				// this seeks to 60000 ms. The long cast keeps the product from overflowing an int
				// on long durations.
				long newPosition = ((long) musicPlayCtrl.getDuartion() * progress) / 1000L;
				// Also set here because a user change can arrive outside a touch drag, and
				// setProgress must not overwrite the new position.
				mSeekDragging = true;
				musicPlayCtrl.seekTo(newPosition);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				mSeekDragging = false;
			}
		});

		//lyric
		tvLyric = (LyricTextView) findViewById(R.id.lyric);	
		tvAlbumName = (TextView)findViewById(R.id.title);
		tvAlbumName.setSelected(true);
		tvSingerName = (TextView) findViewById(R.id.subtitle);
		tvSingerName.setSelected(true);
		ivSongCover = (SongCoverImageView) findViewById(R.id.cover);
		
		//receiver
		IntentFilter iFilter = new IntentFilter();
		// Sent by LoadRandSongsTask once songs are loaded, as well as by any other sender of this
		// action.
		iFilter.addAction("com.xiami.service_binded");
		iFilter.addAction(MusicPlayCtrl.BD_PLAY_PREPARED);
		iFilter.addAction(MusicPlayCtrl.BD_SONG_CHANGED);
		iFilter.addAction(MusicPlayCtrl.BD_NETWORK_DOWN);
		iFilter.addAction(MusicPlayCtrl.BD_PLAY_NEXT_WHEN_ERROR);
		// Stays registered until onDestroy, so broadcasts also arrive while paused, which is why
		// the receiver holds some of them.
		registerReceiver(mReceiver, iFilter);
		//data
		app = (PlayerApplication) getApplication();
		musicPlayCtrl = app.getMusicPlayCtrl();
		mApi = app.getOAuth();
		//load songs
		new LoadRandSongsTask().execute();
	}

	private XiamiOAuth mApi = null;
	public XiamiOAuth getApi() {
		return mApi;
	}

	private TvLoadingAlert mLoading;
	/**
	 * The overlay is created lazily and reused; the play and progress layouts stay hidden while it
	 * shows, and closeProgress reverses both.
	 */
	private void showProgress() {
		if (mLoading == null) {
			mLoading = new TvLoadingAlert(this);
		}
		mLoading.showLoading();

		llPlay.setVisibility(View.GONE);
		llProgress.setVisibility(View.GONE);
	}

	private void closeProgress() {
		if (mLoading == null) {
			mLoading = new TvLoadingAlert(this);
		}
		mLoading.hideLoading();
		llPlay.setVisibility(View.VISIBLE);
		llProgress.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Restarts the two polling loops that onPause stopped.
		mHandler.sendEmptyMessage(MSG_PROGRESS_CHANGE);
		mHandler.sendEmptyMessage(MSG_LYRIC_CHANGE);
		super.onResume();
		mIsRunning = true;
		// What was held back while the activity was away goes on now: the list starts, a failed
		// song is skipped, or the song paused as it was prepared plays.
		if (mHeldIntent != null) {
			Intent held = mHeldIntent;
			// Cleared before dispatch so the same intent is not replayed on a later resume; only
			// the latest held broadcast is kept, since each new one overwrites it.
			mHeldIntent = null;
			// A held prepared broadcast means the receiver paused the player, so playorPause
			// toggles it back to playing instead of replaying the intent.
			if (MusicPlayCtrl.BD_PLAY_PREPARED.equals(held.getAction())) {
				ivSongCover.setMusicPlay(true);
				musicPlayCtrl.playorPause();
			} else {
				mReceiver.onReceive(this, held);
			}
		}
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "RandomPlayActivity onPause");
		super.onPause();
		mIsRunning = false;
		// Stops the polling loops and any pending delayed play or skip, so nothing starts playback
		// while the activity is away.
		mHandler.removeMessages(MSG_LYRIC_CHANGE);
		mHandler.removeMessages(MSG_PROGRESS_CHANGE);
		handlerPlay.removeCallbacks(delayPlayRunnable);
		handlerPlay.removeCallbacks(delayPlayNextRunnable);
	}

	@Override
	protected void onStop() {
		MyDebug.printFromPJ(TAG, "onStop");
		if(musicPlayCtrl != null) {
			// Syncs the cover's playing state with the player as the activity leaves the screen.
			ivSongCover.setMusicPlay(musicPlayCtrl.isPlaying());
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyDebug.printFromPJ(TAG, "onDestroy");
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override 
    public void onBackPressed() { 
		// Stops the polling loops before finishing; super.onBackPressed is not called.
		mHandler.removeMessages(MSG_LYRIC_CHANGE);
		mHandler.removeMessages(MSG_PROGRESS_CHANGE);
    	finish();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		MyDebug.printFromPJ(TAG, "onKeyDown");
		
		// With no network a toast shows and no key is acted on, not even volume.
		if (!Util.CheckNetwork(this, true)) {
			BigToast.showBigToast(this,
					getString(R.string.toast_no_network_connection),
					Toast.LENGTH_LONG);
			return false;
		}
		if (musicPlayCtrl == null)
			return false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				musicPlayCtrl.setVolumeUp();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				musicPlayCtrl.setVolumeDown();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				MyDebug.printFromPJ(TAG, "KEYCODE_DPAD_LEFT");
				// Left and right cancel pending plays and polling and record the time; playback
				// itself is started from onKeyUp through playCurrent.
				mHandler.removeMessages(MSG_LYRIC_CHANGE);
				mHandler.removeMessages(MSG_PROGRESS_CHANGE);
				handlerPlay.removeCallbacks(delayPlayNextRunnable);
				handlerPlay.removeCallbacks(delayPlayRunnable);
				lastMoveTimeMillis = System.currentTimeMillis();
				musicPlayCtrl.movePre();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				mHandler.removeMessages(MSG_LYRIC_CHANGE);
				mHandler.removeMessages(MSG_PROGRESS_CHANGE);
				handlerPlay.removeCallbacks(delayPlayNextRunnable);
				handlerPlay.removeCallbacks(delayPlayRunnable);
				lastMoveTimeMillis = System.currentTimeMillis();
				musicPlayCtrl.moveNext();
				break;	
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_SPACE:
				if (musicPlayCtrl.isMusicPlayServiceOn()) {
					// Play or pause acts only when the playing index equals the cursor index, so
					// after moving without playing, Enter does nothing. The cover flag is set to
					// the inverse of the current state before the toggle.
					if (musicPlayCtrl.getCurrntPlay() == musicPlayCtrl.getCurrntPos()) {
						mHandler.removeMessages(MSG_LYRIC_CHANGE);
						mHandler.removeMessages(MSG_PROGRESS_CHANGE);
						ivSongCover.setMusicPlay(!musicPlayCtrl.isPlaying());
						musicPlayCtrl.playorPause();
						mHandler.sendEmptyMessage(MSG_PROGRESS_CHANGE);
						mHandler.sendEmptyMessage(MSG_LYRIC_CHANGE);
					}
				}
				break;
			default : 
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.v("key", "onKeyUp down" + event.isLongPress());

		// Key-down at t and key-up at t+300 gives 1000-300=700, so the play is delayed; a key-up
		// at t+1200 gives -200 and plays at once.
		long timeDelta = playDelay - (System.currentTimeMillis() - lastMoveTimeMillis);
		if (musicPlayCtrl == null)
			return false;

		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			handlerPlay.removeCallbacks(delayPlayNextRunnable);
			handlerPlay.removeCallbacks(delayPlayRunnable);
			if(timeDelta > 0) {
				Log.v(TAG, "tend to delay:" + timeDelta);
				// The full playDelay is used, not the remaining timeDelta, so each quick release
				// restarts a one-second wait.
				handlerPlay.postDelayed(delayPlayRunnable, playDelay);
			} else {
				// A long press released after the threshold starts nothing here and falls through
				// to super.
				if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && !event.isLongPress()) {
					musicPlayCtrl.playCurrent();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !event.isLongPress()) {
					musicPlayCtrl.playCurrent();
					return true;
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Resets the time labels and seek bar to zero and clears the lyric before requesting the new
	 * one. The album line falls back to the song name when the album name is null.
	 */
	private void updateSongInfo(Song song) {
		tvSongName.setText(song.getSongName());
		tvSongTimeCurrent.setText(stringForTime(0));
		tvSongTimeTotal.setText(stringForTime(0));
		sbSongProgress.setProgress(0);
		tvLyric.setVisibility(View.VISIBLE);
		tvLyric.setText("");
		tvLyric.getLyric(song);
		tvLyric.setScrollOffset(5);
		if(song.getAlbumName()!=null)
			tvAlbumName.setText(String.format("\u4e13\u8f91  : %s", song.getAlbumName()));
		else
			tvAlbumName.setText(String.format("\u4e13\u8f91  : %s", song.getSongName()));
		tvSingerName.setText(String.format("\u827a\u4eba : %s", song.getArtistName()));
		ivSongCover.setMusicPlay(true);
		ivSongCover.setRequest(PrePlayActivity.getRequest(song));
	}


	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			MyDebug.printFromPJ(TAG, action);
            if ("com.xiami.service_binded".equals(action)) {
				// This action is also sent by LoadRandSongsTask after loading. Playback starts
				// from the loaded list at initPlayPos, a song list even after a radio.
				if(mIsRunning) {
					musicPlayCtrl.setNotRadio();
					musicPlayCtrl.playSongList(songList, initPlayPos);
					// Shows the controller's current song, which playSongList has just set, and
					// restarts only the lyric loop; the progress loop restarts on
					// BD_PLAY_PREPARED.
					updateSongInfo(musicPlayCtrl.getCurrentSong());
					mHandler.removeMessages(MSG_LYRIC_CHANGE);
					mHandler.sendEmptyMessage(MSG_LYRIC_CHANGE);			
				} else
					mHeldIntent = intent;
			} else if (MusicPlayCtrl.BD_PLAY_PREPARED.equals(action)) {
				if(mIsRunning) {
					mHandler.removeMessages(MSG_LYRIC_CHANGE);
					mHandler.removeMessages(MSG_PROGRESS_CHANGE);
					mHandler.sendEmptyMessage(MSG_PROGRESS_CHANGE);
					mHandler.sendEmptyMessage(MSG_LYRIC_CHANGE);
				} else {
					// Not resumed: the prepared song is paused at once and the intent held, so
					// onResume can toggle it back on.
					musicPlayCtrl.pause();
					mHeldIntent = intent;
				}
			} else if (MusicPlayCtrl.BD_SONG_CHANGED.equals(action)) {
				MyDebug.printFromPJ(TAG, "MusicPlayCtrl.BD_SONG_CHANGED");
				// Both loops stop here and restart when BD_PLAY_PREPARED arrives for the new song.
				mHandler.removeMessages(MSG_LYRIC_CHANGE);
				mHandler.removeMessages(MSG_PROGRESS_CHANGE);
				tvPlayError.setVisibility(View.GONE);
				updateSongInfo(musicPlayCtrl.getCurrentSong());
			}  else if (MusicPlayCtrl.BD_NETWORK_DOWN.equals(action)) {
				// Handled whether or not the activity is running; this broadcast is never held.
				if(musicPlayCtrl.isPlaying()) {
					Log.v(TAG, "net broken, pause music");
					musicPlayCtrl.pause();
				}
				ivSongCover.setMusicPlay(false);
				Util.createNoNetworkDialog(RandomPlayActivity.this).show();
			} else if (MusicPlayCtrl.BD_PLAY_NEXT_WHEN_ERROR.equals(action) && mIsRunning) {
				tvLyric.setVisibility(View.GONE);
				tvPlayError.setVisibility(View.VISIBLE);
				handlerPlay.removeCallbacks(delayPlayNextRunnable);
				handlerPlay.removeCallbacks(delayPlayRunnable);
				handlerPlay.postDelayed(delayPlayNextRunnable, errorDelay);
			} else if (MusicPlayCtrl.BD_PLAY_NEXT_WHEN_ERROR.equals(action)) {
				// Not resumed: held until onResume, which sends it back through this receiver to
				// start the skip.
				mHeldIntent = intent;
			}
		}
	};

	/**
	 * Each case reschedules itself, so a loop runs until its messages are removed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int pos;
			MyDebug.printFromPJ(TAG, "" + RandomPlayActivity.this.getCurrentFocus());
			switch (msg.what) {
				case MSG_LYRIC_CHANGE:
					// The lyric is updated only when the player is ready, but the loop keeps
					// running either way.
					if (musicPlayCtrl.isReady()) {
						pos = musicPlayCtrl.getPosition();
						tvLyric.update(pos);
					}
					msg = obtainMessage(MSG_LYRIC_CHANGE);
					sendMessageDelayed(msg, UPDATE_DELAY);
					break;
				case MSG_PROGRESS_CHANGE:
					setProgress();
					msg = obtainMessage(MSG_PROGRESS_CHANGE);
					sendMessageDelayed(msg, UPDATE_DELAY);
					break;
				default:
					Log.e("pj", "undefined msg:" + msg.what);
					break;
			}
		}
	};
	
	/**
	 * Position 60000 ms with duration 240000 ms sets the bar to 250 of 1000. A position more than
	 * 2 ms past a known duration is skipped as not yet valid. Returns the clamped position, or 0
	 * when nothing is shown.
	 */
	private int setProgress() {

		int position, duration, pos = 0;
		long buff = 0;
		if (sbSongProgress == null)
			return pos;

		if (musicPlayCtrl.isReady()) {
			// if the time is not a corret time for the song,we can't set the
			// progress;
			position = musicPlayCtrl.getPosition();
			duration = musicPlayCtrl.getDuartion();
			if (position > duration + 2 && duration > 0) {
				return pos;
			}
			if (duration > 0) {
				// use long to avoid overflow
				long pos1 = 1000L * position / duration;
				if (!mSeekDragging) {
					sbSongProgress.setProgress((int) pos1);
				}

				sbSongProgress.setSecondaryProgress((int) buff);

				Log.i("mediacontroller", "progress:" + pos1 + " buff: " + buff);
			} else {
				if (!mSeekDragging) {
					sbSongProgress.setProgress(0);
				}
				sbSongProgress.setSecondaryProgress(0);
			}

			// Clamps the label so the current time never reads past the total.
			if (position > duration)
				position = duration;
			pos = position;
			tvSongTimeCurrent.setText(stringForTime(position));
			tvSongTimeTotal.setText(stringForTime(duration));
		} else {
			if (!mSeekDragging) {
				sbSongProgress.setProgress(0);
			}
			sbSongProgress.setSecondaryProgress(0);
			tvSongTimeCurrent.setText(stringForTime(0));
			tvSongTimeTotal.setText(stringForTime(0));
		}

		return pos;
	}

	/**
	 * 3725000 ms gives 3725 s: hours 1, minutes 62-60=2, seconds 5, so "01:02:05"; 125000 ms gives
	 * "02:05". Hours are shown only when nonzero.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60);
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		if (hours > 0) {
			minutes = minutes - hours * 60;
			return mFormatter.format("%02d:%02d:%02d", hours, minutes,
					seconds).toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds)
					.toString();
		}
	}

	/**
	 * Fetches the "Recommend.getSongList" response and builds Song objects from its JSON array,
	 * naming the keys to read. An expired auth, a non-"ok" status, or any I/O or JSON error gives
	 * null.
	 */
	class LoadRandSongsTask extends AsyncTask<Void, Void, List<Song>> {
		@Override
		protected List<Song> doInBackground(Void... params) {
			ApiResponse resp = null;
			try {
				try {
					resp = app.getOAuth().getResponse("Recommend.getSongList", null);
				} catch (AuthExpiredException e) {
					e.printStackTrace();
				}
				// The status is trimmed so surrounding whitespace does not fail the "ok" match.
				if (resp != null && "ok".equals(resp.getStatus().trim())) {
					return DataManager.makeSongs(new JSONArray(resp.getData()
							.toString()), "name",
							"artist_name", "song_id",
							"listen_file", "lyric",
							"album_logo", "album_id");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Song> songList) {
			// On null or an empty list, songList stays empty, initPlayPos stays -1 and the loading
			// overlay stays up.
			if (songList != null && !songList.isEmpty()) {
				// The list and start index are set before the broadcast, because the receiver
				// reads both when it starts playback.
				RandomPlayActivity.this.songList = songList;
				initPlayPos = 0;
				updateSongInfo(RandomPlayActivity.this.songList.get(initPlayPos));
				sendBroadcast(new Intent("com.xiami.service_binded"));
				closeProgress();
			}
			super.onPostExecute(songList);
		}
	}

	private TextView tvPlayError;
	/**
	 * Milliseconds shown between a playback error and the skip to the next song.
	 */
	private final static int errorDelay = 5000;

}
