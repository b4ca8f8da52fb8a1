/*
 * Wraps a PlayerThread in a MediaPlayer-like API. setDataSource queues a path, asks any running
 * thread to release, and posts an init message; the EventHandler turns that message into a new
 * PlayerThread opened on the newest queued path. The thread, handler and path queue are static, so
 * all instances share one player, and callbacks go to the most recently constructed instance. The
 * thread posts prepared, completion, buffering, seek and error messages to the handler, which
 * forwards each to its listener on the handler's looper. Transport calls such as start need the
 * thread to exist first.
 */
package fm.xiami.ffmpegdecoder;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FFMediaPlayer implements PlayerThread.OnReleaseCallBackListener{

	public static final String TAG="FFMediaPlayer";
	
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnErrorListener mOnErrorListener;

    private int streamtype = AudioManager.STREAM_MUSIC;
    private static final int MSG_INIT = 16;
    /**
     * Null until the first init message is handled, and again between a release callback and the
     * next init.
     */
    private static PlayerThread player;
    private static EventHandler eventHandler;
    /**
     * Paths waiting to be opened; only the last one is used, so rapid calls collapse to the newest
     * path.
     */
    private static ArrayList<String> pathQueue = new ArrayList<String>();
    
    
    
    /**
     * Binds the shared handler to the calling thread's looper, or else the main looper, so
     * listeners run there; because the handler is static, a later instance takes over all
     * callbacks.
     */
    public FFMediaPlayer() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EventHandler(this,looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            // Fall back to the main looper when the calling thread has none.
            eventHandler = new EventHandler(this,looper);
        } else {
            eventHandler = null;
        }
    }

    /**
     * The switch to the new path is asynchronous, so readiness arrives through OnPreparedListener
     * and not on return.
     */
    public void setDataSource(String path)
        throws IOException, IllegalArgumentException, SecurityException,
               IllegalStateException {
        pathQueue.add(path);
        playNext();
    }
    
    /**
     * A running thread is only asked to release here, and onReleaseCallBack posts the init later,
     * so a new thread is not started while the old one is alive; otherwise init is posted at once.
     */
    private synchronized void playNext(){
    	if(player!=null){
    		player.setReleaseCallBackListener(this);
    		if(player.isAlive()){
        		Log.d(TAG, "player release");
        		player.mediaRelease();
        		return;
    		}
    	}
		// MSG_INIT has the same value, 16, as EventHandler.MEDIA_OPEN_INPUT, the case that builds
		// the thread.
		eventHandler.sendEmptyMessage(MSG_INIT);
    }
    
    @Override
    public synchronized void onReleaseCallBack() {
		player = null;
		eventHandler.sendEmptyMessage(MSG_INIT);
	}
    
    /**
     * Runs on the handler's looper; streamtype is passed at construction, so setAudioStreamType
     * only affects threads created after it.
     */
    private synchronized void initPlayer(){
    	player = new PlayerThread(streamtype,eventHandler);
    	player.setName("playThread");
    	player.setPriority(Thread.MAX_PRIORITY);
    	player.start();
    	openInput();
    }
    
    private synchronized void openInput(){
    	if (pathQueue.isEmpty()) {
    		//队列为空时上报错误
    		Message msg = eventHandler.obtainMessage(EventHandler.MEDIA_ERROR, EventHandler.MEDIA_ERROR_UNKNOWN, 0);
            eventHandler.sendMessage(msg);
		}else{
			// Example: setDataSource("a") then setDataSource("b") before init runs leaves [a, b];
			// "b" is opened and "a" is discarded by the clear.
			String path = pathQueue.get(pathQueue.size()-1);
			pathQueue.clear();
			player.setInputPath(path);
		}
    }
    
    /**
     * These queries return a sentinel when no thread exists (-1 here and for position and cache, 0
     * and false for the last two) instead of throwing.
     */
    public int getDuration(){
    	return player!=null?player.getDuration():-1;
    }
    
    public int getCurrentPosition(){
    	return player!=null?player.getCurrentPosition():-1;
    }
    
    public int getCachePercent(){
    	return player!=null?player.getCachePercent():-1;
    }
    
    public int isDownloadOver(){
    	return player!=null? player.isDownloadOver():0;
    }
    
    public boolean isPlaying(){
    	return player!=null?player.isPlaying():false;
    }
    
    /**
     * Transport controls throw IllegalStateException while no thread exists, for example before
     * the first init message has been handled.
     */
    public void start(){
    	if(player==null)
    		throw new IllegalStateException();
    	
		player.mediaPlay();
    }
    
    public void stop(){
    	if(player==null)
    		throw new IllegalStateException();
    	player.mediaStop();
    }
    
    public void pause(){
    	if(player==null)
    		throw new IllegalStateException();
    	player.mediaPause();
    }
    
    /**
     * Asks the thread to release but keeps the listeners, whereas release clears them first.
     */
    public void reset(){
    	if(player!=null)
    		player.mediaRelease();
    }
    
    public synchronized void release(){
    	//避免内存泄漏
    	mOnBufferingUpdateListener = null;
    	mOnCompletionListener = null;
    	mOnErrorListener = null;
    	mOnPreparedListener = null;
    	mOnSeekCompleteListener = null;
    	if(player!=null)
    		player.mediaRelease();
    }
    
    public void setVolume(float leftVolume, float rightVolume){
    	if(player!=null)
    		player.setVolume(leftVolume, rightVolume);
    }
    
    public synchronized void seekTo(long msec) throws IllegalStateException{
    	if(player!=null)
    		player.seekTo(msec);
    }    
    
    /**
     * Stored only; it takes effect when initPlayer next builds a thread.
     */
    public void setAudioStreamType(int streamtype){
    	this.streamtype = streamtype;
    }
    
    private static class EventHandler extends Handler
    {
        /**
         * Weak so a queued message does not keep the player alive; messages arriving after it is
         * collected are dropped.
         */
        private final WeakReference<FFMediaPlayer> mMediaPlayer; 

        //call back状态常量
        private static final int MEDIA_PLAY_NEXT = 0;
        private static final int MEDIA_PREPARED  = 1; 
        private static final int MEDIA_PLAYBACK_COMPLETE = 2;
        private static final int MEDIA_BUFFERING_UPDATE  = 3;
        private static final int MEDIA_SEEK_COMPLETE     = 4;
        private static final int MEDIA_OPEN_INPUT        = 16;
        private static final int MEDIA_ERROR             = 100;
        
        //错误类型
        /**
         * Unspecified media player error.
         * @see android.media.MediaPlayer.OnErrorListener
         */
        private static final int MEDIA_ERROR_UNKNOWN = 1;

        public EventHandler(FFMediaPlayer mp, Looper looper) {
            super(looper);
            mMediaPlayer = new WeakReference<FFMediaPlayer>(mp);
        }

        @Override
        public void handleMessage(Message msg) {
            
        	FFMediaPlayer mp = mMediaPlayer.get();
            if(mp == null)
            {
                return;
            }

            switch(msg.what)
            {
                case MEDIA_OPEN_INPUT:
                	// A thread can be non-null yet finished, so TERMINATED also permits a new one;
                	// a thread still alive is left as is.
                	if(player==null || player.getState().equals(Thread.State.TERMINATED)){
                		mp.initPlayer();
                	}
                    return ;
                    
                case MEDIA_PREPARED:
                	// A path queued while this one was preparing takes priority: the prepared
                	// callback is skipped and the newer path is played instead.
                	if(!FFMediaPlayer.pathQueue.isEmpty()){
                		mp.playNext();
                		return;
                	}
                	
                	if(mp.mOnPreparedListener != null)
                	{
                		mp.mOnPreparedListener.onPrepared(mp);
                	}
                	return;

                // Consumed without any action.
                case MEDIA_PLAY_NEXT:
                	return ;
                
                case MEDIA_PLAYBACK_COMPLETE:
                	if(mp.mOnCompletionListener != null)
                    {
                            mp.mOnCompletionListener.onCompletion(mp);
                    }
                    return ;

                case MEDIA_BUFFERING_UPDATE:
                	if(mp.mOnBufferingUpdateListener != null)
                	{
                		// arg1 carries the buffering percent posted by the thread.
                		mp.mOnBufferingUpdateListener.onBufferingUpdate(mp,msg.arg1);
                	}
                    return ; 

                case MEDIA_SEEK_COMPLETE:
                	if(mp.mOnSeekCompleteListener != null)
                	{
                		mp.mOnSeekCompleteListener.onSeekComplete(mp);
                	}
                    return ;

                case MEDIA_ERROR:
                	Log.d(TAG, "Error ("+msg.arg1+","+msg.arg2+")");
                	boolean error_was_handled = false;
                	if (mp.mOnErrorListener != null) {
	                    error_was_handled = mp.mOnErrorListener.onError(mp, msg.arg1, msg.arg2);
                	}
                    // Unless the error listener returns true, the error is also reported to the
                    // completion listener.
                    if (mp.mOnCompletionListener != null && ! error_was_handled) {
                    	mp.mOnCompletionListener.onCompletion(mp);
                    }
                    return ;
                default:
                	Log.e(TAG,
                            "Unknown message type " + msg.what);
            }
        }
    }
  
    public void setOnPreparedListener(OnPreparedListener listener)
    {
        mOnPreparedListener = listener;
    }
  
    public void setOnCompletionListener(OnCompletionListener listener)
    {
        mOnCompletionListener = listener;
    }
  
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
    {
        mOnBufferingUpdateListener = listener;
    }
  
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
    {
    	mOnSeekCompleteListener = listener;
    }
  
    public void setOnErrorListener(OnErrorListener listener)
    {
    	mOnErrorListener = listener;
    }
    
    public interface OnPreparedListener
    {
        void onPrepared(FFMediaPlayer mp);
    }
  
    public interface OnBufferingUpdateListener
    {
        void onBufferingUpdate(FFMediaPlayer mp, int percent);
    }
  
    public interface OnSeekCompleteListener
    {
        void onSeekComplete(FFMediaPlayer mp);
    }
   
    public interface OnCompletionListener
    {
        void onCompletion(FFMediaPlayer mp);
    }
    
    public interface OnErrorListener
    {
        boolean onError(FFMediaPlayer mp, int what, int extra);
    }   
}
