/*
 * Shows a login screen whose single button starts an external account login activity by explicit
 * component name. It passes a "from" extra naming the main activity, and MusicListFragment's login
 * receiver checks for that same name before it shows the audio grid.
 */
package com.yunos.cloudzone.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import st.com.xiami.R;

public class LoginFragment extends Fragment {

	private ImageButton mButtonLogin;
	private final static String TAG = LoginFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.logincloud,
				null);
		mButtonLogin = (ImageButton) view.findViewById(R.id.loginbutton);
		mButtonLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v(TAG, "start account");

				Intent i = new Intent();
				i.setClassName(
						"com.yunos.account",
						"com.yunos.account.AccountLoginIndex");
				// The receiver in MusicListFragment tests this value with contains, so it must
				// keep this activity name.
				i.putExtra("from", "st.com.xiami.activity.MainActivity");
				startActivity(i);

			}
		});
		return view;
	}

}
