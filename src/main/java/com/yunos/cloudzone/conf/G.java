/*
 * Static settings shared by the zone screens: fixed request URLs built once from the OAuth
 * endpoint, a media URL builder, and the single token. The token is written by the token request
 * and by logout, and read whenever a request or URL is made. ZONE_MODID names the zones by their
 * enum names.
 */
package com.yunos.cloudzone.conf;

import fm.xiami.oauth.XiamiOAuth;

/**
 * The cloud zone's settings: the URLs of its service and the token of the signed-in account.
 */
public class G {
	/** The zone's requests go to the API host (the api.host setting) under /api/zone/. */
	public static final String ZONE_URL = XiamiOAuth.ENDPOINT + "/zone/";
	public static final String TOKEN_URL = ZONE_URL + "token";
	public static final String LIST_URL = ZONE_URL + "list";

	/**
	 * Written on the UI thread and possibly read from others; being volatile, a new value is seen
	 * at once.
	 */
	private static volatile String sToken;

	public static void setToken(String token) {
		sToken = token;
	}

	/** Null until the zone's token request is answered, and again after a logout. */
	public static String getToken() {
		return sToken;
	}

	/**
	 * The media URL (file or thumb) of an item; it ends with "token=", so that the token is
	 * appended as it is.
	 */
	public static String mediaUrl(String kind, String objId) {
		// For example, mediaUrl("thumb", "42") gives ZONE_URL + "thumb?id=42&token=". The caller
		// appends the token later.
		return ZONE_URL + kind + "?id=" + objId + "&token=";
	}

	/** The zones; OffloadService looks a list up by the name that toString() gives. */
	public enum ZONE_MODID {
		AUDIO, IMAGE, VIDEO;

		/**
		 * Compares with the constant's name, so "AUDIO" matches AUDIO and "audio" does not.
		 */
		public boolean equalsName(String name) {
			return toString().equals(name);
		}
	}
}
