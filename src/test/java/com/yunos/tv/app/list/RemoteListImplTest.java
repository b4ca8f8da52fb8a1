/*
 * Tests that RemoteListImpl loads a remote list a page at a time. SongProvider describes a server
 * of three songs, two to a page. It counts the pages loaded, keeps the total from each reply, and
 * records the loading events. The test resumes the list to load page 1 and scrolls to the end to
 * load page 2. A further scroll fetches nothing once the total is reached. reload drops back to
 * page 1.
 */
package com.yunos.tv.app.list;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.util.Pair;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.yunos.tv.Loopback;
import com.yunos.tv.model.ExpandableListAdapter;
import com.yunos.tv.model.ListAdapter;
import com.yunos.tv.model.ListModel;
import com.yunos.tv.model.MemoryListModel;
import com.yunos.tv.model.MetaType;
import com.yunos.tv.model.TitleDelegate;
import com.yunos.tv.network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteListImplTest {

	/** The server's songs, two a page; it keeps the page count and the total itself. */
	static class SongProvider implements Provider {
		final List<String> events = new ArrayList<String>();
		final String uri;
		/**
		 * pages counts the pages already loaded. total is the latest count the server reported.
		 */
		int pages;
		int total;

		SongProvider(String uri) {
			this.uri = uri;
		}

		public void onError(int errorCode, String errorMessage) {
			events.add("error " + errorCode);
		}

		public void onLoadingStart() {
			events.add("start");
		}

		public void onLoadingSuccess() {
			events.add("success");
		}

		public void reload() {
			// Back to zero, so the next getParams asks for page 1 again.
			pages = 0;
		}

		public Object getParams() {
			// Always asks for the page after the last one loaded.
			return Collections.singletonMap("page", pages + 1);
		}

		public Pair<List<ContentValues>, Integer> getItems(Object object) throws FragmentException {
			try {
				JSONObject result = (JSONObject) object;
				// Kept for getTotalCount, which lets the list tell when every item has been
				// fetched.
				total = result.getInt("total");
				JSONArray titles = result.getJSONArray("titles");
				List<ContentValues> rows = new ArrayList<ContentValues>();
				for (int i = 0; i < titles.length(); i++) {
					// Each title becomes a row rendered by TitleDelegate, which is registered for
					// the "song" type that getItemType names.
					rows.add(TitleDelegate.row(titles.getString(i), i));
				}
				return Pair.create(rows, total);
			} catch (Exception e) {
				// Any malformed reply, such as a missing field or a wrong type, turns into a parse
				// error for the list.
				throw new FragmentException(FragmentEnum.PARSE_RESPONSE_ERROR, e);
			}
		}

		public SingleAsyncTask createSingleTask() {
			return new SingleAsyncTaskImpl();
		}

		public ListModel createMolel() {
			return new MemoryListModel();
		}

		public String getQueryURI() {
			return uri;
		}

		public String getHttpType() {
			return "songs";
		}

		public String getItemType() {
			return "song";
		}

		public List<String> getConstraintList() {
			return null;
		}

		public HashMap<String, MetaType> getSchema() {
			return new HashMap<String, MetaType>();
		}

		public int getTotalCount() {
			return total;
		}

		public int getQueryPageNumber() {
			return pages;
		}

		public int getQueryPageSize() {
			return 2;
		}

		public void incrementPage() {
			pages++;
		}

		public void registerItemDelegate(ExpandableListAdapter expandableListAdapter) {
		}

		public void registerItemDelegate(ListAdapter listAdapter) {
			listAdapter.register("song", new TitleDelegate());
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Test
	public void pagesAreFetchedAsTheListIsScrolledToItsEnd() throws Exception {
		HttpServer server = Loopback.start((exchange, body) -> {
			JSONObject call = new JSONObject(body);
			int page = call.getJSONObject("params").getInt("page");
			JSONArray titles = new JSONArray();
			// Page p lists indices 2(p-1) up to 2p, capped at the total of 3: page 1 gives 0 and
			// 1, page 2 gives only 2.
			for (int i = (page - 1) * 2; i < Math.min(page * 2, 3); i++) {
				titles.put(call.getString("method") + i);
			}
			JSONObject result = new JSONObject().put("total", 3).put("titles", titles);
			return new JSONObject().put("jsonrpc", "2.0").put("id", call.get("id")).put("result", result).toString()
					.getBytes("UTF-8");
		});
		try {
			Application app = RuntimeEnvironment.getApplication();
			// The network manager is set up with the application before the list starts loading.
			NetworkManager.instance().init(app);
			SongProvider provider = new SongProvider(Loopback.url(server, "/rpc"));
			RemoteListImpl remote = new RemoteListImpl(provider);
			ListView list = new ListView(app);
			remote.onViewCreated(app, (AdapterView) list, null, null);
			final ListAdapter adapter = remote.getListAdapter();
			// Resuming starts the first load. Each load records "start" and then "success", so two
			// events mean page 1 is in.
			remote.onResume();
			Loopback.await(() -> provider.events.size() == 2);
			// The two visible rows reach the end of the two loaded items, which triggers page 2.
			remote.onScroll(0, 2, adapter.getCount());
			Loopback.await(() -> provider.events.size() == 4);
			// All three items are loaded, so this scroll to the end must not start another load.
			// The events stay at four.
			remote.onScroll(1, 2, adapter.getCount());

			assertEquals(Arrays.asList("start", "success", "start", "success"), provider.events);
			StringBuilder titles = new StringBuilder();
			for (int i = 0; i < adapter.getCount(); i++) {
				titles.append(((TextView) adapter.getView(i, null, list)).getText()).append(' ');
			}
			// Rows render the method name plus the item index across both pages.
			assertEquals("songs0 songs1 songs2 ", titles.toString());

			remote.reload();
			Loopback.await(() -> provider.events.size() == 6);
			// After reload only page 1's two items remain.
			assertEquals(2, adapter.getCount());
		} finally {
			server.stop(0);
		}
	}
}
