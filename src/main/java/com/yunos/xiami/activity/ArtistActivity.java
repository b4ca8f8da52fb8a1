/*
 * Shows one artist's page. It reads the artist name and id from the launching intent, puts the
 * name in the action bar title and adds an ArtistFragment carrying the id. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy. On one action it makes that fragment hide
 * its loading view, and on the other it shows a long toast about the missing network connection.
 * The database connection source is taken from PlayerApplication at creation and handed to callers
 * through getConnectionSource.
 */
package com.yunos.xiami.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.yunos.xiami.fragment.ArtistFragment;
import com.yunos.xiami.view.BigToast;

import st.com.xiami.R;

import yunos.tv.app.LeftNavBar;

public class ArtistActivity extends Activity {
    private static final String TAG = ArtistActivity.class.getSimpleName();
    private AndroidConnectionSource acs;
    private boolean isInitReady;
    protected LeftNavBar mTopBar;
    private Fragment af = null;
    /**
     * Broadcast actions that mReceiver handles; senders must use these exact strings.
     */
    public static final String CLOSE_PROGRESSD_ARITIST = "com.xiami.close_progress_aritist";
    public static final String NET_BROKEN_ARITIST = "com.xiami.net_broken_aritist";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(CLOSE_PROGRESSD_ARITIST);
        iFilter.addAction(NET_BROKEN_ARITIST);
        registerReceiver(mReceiver, iFilter);
        acs = PlayerApplication.getAndroidConnectionSource();        
        
        Intent intent = getIntent();
        String name = intent.getStringExtra("artist_name");
        // A missing artist_id extra gives 0, which is passed on to the fragment unchanged.
        int id = intent.getIntExtra("artist_id", 0);
        
        ActionBar ab = this.getActionBar();
        ab.setTitle(name);
        
        // On recreation the fragment manager already holds the tagged fragment, so no second one
        // is added and af stays null.
        if (getFragmentManager().findFragmentByTag(TAG) == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putInt("artist_id", id);
            af = Fragment.instantiate(this, ArtistFragment.class.getName(), bundle);
            ft.add(android.R.id.content, af, TAG);
            ft.commit();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    public AndroidConnectionSource getConnectionSource() {
        return acs;
    }

    public void setInitReady(boolean initReady) {
        this.isInitReady = initReady;
    }
    
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(ArtistActivity.TAG, "onReceive "+intent.getAction());
            String action = intent.getAction();
            if (CLOSE_PROGRESSD_ARITIST.equals(action)) {
                // Found by the same TAG used when it was added in onCreate; the cast expects that
                // tag to belong to an ArtistFragment.
                ArtistFragment indexfrag = (ArtistFragment)getFragmentManager().findFragmentByTag(ArtistActivity.TAG);
                indexfrag.hideLoading();
            } else if (NET_BROKEN_ARITIST.equals(action)) {
                Log.v(ArtistActivity.TAG, "NET_BROKEN show net dialog!");
                BigToast.showBigToast(context, getString(R.string.toast_no_network_connection), Toast.LENGTH_LONG);
            }
        }
    };
}
