/*
 * Java side of a native audio decoder. Loading the class loads two native libraries, and the
 * native methods open an input, report duration, position and cache state, seek, and fill PCM
 * buffers. Buffering and crash events reach optional listeners through two private forwarding
 * methods.
 */
package fm.xiami.ffmpegdecoder;

import android.util.Log;

public class NativeDecoder {

	static {
        System.loadLibrary("audiokernel");
        System.loadLibrary("mediaapi");
        }
	
	public interface OnAudioBufferingUpdateListener {
        void onAudioBufferingUpdate(int percent);
    }
	
	private OnAudioBufferingUpdateListener mOnAudioBufferingUpdateListener;
	
	public void setOnAudioBufferingUpdateListener(OnAudioBufferingUpdateListener listener) {
        mOnAudioBufferingUpdateListener = listener;
    }
	
	public interface OnNativeCrashedListener {
        void onNativeCrashed(int crashed_num);
    }
	
	private OnNativeCrashedListener mOnNativeCrashedListener;
	
	public void setOnNativeCrashedListener(OnNativeCrashedListener listener) {
		mOnNativeCrashedListener = listener;
	}
	
	/**
	 * The event is forwarded only if a listener is set; otherwise it is dropped.
	 */
	private void onAudioBufferingUpdate(int percent){
		if(mOnAudioBufferingUpdateListener != null)
        {
				mOnAudioBufferingUpdateListener.onAudioBufferingUpdate(percent);
        }
	}
	
	/**
	 * The signal number is logged before forwarding, so it is recorded even without a listener.
	 */
	private void onNativeCrashed(int crashed_num){
		Log.d("NativeDecoder","crashed signal:"+crashed_num);
		if(mOnNativeCrashedListener != null){
			mOnNativeCrashedListener.onNativeCrashed(crashed_num);
		}
	}	
	
	public native long getDuration();
	
	public native double getCurrentPosition();
	
	public native int getCachePercent();

	public native int isDownloadOver();
	
	public native void stopImmediately();
	
	public native void seekTo(long seekposition);

	public native int openInput(String url);
	
	public native int initAudioPlayer();
	
	private native void closeAudioPlayer();

	public native int getAudioBuf(byte[] audio_buf, int buf_size);

	public native boolean isInited();

	public void release() {
		release(false);
	}
	
	/**
	 * A true fromCrashed skips closeAudioPlayer; both paths clear the listeners so no further
	 * events are forwarded.
	 */
	public void release(boolean fromCrashed) {
		if(!fromCrashed){
			closeAudioPlayer();
		}
		mOnNativeCrashedListener = null;
		mOnAudioBufferingUpdateListener = null;
	}

	public native int getChannel();

	public native int getSamplerate();

	public native int getAudioFormat();
	
	public static native int mixAudio(String dst_pcm_path,String src_pcm_path);
}
