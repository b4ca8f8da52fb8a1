/*
 * Full-screen player screen driven by remote-control keys. It builds a song list from the
 * launching intent: a passed list and start index, the current queue, or a radio list fetched over
 * the API. It shows title, artist, album, cover, lyric and a seek bar, and steers the shared
 * MusicPlayCtrl. Player events arrive as broadcasts to mReceiver. While the activity is not
 * resumed, the latest such event is kept in mHeldIntent and replayed in onResume. mHandler
 * refreshes lyric and progress every 200 ms, handlerPlay delays playback after D-pad skips and
 * after load errors, and onPause cancels both.
 */
package com.yunos.xiami.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.xiami.MusicPlayCtrl;
import com.yunos.xiami.Util;
import com.yunos.xiami.data.Song;
import com.yunos.xiami.data.dm.DataManager;
import com.yunos.xiami.tools.MyDebug;
import com.yunos.xiami.view.BigToast;
import com.yunos.xiami.view.LyricTextView;
import com.yunos.xiami.view.SongCoverImageView;

import fm.xiami.api.ApiResponse;
import fm.xiami.asynctasks.ApiGetTask;
import fm.xiami.oauth.XiamiOAuth;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import st.com.xiami.R;

public class PlayActivity extends Activity {
	private static final String TAG = PlayActivity.class.getSimpleName();
	public static final String KEY_FROM_NOWPLAYING = "from_nowplaying";
	public static final String KEY_FROM_RADIO = "from_radio";
	public static final String KEY_RADIO_TYPE = "radio_type";
	public static final String KEY_RADIO_ID = "radio_id";
	/**
	 * Quiet time in ms after the last left/right skip before the selected song starts; see
	 * onKeyUp.
	 */
	private static final int playDelay = 1000;

	public void Toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private TextView tvSongTimeCurrent;
	private TextView tvSongTimeTotal;
	private TextView tvSongName;
	private TextView tvPlayError;
	private TextView tvSingerName;
	private TextView tvAlbumName;
	private LyricTextView tvLyric;
	private SongCoverImageView ivSongCover;
	private SeekBar sbSongProgress;
	private MusicPlayCtrl musicPlayCtrl;
	private XiamiOAuth mApi;

	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	/**
	 * How long in ms the error text stays up before the next song is tried.
	 */
	private static final int errorDelay = 5000;
	private static final int MSG_LYRIC_CHANGE = 1;
	private static final int MSG_PROGRESS_CHANGE = 2;
	/**
	 * Period in ms of both refresh loops; each handled message posts itself again after this
	 * delay.
	 */
	private static final int UPDATE_DELAY = 200;
	/**
	 * True while the user holds the seek bar, so setProgress does not move the thumb under the
	 * finger.
	 */
	private boolean mSeekDragging = false;
	private boolean isFromNowPlaying;
	private boolean isFromRadio;
	private getRadioSongsTask mGetRadioSongsTask;
	/**
	 * Together with initPlayPos this is what playSongList receives when "com.xiami.service_binded"
	 * arrives. It is filled in onCreate for a passed list, or in onPostExecute for a radio;
	 * initPlayPos stays -1 until then.
	 */
	private List<Song> songList = new ArrayList<Song>();
	private int initPlayPos = -1;
	/**
	 * True only between onResume and onPause; it decides whether a broadcast is acted on now or
	 * held.
	 */
	private boolean mIsRunning = false;
	/** The last player broadcast held back while the activity was not resumed. */
	private Intent mHeldIntent;
	/**
	 * Set on each left/right press in onKeyDown so that onKeyUp can tell how recent the last skip
	 * was.
	 */
	private long lastMoveTimeMillis = 0;

	private final Handler handlerPlay = new Handler();

	/**
	 * Starts the song the skips landed on once the keys have been quiet long enough.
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
	 * Used after a load error: hides the error text and moves on to the next song.
	 */
	private final Runnable delayPlayNextRunnable = new Runnable() {
		@Override
		public void run() {
			Log.v(TAG, "On delay play");
			tvPlayError.setVisibility(View.GONE);
			musicPlayCtrl.playNext();
		}
	};

	/**
	 * Each message kind reposts itself, so a loop runs until its messages are removed. Callers
	 * remove both kinds before sending again; otherwise two copies of a loop would run side by
	 * side.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LYRIC_CHANGE:
				// The lyric only moves when the player is ready, but the loop keeps ticking so it
				// picks up once the player is.
				if (musicPlayCtrl.isReady()) {
					int pos = musicPlayCtrl.getPosition();
					tvLyric.update(pos);
				}

				sendEmptyMessageDelayed(MSG_LYRIC_CHANGE, UPDATE_DELAY);
				break;

			case MSG_PROGRESS_CHANGE:
				setProgress();
				sendEmptyMessageDelayed(MSG_PROGRESS_CHANGE, UPDATE_DELAY);
				break;

			default:
				MyDebug.printFromPJ(TAG, "undefined msg:" + msg.what);
			}
		}
	};

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			MyDebug.printFromPJ(TAG, action);
			// Starts songList at initPlayPos. This activity sends this action itself, from
			// onCreate or after the radio list loads.
			if ("com.xiami.service_binded".equals(action)) {
				if (mIsRunning) {
					musicPlayCtrl.playSongList(songList, initPlayPos);
					updateSongInfo(musicPlayCtrl.getCurrentSong());
				} else {
					mHeldIntent = intent;
				}
			} else if (MusicPlayCtrl.BD_PLAY_PREPARED.equals(action)) {
				if (mIsRunning) {
					// Clearing first keeps a single instance of each loop before both are
					// restarted.
					mHandler.removeMessages(MSG_LYRIC_CHANGE);
					mHandler.removeMessages(MSG_PROGRESS_CHANGE);
					mHandler.sendEmptyMessage(MSG_PROGRESS_CHANGE);
					mHandler.sendEmptyMessage(MSG_LYRIC_CHANGE);
				} else {
					// play prepared, but not running, so pause it until onResume.
					musicPlayCtrl.pause();
					mHeldIntent = intent;
				}

			} else if (MusicPlayCtrl.BD_SONG_CHANGED.equals(action)) {
				MyDebug.printFromPJ(TAG, "MusicPlayCtrl.BD_SONG_CHANGED");
				// The loops stay stopped until BD_PLAY_PREPARED restarts them for the new song;
				// updateSongInfo resets the labels and the bar to zero.
				mHandler.removeMessages(MSG_LYRIC_CHANGE);
				mHandler.removeMessages(MSG_PROGRESS_CHANGE);
				tvPlayError.setVisibility(View.GONE);
				updateSongInfo(musicPlayCtrl.getCurrentSong());
			} else if (MusicPlayCtrl.BD_NETWORK_DOWN.equals(action)) {
				// pause music
				if (musicPlayCtrl.isPlaying()) {
					Log.v(TAG, "net broken, pause music");
					musicPlayCtrl.pause();
				}
				ivSongCover.setMusicPlay(false);
				BigToast.showBigToast(context, getString(R.string.toast_no_network_connection), Toast.LENGTH_LONG);
			} else if (MusicPlayCtrl.BD_PLAY_NEXT_WHEN_ERROR.equals(action)) {
				if (mIsRunning) {
					// loading the song failed: show the error and play the
					// next one after a delay
					tvLyric.setVisibility(View.GONE);
					tvPlayError.setVisibility(View.VISIBLE);
					// Clearing both runnables leaves the delayed skip as the only pending playback
					// action.
					handlerPlay.removeCallbacks(delayPlayNextRunnable);
					handlerPlay.removeCallbacks(delayPlayRunnable);
					handlerPlay.postDelayed(delayPlayNextRunnable, errorDelay);
				} else {
					mHeldIntent = intent;
				}
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playing);
		ActionBar actionbar = getActionBar();
		actionbar.hide();

		MyDebug.printFromPJ(TAG, "onCreate");

		// Three launch modes: current queue, radio, or an explicit list with the "songs" and "pos"
		// extras.
		isFromNowPlaying = getIntent().getBooleanExtra(KEY_FROM_NOWPLAYING,
				false);
		isFromRadio = getIntent().getBooleanExtra(KEY_FROM_RADIO, false);
		if (!isFromNowPlaying && !isFromRadio) {
			songList = (List<Song>) getIntent().getSerializableExtra("songs");
			// The caller must supply "pos"; it is unboxed straight into an int.
			initPlayPos = (Integer) getIntent().getSerializableExtra("pos");
		}

		mFormatBuilder = new StringBuilder();
		// mFormatter writes into mFormatBuilder, which stringForTime empties before each use.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		tvSongName = (TextView) findViewById(R.id.tv_title);
		tvSongName.setSingleLine(true);
		tvSongName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvPlayError = (TextView) findViewById(R.id.tv_error);
		tvSongTimeCurrent = (TextView) findViewById(R.id.tv_time_current);
		tvSongTimeTotal = (TextView) findViewById(R.id.tv_time_total);
		sbSongProgress = (SeekBar) findViewById(R.id.main_seekbar);
		sbSongProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mSeekDragging = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser && musicPlayCtrl.isMusicPlayServiceOn()) {
					// when fromUser is true, the seekbar has been dragged
					long newPosition = (long) musicPlayCtrl.getDuartion() * progress
							/ 1000L;
					mSeekDragging = true;
					musicPlayCtrl.seekTo(newPosition);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mSeekDragging = false;
			}
		});

		this.tvLyric = (LyricTextView) this.findViewById(R.id.lyric);
		this.tvAlbumName = (TextView) this.findViewById(R.id.title);
		tvAlbumName.setSelected(true);
		this.tvSingerName = (TextView) this.findViewById(R.id.subtitle);
		tvSingerName.setSelected(true);
		this.ivSongCover = (SongCoverImageView) this.findViewById(R.id.cover);

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.xiami.service_binded");
		iFilter.addAction(MusicPlayCtrl.BD_PLAY_PREPARED);
		iFilter.addAction(MusicPlayCtrl.BD_SONG_CHANGED);
		iFilter.addAction(MusicPlayCtrl.BD_NETWORK_DOWN);
		iFilter.addAction(MusicPlayCtrl.BD_PLAY_NEXT_WHEN_ERROR);
		registerReceiver(mReceiver, iFilter);

		PlayerApplication app = (PlayerApplication) getApplicationContext();
		musicPlayCtrl = app.getMusicPlayCtrl();
		mApi = app.getOAuth();

		if (isFromNowPlaying) {
			updateSongInfo(musicPlayCtrl.getCurrentSong());
			sendBroadcast(new Intent(MusicPlayCtrl.BD_PLAY_PREPARED));
		} else if (isFromRadio) {
			// Defaults: id 0, type 1 when the extras are absent.
			int id = getIntent().getIntExtra(KEY_RADIO_ID, 0);
			int type = getIntent().getIntExtra(KEY_RADIO_TYPE, 1);

			if (mGetRadioSongsTask != null
					&& !mGetRadioSongsTask.isCancelled()) {
				mGetRadioSongsTask.cancel(true);
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			params.put("type", type);
			mGetRadioSongsTask = new getRadioSongsTask(getApi(), params);
			mGetRadioSongsTask.execute();

			// The radio mode is set at once, but songs start only after the task delivers and
			// broadcasts "service_binded".
			musicPlayCtrl.setRadio(type, id);
		} else {
			// The start song is shown before the service broadcast begins playback.
			updateSongInfo(songList.get(initPlayPos));
			sendBroadcast(new Intent("com.xiami.service_binded"));
			musicPlayCtrl.setNotRadio();
		}

		// The cover animation follows whatever the player is doing at creation.
		ivSongCover.setMusicPlay(musicPlayCtrl.isPlaying());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Restarts the refresh loops that onPause removed.
		mHandler.sendEmptyMessage(MSG_PROGRESS_CHANGE);
		mHandler.sendEmptyMessage(MSG_LYRIC_CHANGE);
		super.onResume();
		mIsRunning = true;
		// What was held back while the activity was away goes on now: the list starts, a failed
		// song is skipped, or the song paused as it was prepared plays.
		if (mHeldIntent != null) {
			Intent held = mHeldIntent;
			mHeldIntent = null;
			// A held BD_PLAY_PREPARED means the receiver paused the prepared song, so playorPause
			// resumes it. Any other held action is replayed through the receiver now that
			// mIsRunning is true.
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
		Log.v(TAG, "PlayActivity onPause");
		super.onPause();
		mIsRunning = false;

		// Stops the UI loops and any pending delayed play, so no skip or error recovery fires
		// while the screen is away.
		mHandler.removeMessages(MSG_LYRIC_CHANGE);
		mHandler.removeMessages(MSG_PROGRESS_CHANGE);
		handlerPlay.removeCallbacks(delayPlayRunnable);
		handlerPlay.removeCallbacks(delayPlayNextRunnable);
	}

	@Override
	protected void onStop() {
		// Syncs the cover animation with the real player state before the screen is hidden.
		ivSongCover.setMusicPlay(musicPlayCtrl.isPlaying());
		MyDebug.printFromPJ(TAG, "onStop");

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mReceiver);
		MyDebug.printFromPJ(TAG, "onDestroy");

		super.onDestroy();
	}

	public XiamiOAuth getApi() {
		return mApi;
	}

	@Override
	public void onBackPressed() {
		mHandler.removeMessages(MSG_LYRIC_CHANGE);
		mHandler.removeMessages(MSG_PROGRESS_CHANGE);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The result gives the caller the selected index, or 0 when the play service is off.
		bundle.putInt("currentPos",
				musicPlayCtrl.isMusicPlayServiceOn() ? musicPlayCtrl
						.getCurrntPos() : 0);
		intent.putExtras(bundle);
		this.setResult(Activity.RESULT_OK, intent);

		this.finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without network, no key is handled and super.onKeyDown is not called.
		if (!Util.CheckNetwork(PlayActivity.this, true)) {
			BigToast.showBigToast(this,
					getString(R.string.toast_no_network_connection),
					Toast.LENGTH_LONG);
			return false;
		}
		if (musicPlayCtrl == null) {
			return false;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			musicPlayCtrl.setVolumeUp();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			musicPlayCtrl.setVolumeDown();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_SPACE:
			// Play/pause is toggled only when the playing index equals the selected index and the
			// player is ready, that is, not in the middle of a skip run.
			if (musicPlayCtrl.isMusicPlayServiceOn()
					&& musicPlayCtrl.getCurrntPlay() == musicPlayCtrl
							.getCurrntPos() && musicPlayCtrl.isReady()) {
				mHandler.removeMessages(MSG_LYRIC_CHANGE);
				mHandler.removeMessages(MSG_PROGRESS_CHANGE);
				ivSongCover.setMusicPlay(!musicPlayCtrl.isPlaying());
				musicPlayCtrl.playorPause();
				mHandler.sendEmptyMessage(MSG_PROGRESS_CHANGE);
				mHandler.sendEmptyMessage(MSG_LYRIC_CHANGE);
			}

			break;
		// Left and right only move the selection with movePre/moveNext; the song itself is started
		// from onKeyUp, after the delay.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (musicPlayCtrl.isRadioPlayerOn()) {
				Toast.makeText(this, "电台不支持上一首功能", Toast.LENGTH_SHORT)
						.show();
			} else {
				mHandler.removeMessages(MSG_LYRIC_CHANGE);
				mHandler.removeMessages(MSG_PROGRESS_CHANGE);
				handlerPlay.removeCallbacks(delayPlayNextRunnable);
				handlerPlay.removeCallbacks(delayPlayRunnable);
				lastMoveTimeMillis = System.currentTimeMillis();
				musicPlayCtrl.movePre();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mHandler.removeMessages(MSG_LYRIC_CHANGE);
			mHandler.removeMessages(MSG_PROGRESS_CHANGE);
			handlerPlay.removeCallbacks(delayPlayNextRunnable);
			handlerPlay.removeCallbacks(delayPlayRunnable);
			lastMoveTimeMillis = System.currentTimeMillis();
			musicPlayCtrl.moveNext();
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.v(TAG, "onKeyUp down" + event.isLongPress());

		// Time left of the quiet period. Released 300 ms after the last skip gives 700, and the
		// full playDelay of 1000 ms is then posted. Released 1200 ms after gives -200, so a short
		// press plays at once.
		long delayMillis = playDelay - (System.currentTimeMillis() - lastMoveTimeMillis);
		
		if (musicPlayCtrl == null) {
			return false;
		}
		if (musicPlayCtrl.isRadioPlayerOn() && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// 电台不支持上一首功能
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// Each release restarts the wait, so holding or repeating skips postpones playback
			// until the keys stop.
			handlerPlay.removeCallbacks(delayPlayNextRunnable);
			handlerPlay.removeCallbacks(delayPlayRunnable);
			if (delayMillis > 0) {
				Log.v(TAG, "tend to delay:" + delayMillis);
				handlerPlay.postDelayed(delayPlayRunnable, playDelay);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					&& !event.isLongPress()) {
				musicPlayCtrl.playCurrent();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					&& !event.isLongPress()) {
				musicPlayCtrl.playCurrent();
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Resets every song field for a new song; a null song leaves the screen unchanged. getLyric
	 * loads the lyric that the lyric loop later scrolls.
	 */
	private void updateSongInfo(Song song) {
		if (song != null) {
			tvSongName.setText(song.getSongName());
			tvSongTimeCurrent.setText(stringForTime(0));
			tvSongTimeTotal.setText(stringForTime(0));
			sbSongProgress.setProgress(0);
			tvLyric.setVisibility(View.VISIBLE);
			tvLyric.setText("");
			tvLyric.getLyric(song);
			tvLyric.setScrollOffset(5);
			// Without an album name the previous album label stays.
			if (song.getAlbumName() != null) {
				tvAlbumName.setText(String.format("专辑: %s", song.getAlbumName()));
			}
			tvSingerName.setText(String.format("艺人 : %s", song.getArtistName()));
			ivSongCover.setMusicPlay(true);
			ivSongCover.setRequest(PrePlayActivity.getRequest(song));
		}
	}

	/**
	 * Returns the position in ms that is shown, or 0 while the service is off or not ready.
	 */
	private int setProgress() {
		if (sbSongProgress == null) {
			return 0;
		}
		int position = 0;
		if (!musicPlayCtrl.isMusicPlayServiceOn() || !musicPlayCtrl.isReady()) {
			if (!mSeekDragging)
				sbSongProgress.setProgress(0);
			sbSongProgress.setSecondaryProgress(0);
			tvSongTimeCurrent.setText(stringForTime(0));
			tvSongTimeTotal.setText(stringForTime(0));
			return 0;
		}
		position = musicPlayCtrl.getPosition();
		int duration = musicPlayCtrl.getDuartion();

		// If the position is more than 2 ms past a positive duration, this tick leaves the display
		// as it was.
		if (position > duration + 2 && duration > 0) {
			return 0;
		}

		if (duration > 0) {
			// use long to avoid overflow
			long pos = 1000L * position / duration;
			if (!mSeekDragging) {
				sbSongProgress.setProgress((int) pos);
			}
			// The secondary (buffer) progress is always set to 0.
			int percent = 0;
			sbSongProgress.setSecondaryProgress(percent);
			Log.i("mediacontroller", "progress:" + pos + " buff: " + percent);
		} else {
			if (!mSeekDragging) {
				sbSongProgress.setProgress(0);
			}
			sbSongProgress.setSecondaryProgress(0);
		}

		// Clamps the small overshoot still let through above, so the current time never reads past
		// the total.
		if (position > duration) {
			position = duration;
		}

		tvSongTimeCurrent.setText(stringForTime(position));
		tvSongTimeTotal.setText(stringForTime(duration));

		return position;
	}

	/**
	 * Example: 3725000 ms gives 3725 s, hours 1, minutes 62-60 = 2, seconds 5, so "01:02:05";
	 * 95000 ms gives "01:35". The shared builder is cleared first, so each call returns only its
	 * own text.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60);
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		if (hours > 0) {
			minutes = minutes - hours * 60;
			return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Fetches the songs of one radio via the "Radios.detail" API call with the id and type
	 * parameters.
	 */
	private class getRadioSongsTask extends ApiGetTask<List<Song>> {
		public getRadioSongsTask(XiamiOAuth mOauth,
				Map<String, Object> mParams) {
			super(mOauth, "Radios.detail", mParams);
		}

		@Override
		protected List<Song> parse(ApiResponse resp) {
			List<Song> tracks = null;
			if (resp != null && resp.isSuccess()) {

				if (!resp.getData().isJsonNull()) {
					try {
						JSONObject data = new JSONObject(resp.getData()
								.toString());
						JSONArray songs = data.getJSONArray("songs");
						tracks = DataManager.makeSongs(songs, "name",
								"artist_name", "song_id", "listen_file",
								"lyric", "logo", "album_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return tracks;
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			// A cancelled task does not touch the screen.
			if (isCancelled()) {
				return;
			}
			// A null or empty result leaves songList unchanged and nothing starts playing.
			// Otherwise the first song is shown and the self-sent broadcast starts playback
			// through the receiver.
			if (result != null && !result.isEmpty()) {
				songList = result;
				initPlayPos = 0;
				updateSongInfo(songList.get(initPlayPos));
				sendBroadcast(new Intent("com.xiami.service_binded"));
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onRefreshTokenExpired() {
		}

	}

}
