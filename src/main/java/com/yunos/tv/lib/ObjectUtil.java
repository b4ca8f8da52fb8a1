/*
 * Creates an object by reflection through its no-argument constructor. Any failure, such as no
 * such constructor, no access or the constructor throwing, is logged with the class and gives
 * null.
 */
package com.yunos.tv.lib;

import android.util.Log;

public final class ObjectUtil {

	private ObjectUtil() {
	}

	/**
	 * Creates an instance through the public no-argument constructor; null when that fails.
	 */
	public static Object newInstance(Class<?> clazz) {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Log.w("ObjectUtil", "newInstance " + clazz, e);
			return null;
		}
	}
}
