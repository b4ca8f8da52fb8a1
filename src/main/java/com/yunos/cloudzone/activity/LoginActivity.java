/*
 * Shows the sign-in prompt by placing a LoginFragment as the whole window's content. The static
 * onLogout clears the shared token in G, so the next grid load asks for a new token, and then
 * tells the user why in a long toast.
 */
package com.yunos.cloudzone.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.yunos.cloudzone.conf.G;
import com.yunos.cloudzone.fragment.LoginFragment;

/**
 * The cloud zone's sign-in screen, opened when the zone's token was refused: it shows the sign-in
 * prompt.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start: on recreation the fragment manager restores the fragment itself,
		// and adding another would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commit();
		}
	}

	/** Drops the zone's token and tells why with the given message. */
	public static void onLogout(Context context, int toastResId) {
		G.setToken(null);
		Toast.makeText(context, toastResId, Toast.LENGTH_LONG).show();
	}
}
