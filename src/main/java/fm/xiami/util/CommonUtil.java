/*
 * Static helpers that check whether a service class is running, format byte counts, hand out view
 * ids from a shared counter, and copy text to the clipboard on old and new API levels.
 */
package fm.xiami.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonUtil {
	
	/**
	 * Compares the class name with the component class of each running service; Integer.MAX_VALUE
	 * asks for all of them. Returns false if the ActivityManager is null.
	 */
	public static <T extends Service> boolean isServiceRunning(Class<T> service, Context context){
		boolean running = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if(manager!=null){
			for(ActivityManager.RunningServiceInfo info:manager.getRunningServices(Integer.MAX_VALUE)){
				if(service.getName().equals(info.service.getClassName())){
					running = true;
					break;
				}
			}
		}
		return running;
	}
	
	/**
	 * 转换文件显示长度
	 * @param bytes
	 * @return
	 */
	public static String toReadableSize(long bytes) {
        String ret;
        if (bytes < 1024) {
            ret = bytes + " B";
        } else {
            // exp is the floor of log base 1024. For 1536 bytes, exp is 1 and the result is "1.5
            // KB"; for 5,000,000 bytes, exp is 2 and 5,000,000 / 1,048,576 gives "4.8 MB".
            // Locale.ENGLISH keeps the decimal separator a dot.
            int exp = (int) (Math.log(bytes) / Math.log(1024));
            String pre = String.valueOf("KMGTPE".charAt(exp - 1));
            ret = String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(1024, exp), pre);
        }

        return ret;
    }
	
	/**
	 * Shared by all callers, starting at 1 so that 0 is never handed out.
	 */
	private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	 /**
	   * Generate a value suitable for use in {@link android.view.View#setId(int)}.
	   * This value will not collide with ID values generated at build time by aapt for R.id.
	   *
	   * @return a generated ID value
	   */
	  public static int generateViewId(){
	     int result;
	     int newValue;
	     // Compare-and-set loop: if another thread moved the counter between get and set, it
	     // retries. After 0x00FFFFFF the counter wraps to 1, so ids stay in 1..0x00FFFFFF, and the
	     // value before the increment is returned.
	     do {
	        result = sNextGeneratedId.get();
	        newValue = result + 1;
	        if(newValue > 0x00FFFFFF)newValue = 1;
	      } while(!sNextGeneratedId.compareAndSet(result, newValue));
	     return result;
	  }

	@SuppressLint("NewApi")
	public static void copyToClipBoard(Context context, CharSequence text) {
		// Below Honeycomb it uses the older text-only ClipboardManager; newer versions get a
		// labeled plain-text ClipData.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
			ClipData clip = ClipData.newPlainText("from musicbox", text);
			clipboard.setPrimaryClip(clip);
		}
	}
}
