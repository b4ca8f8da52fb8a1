/*
 * Drives one zone's grid: in onCreate it ensures a token, then loads page 1. Scrolling to the end
 * asks for the next page until the reply's total is reached. Every request runs in a ZoneTask. The
 * task's reply handler updates the shared mPage, mTotal and adapter list on the UI thread, and any
 * failure is mapped to an exception type that handles itself. mLoading makes loads exclusive. A
 * subclass must assign mAdapter before the first list reply arrives, because the reply adds its
 * items there.
 */
package com.yunos.cloudzone.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.yunos.cloudzone.adapter.ThumbAdapter;
import com.yunos.cloudzone.conf.G;
import com.yunos.cloudzone.entity.CloudAudio;
import com.yunos.cloudzone.entity.CloudImage;
import com.yunos.cloudzone.entity.CloudVideo;
import com.yunos.cloudzone.entity.LoadDataType;
import com.yunos.cloudzone.entity.ZoneItem;
import com.yunos.cloudzone.exception.NetworkException;
import com.yunos.cloudzone.exception.TokenInvalidException;
import com.yunos.cloudzone.service.OffloadService;
import com.yunos.cloudzone.util.ImageFetcher;
import com.yunos.cloudzone.util.ZoneDataHandler;
import com.yunos.commons.exception.BaseException;
import com.yunos.commons.exception.HttpRequestException;
import com.yunos.commons.net.http.Request;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import st.com.xiami.R;

/**
 * A grid of one zone's items. It gets the zone's token when it has none, loads the list page by
 * page with it (the next page when the grid is scrolled to its end), and hands the list to
 * OffloadService when an item is clicked. A refused token leads to TokenInvalidException.
 */
public abstract class ZoneGridFragment extends ZoneFragment implements ZoneDataHandler, ImageFetcher.Callback,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * The number of items requested per page; mTotal decides whether a next page exists.
	 */
	private static final int PAGE_SIZE = 30;

	private final G.ZONE_MODID mModId;
	protected ThumbAdapter mAdapter;
	protected GridView mGridView;
	protected ImageFetcher mImageFetcher;
	/**
	 * The last page loaded, so a loadmore asks for mPage + 1.
	 */
	private int mPage;
	/**
	 * Stays 0 until the first list reply, so requestLoadMore does nothing before then.
	 */
	private int mTotal;
	/**
	 * True while a list load is running; every ZoneTask clears it when it finishes.
	 */
	private boolean mLoading;

	public ZoneGridFragment(G.ZONE_MODID modId) {
		mModId = modId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageFetcher = new ImageFetcher(this);
		// Starts at once, before the view exists; the reply comes later through onPostExecute.
		requestInitToken();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_thumbnail_grid, container, false);
		mGridView = (GridView) v.findViewById(R.id.grid);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(this);
		return v;
	}

	@Override
	public void requestInitToken() {
		// A token kept from another zone's grid is reused, skipping the token request.
		if (G.getToken() != null) {
			responseInitToken();
			return;
		}
		// The token is requested by POST, and its own message is shown if the request fails.
		start(new ZoneTask(new Request(Request.HttpMethod.Post, G.TOKEN_URL), R.string.toast_token_gettokenfailed) {
			@Override
			void onReply(JSONObject reply) throws JSONException {
				// The new token is stored globally before the first page is loaded with it.
				G.setToken(reply.getString("token"));
				responseInitToken();
			}
		});
	}

	@Override
	public void responseInitToken() {
		requestRefresh();
	}

	@Override
	public void requestRefresh() {
		load(LoadDataType.refresh);
	}

	@Override
	public void requestLoadMore() {
		// For example, with total 75 and 60 items shown, page 3 is requested; at 75 of 75 nothing
		// is sent.
		if (mAdapter.getCount() < mTotal) {
			load(LoadDataType.loadmore);
		}
	}

	private void load(final LoadDataType type) {
		// A load called while another is running is dropped, not queued, even when it is a
		// refresh.
		if (mLoading) {
			return;
		}
		mLoading = true;
		// A refresh always starts again at page 1; otherwise, after page 2 the next load asks for
		// page 3.
		final int page = type == LoadDataType.refresh ? 1 : mPage + 1;
		Request request = new Request(Request.HttpMethod.Get, G.LIST_URL);
		request.addParam(new BasicNameValuePair("type", mModId.toString()));
		request.addParam(new BasicNameValuePair("page", String.valueOf(page)));
		request.addParam(new BasicNameValuePair("size", String.valueOf(PAGE_SIZE)));
		// The token is read when the request is built, so a token changed later does not affect
		// this request.
		request.addParam(new BasicNameValuePair("token", String.valueOf(G.getToken())));
		start(new ZoneTask(request, R.string.bo_unknown_request_err) {
			@Override
			void onReply(JSONObject reply) throws JSONException {
				JSONArray items = reply.getJSONArray("items");
				ArrayList<ZoneItem> list = new ArrayList<ZoneItem>();
				for (int i = 0; i < items.length(); i++) {
					list.add(parse(items.getJSONObject(i)));
				}
				// These run only after the whole page has parsed. A JSONException part-way leaves
				// the page number, the total and the list unchanged.
				mPage = page;
				mTotal = reply.getInt("total");
				// Only a refresh clears the adapter's list before the new items are added.
				mAdapter.addItems(list, type == LoadDataType.refresh);
			}
		});
	}

	/** The item with the URLs of its file and its thumbnail, which the reply leaves out. */
	private ZoneItem parse(JSONObject json) {
		// Any mode other than AUDIO or IMAGE, that is VIDEO, is parsed as a video.
		switch (mModId) {
		case AUDIO:
			CloudAudio audio = CloudAudio.parseFromJSONObject(json);
			audio.url = G.mediaUrl("file", audio.objId);
			audio.thumbUrl = G.mediaUrl("thumb", audio.objId);
			return audio;
		case IMAGE:
			CloudImage image = CloudImage.parseFromJSONObject(json);
			image.url = G.mediaUrl("file", image.objId);
			image.thumbUrl = G.mediaUrl("thumb", image.objId);
			return image;
		default:
			CloudVideo video = CloudVideo.parseFromJSONObject(json);
			video.url = G.mediaUrl("file", video.objId);
			video.thumbUrl = G.mediaUrl("thumb", video.objId);
			return video;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The service gets the adapter's list by mode before it starts, and finds it through the
		// "modName" extra.
		OffloadService.updateArrayList(mModId, mAdapter.getItems());
		Intent intent = new Intent(getActivity(), OffloadService.class);
		intent.putExtra("modName", mModId.toString());
		intent.putExtra("position", position);
		intent.putExtra("token", G.getToken());
		getActivity().startService(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, with 30 cells, 24 first and 6 visible, 24 + 6 >= 30 asks for more. The
		// check on the item count keeps an empty grid from asking.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			requestLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * The task is registered through addTask before it runs, and onPostExecute removes it again.
	 */
	private void start(ZoneTask task) {
		addTask(task);
		task.execute();
	}

	/** Sends a request of the zone; the reply's JSON goes to onReply, a failure to its handler. */
	private abstract class ZoneTask extends AsyncTask<Void, Void, Object> {
		private final Request mRequest;
		/** The message of a failure that is neither the network's nor the token's. */
		private final int mFailure;

		ZoneTask(Request request, int failure) {
			mRequest = request;
			mFailure = failure;
		}

		abstract void onReply(JSONObject reply) throws JSONException;

		@Override
		protected Object doInBackground(Void... params) {
			// Any failure is returned as the result, so it reaches the UI thread instead of being
			// thrown on the worker.
			try {
				return mRequest.execute().getJSONObject();
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			removeTask(this);
			// Cleared after any task, the token task included, so the next load may start.
			mLoading = false;
			try {
				if (result instanceof Exception) {
					// Rethrowing sends request failures, JSONExceptions from onReply and bad casts
					// to one handler.
					throw (Exception) result;
				}
				onReply((JSONObject) result);
			} catch (Exception e) {
				// The mapped exception reacts itself, given the current activity.
				failure(e).handle(getActivity());
			}
		}

		private BaseException failure(Exception e) {
			// An HTTP 401 means the token was refused and becomes TokenInvalidException.
			if (e instanceof HttpRequestException
					&& ((HttpRequestException) e).getErrorCode() == HttpStatus.SC_UNAUTHORIZED) {
				return new TokenInvalidException();
			}
			if (NetworkException.isHttpException(e)) {
				return new NetworkException(e);
			}
			// Any other failure keeps its cause and gets this task's own message.
			return new HttpRequestException(getString(mFailure), e);
		}
	}
}
