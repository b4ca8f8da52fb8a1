/*
 * Mirrors the host screen's lifecycle callbacks so a list controller can follow them.
 * AbsRemoteList implements it.
 */
package com.yunos.tv.app.list;

import android.os.Bundle;

public interface ActivityLifecycle {
	public void onCreate(Bundle state);

	public void onPostCreate(Bundle state);

	public void onStart();

	public void onRestart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onDestroy();

	public void onSaveInstanceState(Bundle outState);

	public void onRestoreInstanceState(Bundle savedInstanceState);
}
