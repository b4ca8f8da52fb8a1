/*
 * Builds the popular-music index page with three rows, in this order: artists, albums, songs. Each
 * row gets its own new CoverFlowAdapter2 bound to the host MainActivity. Each row's "more" click
 * makes MainActivity replace the content with the matching full grid fragment. reloadData does
 * nothing, and onResume and onTabSelected only call the superclass.
 */
package com.yunos.xiami.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.yunos.xiami.activity.MainActivity;

import st.com.xiami.R;

public class PopIndexFragment extends IndexFragment {

    private static final String TAG = PopIndexFragment.class.getSimpleName();

    /**
     * The params bundle is ignored, and each call returns a new fragment.
     */
    public static PopIndexFragment newInstance(Bundle params) {
        return new PopIndexFragment();
    }

    MainActivity main;
    /**
     * The order must stay in step with onSnapMoreClick1–3 and getAdapter1–3: index 0 is artists, 1
     * is albums and 2 is songs.
     */
    public static final String[] titles = { "热门艺人", "热门专辑", "热门歌曲" };

    @Override
    public void onAttach(Activity activity) {
        Log.v("zyj", "onAttach pop!");
        // Kept for the adapter factories below, so getAdapter1–3 must run after attach or they
        // pass null.
        main = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    String getTitle() {
        return getString(R.string.sct_pop);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    String[] getTitles() {
        return titles;
    }

    @Override
    void reloadData() {

    }

    @Override
    void onSnapMoreClick1() {
        // Reads the host from getActivity() rather than the field. replaceContent receives the
        // fragment's class name, not an instance.
        MainActivity main = (MainActivity) getActivity();
        main.replaceContent(PopArtistFragment.class.getName());

    }

    @Override
    void onSnapMoreClick2() {
        MainActivity main = (MainActivity) getActivity();
        main.replaceContent(PopAlbumFragment.class.getName());

    }

    @Override
    void onSnapMoreClick3() {
        MainActivity main = (MainActivity) getActivity();
        main.replaceContent(PopSongFragment.class.getName());

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        super.onTabSelected(tab, ft);
    }

    @Override
    CoverFlowAdapter2 getAdapter1() {
        // Each call builds a new adapter, so the three rows never share state.
        return new CoverFlowAdapter2<>(main);
    }

    @Override
    CoverFlowAdapter2 getAdapter2() {
        return new CoverFlowAdapter2<>(main);
    }

    @Override
    CoverFlowAdapter2 getAdapter3() {
        return new CoverFlowAdapter2<>(main);
    }

}
