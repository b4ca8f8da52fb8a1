/*
 * Shows a list of songs passed in as arguments in a grid, under a title built from the "keyword"
 * argument. onAttach reads the keyword and builds a DataManager from the MainActivity's connection
 * source, and onCreate copies the serialized "result" list into the adapter. The overrides supply
 * the title, the adapter, which also starts cover downloads, and click handling, which opens
 * PrePlayActivity.
 */
package com.yunos.xiami.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.activity.PrePlayActivity;
import com.yunos.xiami.data.Song;
import com.yunos.xiami.data.dm.DataManager;

import java.util.ArrayList;
import java.util.List;

import st.com.xiami.R;

public class SearchResultFragment extends GridFragment {

    ResultAdapter adapter;
    DataManager dm;
    MainActivity main;
    String keyword;

    @Override
    public void onAttach(Activity activity) {
        this.main = (MainActivity) activity;
        // Arguments must be set before the fragment attaches, with a "keyword" string and a
        // "result" list of Song.
        this.keyword = getArguments().getString("keyword");
        this.dm = new DataManager(main, main.getConnectionSource());
        super.onAttach(activity);
    }

    @Override
    String getTitle() {
        return "关于“" + keyword + "”的搜索结果";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.adapter = new ResultAdapter(getActivity());
        // The unchecked cast assumes "result" holds a List of Song; addAll replaces the adapter's
        // contents rather than adding to them.
        this.adapter.addAll((List<Song>) getArguments().getSerializable("result"));
        super.onCreate(savedInstanceState);
    }

    public class ResultAdapter extends BaseAdapter {

        private List<Song> results = new ArrayList<Song>();
        private LayoutInflater inflater;

        public ResultAdapter(Context context) {
            inflater = LayoutInflater.from(context);

        }

        /**
         * Clears first, so repeated calls replace the list; a null list makes ArrayList.addAll
         * throw NullPointerException.
         */
        public void addAll(List<Song> songs) {
            results.clear();
            results.addAll(songs);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int index) {
            return results.get(index);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup container) {
            Song result = results.get(index);
            // A new cell is inflated on each call; its cover is whatever dm.getImage returns for
            // that song at that moment.
            View view = inflater.inflate(R.layout.grid_item, null);
            ImageView cover = (ImageView) view.findViewById(R.id.cover);
            cover.setImageBitmap(dm.getImage(result));
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setVisibility(View.VISIBLE);
            title.setText(result.getSongName());
            return view;
        }

    }

    @Override
    ListAdapter getAdapter(AdapterView adapterView) {
        // A cover download for every result is started against the adapter view and handed to
        // registerTask before the adapter is returned.
        registerTask(dm.downloadImageForAdapterView(adapter.results, adapterView));

        return adapter;
    }

    @Override
    void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), PrePlayActivity.class);
        // As in the search page, the whole result list and the clicked position are passed to
        // PrePlayActivity.
        intent.putExtras(PrePlayActivity.makeBundle(adapter.results, position));
        startActivity(intent);
    }

}
