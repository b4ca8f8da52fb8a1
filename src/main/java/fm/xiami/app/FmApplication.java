package fm.xiami.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import fm.xiami.oauth.XiamiOAuth;
import fm.xiami.util.Log;

/**
 * FmApplication.
 */
public abstract class FmApplication extends Application {
    /**
     * if show debug info
     */
    public static final String KEY_LOGABLE = "LOGABLE";

    /**
     * Filled in onCreate from the manifest's application meta-data. The getters below read it.
     */
    private Bundle mMetas;

    private XiamiOAuth mOAuth;

    /**
     * set oauth. should be called as early as possible
     * 
     * @param storeName
     *            null if not login before
     */
    public void updateOAuth(String storeName, String apiKey, XiamiOAuth.AccessData data) {
        // A stored name selects the logged-in constructor, otherwise a guest instance is built.
        // Either way the previous instance is replaced.
        if (storeName != null) {
            Log.v("logined before, get stored oauth");
            mOAuth = new XiamiOAuth(this, apiKey, data, storeName);
        } else {
            Log.v("never login, get guest oauth");
            mOAuth = new XiamiOAuth(this, apiKey, data);
        }
        // set version info
        PackageManager pm = getPackageManager();
        // A lookup failure only prints the trace. The new OAuth instance is kept without version
        // info set.
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            mOAuth.setAppVersion(pi.versionCode);
            mOAuth.setAppVersionName(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * @return the mOAuth
     */
    public XiamiOAuth getOAuth() {
        return mOAuth;
    }

    @Override
    public void onCreate() {
        // GET_META_DATA is needed, or metaData comes back null. A manifest without meta-data also
        // gives null, kept as an empty bundle.
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    getPackageName(),
                    PackageManager.GET_META_DATA);
            mMetas = ai.metaData != null ? ai.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        super.onCreate();
    }

    /**
     * These delegate to Bundle, which gives false, null or 0 for a missing key.
     */
    public boolean getMetaBoolean(String key) {
        return mMetas.getBoolean(key);
    }

    public String getMetaString(String key) {
        return mMetas.getString(key);
    }

    public int getMetaInt(String key) {
        return mMetas.getInt(key);
    }
}
