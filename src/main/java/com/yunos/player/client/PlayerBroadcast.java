/*
 * Drives an external player through broadcasts and mirrors its state for a MediaController.
 * Commands go to the player action, each carrying the callback action, the current play list and
 * the index. The player answers on the callback action, and onReceive accepts a reply only when
 * its play list equals the one last prepared. Accepted replies update cached duration, position,
 * buffering and capability fields, then notify the listener. registerReceiver must run before any
 * command, because it sets the context and both actions.
 */
package com.yunos.player.client;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;

import java.util.ArrayList;
import java.util.Map;

public class PlayerBroadcast extends BroadcastReceiver implements MediaController.MediaPlayerControl {
	private static final String TAG = PlayerBroadcast.class.getSimpleName();
    /**
     * Created when the class loads; all callers share this one object and its state.
     */
    private static PlayerBroadcast singleton = new PlayerBroadcast();

    public static PlayerBroadcast instance() {
        return singleton;
    }

    private Context mContext = null;
    private String mPlayerIntentAction = null;
    private String mCallBackIntentAction = null;
    
    /**
     * Play list from the last prepare. Replies are matched against it with equals, which compares
     * the items' contents.
     */
    private ArrayList<ContentValues> mPlayList = null;
    private int mPlayIndex = 0;
    
    /**
     * -1 means no duration has been reported yet; initState restores it.
     */
    private int mDuration = -1;
    private int mCurrentPosition = 0;
    private boolean mIsPlaying = false;
    private int mCurrentBufferPercentage = 0;
    private boolean mCanPause = false;
    private boolean mCanSeekBack = false;
    private boolean mCanSeekForward = false;
    
    public PlayerListener getPlayerListener() {
        return mPlayerListener;
    }

    public void setPlayerListener(PlayerListener playerListener) {
        mPlayerListener = playerListener;
    }
    
    private PlayerListener mPlayerListener = null;
    
    /**
     * Stores the context used for later sends. The filter admits only the callback action, so
     * replies sent under any other action never reach onReceive.
     */
    public void registerReceiver(Context context,  String callBackIntentAction, String playerIntentAction) {
    	mContext = context;
    	mCallBackIntentAction = callBackIntentAction;
    	mPlayerIntentAction = playerIntentAction;
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(callBackIntentAction);
		context.registerReceiver(this, intentFilter);
    }
    
    public void unregisterReceiver(Context context) {
    	context.unregisterReceiver(this);
    }

	@Override
	public void onReceive(Context context, Intent intent) {
	    Bundle b = intent.getExtras();
	    if (b != null) {
			ArrayList<ContentValues> playList = b.getParcelableArrayList(Constants.Parameter.PLAY_LIST);
			// A reply whose play list is missing or different, such as one left over from an
			// earlier prepare, clears the cached state instead of being dispatched.
			if (playList != null && playList.equals(mPlayList)) {
			    // A missing COMMAND defaults to 0, which is NOP in both directions, so such a
			    // reply changes nothing.
			    int cmd = b.getInt(Constants.Parameter.COMMAND, Constants.Command.ToPlayer.NOP);
			    Log.v(TAG, "onReceive playList: " + playList + "; cmd: " + cmd);
                switch (cmd) {
                case Constants.Command.ToClient.NOP:
                    break;
                case Constants.Command.ToClient.PREPARED:
                    // PREPARED and INFO refresh the cached fields before the listener runs, so the
                    // listener reads the new values through the getters.
                    updateInfo(b);
                    if (mPlayerListener != null) {
                    	mPlayerListener.onPrepared(this);
                    }
                    break;
                case Constants.Command.ToClient.COMPLETION:
                    if (mPlayerListener != null) {
                    	mPlayerListener.onCompletion(this);
                    }
                    break;
                case Constants.Command.ToClient.ERROR:
                    if (mPlayerListener != null) {
                    	// WHAT and EXTRA default to 0 when the reply leaves them out.
                    	int what = b.getInt(Constants.Parameter.WHAT, 0);
                        int extra = b.getInt(Constants.Parameter.EXTRA, 0);
                        mPlayerListener.onError(this, what, extra);
                    }
                    break;
                case Constants.Command.ToClient.INFO:
                    updateInfo(b);
                    if (mPlayerListener != null) {
                    	mPlayerListener.onInfo(this);
                    }
                    break;
                case Constants.Command.ToClient.QUITTED:
                    if (mPlayerListener != null) {
                    	mPlayerListener.onQuit(this);
                    }
                    break;
                default: 
                    Log.w(TAG, "onReceive Unkown Command: "+cmd);
                    break;
                }
			} else {
			    Log.i(TAG, "onReceive server play list: "+playList+"; but client play list: "+mPlayList);
				initState();
			}
		} else {
		    Log.w(TAG, "onReceive illegal intent: "+intent);
		}
	}

	@Override
	public boolean canPause() {
		return mCanPause;
	}

	@Override
	public boolean canSeekBackward() {
		return mCanSeekBack;
	}

	@Override
	public boolean canSeekForward() {
		return mCanSeekForward;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return mCurrentBufferPercentage;
	}

	@Override
	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	@Override
	public int getDuration() {
		return mDuration;
	}

	@Override
	public boolean isPlaying() {
		return mIsPlaying;
	}

	/**
	 * The control methods only send a command. Cached state such as isPlaying changes only when
	 * the player's next reply is processed.
	 */
	@Override
	public void pause() {
		Intent i = newIntent();
		i.putExtra(Constants.Parameter.COMMAND, Constants.Command.ToPlayer.PAUSE);
		sendBroadcast(i);
	}

	@Override
	public void seekTo(int pos) {
		Intent i = newIntent();
		i.putExtra(Constants.Parameter.COMMAND, Constants.Command.ToPlayer.SEEK_TO);
		// The position, in ms, is passed to the player unchanged.
		i.putExtra(Constants.Parameter.SEEK_POSITION, pos);
		sendBroadcast(i);
	}

	@Override
	public void start() {
		Intent i = newIntent();
		i.putExtra(Constants.Parameter.COMMAND, Constants.Command.ToPlayer.START);
		sendBroadcast(i);
	}
    
    // Prepares a single-item play list built from the uri; headers are not used
    public void prepare(Uri uri, Map<String, String> headers) {
        ArrayList<ContentValues> playList = new ArrayList<ContentValues>(1);
		ContentValues cv = new ContentValues();
		cv.put(Constants.PlayListContent.URI, uri.toString());
		playList.add(cv);
        // Index 0, because the list holds only this uri.
        prepare(playList, 0);
    }
    
	public void prepare(ArrayList<ContentValues> playList, int playIndex) {
	    // State is reset before the new list is stored, so stale values are not reported while the
	    // new item prepares. Replies for the old list then fail the equals check in onReceive.
	    initState();
		mPlayList = playList;
		mPlayIndex = playIndex;
		
		Intent i = newIntent();
		i.putExtra(Constants.Parameter.COMMAND, Constants.Command.ToPlayer.PREPARE);
		sendBroadcast(i);
	}
	
	public void quit() {
		Intent i = newIntent();
		i.putExtra(Constants.Parameter.COMMAND, Constants.Command.ToPlayer.QUIT);
		sendBroadcast(i);
	}
	
	private void initState() {
        mDuration = -1;
        mCurrentPosition = 0;
        mIsPlaying = false;
        mCurrentBufferPercentage = 0;
        mCanPause = false;
        mCanSeekBack = false;
        mCanSeekForward = false;
	}
	
	/**
	 * mPlayList and mPlayIndex are null and 0 until the first prepare.
	 */
	private Intent newIntent() {
		Intent i = new Intent();
		i.setAction(mPlayerIntentAction);
		i.putExtra(Constants.Parameter.CALLBACK_ACTION, mCallBackIntentAction);
		i.putParcelableArrayListExtra(Constants.Parameter.PLAY_LIST, mPlayList);
		i.putExtra(Constants.Parameter.PLAY_INDEX, mPlayIndex);
		return i;
	}
	
	private void sendBroadcast(Intent intent) {
		Log.v(TAG, "Send intent: " + intent + "; cmd: " + intent.getIntExtra(Constants.Parameter.COMMAND, -1));
		// mContext is set only by registerReceiver, which must have run before any command is
		// sent.
		mContext.sendBroadcast(intent);
	}
	
    @Override
    public String toString() {
        return "isPlaying: " + mIsPlaying + "duration: " + mDuration + "position: " + mCurrentPosition;
    }

    /**
     * Only keys present in the bundle are updated, so a reply carrying just the position leaves
     * the other fields unchanged.
     */
    private void updateInfo(Bundle b) {
		if (b.containsKey(Constants.Parameter.CAN_PAUSE)) {
			mCanPause = b.getBoolean(Constants.Parameter.CAN_PAUSE);
		}
		if (b.containsKey(Constants.Parameter.CAN_SEEK_BACKWARD)) {
			mCanSeekBack = b.getBoolean(Constants.Parameter.CAN_SEEK_BACKWARD);
		}
		if (b.containsKey(Constants.Parameter.CAN_SEEK_FORWARD)) {
			mCanSeekForward = b.getBoolean(Constants.Parameter.CAN_SEEK_FORWARD);
		}
		if (b.containsKey(Constants.Parameter.DURATION)) {
			mDuration = b.getInt(Constants.Parameter.DURATION);
		}
		if (b.containsKey(Constants.Parameter.CURRENT_POSITION)) {
			mCurrentPosition = b.getInt(Constants.Parameter.CURRENT_POSITION);
		}
		if (b.containsKey(Constants.Parameter.BUFFER_PERCENTAGE)) {
			mCurrentBufferPercentage = b.getInt(Constants.Parameter.BUFFER_PERCENTAGE);
		}
		if (b.containsKey(Constants.Parameter.IS_PLAYING)) {
		    mIsPlaying = b.getBoolean(Constants.Parameter.IS_PLAYING);
		}
        // The player may report a different item of the list. Its index replaces mPlayIndex and
        // goes out with later commands.
        if (b.containsKey(Constants.Parameter.PLAY_INDEX)) {
            mPlayIndex = b.getInt(Constants.Parameter.PLAY_INDEX);
        }
	}
}
