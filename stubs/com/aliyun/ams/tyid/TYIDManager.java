package com.aliyun.ams.tyid;

import android.content.Context;

/**
 * Stand-in for the system account service: only the sign-in state that the cloud zone reads. It
 * reports signed out until signIn() is called (by a test or the start command); the state belongs
 * to the application it was asked from.
 */
public class TYIDManager {
	private static final int SIGNED_IN = 200;
	private static final int SIGNED_OUT = 0;

	private static TYIDManager sManager;

	private final Context mApp;
	private boolean mSignedIn;

	private TYIDManager(Context app) {
		mApp = app;
	}

	public static synchronized TYIDManager get(Context context) {
		Context app = context.getApplicationContext();
		if (sManager == null || sManager.mApp != app) {
			sManager = new TYIDManager(app);
		}
		return sManager;
	}

	public int yunosGetLoginState() throws TYIDException {
		return mSignedIn ? SIGNED_IN : SIGNED_OUT;
	}

	/** The stand-in's own sign-in, in place of the account app's. */
	public void signIn() {
		mSignedIn = true;
	}
}
