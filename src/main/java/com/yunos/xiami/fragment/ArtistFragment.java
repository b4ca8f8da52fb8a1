/*
 * Shows the published albums of one artist in a focus-driven grid and opens the pre-play screen
 * for an album when it is clicked with a network present. The artist id comes from the fragment
 * arguments in onCreate; each onResume clears the grid and starts GetAlbumsTask, which calls the
 * Artists.albums API, caches responses on disk, parses the albums array and fills
 * ArtistAlbumsAdapter when it completes. Progress is shown through a broadcast and the inherited
 * handler, and closed by the task when it finishes without being cancelled. Selection moves the
 * single visible play button and switches the selected title to a scrolling marquee.
 */
package com.yunos.xiami.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.yunos.tv.app.widget.FocusedGridView;
import com.yunos.tv.resource.LruResourceManager;
import com.yunos.xiami.Util;
import com.yunos.xiami.activity.ArtistActivity;
import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.activity.PlayerApplication;
import com.yunos.xiami.activity.PrePlayActivity;
import com.yunos.xiami.data.Album;
import com.yunos.xiami.data.IImagable;
import com.yunos.xiami.data.dm.ArtistDataManager;
import com.yunos.xiami.data.dm.DataManager;
import com.yunos.xiami.data.dm.FileCacheStore;
import com.yunos.xiami.view.MySandwichImageView;

import fm.xiami.api.ApiResponse;
import fm.xiami.asynctasks.ApiGetTask;
import fm.xiami.exception.ExteralStorageException;
import fm.xiami.oauth.XiamiOAuth;
import fm.xiami.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import st.com.xiami.R;

public class ArtistFragment extends FocusedGridFragment implements FocusedGridView.FocusItemSelectedListener{
    private static final String TAG = ArtistFragment.class.getSimpleName();
    private Context context;
    ArtistAlbumsAdapter mAdapter;
    ArtistDataManager.GetArtistAlbumTask task;
    ArtistActivity main;
    int id;
    String title;
    /**
     * Zero-based page index; requests send mPage + 1, so the first request asks for page 1.
     */
    int mPage = 0;

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach");
        // The cast requires this fragment to be hosted by ArtistActivity; any other host throws
        // ClassCastException here.
        main = (ArtistActivity) activity;
        context = main.getApplicationContext();
        main.sendBroadcast(new Intent(MainActivity.SHOW_PROGRESSD));
        super.onAttach(activity);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "artist onCreate");
        super.onCreate(savedInstanceState);
        mAdapter = new ArtistAlbumsAdapter();
        // A missing artist_id reads as 0, and onResume then starts no request.
        id = getArguments().getInt("artist_id");
    }

    @Override
    public void onResume() {
        Log.v(TAG,"artist onresume!");
        // Drop any queued SHOW_PROGRESS first, so at most one is pending.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_PROGRESS));
        // With an id of 0 the grid is left as it was while the progress message is still sent.
        if (id != 0) {
            // Clearing before the reload keeps albums from an earlier load out of view while the
            // request runs.
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", id);
            // At most 100 albums are requested in one page, and is_pub=y restricts the request to
            // published albums.
            params.put("limit", 100);
            params.put("page", mPage + 1);
            params.put("is_pub", "y");
            GetAlbumsTask task = new GetAlbumsTask(getApi(context),
                    params);
            if (task == null) {
                mHandler.removeMessages(HIDE_PROGRESS);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(HIDE_PROGRESS), HIDE_DELAY);
            } else {
                task.execute();
            }
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The fragment itself receives focus changes so it can move the play button in
        // onItemSelected.
        mGrid.setOnItemSelectedListener(this);
        return v;
    }

    public XiamiOAuth getApi(Context c) {
        PlayerApplication app = (PlayerApplication) c.getApplicationContext();
        return app.getOAuth();
    }

    @Override
    String getTitle() {
        return title;
    }

    boolean checkNetWork() {
        // Returns false and broadcasts NET_BROKEN_ARITIST to the activity when no network is
        // found, so the click handler only proceeds when online.
        if (Util.CheckNetwork(main, true)) {
            return true;
        } else {
            Intent i = new Intent(ArtistActivity.NET_BROKEN_ARITIST);
            main.sendBroadcast(i);
            return false;
        }
    }

    @Override
    void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (checkNetWork()) {
            Log.v(TAG, "onGridItemClick:" + position);
            // The click position indexes the adapter's album list directly.
            Album album = (Album) mAdapter.albums.get(position);
            Intent intent = new Intent(getActivity(), PrePlayActivity.class);
            intent.putExtras(PrePlayActivity.makeBundle(album));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    ListAdapter getAdapter(AdapterView adapterView) {
        return mAdapter;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemSelected(View v, int position, boolean isSelected,
            AdapterView parent) {
        int count = mGrid.getChildCount();
        // Converts the adapter position to a child index: with the first visible position at 6 and
        // position 8 selected, child 2 gets the play button.
        int viewPosition = position - mGrid.getFirstVisiblePosition();
        this.position=position;
        // show the play button only on the selected item
        for(int index=0;index<count;index++){
            View cv = mGrid.getChildAt(index);
            // Null children are skipped; each child built by getView carries a ViewHolder tag,
            // which the cast relies on.
            if(cv!=null){
                ArtistAlbumsAdapter.ViewHolder holder = (ArtistAlbumsAdapter.ViewHolder) cv.getTag();
                if(viewPosition==index)
                    holder.playView.setVisibility(View.VISIBLE);
                else
                    holder.playView.setVisibility(View.GONE);
            }
        }
        TextView tv = (TextView) v.findViewById(R.id.audio_tv);
        // The selected title scrolls as a marquee; unselected titles are cut with an ellipsis.
        if (isSelected)
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        else
            tv.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Feeds the grid from an album list, giving every cell the same fixed size and one ViewHolder
     * per recycled view.
     */
    public class ArtistAlbumsAdapter extends BaseAdapter {
        List<Album> albums = new ArrayList<Album>();
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        /**
         * Column count used only to classify view types; it is not read from the grid.
         */
        private int mNumColumns = 6;
        protected AbsListView.LayoutParams mGridViewLayoutParams;

        public ArtistAlbumsAdapter() {
            int gridItemWidth = getResources().getDimensionPixelSize(R.dimen.audio_gridview_width);
            int gridItemHeight = getResources().getDimensionPixelSize(R.dimen.audio_gridview_height);
            // leave room for the title below the cover
            gridItemHeight += getResources().getDimensionPixelSize(R.dimen.tui_text_size_2);
            gridItemHeight += getResources().getDimensionPixelSize(R.dimen.tui_margin_2);
            // Cell height is cover height plus one line of title text plus a margin, all in pixels
            // from resources.
            mGridViewLayoutParams = new AbsListView.LayoutParams(gridItemWidth, gridItemHeight);
        }

        /**
         * Replaces rather than appends, so a finished request shows exactly its own albums.
         */
        public void addAll(List<Album> albums) {
            this.albums.clear();
            this.albums.addAll(albums);
            notifyDataSetChanged();
        }

        /**
         * Does not notify; callers must call notifyDataSetChanged themselves, as onResume does.
         */
        public void clear() {
            albums.clear();
        }

        @Override
        public int getCount() {
            Log.d("xiami", "get count " + albums.size());
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for an empty list instead of indexing into it.
            return albums.size() < 1 ? 0L : albums.get(position).getAlbumId();
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        // first item, rest of the first row, other rows
        @Override
        public int getItemViewType(int position) {
            // With 6 columns, position 0 gives type 0, positions 1 to 5 give type 1, and position
            // 6 onward gives type 2.
            return position == 0 ? 0 : position < mNumColumns ? 1 : 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are looked up only once per new view; later calls reuse the holder
            // stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.artist_list_item, null);
                holder.imgView = (MySandwichImageView) convertView.findViewById(R.id.audio_img);
                holder.text = (TextView) convertView.findViewById(R.id.audio_tv);
                holder.playView = (ImageView) convertView.findViewById(R.id.audio_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Compares by identity, so the params are set again only when the size object has been
            // replaced, for example by setLayoutParams.
            if (convertView.getLayoutParams() != mGridViewLayoutParams) {
                convertView.setLayoutParams(mGridViewLayoutParams);
            }
            if (parent != null) {
                // The parent must be a GridView; the play button is shown only at the grid's
                // selected position so a recycled view does not keep it.
                GridView gridView = (GridView) parent;
                if (position == gridView.getSelectedItemPosition())
                    holder.playView.setVisibility(View.VISIBLE);
                else
                    holder.playView.setVisibility(View.GONE);
            }
            Album album = albums.get(position);
            // Keeps focus off the cover image inside the cell.
            holder.imgView.setFocusable(false);
            holder.imgView.setRequest(getRequest(album));
            holder.text.setText(album.getAlbumName());
            return convertView;
        }

        public LruResourceManager.Request getRequest(IImagable img) {
            return Util.getImageResourceRequest(img.getCover(), null);
        }

        public void setLayoutParams(AbsListView.LayoutParams layoutParams) {
            // Replacing the object makes every cell take the new size on its next bind, because
            // the identity check in getView no longer matches.
            mGridViewLayoutParams = layoutParams;
            notifyDataSetChanged();
        }

        public final class ViewHolder {
            public MySandwichImageView imgView;
            public ImageView playView;
            public TextView text;
        }
    }

    public class GetAlbumsTask extends ApiGetTask<List<Album>> {
        public GetAlbumsTask(XiamiOAuth api, Map<String, Object> params) {
            // Calls the Artists.albums API method with the params built in onResume.
            super(api, "Artists.albums", params);
            try {
                File httpCacheDir = FileUtil.getHttpCacheDir(getActivity());
                // cache responses for one day
                enableCache(new FileCacheStore(httpCacheDir, 24 * 60 * 60 * 1000L));
            } catch (ExteralStorageException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected List<Album> parse(ApiResponse resp) {
            // Stays null on a failed response, null data or a JSON error; onPostExecute handles
            // null and empty alike.
            List<Album> list = null;
            if (resp != null && resp.isSuccess()) {
                if (!resp.getData().isJsonNull()) {
                    try {
                        // Maps each entry of the albums array to an Album using these JSON field
                        // names.
                        list = DataManager.makeAlbums(new JSONObject(resp.getData().toString()).getJSONArray("albums"),
                                "album_id", "artist_name", "artist_id", "album_name", "logo", "is_play");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (resp != null) {
                Log.e("xiami", resp.getErr());
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Album> result) {
            // A cancelled task touches neither the adapter nor the progress indicator.
            if (!isCancelled()) {
                if (result != null && !result.isEmpty()) {
                    mAdapter.addAll(result);
                } else if (Util.CheckNetwork(context, false)) {
                    context.sendBroadcast(new Intent(NO_CONTENT));
                }
                // Progress is closed on every finish that was not cancelled, whether albums
                // arrived or not.
                context.sendBroadcast(new Intent(ArtistActivity.CLOSE_PROGRESSD_ARITIST));
            }
        }

        @Override
        protected void onRefreshTokenExpired() {
        }
    }
}
