/*
 * Hosts the music tab. As an ActionBar tab listener it adds itself with no view, then fills the
 * container given to setContainerViewId with a LoginFragment or an AudioGridFragment, depending on
 * the login state. A broadcast receiver registered in onCreate swaps in the audio grid after a
 * successful account login started from the main activity, and resets the state on logout.
 * setContainerViewId must be called before onCreate, because both the container id and mTag are
 * used when a child is placed.
 */
package com.yunos.cloudzone.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.aliyun.ams.tyid.TYIDException;
import com.aliyun.ams.tyid.TYIDManager;
import com.yunos.cloudzone.conf.G;
import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.data.dm.DataManager;

public class MusicListFragment extends Fragment implements
		ActionBar.TabListener {

	private static final String TAG = "MusicListFragment";

	/**
	 * Holds the last login state read from TYIDManager. A value of 200 selects the audio grid and
	 * any other value selects the login fragment. It starts at 0 and goes back to 0 on logout.
	 */
	private int mLoginState = 0;

	private AudioGridFragment audioFragment = null;
	private LoginFragment loginFragment = null;

	private Context context;

	private MainActivity main;

	private int containerViewId;
	private static final String ACTION_ACCOUNT_LOGIN = "com.aliyun.xiaoyunmi.action.AYUN_LOGIN_BROADCAST";
	private static final String ACTION_ACCOUNT_LOGOUT = "com.aliyun.xiaoyunmi.action.DELETE_ACCOUNT";

	private BroadcastReceiver mLoginReceiver;
	private DataManager.SECTION mTag;

	public static MusicListFragment newInstance(Bundle params) {
		MusicListFragment fragment = new MusicListFragment();

		return fragment;
	}

	public void setContainerViewId(int containerViewId, DataManager.SECTION mTag) {
		this.containerViewId = containerViewId;
		this.mTag = mTag;
	}

	@Override
	public void onAttach(Activity activity) {
		Log.v(TAG, "onAttach pop!");
		// The cast requires MainActivity as the host. context is kept for registering the receiver
		// and for reading the login state.
		main = (MainActivity) activity;
		context = activity;
		super.onAttach(activity);

	}

	@Override
	public void onStart() {
		Log.v(TAG, "MusicListFragment onStart");
		super.onStart();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "MusicListFragment onCreate");
		super.onCreate(savedInstanceState);
		// Passes null to G.setToken before the login state is read again.
		G.setToken(null);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_ACCOUNT_LOGOUT);
		filter.addAction(ACTION_ACCOUNT_LOGIN);
		mLoginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ACTION_ACCOUNT_LOGIN)) {
					Log.v(TAG, "=====MusicListFragment===onReceive");

					Bundle b = intent.getExtras();
					// Only broadcasts that carry the success flag are acted on, and getExtras must
					// not be null here.
					if (b.containsKey("aliyun_account_login_success")) {
						Boolean loginSuccess = (Boolean) b
								.get("aliyun_account_login_success");
						Log.v(TAG,
								"=====MusicListFragment===login_success==Receiver==="
										+ loginSuccess.toString());

						String from = b.getString("from");
						if (loginSuccess.toString() == "true") {
							readLoginState();
							// The audio grid replaces the login fragment only when the new state
							// is 200 and the from extra names the main activity, as LoginFragment
							// sets it.
							if (mLoginState == 200
									&& from != null && from.contains("st.com.xiami.activity.MainActivity")) {
								addAudioFragment();
							}
						}

					}

				} else if (intent.getAction().equals(ACTION_ACCOUNT_LOGOUT)) {
					Log.v(TAG, "=====MusicListFragment===logout==Receiver===");
					mLoginState = 0;
					G.setToken(null);
				}

			}
		};

		// onAttach runs before onCreate, so context is already the activity here.
		context.registerReceiver(mLoginReceiver, filter);
		readLoginState();

		// The first child is chosen here. A later switch to the audio grid comes only from the
		// receiver.
		if (mLoginState != 200) {

			addLoginFragment();

		} else {

			addAudioFragment();

		}
	}

	private void addLoginFragment() {

		FragmentManager fm = getFragmentManager();

		// The child is created once and reused on later calls.
		if (loginFragment == null) {
			Log.v(TAG, "code is not 200, create loginFragment");

			loginFragment = new LoginFragment();
		}

		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			Log.v(TAG, "add fragment loginFragment");
			if (ft != null) {

				// The child gets the same mTag tag that onTabSelected gives this fragment.
				ft.replace(containerViewId, loginFragment, mTag.toString());

				// commitAllowingStateLoss lets this run from the receiver even after the activity
				// has saved its state. The change may then be missing if that state is restored.
				ft.commitAllowingStateLoss();
			} else {
				Log.w(TAG, "fail to add fragment loginFragment");
			}
		} else {
			Log.v(TAG, "addLoginFragment fm is null");
		}

	}

	private void addAudioFragment() {

		FragmentManager fm = getFragmentManager();

		if (audioFragment == null) {

			Log.v(TAG, "code is 200, create AudioGridFragment");
			audioFragment = new AudioGridFragment();
		}

		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			Log.v(TAG, "add fragment audioFragment");
			if (ft != null) {
				if (loginFragment != null) {
					ft.remove(loginFragment);
				}
				ft.replace(containerViewId, audioFragment, mTag.toString());

				ft.commitAllowingStateLoss();
			} else {
				Log.w(TAG, "fail to add fragment loginFragment");
			}
		} else {
			Log.v(TAG, "addAudioFragment fm is null");
		}
	}

	/**
	 * Stores the login state in mLoginState. With no context, or on a TYIDException, the previous
	 * value stays.
	 */
	private void readLoginState() {
		try {
			if (context != null) {
				mLoginState = TYIDManager.get(context).yunosGetLoginState();

				Log.d(TAG, "=========MusicListFragment======mTYIDManager===" + mLoginState);

			} else {

				Log.d(TAG, "=========MusicListFragment======mAppliContext null==="
						+ mLoginState);
			}

		} catch (TYIDException e1) {
			Log.d(TAG, "=========MusicListFragment======TYIDException===");
			e1.printStackTrace();
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.v(TAG, " *****  onTabSelected ***** TAG = " + mTag);
		// Only this fragment is added here, without a view, so that its children's replace in the
		// container leaves it and its receiver in place. Its child fragment is chosen in onCreate.
		ft.add(this, mTag.toString());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Removes whichever children exist, then this fragment, all in the transaction the tab
		// passes in.
		if (audioFragment != null) {
			Log.v(TAG, "hide audioFragment");
			ft.remove(audioFragment);
		} else {
			Log.v(TAG, "audioFragment is null");
		}
		if (loginFragment != null) {
			Log.v(TAG, "hide loginFragment");
			ft.remove(loginFragment);
		} else {
			Log.v(TAG, "loginFragment is null");
		}
		ft.remove(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "=========MusicListFragment======onDestroy===");

		// The catch covers a receiver that is no longer registered.
		if (mLoginReceiver != null && main != null) {
			try {
				context.unregisterReceiver(mLoginReceiver);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "=========MusicListFragment======IllegalArgumentException===");
			}
		}

	}

}
