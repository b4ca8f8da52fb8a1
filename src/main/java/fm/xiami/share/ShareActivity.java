/*
 * Shows a share dialog for one item and posts the share to the chosen social services. onCreate
 * reads the id, radio_id and type extras and wires the submit and cancel buttons. Each onResume
 * starts a worker thread that fetches share settings through the app's OAuth client, stores the
 * JSON in the data field and posts MSG_INFOGET_SUCCESS to InfoHandler. On the main thread,
 * InfoHandler parses that JSON into a ShareObject and its service list, and the three toggles show
 * which services are bound. Submit collects the checked services and the typed message and runs
 * ShareTask, which closes the activity on success.
 */
package fm.xiami.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.JsonElement;

import fm.xiami.api.ApiResponse;
import fm.xiami.api.ShareObject;
import fm.xiami.api.ShareService;
import fm.xiami.app.FmApplication;
import fm.xiami.asynctasks.DialogApiGetTask;
import fm.xiami.boas.R;
import fm.xiami.oauth.AuthExpiredException;
import fm.xiami.oauth.XiamiOAuth;
import fm.xiami.oauth.parser.SimpleParser;
import fm.xiami.util.JSONUtil;
import fm.xiami.util.Log;
import fm.xiami.util.UIUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends Activity implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Named kinds of shareable item; the type extra is read as a plain int, not as this enum.
	 */
	public static enum SHARE{song,album,artist,collect,radio}

	/**
	 * -1 means the type extra was absent, and getObjectInformation then skips the fetch.
	 */
	private int mType;
	/**
	 * -1 means the id extra was absent, which also blocks the fetch.
	 */
	private long mId;
	private int mRadioId = -1;
	private static final int MSG_INFOGET_SUCCESS = 1;
	private static final int MSG_INFOGET_FAILED = 2;
	/**
	 * Broadcast action sent by goShareBind when the user checks a service that is not bound.
	 */
	private static final String GO_SHARE_BIND = "fm.xiami.go_share_bind";
	public final static String ID = "id";
	public final static String RADIO_ID = "radio_id";
	public final static String TYPE = "type";

	/**
	 * These ids are the keys of mServices, the tags set on the toggles, and the names sent in
	 * shareTo.
	 */
	public final static String SERVICE_ID_WEIBO = "sina";
	public final static String SERVICE_ID_QZONE = "qzone";
	public final static String SERVICE_ID_RENREN = "renren";

	public final static String SHARE_SUCCESS = "http://www.share.example/app/mobile/shareok";

	/**
	 * Carries the fetch result from the worker thread in loadObject back to the main thread.
	 */
	private InfoHandler mHandler;
	/**
	 * Written by the worker thread before it sends MSG_INFOGET_SUCCESS, then read by showInfo on
	 * the main thread.
	 */
	private JsonElement data;
	/**
	 * Holds the activity only weakly, so a queued message does not keep a destroyed activity
	 * alive. A message that arrives after the activity is collected is dropped, and only
	 * MSG_INFOGET_SUCCESS is handled.
	 */
	private static class InfoHandler extends Handler{
		private final WeakReference<ShareActivity> ref;
		public InfoHandler(ShareActivity ref){
			this.ref = new WeakReference<ShareActivity>(ref);
		}

		@Override
		public void handleMessage(Message msg) {
			ShareActivity activity;
			if((activity = ref.get()) != null){
				switch(msg.what){
				case MSG_INFOGET_SUCCESS:
					activity.showInfo();
					break;
				}
			}
		}
	}
	/**
	 * Services from the latest fetch, keyed by service id; showService replaces them and
	 * onCheckedChanged reads them.
	 */
	Map<String, ShareService> mServices = new HashMap<String, ShareService>();
	Button mSubmit;

	/**
	 * Kept so that onDestroy can cancel a share that is still running.
	 */
	private ShareTask mShareTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_popwindow);
		// Built on the main thread, so its messages run on the main looper where views may be
		// touched.
		mHandler = new InfoHandler(this);
		final Intent intent = getIntent();
		mId = intent.getLongExtra(ID, -1);
		mRadioId = intent.getIntExtra(RADIO_ID, -1);
		mType = intent.getIntExtra(TYPE, -1);
		mSubmit = (Button) findViewById(R.id.submit);
		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels an outstanding share so its result callbacks don't act on a destroyed activity.
		if(mShareTask!=null&&(!mShareTask.isCancelled()||mShareTask.getStatus()!=AsyncTask.Status.FINISHED)){
			mShareTask.cancel(true);
		}
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so a service bound elsewhere shows as bound when the user
		// returns.
		loadObject();
		super.onResume();
	}

	private void loadObject(){
		// Submit stays disabled until the fetch attempt ends, and it is re-enabled even when the
		// fetch returned early or failed.
		mSubmit.setEnabled(false);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				getObjectInformation();
				runOnUiThread(new Runnable() {
					public void run() {
						mSubmit.setEnabled(true);
					}
				});
			}
		});
		t.start();

	}

	/**
	 * Does nothing while data is null. If the JSON does not parse into a ShareObject, it shows a
	 * toast and closes the dialog.
	 */
	private void showInfo(){
		if(data!=null){
			Log.d(data.toString());
			SimpleParser<ShareObject> sharePraser = new SimpleParser<ShareObject>(ShareObject.class);
			ShareObject shareObj = sharePraser.parse(data);
			if(shareObj != null) {
				SimpleParser<ShareService> serviceParser = new SimpleParser<ShareService>(ShareService.class);
				List<ShareService> services = JSONUtil.parseList(shareObj.getServcies(),serviceParser);
				Map<String, ShareService> serMap = new HashMap<String, ShareService>();
				// If two services share an id, the later one in the list wins in the map.
				for(ShareService ser:services){
					serMap.put(ser.getServiceId(), ser);
				}
				showService(serMap);
				showInformation(shareObj);
			}else{
				UIUtil.toast(this, R.string.share_fetch_fail, Toast.LENGTH_SHORT);
				finish();
			}
		}

	}

	public void showService(Map<String, ShareService> services){
		mServices.clear();
		mServices.putAll(services);
		ToggleButton btnWeibo = (ToggleButton) findViewById(R.id.share_to_weibo);
		ToggleButton btnRenren = (ToggleButton) findViewById(R.id.share_to_renren);
		ToggleButton btnQq = (ToggleButton) findViewById(R.id.share_to_qq);

		//判断Icon状态
		displayIcon(services, SERVICE_ID_WEIBO, btnWeibo);
		displayIcon(services, SERVICE_ID_QZONE, btnQq);
		displayIcon(services, SERVICE_ID_RENREN, btnRenren);

		// The service list is revealed only after each toggle has its tag and checked state set.
		findViewById(R.id.share_to_list).setVisibility(View.VISIBLE);
	}

	/**
	 * The tag is set to the service id so that onCheckedChanged and applyService can tell the
	 * toggles apart. The listener is attached before setChecked, so the initial state triggers
	 * onCheckedChanged. That state is true only for a bound service, so showing it never
	 * broadcasts a bind request.
	 */
	private void displayIcon(Map<String, ShareService> services, String name, ToggleButton btn){
		ShareService service = services.get(name);
		btn.setTag(name);
		btn.setOnCheckedChangeListener(this);
		if(service!=null){
			btn.setChecked(service.getIsBinded());
		}else{
			btn.setChecked(false);
		}
	}

	public void showInformation(ShareObject obj){
		TextView hint = (TextView) findViewById(R.id.share_hint);
		hint.setText(obj.getMsg());
		obj.getImgUrl();
	}

	/**
	 * Runs on the worker thread. It returns without posting a message when the user is not
	 * authorized, an extra is missing, the call fails, the data is null, or an IO or auth-expired
	 * exception is thrown, so in those cases nothing is shown.
	 */
	public void getObjectInformation(){
		final XiamiOAuth oauth = ((FmApplication)getApplicationContext()).getOAuth();
		if(!oauth.isAuthorized())return;
		if(mId==-1||mType==-1)return;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", mId);
			params.put("type", mType);
			if(mType == 313){
				params.put("radio_id", mRadioId);
			}
			params.put("app", "android");
			final ApiResponse res = oauth.getResponse(XiamiOAuth.METHOD_SHARE_GET_SETTING, params);
			if(!res.isSuccess()){
				Log.e("METHOD_SHARESERVICES failed, error:"+res.getErr());
				return;
			}
			JsonElement data = res.getData();
			if(data!=null){
				// Must be stored before the message is sent, because the handler reads the field.
				this.data = data;
				mHandler.sendEmptyMessage(MSG_INFOGET_SUCCESS);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AuthExpiredException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Services are added in the order QQ, Renren, Weibo, which fixes their order in shareTo. The
	 * item id is sent as object_id here, while the settings fetch used id.
	 */
	private void submit(){
		Map<String, Object> params = new HashMap<String, Object>();
		ToggleButton btnWeibo = (ToggleButton) findViewById(R.id.share_to_weibo);
		ToggleButton btnRenren = (ToggleButton) findViewById(R.id.share_to_renren);
		ToggleButton btnQq = (ToggleButton) findViewById(R.id.share_to_qq);
		TextView content = (TextView) findViewById(R.id.share_content);
		List<Pair<String, String>> sList = new ArrayList<Pair<String,String>>();
		applyService(btnQq, sList);
		applyService(btnRenren, sList);
		applyService(btnWeibo, sList);
		params.put("shareTo", sList);
		params.put("object_id", mId);
		params.put("type", mType);
		// The message is trimmed, so text that is only whitespace is sent as an empty string.
		params.put("message", content.getText().toString().trim());
		params.put("app", "android");

		XiamiOAuth oauth = ((FmApplication)getApplicationContext()).getOAuth();
		mShareTask = new ShareTask(this, oauth, params);
		mShareTask.execute();
	}

	/**
	 * A checked toggle adds the pair (service id, "on"); an unchecked toggle is left out rather
	 * than sent as off.
	 */
	private void applyService(ToggleButton btn, List<Pair<String, String>> sList){
		if(btn.isChecked()){
			sList.add(new Pair<String, String>(btn.getTag().toString(), "on"));
		}
	}

	/**
	 * Posts the share through METHOD_SHARE_POST and turns the response into a Boolean.
	 */
	class ShareTask extends DialogApiGetTask<Boolean>{
		public ShareTask(Context ctx, XiamiOAuth api, Map<String, Object> params) {
			super(ctx, api, XiamiOAuth.METHOD_SHARE_POST, params);
		}

		@Override
		protected Boolean parse(ApiResponse resp) {
			final boolean success;
			// A null response or a failed response counts as failure. Only a non-null response has
			// an error to record, which setError keeps for toastError.
			if(resp==null||!resp.isSuccess()){
				if(resp!=null){
					Log.d("post failed, error:"+resp.getErr());
					setError(resp.getErr());
				}
				success = false;
			}else{
				success = true;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Boolean.TRUE.equals also treats a null result as failure.
			if(Boolean.TRUE.equals(result)){
				UIUtil.toast(ShareActivity.this, R.string.share_success, Toast.LENGTH_SHORT);
				finish();
			}else{
				toastError();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onRefreshTokenExpired() {
			finish();
		}
	}

	/**
	 * Acts only when a toggle is checked, including checks made by displayIcon. If the tagged
	 * service is unknown or unbound, a bind request is broadcast and the toggle stays checked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			String serviceId = (String) buttonView.getTag();
			ShareService service = mServices.get(serviceId);
			if(service==null||!service.getIsBinded()){
				goShareBind();
			}
		}
	}

	public void goShareBind(){
		sendBroadcast(new Intent(GO_SHARE_BIND));
	}
}
