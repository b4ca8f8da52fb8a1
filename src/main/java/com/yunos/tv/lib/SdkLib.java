package com.yunos.tv.lib;

import android.content.Context;

/**
 * 获得SDK的Application Context的简单接口。
 *
 */

public class SdkLib {
	private Context applicationContext;
	private static SdkLib appLib = null;

	/**
	 * SdkLib在应用中只会有唯一的一个实例。单例模式。可以使用此接口来获得这个唯一的实例。
	 * @return
	 */
	public static SdkLib instance() {
		// Created on the first call; every later call returns that same instance.
		if(appLib == null) {
			appLib = new SdkLib();
		}
		return appLib;
	}

	/**
	 * 设置当前应用的Application Context。大家可以随意传入自己的得到的Application Context。
	 * 我们给此类的使用者建议的模式如下：
	 * <p>
	 * 自己在自己的Application里面定义一个public static Context static context.
	 * 在onCreate中把this赋值给这个context。
	 * 在使用的时候，就可以直接在Application 的onCreate中，直接调用 SdkLib.instance().setApplicationContext(MyApplicationClass.context);
	 * 之后在代码的任何地方，都可以直接用 SdkLib.instance().getApplicationContext() 来得到这个application context。
	 * </p>
	 * @param context
	 */
	public void setApplicationContext(Context context) {
		// Stored as given; getApplicationContext returns null until this has been called.
		applicationContext = context;
	}
	
	/**
	 * 获得当前应用的Application Context。
	 * @return
	 */
	public Context getApplicationContext() {
		return applicationContext;
	}
}
