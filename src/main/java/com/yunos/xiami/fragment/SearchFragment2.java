/*
 * Runs a TV search page: an on-screen keyboard grid and space, delete and clear buttons edit the
 * key field, and a text watcher cancels any pending search before each change and starts a new
 * SearchTask after it. The task shows the loading layout, fetches two pages of songs in the
 * background through searchFromInternet and makeSearchResult, then fills the result adapter and
 * switches layouts with showRight. Clicking a result opens PrePlayActivity with the whole list and
 * the clicked position. A network listener, registered from onCreate to onDestroy, repeats the
 * search when the connection returns and cancels a running task when it drops. The fragment is
 * also its own ActionBar tab listener, so setContainerViewId must be called before its tab is
 * selected.
 */
package com.yunos.xiami.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.commons.info.MobileInfo;
import com.yunos.tv.app.widget.FocusedGridView;
import com.yunos.tv.network.NetConnectionType;
import com.yunos.tv.network.NetworkManager;
import com.yunos.xiami.Util;
import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.activity.PrePlayActivity;
import com.yunos.xiami.data.Song;
import com.yunos.xiami.data.dm.DataManager;
import com.yunos.xiami.view.MySandwichImageView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import st.com.xiami.R;

/**
 * 搜索界面
 */
public class SearchFragment2 extends Fragment implements ActionBar.TabListener {

    private static final String TAG = "SearchTVFragment";
    private Context mContext;
    private MainActivity main;
    private EditText etKey;
    private TextView tvResultCount;
    private GridView gvSearchWords;// 输入法键盘
    private FocusedGridView gvSearchResult;// 搜索结果
    private TextView tvSearchTipText;
    private Button btnSpace;
    private Button btnDelete;
    private Button btnClear;

    /**
     * 以下为不同状态下的布局，在无输入、没数据、有搜索结果、正在搜索时使用
     */
    private ViewGroup layoutExample;
    private ViewGroup layoutNodata;
    private ViewGroup layoutContent;
    private ViewGroup layoutLoading;
    private ViewGroup layoutGridResult;

    /**
     * The task now running, or null; it is reset to null in onPostExecute and after a cancel in
     * the network listener, but getSearchResult simply overwrites it, because the watcher has
     * already cancelled the old one.
     */
    private SearchTask searchTask = null;

    private WordsGridAdapter mWordsAdapter;// 键盘使用的adapter
    private SearchGridAdapter mResultAdapter;// 结果的adapter

    /**
     * The full result list and the clicked position go into the bundle, so PrePlayActivity
     * receives every found song, not just the clicked one.
     */
    private AdapterView.OnItemClickListener gridview_onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), PrePlayActivity.class);
            intent.putExtras(PrePlayActivity.makeBundle(mResultAdapter.infoList, position));
            startActivity(intent);
        }
    };

    /** 网络监听接口 */
    private NetworkManager.INetworkListener mINetworkListener = new NetworkManager.INetworkListener() {
        @Override
        public void onNetworkChanged(boolean isConnected, NetConnectionType from, NetConnectionType to) {
            Log.v(TAG, "onNetworkChanged,isConnected:" + isConnected + ",retryOnNetWorkConnected:true");
            // Only a change from no connection to connected repeats the search, and only while the
            // result list is empty; the null check on mResultAdapter also stops this from running
            // before onCreateView has built the views.
            if (isConnected) {
                if (NetConnectionType.none == from) {
                    if (mResultAdapter != null
                            && (mResultAdapter.infoList == null || mResultAdapter.infoList.size() == 0)) {
                        getSearchResult();
                    }
                }
            }
            // A cancelled AsyncTask does not get onPostExecute, so searchTask is cleared here,
            // where onPostExecute would otherwise have cleared it.
            if (!isConnected) {
                if (searchTask == null) {
                    return;
                }
                if (!searchTask.isCancelled()
                        && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                    Log.v(TAG, "onNetworkChanged,cancelTask");
                    searchTask.cancel(true);
                    searchTask = null;
                }
            }
        }
    };

    /**
     * Every change to the key field passes through here, including the setText calls from the
     * keyboard and buttons, so each keystroke cancels the previous search and starts a new one:
     * typing "a" then "b" cancels the "a" task before "b" is set and then searches "ab".
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            cancelSearch();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            getSearchResult();
        }
    };

    /**
     * A focused item scrolls its song name as a marquee, and an unfocused one cuts it off with an
     * ellipsis at the end.
     */
    private FocusedGridView.FocusItemSelectedListener mOnItemSelectedListener = new FocusedGridView.FocusItemSelectedListener() {
        @Override
        public void onItemSelected(View v, int position, boolean isSelected, AdapterView parent) {
            TextView t = (TextView) v.findViewById(R.id.audio_tv);
            if (isSelected) {
                t.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                t.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    };

    /**
     * 以下为用于识别事件或另外的布局来自哪里的变量
     */
    protected int containerViewId;

    protected DataManager.SECTION mTag;

    /**
     * Must be called before the fragment is used as a tab listener, because onTabSelected calls
     * mTag.toString() and adds the fragment to containerViewId.
     */
    public void setContainerViewId(int containerViewId, DataManager.SECTION section) {
        this.containerViewId = containerViewId;
        mTag = section;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The cast requires the host to be a MainActivity; any other activity throws
        // ClassCastException when the fragment attaches.
        main = (MainActivity) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        // Registered in onCreate and removed in onDestroy, so the listener outlives each view
        // created in onCreateView; that is why the listener checks mResultAdapter before
        // searching.
        NetworkManager.instance().registerStateChangedListener(mINetworkListener);
    }

    @Override
    public void onDestroy() {
        NetworkManager.instance().unregisterStateChangedListener(mINetworkListener);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search2, null);
        etKey = (EditText) rootView.findViewById(R.id.et_key);
        tvResultCount = (TextView) rootView.findViewById(R.id.tv_result_count);
        gvSearchWords = (GridView) rootView.findViewById(R.id.gridview_search_words);
        gvSearchResult = (FocusedGridView) rootView.findViewById(R.id.gridview_search_result);
        tvSearchTipText = (TextView) rootView.findViewById(R.id.search_tip_text);
        btnSpace = (Button) rootView.findViewById(R.id.btn_space);
        btnDelete = (Button) rootView.findViewById(R.id.btn_delete);
        btnClear = (Button) rootView.findViewById(R.id.btn_clear);
        layoutExample = (ViewGroup) rootView.findViewById(R.id.layout_search_example);
        layoutNodata = (ViewGroup) rootView.findViewById(R.id.layout_search_nodata);
        layoutContent = (ViewGroup) rootView.findViewById(R.id.layout_search_content);
        layoutLoading = (ViewGroup) rootView.findViewById(R.id.layout_search_loading);
        layoutGridResult = (ViewGroup) rootView.findViewById(R.id.layout_search_grid);
        // The tip string holds HTML markup, which Html.fromHtml turns into styled text.
        tvSearchTipText.setText(Html.fromHtml(mContext.getResources().getString(R.string.search_input_tip_text)));

        float f = getResources().getDimension(R.dimen.grid_search_w) / getResources().getDimension(R.dimen.image_search_w);
        Resources res = mContext.getResources();
        float itemWidthDip = res.getDimension(R.dimen.image_search_w);
        float itemHeightDip = res.getDimension(R.dimen.image_search_h);
        // The result adapter is only created here, so the network listener and SearchTask rely on
        // the view existing before they touch mResultAdapter.
        mResultAdapter = new SearchGridAdapter(mContext, itemWidthDip, itemHeightDip);
        gvSearchResult.setAdapter(mResultAdapter);
        gvSearchResult.setFrameRate(4);
        // The focused item is scaled 5% in each direction, and the focus frame and shadow are
        // drawn around the image view audio_img.
        gvSearchResult.setItemScaleValue(1.05f, 1.05f);
        gvSearchResult.setFocusResId(R.drawable.tui_bg_focus);
        gvSearchResult.setFocusShadowResId(R.drawable.tui_grid_focus);
        gvSearchResult.setFocusViewId(R.id.audio_img);
        gvSearchResult.setOnItemSelectedListener(mOnItemSelectedListener);
        gvSearchResult.setOnItemClickListener(gridview_onItemClickListener);
        gvSearchResult.setOnKeyDownListener(new FocusedGridView.onKeyDownListener() {

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    Log.i(TAG, "search selectedItemPosition:" + gvSearchResult.getSelectedItemPosition());

                    // 在结果的最左列按左键时，焦点回到键盘
                    if (gvSearchResult.getSelectedItemPosition() % 4 == 0) {
                        gvSearchWords.requestFocus();
                        return true;
                    }

                }
                return false;
            }
        });

        mWordsAdapter = new WordsGridAdapter();
        gvSearchWords.setAdapter(mWordsAdapter);
        mWordsAdapter.notifyDataSetChanged();

        gvSearchWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The key's string is appended to the whole text; setText puts the cursor back at
                // the start, so Selection moves it to the end, and the watcher starts a search.
                String item = mWordsAdapter.getItem(position);
                etKey.setText(etKey.getText().toString() + item);
                Spannable text = etKey.getText();
                Selection.setSelection(text, text.length());
            }
        });

        btnSpace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A key that is only spaces is trimmed to empty in getSearchResult, so pressing
                // space on empty text shows the example layout rather than searching.
                etKey.setText(etKey.getText().toString() + " ");
                Spannable text = etKey.getText();
                Selection.setSelection(text, text.length());
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String strText = etKey.getText().toString();
                // Removes the last character, for example "abc" becomes "ab"; on empty text
                // nothing is set, so no search is started.
                if (strText.length() > 0) {
                    if (strText.length() == 1) {
                        strText = "";
                    } else if (strText.length() > 1) {
                        strText = strText.substring(0, strText.length() - 1);
                    }
                    etKey.setText(strText);
                    Spannable text = etKey.getText();
                    Selection.setSelection(text, text.length());
                }
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing fires the watcher, and getSearchResult then sees an empty key and shows
                // the example layout.
                etKey.setText("");
            }
        });

        etKey.addTextChangedListener(textWatcher);
        return rootView;
    }

    /**
     * Shows the one state layout whose id matches and hides the other three; index 2 is
     * layoutContent, and the result grid follows its visibility. For example,
     * showRight(R.id.layout_search_loading) shows loading and hides the content and the grid; an
     * id that matches none hides all four.
     */
    private void showRight(int nLayoutId) {
        ViewGroup[] allLayout = new ViewGroup[] {layoutExample, layoutNodata, layoutContent, layoutLoading};
        for (int i = 0; i < allLayout.length; i++) {
            if (allLayout[i].getId() == nLayoutId) {
                allLayout[i].setVisibility(View.VISIBLE);
                if (i == 2) {
                    layoutGridResult.setVisibility(View.VISIBLE);
                }
            } else {
                allLayout[i].setVisibility(View.GONE);
                if (i == 2) {
                    layoutGridResult.setVisibility(View.GONE);
                }
            }
        }
    }

    // 取消当前搜索
    private void cancelSearch() {
        if (searchTask != null) {
            // cancel(true) may interrupt the background thread, and a cancelled task never reaches
            // onPostExecute, so stale results cannot replace newer ones.
            searchTask.cancel(true);
        }
        clearContent();
    }

    private void clearContent() {
    }

    /**
     * 该方法是把从json获取到的数据转换成歌曲列表对象
     * 
     * @throws JSONException
     */
    public List<Song> makeSearchResult(JSONArray rows, String colSong, String colArtist, String colSongId, String colFile,
            String colCover, String colAlbumId) throws JSONException {
        // Each JSON row becomes one Song through the given column names; a missing or non-numeric
        // column makes getString or getInt throw JSONException, which drops the whole page. An
        // empty array gives an empty list.
        List<Song> infoList = new ArrayList<Song>();
        int numOfTracks = rows.length();
        for (int i = 0; i < numOfTracks; ++i) {
            JSONObject track = rows.getJSONObject(i);
            Song aTrackInfo = new Song();
            aTrackInfo.setArtistName(track.getString(colArtist));

            aTrackInfo.setSongId(track.getInt(colSongId));
            aTrackInfo.setSongName(track.getString(colSong));
            aTrackInfo.setFile(track.getString(colFile));
            // In the cover URL the first "3.jpg" is replaced by "4.jpg"; the dot is escaped, so it
            // is matched only as a literal dot.
            aTrackInfo.setCover(track.getString(colCover).replaceFirst("3\\.jpg", "4.jpg"));
            System.out.println(track.getString(colCover).replaceFirst("3\\.jpg", "4.jpg"));
            aTrackInfo.setAlbumId(track.getInt(colAlbumId));
            infoList.add(aTrackInfo);
        }
        return infoList;
    }

    /**
     * 调用这个方法去虾米服务器得数据，没有网络时返回null，出错时停止获取后续页
     * 
     * @param key 搜索关键字
     */
    public List<Song> searchFromInternet(String key) {
        // Requests pages 1 and 2 in turn and appends their rows. It returns null only when the
        // network check fails, dropping any rows already gathered; an exception stops the loop and
        // returns the rows gathered so far. For example, 20 rows from page 1 and an IOException on
        // page 2 give a list of 20. A page whose status is not "ok" is skipped and the loop goes
        // on.
        List<Song> list = null;
        list = new ArrayList<Song>();
        int pages = 2;
        for (int i = 1; i < pages + 1; ++i) {
            try {
                if (Util.CheckNetwork(mContext, true)) {
                    StringBuffer url = new StringBuffer();
                    url.append(DataManager.WEB_HOST + "/app/android/search-part?key=");
                    // The key is URL-encoded as UTF-8, so spaces and non-ASCII characters are
                    // valid inside the query string.
                    url.append(URLEncoder.encode(key, "utf-8"));
                    url.append("&type=songs&page=").append(Integer.toString(i));
                    System.out.println(url);
                    JSONObject jobj = DataManager.getJSONObject(url.toString());
                    if ("ok".equalsIgnoreCase(jobj.getString("status").trim())) {
                        JSONArray rows = jobj.getJSONArray("data");
                        list.addAll(makeSearchResult(rows, "name", "artist_name", "id", "location", "logo", "album_id"));
                    }
                } else {
                    list = null;
                    break;
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
                break;
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        return list;
    }

    private void getSearchResult() {
        String key = etKey.getText().toString();
        // A key that is empty or only whitespace shows the example layout and starts no task.
        if (key == null || "".equals(key.trim())) {
            showRight(R.id.layout_search_example);
            return;
        }
        // The network listener also calls this directly, and nothing here cancels an earlier task;
        // only the text watcher cancels.
        searchTask = new SearchTask();
        searchTask.execute();
    }

    /**
     * infoList is public because SearchTask replaces it with each result list and the click
     * listener reads it.
     */
    public class SearchGridAdapter extends BaseAdapter {
        private Context mContext;
        public List<Song> infoList;// 搜索结果
        private LayoutInflater mInflater;

        private int imageWidth;
        private int imageHeight;
        /** Adapter中Item的LayoutParams */
        protected AbsListView.LayoutParams mGridViewLayoutParams;

        public SearchGridAdapter(Context context, float gridItemwidth, float gridItemheight) {
            mContext = context;
            infoList = new ArrayList<Song>();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageWidth = MobileInfo.dip2px(context, gridItemwidth);
            imageHeight = MobileInfo.dip2px(context, gridItemheight);
            int gridItemWidth = getResources().getDimensionPixelSize(R.dimen.audio_gridview_width);
            int gridItemHeight = getResources().getDimensionPixelSize(R.dimen.audio_gridview_height);

            // The cell height adds the text size and a margin to the grid height, which leaves
            // room for the song name under the image.
            gridItemHeight += getResources().getDimensionPixelSize(R.dimen.tui_text_size_2);
            gridItemHeight += getResources().getDimensionPixelSize(R.dimen.tui_margin_2);

            mGridViewLayoutParams = new AbsListView.LayoutParams(gridItemWidth, gridItemHeight);
        }

        @Override
        public int getCount() {
            return infoList.size();
        }

        @Override
        public Song getItem(int position) {
            return infoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i(TAG, "getView");
            ViewHolder holder;
            // Fresh cells get a ViewHolder stored as their tag, and recycled cells reuse it
            // instead of looking up the child views again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.artist_list_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.cover = (MySandwichImageView) convertView.findViewById(R.id.audio_img);
                holder.text = (TextView) convertView.findViewById(R.id.audio_tv);
                holder.playView = (ImageView) convertView.findViewById(R.id.audio_btn);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // All cells share one LayoutParams object, so the reference check skips
            // setLayoutParams for recycled cells that already have it.
            if (convertView.getLayoutParams() != mGridViewLayoutParams) {
                convertView.setLayoutParams(mGridViewLayoutParams);
            }

            // A position past the end of the list returns the cell without filling it, instead of
            // throwing on infoList.get.
            if (position >= infoList.size()) {
                Log.i(TAG, "a ha~,infoList out of index!position:" + position + ", infoList.size():" + infoList.size());
                return convertView;
            }
            Song rInfo = infoList.get(position);

            Log.v(TAG, "cover:" + rInfo.getCover());

            // The cover is loaded through a request built from the song's cover URL, not set
            // directly as a bitmap.
            holder.cover.setRequest(Util.getImageResourceRequest(rInfo.getCover(), null));
            holder.text.setText(rInfo.getSongName());
            return convertView;
        }
    }

    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
        Log.v(TAG, " *****  onTabSelected ***** TAG = " + mTag);

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment currentFragment = fragmentManager.findFragmentByTag(mTag.toString());
            if (currentFragment == null) {
                Log.v(TAG, "adddddddddddddddddddddddddddddddddd " + mTag.toString());
                transaction.add(containerViewId, this, mTag.toString());
            } else {
                Log.v(TAG, "showwwwwwwwwwwwwwwwwwwwwwwwwwwwwww " + mTag.toString());
                transaction.show(this);
            }
        } else {
            Log.v(TAG, "fm is null " + mTag.toString());
            transaction.replace(containerViewId, this, mTag.toString());
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
        Log.v(TAG, " *****  onTabUnselected ***** TAG = " + mTag);
        // The fragment is only hidden, not removed, so its view, typed key and results are kept
        // across tab switches.
        transaction.hide(this);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
    }

    /**
     * 异步任务，用于访问网络获取数据
     */
    private class SearchTask extends AsyncTask<Void, Void, List<Song>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showRight(R.id.layout_search_loading);
        }

        @Override
        protected List<Song> doInBackground(Void... voids) {
            String key = etKey.getText().toString();
            return searchFromInternet(key);
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            searchTask = null;
            if (isCancelled()) {
                return;
            }
            Log.i(TAG, "onPost1");
            // The old list is cleared, then replaced by the result reference. A null result (no
            // network) and an empty one both show the no-data layout.
            mResultAdapter.infoList.clear();
            if (result != null && result.size() != 0) {
                Log.i(TAG, "search songs:" + result.size());
                mResultAdapter.infoList = result;
                // The count shown is the number of songs gathered from both pages.
                tvResultCount.setText(String.valueOf(mResultAdapter.getCount()));
                mResultAdapter.notifyDataSetChanged();
                Log.i(TAG, "notifychange:" + mResultAdapter.getCount());
                showRight(R.id.layout_search_content);
            } else {
                showRight(R.id.layout_search_nodata);
            }
            Log.i(TAG, "onPost2");
        }
    }

    // 键盘使用的适配器
    public class WordsGridAdapter extends BaseAdapter {
        private String[] showWords = null;
        private LayoutInflater inflater = null;
        private AbsListView.LayoutParams lp;

        public WordsGridAdapter() {
            showWords = getResources().getStringArray(R.array.words_input);
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            float width = getResources().getDimension(R.dimen.search_input_word_width);
            float height = getResources().getDimension(R.dimen.search_input_word_height);
            int itemWidth = Math.round(width);
            int itemHeight = Math.round(height);
            lp = new AbsListView.LayoutParams(itemWidth, itemHeight);
        }

        @Override
        public int getCount() {
            return showWords.length;
        }

        @Override
        public String getItem(int position) {
            return position < showWords.length ? showWords[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text;
            if (convertView == null) {
                text = (TextView) inflater.inflate(R.layout.item_words_input, null);
            } else {
                text = (TextView) convertView;
            }
            // The fixed key size is set on every bind, so new and recycled key views end up the
            // same size.
            text.setLayoutParams(lp);
            text.setText(getItem(position));
            return text;
        }
    }

    /**
     * ViewHolder类，用于缓存网格视图上的每一个元素
     */
    static class ViewHolder {
        MySandwichImageView cover;
        TextView text;
        ImageView playView;
    }
}
