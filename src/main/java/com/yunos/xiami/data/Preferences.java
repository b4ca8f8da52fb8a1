/*
 * Wraps the app's default SharedPreferences with static typed getters and setters, plus helpers
 * for login state, VIP level, sync flags and the splash image address. Each method looks up the
 * default preferences again from the given Context. Each write goes through an Editor and commit,
 * so the value is stored before the method returns. cleanUserPreferences removes every key except
 * a fixed keep list: login status, VIP level, sync flag and similar user data are reset, while the
 * Wi-Fi mode, account email and guide flags stay.
 */
package com.yunos.xiami.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class Preferences {
	/******************************** 声明常量KEY *****************************************/
	public static final String KEY_USER_ACCOUNT_LEVEL = "user_level";
	public static final String SUFFIX_KEY_NOTIFY_VIP_EXPIRE = "notify_vip_expire";
	public static final String KEY_BACKGROUND_IMAGE = "background_url";
	public static final String KEY_CREATE_SHORTCUT = "create_shortcut";
	public static final String KEY_HAS_UPGRADE_VIP_PROMOTE = "has_upgrade_vip_promote";
	private static final String KEY_HAS_PLAYER_WIZARD = "play_wizard";
	/**
	 * Only isFormerUser reads this flag. cleanUserPreferences keeps KEY_WALK_THROUGH_READED
	 * instead, so this key is removed on clean.
	 */
	private static final String KEY_WALK_THROUGH_READED210 = "is_walk_through_readed";
	public static final String KEY_WALK_THROUGH_READED = "is_walk_through_readed211";
	public static final String PLAYCONTINUE_WITH_MOBILE_NET = "play_continue_with_mobile_net";

	public static final String KEY_USER_EMAIL = "USER_EMAIL";
	public static final String KEY_LOGIN_STATUS = "LOGIN_STATUS";
	public static final String KEY_VIP_EXPIRE = "vip_expire";
	public static final String KEY_WIFI_MODE = "WIFI_MODE";
	public static final String KEY_NEWALBUM_IDS = "new_album_ids";
	public static final String KEY_ASK_OLD_USER_TO_UPGRADE = "ask_old_user_to_upload";
	public static final String KEY_HAVE_UPGRADED_VIP = "have_upgrade_vip";
	public static final String KEY_OFFLINE_QUALITY = "OFFLINE_QUALITY";
	public static final String KEY_PLAY_QUALITY = "PLAY_QUALITY";
	public static final String KEY_UNLOGIN_DATETIME = "UNLOGIN_DATETIME";
	public static final String KEY_SYNC_UNLOGIN_DATA = "sync_unlogin_data";
	public static final String KEY_MUSICBOX_SIZE = "MUSICBOX_SIZE";
	public static final String KEY_ASKED_SCAN_LOCAL = "asked_scan_local";
	public static final String KEY_SHARE_APP_DESC = "SHARE_APP_DESC";
	public static final String KEY_SHARE_APP_IMG = "SHARE_APP_IMG";
	public static final String KEY_SLPASH_IMG_URL = "SLPASH_IMG_URL";

	/**
	 * Only the exact stored level "vip" counts. A missing key falls back to "normal", so users
	 * with no saved level, for example after cleanUserPreferences, are not VIP.
	 */
	public static boolean isVip(Context context) {
		String level = getString(context, Preferences.KEY_USER_ACCOUNT_LEVEL,
				"normal");
		return "vip".equals(level);
	}

	/**
	 * 获取存储SharedPreferences
	 *
	 * @param context
	 * @return
	 */
	public static SharedPreferences getPreferences(Context context) {
		// Every accessor in this class reads and writes this one default store, so all keys share
		// one namespace and must not collide.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 设置boolean偏好值
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously before returning. Its boolean result is ignored here and in
		// every other setter of this class.
		editor.commit();
	}

	/**
	 * 获取boolean偏好值
	 *
	 * @param context
	 * @param key
	 * @param defaultvalue
	 * @return
	 */
	public static boolean getBoolean(Context context, String key,
			boolean defaultvalue) {
		SharedPreferences prefs = getPreferences(context);
		return prefs.getBoolean(key, defaultvalue);
	}

	/**
	 * 设置long偏好值
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setLong(Context context, String key, long value) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 获取long偏好值
	 *
	 * @param context
	 * @param key
	 * @param defaultvalue
	 * @return
	 */
	public static long getLong(Context context, String key, long defaultvalue) {
		SharedPreferences prefs = getPreferences(context);
		return prefs.getLong(key, defaultvalue);
	}

	/**
	 * 设置String偏好值
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setString(Context context, String key, String value) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 获取String偏好值
	 *
	 * @param context
	 * @param key
	 * @param defaultvalue
	 * @return
	 */
	public static String getString(Context context, String key,
			String defaultvalue) {
		SharedPreferences prefs = getPreferences(context);
		return prefs.getString(key, defaultvalue);
	}

	/**
	 * 设置StringSet偏好值
	 *
	 * @param context
	 * @param key
	 * @param strings
	 */
	public static void setStringSet(Context context, String key,
			Set<String> strings) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(key, strings);
		editor.commit();
	}

	/**
	 * 获取StringSet偏好值
	 *
	 * @param context
	 * @param key
	 * @param defaultvalue
	 * @return
	 */
	public static Set<String> getStringSet(Context context, String key,
			Set<String> defaultvalue) {
		SharedPreferences prefs = getPreferences(context);
		// By the SharedPreferences contract the returned set must not be changed in place; write a
		// new set back through setStringSet instead.
		return prefs.getStringSet(key, defaultvalue);
	}

	/**
	 * 设置当前登录用户帐号
	 *
	 * @param context
	 * @param userEmail
	 */
	public static void setUserEmail(Context context, String userEmail) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Preferences.KEY_USER_EMAIL, userEmail);
		editor.commit();
	}

	/**
	 * 获取当前登录用户帐号
	 *
	 * @param context
	 * @return
	 */
	public static String getUserEmail(Context context) {
		// Returns null when no account has been saved. This key is on the keep list, so the last
		// email survives cleanUserPreferences.
		return getPreferences(context).getString(Preferences.KEY_USER_EMAIL,
				null);
	}

	/**
	 * 获取音乐盒歌曲总数量，默认为10W条
	 *
	 * @param context
	 * @return
	 */
	public static int getMusicBoxSize(Context context) {
		// Defaults to 100000 when unset. The key must hold an int, as setMusicBoxSize writes it; a
		// value stored through setLong under this key would make getInt throw ClassCastException.
		return getPreferences(context).getInt(Preferences.KEY_MUSICBOX_SIZE,
				100000);
	}
	
	/**
	 * 设置音乐盒歌曲数量大小
	 * 
	 * @param context
	 * @param size
	 */
	public static void setMusicBoxSize(Context context, int size) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(Preferences.KEY_MUSICBOX_SIZE, size);
		editor.commit();
	}
	
	/**
	 * 设置当前的登录状态
	 * @param context
	 * @param isLogin
	 */
	public static void setLoginStatus(Context context, boolean isLogin){
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(Preferences.KEY_LOGIN_STATUS, isLogin);
		editor.commit();
	}
	
	/**
	 * 返回当前是否已经登录
	 * @param context
	 * @return
	 */
	public static boolean isLogin(Context context) {
		// Returns false when never set. The key is not kept by cleanUserPreferences, so a clean
		// makes this false again.
		return getPreferences(context).getBoolean(Preferences.KEY_LOGIN_STATUS, false);
	}
	
	/**
	 * 获取是否为 wifi 下
	 *
	 * @param context
	 * @return
	 */
	public static boolean isWifiMode(Context context) {
		// There is no dedicated setter here, so the value has to be written with setBoolean under
		// KEY_WIFI_MODE; unset means false.
		return getPreferences(context).getBoolean(
				Preferences.KEY_WIFI_MODE, false);
	}

	/**
	 * 看过旧版播放向导或欢迎页、且尚未提示过升级VIP的用户
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean isFormerUser(Context ctx) {
		SharedPreferences prefs = getPreferences(ctx);
		boolean firstStart =  prefs.getBoolean(KEY_HAS_PLAYER_WIZARD, false);
		boolean hasWalkthrough = prefs.getBoolean(KEY_WALK_THROUGH_READED210, false);
		// Example: wizard true and walkthrough false give true, and with the promote flag false
		// the method returns true. Once KEY_HAS_UPGRADE_VIP_PROMOTE is true, the result is false
		// whatever the two guide flags hold.
		boolean result = firstStart || hasWalkthrough;
		return result && !prefs.getBoolean(KEY_HAS_UPGRADE_VIP_PROMOTE, false);    }

	/**
	 * 清除除保留项以外的所有偏好值
	 *
	 * @param context
	 */
	public static void cleanUserPreferences(Context context) {
		// These keys survive the wipe. Everything else is removed, including login status, VIP
		// level, the unlogin timestamp, the sync flag, the splash address and the older
		// walkthrough flag.
		Set<String> keepPrefs = new HashSet<String>();
		keepPrefs.add(KEY_WIFI_MODE);
		keepPrefs.add(KEY_USER_EMAIL);
		keepPrefs.add(KEY_HAS_PLAYER_WIZARD);
		keepPrefs.add(KEY_ASKED_SCAN_LOCAL);
		keepPrefs.add(KEY_HAS_UPGRADE_VIP_PROMOTE);
		keepPrefs.add(KEY_WALK_THROUGH_READED);
		keepPrefs.add(KEY_ASK_OLD_USER_TO_UPGRADE);
		keepPrefs.add(KEY_HAVE_UPGRADED_VIP);
		keepPrefs.add(KEY_CREATE_SHORTCUT);

		SharedPreferences prefs = getPreferences(context);
		// Removals are queued on one Editor while iterating the keys of getAll, and the single
		// commit at the end applies them all together.
		Iterator<String> it = prefs.getAll().keySet().iterator();
		SharedPreferences.Editor editor = prefs.edit();
		while (it.hasNext()) {
			String key = it.next();
			if (!keepPrefs.contains(key)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}
	
	/**
	 * 返回未登录时的时间戳
	 * @param context
	 * @return 返回未登录操作的时间戳,未设置时为0
	 */
	public static long getUnloginDatetime(Context context) {
		// cleanUserPreferences removes this key, after which the method returns 0 again.
		return getPreferences(context).getLong(Preferences.KEY_UNLOGIN_DATETIME, 0);
	}
	
	/**
	 * 将未登录的时间戳设置为当前时间
	 * @param context
	 */
	public static void setUnloginDatetime(Context context) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Stores wall-clock milliseconds since the epoch, so any comparison with this value must
		// also use System.currentTimeMillis.
		editor.putLong(Preferences.KEY_UNLOGIN_DATETIME, System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * 同步后的状态，如果未同步则返回false,同步完成后为true,表示已经同步过
	 * @param context
	 * @return
	 */
	public static boolean getIsSyncUnloginData(Context context) {
		return getPreferences(context).getBoolean(Preferences.KEY_SYNC_UNLOGIN_DATA, false);
	}
	
	/**
	 * 同步完成后设置同步状态为已同步
	 * @param context
	 */
	public static void setIsSyncUnloginData(Context context) {
		// Nothing in this class resets the flag. Removal of the key by cleanUserPreferences makes
		// getIsSyncUnloginData return false again.
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(Preferences.KEY_SYNC_UNLOGIN_DATA, true);
		editor.commit();
	}
	
	/**
	 * 设置开机图地址
	 * @param context
	 * @param splashImgUrl
	 */
	public static void setSplashImgUrl(Context context, String splashImgUrl) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Preferences.KEY_SLPASH_IMG_URL, splashImgUrl);
		editor.commit();
	}
	
	/**
	 * 获取开机图地址
	 * @param context
	 * @return String
	 */
	public static String getSplashImgUrl(Context context) {
		// Returns null until an address is saved, and again after cleanUserPreferences, since this
		// key is not kept.
		return getPreferences(context).getString(Preferences.KEY_SLPASH_IMG_URL, null);
	}
}
