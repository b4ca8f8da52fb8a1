/*
 * Supplies resources, a theme and a layout inflater for the Aui UI. When a system property marks
 * the device as YunOS, the context's own resources and theme are used. Otherwise aui-res.apk is
 * copied from the app's assets into the files directory and loaded together with the app's own
 * package in a new AssetManager. The Resources, Theme and inflater are cached in static fields
 * shared by every caller, so the first context used fixes the display metrics and configuration.
 */
package com.yunos.internal;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import yunos.R;
import yunos.tv.AuiContextWrapper;

public class AuiResouces {
	
	private static Resources mAuiResouces;
	private static Theme mTheme;
	private static LayoutInflater mLayoutInflater;
	private static Context mInflaterContext;
	
	public static Resources get(Context context) {
		// A null context falls back to the current application, so callers without a context can
		// still get resources.
		if (context == null) {
			context = ActivityThread.currentApplication();
		}
		
		if (isYunos()) {
			return context.getResources();
		}
		
		if (mAuiResouces != null) {
			return mAuiResouces;
		}
		
		// Reached only while nothing is cached, so the apk is copied once per process and
		// overwrites any earlier copy.
		File f = context.getFilesDir();
		if (!f.exists()) {
			f.mkdir();
		}
		
		final File auiapk = new File(f.getAbsolutePath() + "/aui-res.apk");
		if (!copyFromAssets(context, "aui-res.apk", auiapk)) {
			throw new RuntimeException("AuiResouces: copy Aui resouces error");
		}
		
		// Both the copied apk and the app's own package are added, so one Resources object
		// resolves resources from either.
		final AssetManager am = new AssetManager();
		am.addAssetPath(auiapk.getAbsolutePath());
		am.addAssetPath(context.getApplicationInfo().publicSourceDir);
		
		// Captures the display metrics and configuration at this moment; the cached object is
		// never rebuilt afterwards.
		mAuiResouces = new Resources(am, context.getResources().getDisplayMetrics(), 
				context.getResources().getConfiguration());
		
		return mAuiResouces;
	}
	
	public static Theme theme(Context context) {
		// On YunOS the context's theme is read directly, so context must be non-null here; the
		// null fallback happens only inside get.
		if (isYunos()) {
			return context.getTheme();
		}
		
		if (mTheme != null) {
			return mTheme;
		}
		
		Resources r = AuiResouces.get(context);
		mTheme = r.newTheme();
		mTheme.applyStyle(R.style.Theme_Ali_TV, true);

		return mTheme;
	}
	
	/**
	 * Returns false rather than throwing, leaving get to raise the RuntimeException. createNewFile
	 * does nothing if the file exists, and FileOutputStream truncates it before writing.
	 */
	private static boolean copyFromAssets(Context context, String src, File destFile) {
		try {
			InputStream in = context.getAssets().open(src);
			destFile.createNewFile();
			FileOutputStream out = new FileOutputStream(destFile);
			
			byte[] buf = new byte[4096];
			int readed;
			while((readed = in.read(buf)) != -1) {
				out.write(buf, 0, readed);
			}
			
			out.close();
			in.close();
		} catch (Exception e) {
			Log.e("aui", "e:" + e.toString());
			e.printStackTrace();
			
			return false;
		}
		
		return true;
	}
	
	public static View getView(Context context, int lauoutId) {
		return getLayoutInflater(context).inflate(lauoutId, null);
	}
	
	public static LayoutInflater getLayoutInflater(Context context) {
		// The inflater is bound to its context, so another context gets its own.
		if (mLayoutInflater == null || mInflaterContext != context) {
			LayoutInflater inflater;
			// An AuiContextWrapper is unwrapped to its base context to get the inflater, which is
			// then cloned onto the wrapper. Any other context is wrapped first. On YunOS the
			// context's plain inflater is kept.
			if (context instanceof AuiContextWrapper) {
				AuiContextWrapper c = (AuiContextWrapper)context;
				inflater = LayoutInflater.from(c.getBaseContext());
				if (!isYunos()) {
					inflater = inflater.cloneInContext(c);
				}
			} else {
				inflater = LayoutInflater.from(context);
				if (!isYunos()) {
					Context c = new AuiContextWrapper(context);
					inflater = inflater.cloneInContext(c);
				}
			}

			mLayoutInflater = inflater;
			mInflaterContext = context;
		}

		return mLayoutInflater;
	}
	
	private static final String YUNOS_FLAG_KEY = "persist.sys.yunosflag";
    
    /**
     * True only when persist.sys.yunosflag reads exactly "1". An unset property or a reflection
     * failure yields null, which gives false.
     */
    public static boolean isYunos() {
        String cmd = getSystemProperties(YUNOS_FLAG_KEY);
        return "1".equals(cmd);
    }

    private static final String CPU_POWER_KEY = "persist.sys.cpupower";
    public static final int CPU_POWER_LEVEL_LOWER = 1;
    public static final int CPU_POWER_LEVEL_NORMAL = 2;
    public static final int CPU_POWER_LEVEL_STRONG = 3;
    
    /**
     * Only a property value of "1" lowers the level. Every other value, including null, gives
     * CPU_POWER_LEVEL_NORMAL, and CPU_POWER_LEVEL_STRONG is never returned here.
     */
    public static int getCpuPowerLevel() {
        int level = CPU_POWER_LEVEL_NORMAL;
        String result = getSystemProperties(CPU_POWER_KEY);
        
        if ("1".equals(result)) {
            level = CPU_POWER_LEVEL_LOWER;
        }
        
        return level;
    }

    // Reads a system property through the hidden android.os.SystemProperties class; null on failure
    private static String getSystemProperties(String key) {
        String result = null;
        
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", String.class);
            
            // Invoked with a null receiver because SystemProperties.get is static.
            result = (String)method.invoke(null, key);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
	
}
