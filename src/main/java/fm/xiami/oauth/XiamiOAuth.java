/*
 * Wraps a signed HTTP API with OAuth2 bearer credentials for an Android client. Every call runs
 * getResponse or postResponse, then request, buildUrl and getApiSig. request first refreshes an
 * expired credential through checkToken and refreshToken, then adds the method and app-version
 * parameters; buildUrl appends api_key, a millisecond call_id, the signature and the access token,
 * and the JSON reply is parsed into an ApiResponse. The context, API key and AccessData are
 * static, so every instance shares whatever the latest constructor or setAccessInterface set,
 * while the credential and user id belong to each instance. authorize obtains a credential from an
 * email and password; later ones come from the credential store or from refreshes.
 */
package fm.xiami.oauth;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Pair;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import fm.xiami.api.ApiResponse;
import fm.xiami.api.User;
import fm.xiami.exception.LoginFailedException;
import fm.xiami.util.HttpUtil;
import fm.xiami.util.JSONUtil;
import fm.xiami.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class  XiamiOAuth {
	

	/**
	 * Supplied by the host app: getSignedData turns the parameter string built by getApiSig into
	 * the api_sig value, and the typed get and put methods are handed on to the
	 * SharedPreferencesCredentialStore created in the constructor.
	 */
	public interface AccessData {
		String getSignedData(Context context, String udid);
		String getString(ContextWrapper context, String key);
		int putString(ContextWrapper context, String key, String value);
		int putLong(ContextWrapper context, String key, long value);
		long getLong(ContextWrapper context, String key);
	}
	/** The API host: the system property api.host, else the code's own host. */
	private static final String API_HOST = System.getProperty("api.host", "http://api.xiami.com");
	/**
	 * Base URL for every API call; calls differ only by their method query parameter, not by path.
	 */
	public static final String ENDPOINT = API_HOST + "/api";
	
	/**
	 * Values for the method argument of getResponse or postResponse; request copies the chosen one
	 * into the parameters, so it is covered by the signature too.
	 */
	public static final String METHOD_MEMBERS_SHOWUSER = "Members.showUser";
	public static final String METHOD_MEMBERS_AUTH = "Members.auth";
	public static final String METHOD_MEMBERS_LIBMUSICINFO = "Members.LibMusicInfo";
	public static final String METHOD_MEMBERS_REGISTER = "Members.register";
	public static final String METHOD_MEMBERS_UPDATEPLAYTIME = "Members.updatePlayTime";
	public static final String METHOD_MEMBERS_GETCHECKREGION = "Members.getCheckRegion";
	public static final String METHOD_MEMBERS_AVATAR = "Members.avatar";
	public static final String METHOD_MEMBERS_GETPASSWORD = "Members.getPassword";
	public static final String METHOD_MEMBERS_UPGRADE = "Members.upgrade";
	public static final String METHOD_MEMBERS_THIRD_SSO_AUTH = "Members.ThirdSsoOauth";
	
	public static final String METHOD_LIBRARY_GETLIBRARY = "Library.getLibrary";
	public static final String METHOD_LIBRARY_ADDSONG = "Library.addSong";
	public static final String METHOD_LIBRARY_REMOVESONG = "Library.removeSong";
	public static final String METHOD_LIBRARY_GETARTISTS = "Library.getArtists";
	public static final String METHOD_LIBRARY_ADDARTIST = "Library.addArtist";
	public static final String METHOD_LIBRARY_REMOVEARTIST = "Library.removeArtist";
	public static final String METHOD_LIBRARY_REMOVE_ARTIST = "Library.removeArtist";
	public static final String METHOD_LIBRARY_GETALBUMS = "Library.getAlbums";
	public static final String METHOD_LIBRARY_ADD_ALBUM = "Library.addAlbum";
	public static final String METHOD_LIBRARY_REMOVEALBUM = "Library.removeAlbum";
	public static final String METHOD_LIBRARY_REMOVE_ALBUM = "Library.removeAlbum";
	public static final String METHOD_LIBRARY_GETCOLLECTS = "Library.getCollects";
	public static final String METHOD_LIBRARY_ADD_COLLECT = "Library.addCollect";
	public static final String METHOD_LIBRARY_REMOVECOLLECT = "Library.removeCollect";
	public static final String METHOD_LIBRARY_REMOVE_COLLECT = "Library.removeCollect";
	public static final String METHOD_LIBRARY_GETSONGS = "Library.getSongs";
	@Deprecated
	public static final String METHOD_LIBRARY_GETGRADE = "Library.getGrade";
	
	public static final String METHOD_RANK_GETNEWALBUM = "Rank.getNewAlbum";
	public static final String METHOD_RANK_ALBUM = "Rank.Album";
	public static final String METHOD_RANK_SONG = "Rank.Song";
	public static final String METHOD_RANK_ARTIST = "Rank.Artist";
	@Deprecated
	public static final String METHOD_RANK_GETINFO = "Rank.getInfo";
	
	public static final String METHOD_SONGS_DETAIL = "Songs.detail";
	public static final String METHOD_SONGS_GET_TRACK_DETAIL = "Songs.getTrackDetail";
	public static final String METHOD_SONGS_MATCH = "Songs.matchSong";
	public static final String METHOD_SONGS_GETBYIDS = "Songs.getByIds";
	public static final String METHOD_SONGS_OFFLINE = "Songs.offline";
	public static final String METHOD_SONGS_SEARCH = "Songs.search";
	
	public static final String METHOD_ALBUMS_DETAIL = "Albums.detail";
	
	public static final String METHOD_ARTISTS_DETAIL = "Artists.detail";
	public static final String METHOD_ARTISTS_HOTSONGS = "Artists.hotSongs";
	public static final String METHOD_ARTISTS_ALBUMS = "Artists.albums";
	public static final String METHOD_ARTISTS_SIMILAR = "Artists.similar";
	public static final String METHOD_ARTISTS_GETHOTPHOTOS = "Artists.getHotPhotos";
	public static final String METHOD_COLLECTS_DEL = "Collects.del";
	public static final String METHOD_COLLECTS_DETAIL = "Collects.detail";
	public static final String METHOD_COLLECTS_CREATE = "Collects.create";
	public static final String METHOD_COLLECTS_ADDLIST = "Collects.addList";
	public static final String METHOD_COLLECTS_DELSONGS = "Collects.delSongs";
	public static final String METHOD_COLLECTS_ORINEW = "Collects.orinew";
	public static final String METHOD_COLLECTS_RECOMMEND = "Collects.recommend";
	
	public static final String METHOD_RADIOS_DETAIL = "Radios.detail";
	public static final String METHOD_RADIOS_INFO = "Radios.info";
	public static final String METHOD_RADIOS_SONGS = "Radios.songs";
	public static final String METHOD_RADIOS_MYSELF = "Radios.myself";
	
	public static final String METHOD_PLAYLOGADD = "Playlog.add";
	public static final String METHOD_PLAYLOG_CHARTS = "Playlog.charts";
	public static final String METHOD_PLAYLOG_CHARTS_RECENT = "Playlog.chartsRecent";
	
	public static final String METHOD_MUSICIAN_GETDEMOS = "Musician.getDemos";
	
	public static final String METHOD_SEARCH_SUMMARY = "Search.summary";
	public static final String METHOD_SEARCH_SONGS = "Search.songs";
	public static final String METHOD_SEARCH_ARTISTS= "Search.artists";
	public static final String METHOD_SEARCH_ALBUMS = "Search.albums";
	public static final String METHOD_SEARCH_COLLECTS = "Search.collects";

	public static final String METHOD_LYRIC_RECOVERY = "Lyric.recovery";
	
	public static final String METHOD_MOBILE_CONFIGURE = "Mobile.configure";
	public static final String METHOD_MOBILE_INVITE= "Mobile.invite";
	public static final String METHOD_MOBILE_GETDEVICE = "Mobile.getDevice";
	public static final String METHOD_MOBILE_SETDEVICE = "Mobile.setDevice";
	public static final String METHOD_MOBILE_REMOVEDEVICE = "Mobile.removeDevice";
	public static final String METHOD_MOBILE_SYNCALL = "Mobile.syncAll";
	public static final String METHOD_MOBILE_FIGURE_IMAGE = "Mobile.figureImage";
	public static final String METHOD_MOBILE_SYNCRECEIVE = "Mobile.syncReceive";
	public static final String METHOD_MOBILE_SYNCSEND = "Mobile.syncSend";
	public static final String METHOD_MOBILE_SYNCSONG = "Mobile.syncSong";
	public static final String METHOD_MOBILE_GET_SPLASHIMAGE = "Mobile.getSplashImage";
	public static final String METHOD_MOBILE_GET_BACKIMAGE = "Mobile.getBackImage";
	public static final String METHOD_MOBILE_SAVE_BACKIMAGE = "Mobile.saveBackImage";
    
	public static final String METHOD_RECOMMEND_DAILYLIST = "Recommend.DailySongs";
	public static final String METHOD_RECOMMEND_GETSONGLIST= "Recommend.getSongList";
	public static final String METHOD_RECOMMEND_GUESSLIKE = "Recommend.guessLike";
	public static final String METHOD_RECOMMEND_SETMARK = "Recommend.setMark";
	
	public static final String METHOD_TRASHCAN_GET_SONGS = "Trashcan.getSongs";
	public static final String METHOD_TRASHCAN_UPDATESONGS = "Trashcan.updateSongs";
	
	public static final String METHOD_SHARE_SERVICES = "Share.services";
	public static final String METHOD_SHARE_GET_SETTING="Share.getSetting";
	public static final String METHOD_SHARE_UNBIND="Share.unBind";
	public static final String METHOD_SHARE_POST="Share.post";
	
	/**
	 * Page URLs that are built here and handed out as strings, never fetched by this class.
	 */
	public static final String DETAIL_PAGE_URL = API_HOST + "/api/third/detail-web";
	public static final String ACCOUNT_PAGE_URL = API_HOST + "/api/third/account";
	
	/**
	 * Token endpoint the password code flow uses for the initial, refresh and access-token
	 * requests.
	 */
	public static final String TOKEN_URL = API_HOST + "/api/oauth2/token";
	/**
	 * One transport shared by every instance for both API calls and token requests.
	 */
	private static final HttpTransport HTTP_TRANSPORT = createHttpTransport();
	private static final GsonFactory JSON_FACTORY = new GsonFactory();
	private static final Gson GSON = JSONUtil.createGson();

	/**
	 * Connect timeout in milliseconds; a SocketTimeoutException from execute gets one retry in
	 * request.
	 */
	private final int CONNECT_TIMEOUT = 8000;
	/**
	 * The initializer runs for each request built from this factory, so it reads mUserAgent at
	 * that moment and later version setters apply to subsequent requests. Redirects are not
	 * followed, and replies parse through the Gson-backed JSON parser. Suppressing the suffix
	 * stops the library from appending its own name to the agent.
	 */
	private final HttpRequestFactory mRequestFactory = HTTP_TRANSPORT
			.createRequestFactory(new HttpRequestInitializer() {
				public void initialize(HttpRequest request) throws IOException {
					request.setSuppressUserAgentSuffix(true);
					HttpHeaders headers = request.getHeaders();
					headers.setUserAgent(mUserAgent);
					request.setFollowRedirects(false);
					request.setConnectTimeout(CONNECT_TIMEOUT);
					request.setParser(new JsonObjectParser(JSON_FACTORY));
				}
			});

	/**
	 * Static, so each constructor call replaces it for all instances; the static getApiSig can
	 * reach only these static fields.
	 */
	private static Context mContext;
	private static String mApiKey;
	private static String mUserId;
	public static final String ERR_INVALID_GRANT = "invalid_grant";

	/**
	 * Built in the constructor around the credential store; performs all token requests and
	 * credential persistence.
	 */
	private PasswordAuthCodeFlow mCodeFlow;

	/**
	 * Null means not authorized: buildUrl then omits access_token and checkToken does nothing.
	 */
	private Credential mCredential = null;

	private static AccessData mAccessData;

	private int mAppVersion = 0;
	private String mAppVersionName;

	/**
	 * Replaced by setUserAgent as soon as either version setter runs.
	 */
	private String mUserAgent = HttpUtil.USER_AGENT;
	public static final String ERR_TOKEN_NOT_EXIST = "token_not_exist";

	private static HttpTransport createHttpTransport() {
		return new NetHttpTransport.Builder()
				.build();

	}

	public void setAppVersion(int version) {
		mAppVersion = version;
		setUserAgent();
	}

	public void setAppVersionName(String name) {
		mAppVersionName = name;
		setUserAgent();
	}

	/**
	 * Example: with USER_AGENT U, name "3.1" and version 42 the result is "U/Android 3.1 build42";
	 * until setAppVersionName runs, the name part prints as null.
	 */
	private void setUserAgent() {
		mUserAgent = String.format("%s/Android %s build%d",
				HttpUtil.USER_AGENT, mAppVersionName, mAppVersion);
	}

	/**
	 * Issues a GET and parses the body into an ApiResponse. An empty body makes Gson return null,
	 * which becomes a failed response; an invalid_grant error from the server throws
	 * AuthExpiredException so the caller can log the user out, while other server errors are
	 * returned unchanged. Malformed JSON, bad numbers, an unknown host and a second timeout all
	 * become failed responses with a fixed message; any other IOException propagates.
	 */
	public ApiResponse getResponse(String method, Map<String, Object> params)
			throws IOException, AuthExpiredException {
		InputStream is = null;
		ApiResponse response = null;
		try {
			HttpResponse httpResp = request(method, params, "GET", null);
			is = httpResp.getContent();
			response = GSON.fromJson(new InputStreamReader(is),
					ApiResponse.class);
			is.close();
			if (response == null) {
				response = ApiResponse.getFailedResponse("服务器响应异常");
			} else if (!response.isSuccess()) {
				// The AuthExpiredException thrown here matches none of the catch clauses below, so
				// it leaves the method.
				if (ERR_INVALID_GRANT.equals(response.getErr())) {
					throw new AuthExpiredException();
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			response = ApiResponse.getFailedResponse("服务器响应异常");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			response = ApiResponse.getFailedResponse(e);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			response = ApiResponse.getFailedResponse("服务器响应异常");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			response = ApiResponse.getFailedResponse("请求网络失败");
		} catch (SocketTimeoutException e) {
			Log.w("SocketTimeoutException:" + method);
			e.printStackTrace();
			response = ApiResponse.getFailedResponse("请求超时");
		}
		return response;
	}

	/**
	 * Same handling as getResponse but sent as POST with content as the body; the parameters still
	 * travel in the query string, so only they are signed, not the body.
	 */
	public ApiResponse postResponse(String method, Map<String, Object> params,
			HttpContent content) throws IOException, AuthExpiredException {
		InputStream is = null;
		ApiResponse response = null;
		try {
			HttpResponse httpResp = request(method, params, "POST", content);
			is = httpResp.getContent();
			response = GSON.fromJson(new InputStreamReader(is),
					ApiResponse.class);
			is.close();
			if (response == null) {
				response = ApiResponse.getFailedResponse("服务器响应异常");
			} else if (!response.isSuccess()) {
				if (ERR_INVALID_GRANT.equals(response.getErr())) {
					throw new AuthExpiredException();
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			response = ApiResponse.getFailedResponse("服务器响应异常");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			response = ApiResponse.getFailedResponse(e);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			response = ApiResponse.getFailedResponse("服务器响应异常");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			response = ApiResponse.getFailedResponse("请求网络失败");
		} catch (SocketTimeoutException e) {
			Log.w("SocketTimeoutException:" + method);
			e.printStackTrace();
			response = ApiResponse.getFailedResponse("请求超时");
		}
		return response;
	}

	/**
	 * Copies params into the query, then adds api_key and call_id to both the URL and params
	 * before signing, so the signature covers them; access_token is added after signing and is
	 * never signed. params is modified and must accept puts.
	 */
	private GenericUrl buildUrl(String requestUrl, Map<String, Object> params)
			throws NoSuchAlgorithmException {
		GenericUrl url = new GenericUrl(requestUrl);
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			// A List value must hold Pair<String,String>; each pair becomes key[first]=second,
			// e.g. ids holding (0,12) and (1,34) gives ids[0]=12 and ids[1]=34. An empty list
			// still sends the key with an empty value.
			if (value instanceof List) {
				@SuppressWarnings("unchecked")
				final List<Pair<String, String>> vList = (List<Pair<String, String>>) value;
				if (vList.isEmpty()) {
					url.set(entry.getKey(), "");
					continue;
				}
				final int len = vList.size();
				for (int i = 0; i < len; i++) {
					Pair<String, String> vPair = vList.get(i);
					String key = entry.getKey() + "[" + vPair.first + "]";
					url.set(key, vPair.second);
				}
			} else {
				url.set(entry.getKey(), value);
			}
		}
		url.set("api_key", mApiKey);
		// One time value goes into both URL and params so the signed call_id matches the one sent.
		long time = System.currentTimeMillis();
		url.set("call_id", time);
		params.put("api_key", mApiKey);
		params.put("call_id", time);
		url.set("api_sig", getApiSig(params));
		if (mCredential != null) {
			url.set("access_token", mCredential.getAccessToken());
		}
		return url;
	}

	/**
	 * Runs checkToken before anything else so the URL carries a current token. A token error of
	 * invalid_grant becomes AuthExpiredException; any other token error is logged and the request
	 * proceeds with the existing credential. A null params map is replaced by an empty one; a
	 * given map gains method and av and then the entries buildUrl adds.
	 */
	private HttpResponse request(String method, Map<String, Object> params,
			String requestMethod, HttpContent content)
			throws NoSuchAlgorithmException, IOException, AuthExpiredException {
		try {
			checkToken();
		} catch (TokenResponseException e) {
			e.printStackTrace();
			final String error = e.getDetails() == null ? null : e.getDetails().getError();
			Log.e("error" + error);
			if (ERR_INVALID_GRANT.equals(error)) {
				throw new AuthExpiredException();
			}
		}
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("method", method);
		params.put("av", getAppVersion());
		GenericUrl url = buildUrl(ENDPOINT, params);
		// logged copy without the access token
		GenericUrl logUrl = url.clone();
		logUrl.remove("access_token");
        Log.d(logUrl.build());
		HttpRequest req = mRequestFactory.buildRequest(requestMethod, url,
				content);
		HttpResponse resp = null;
		// A SocketTimeoutException on the first execute triggers exactly one retry of the same
		// request, reusing its call_id and signature; a second timeout reaches getResponse or
		// postResponse.
		try {
			resp = req.execute();
			// Turns off the library's content logging for this response.
			resp.setLoggingEnabled(false);
			Log.v("resp received.");
		} catch (SocketTimeoutException e) {
			Log.w(logUrl.build() + "\nsocket time out,try again.");
			resp = req.execute();
			Log.v("resp received.");
		}
		return resp;
	}

	/**
	 * Sent as the av parameter, e.g. version 42 gives android_42; the number is 0 until
	 * setAppVersion runs.
	 */
	public String getAppVersion() {
		return "android_" + mAppVersion;
	}

	/**
	 * Loads whatever credential is stored under the store's USER_ID_NONE key, if any.
	 */
	public XiamiOAuth(Context context, String apiKey, AccessData accessData) {
		this(context, apiKey, accessData, SharedPreferencesCredentialStore.USER_ID_NONE);
	}

	/**
	 * Overwrites the static context, key and AccessData shared by all instances. Token requests
	 * authenticate with the API key as client id and no secret. A failed load is only logged,
	 * leaving mCredential null so isAuthorized reports false.
	 */
	public XiamiOAuth(Context context, String apiKey, AccessData accessData,
			String userId) {
		mContext = context;
		mApiKey = apiKey;
		mAccessData = accessData;
		mUserId = userId;
		mCodeFlow = new PasswordAuthCodeFlow.Builder(
				BearerToken.authorizationHeaderAccessMethod(), HTTP_TRANSPORT,
				JSON_FACTORY, new GenericUrl(TOKEN_URL),
				new ClientParametersAuthentication(mApiKey, null), mApiKey)
				.setCredentialStore(
						new SharedPreferencesCredentialStore(context,
								mAccessData)).build();
		try {
			mCredential = mCodeFlow.loadCredential(userId);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes only when a credential exists and its expiry time has been reached; with no
	 * credential nothing happens and requests go out without a token.
	 */
	public void checkToken() throws TokenResponseException,
			IllegalArgumentException, IOException, AuthExpiredException {
		if (mCredential != null
				&& System.currentTimeMillis() >= mCredential
						.getExpirationTimeMilliseconds()) {
			Log.d("token", "old access token expired,refresh ....");
			refreshToken();
		}
	}

	/**
	 * Tries the refresh token first. If the server answers token_not_exist or invalid_grant, it
	 * falls back to exchanging the current access token; a token_not_exist answer there ends the
	 * session with AuthExpiredException, while any other fallback error is only logged and the old
	 * credential is kept. Other errors from the first attempt are rethrown. Each success stores
	 * the new credential under mUserId. Requires a non-null mCredential.
	 */
	public void refreshToken() throws IllegalArgumentException, IOException,
			AuthExpiredException {
		try {
			TokenResponse response = mCodeFlow
					.refreshTokenRequest(mCredential.getRefreshToken())
					.execute();
			mCredential = mCodeFlow.createAndStoreCredential(response, mUserId);
			Log.d("token", "refresh by refresh token successed");
		} catch (TokenResponseException e) {
			e.printStackTrace();
			String err = e.getDetails() == null ? null : e.getDetails().getError();
			Log.d("token", "token response err:" + err);
			if (ERR_TOKEN_NOT_EXIST.equals(err) || ERR_INVALID_GRANT.equals(err)) {
				try {
					Log.d("token",
							"refresh by refresh token fail,try access token now.");
					TokenResponse response = mCodeFlow.accessTokenRequest(
							mCredential.getAccessToken()).execute();
					mCredential = mCodeFlow.createAndStoreCredential(response,
							mUserId);
					Log.d("token", "refresh by access token successed.");
				} catch (TokenResponseException t) {
					t.printStackTrace();
					err = t.getDetails() == null ? null : t.getDetails().getError();
					Log.d("token", "token response err:" + err);
					if (ERR_TOKEN_NOT_EXIST.equals(err)) {
						Log.d("token",
								"refresh by access token fail,logout now.");
						throw new AuthExpiredException();
					}
				}
			} else {
				throw e;
			}
		}
	}

	/**
	 * Drops any current credential, requests a token with the email, the MD5 hex of the password
	 * and the user agent, and stores the credential keyed by the email rather than mUserId. It
	 * then calls Members.showUser to confirm the login and returns the parsed User with its email
	 * set. Returns null when MD5 is unavailable or the user check hits invalid_grant.
	 */
	public User authorize(String email, String pwd) throws LoginFailedException, EOFException {
		mCredential = null;
		try {
			PasswordTokenRequest ptq = mCodeFlow
					.newTokenRequest(email, md5(pwd), mUserAgent);
			TokenResponse response = ptq.execute();
			mCredential = mCodeFlow.createAndStoreCredential(response, email);

			ApiResponse resp = getResponse(METHOD_MEMBERS_SHOWUSER,null);
			if (!resp.isSuccess()) {
				throw new LoginFailedException(resp.getErr());
			}
			User user = GSON.fromJson(resp.getData(), User.class);
			user.setEmail(email);
			return Preconditions.checkNotNull(user, "auth failed");
		} catch (TokenResponseException e) {
			e.printStackTrace();
			throw new LoginFailedException("邮箱或密码错误");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			throw new LoginFailedException("网络连接失败");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new LoginFailedException("");
		} catch (AuthExpiredException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs checkToken first so the bundled token is current; a credential must exist, so call only
	 * when isAuthorized is true.
	 */
	public Bundle generateTokenBundle() throws TokenResponseException,
			IllegalArgumentException, IOException, AuthExpiredException {
		checkToken();
		Bundle b = new Bundle();
		b.putString("access_token", mCredential.getAccessToken());
		b.putString("api_key", mApiKey);
		return b;
	}

	/**
	 * Same token check and precondition as generateTokenBundle; this URL carries only api_key and
	 * access_token, with no call_id or signature.
	 */
	public String generateAccountPageUrl() throws TokenResponseException,
			IllegalArgumentException, IOException, AuthExpiredException {
		checkToken();
		GenericUrl url = new GenericUrl(ACCOUNT_PAGE_URL);
		url.put("api_key", mApiKey);
		url.put("access_token", mCredential.getAccessToken());
		return url.build();
	}

	public String getUserId() {
		return mUserId;
	}

	/**
	 * Signs params like an API call but against the detail page and without a token check; params
	 * is modified. If signing throws NoSuchAlgorithmException, the plain endpoint is returned
	 * instead.
	 */
	public String generateDetailPageUrl(Map<String, Object> params) {
		String s;
		try {
			s = buildUrl(DETAIL_PAGE_URL, params).build();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			s = ENDPOINT;
		}
		return s;
	}

	/**
	 * Builds the string to sign from entries sorted by key in String.compareTo order, each written
	 * as key then value with no separator. Example: method=M, api_key=K, call_id=5 and
	 * av=android_1 give "api_keyKavandroid_1call_id5methodM". The signature is whatever
	 * AccessData.getSignedData returns for that string and the static context.
	 */
	public static String getApiSig(Map<String, Object> keys)
			throws NoSuchAlgorithmException {
		TreeMap<String, Object> sorted = new TreeMap<String, Object>(
				new Comparator<String>() {

					@Override
					public int compare(String lhs, String rhs) {
						return lhs.compareTo(rhs) >= 0 ? 1 : -1;
					}
				});
		sorted.putAll(keys);
		Iterator<Map.Entry<String, Object>> it = sorted.entrySet().iterator();
		StringBuilder sb = new StringBuilder();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			Object value = entry.getValue();
			// Example: ids holding (0,12) and (1,34) adds "ids12,34"; each pair's first element,
			// used in the URL key, is not signed, and an empty list adds only the key.
			if (value instanceof List) {
				@SuppressWarnings("unchecked")
				final List<Pair<String, String>> vList = (List<Pair<String, String>>) value;
				sb.append(entry.getKey());
				final int len = vList.size();
				for (int i = 0; i < len; i++) {
					Pair<String, String> vPair = vList.get(i);
					sb.append(vPair.second);
					if (i < len - 1) {
						sb.append(",");
					}
				}
			} else {
				sb.append(entry.getKey() + "" + entry.getValue());
			}
		}
		// Uses the static mContext and mAccessData, so the most recently constructed instance's
		// values sign every call.
		return mAccessData.getSignedData(mContext, sb.toString());
	}

	public void setAccessInterface(AccessData accessData) {
		mAccessData = accessData;
	}

	/**
	 * Hex MD5 of the text's bytes in the platform default charset; authorize sends this in place
	 * of the raw password.
	 */
	public static String md5(String text) throws NoSuchAlgorithmException {
		MessageDigest m = MessageDigest.getInstance("MD5");
		m.reset();
		m.update(text.getBytes());
		byte[] digest = m.digest();
		// Signum 1 keeps the number positive; toString(16) then drops leading zeros, e.g. a digest
		// whose first byte is 0x0a yields 31 digits before padding.
		BigInteger bigInt = new BigInteger(1, digest);
		String hashtext = bigInt.toString(16);
		// zero pad to the full 32 chars
		while (hashtext.length() < 32) {
			hashtext = "0" + hashtext;
		}
		return hashtext;
	}

	/**
	 * True once a credential was loaded or obtained; it says nothing about whether that credential
	 * has expired.
	 */
	public boolean isAuthorized() {
		return mCredential != null;
	}

	/**
	 * Clears the credential first so a failed load leaves this instance unauthorized instead of
	 * still holding the previous user's token.
	 */
	public void setUserId(String userId) {
		mUserId = userId;
		mCredential = null;
		try {
			mCredential = mCodeFlow.loadCredential(userId);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
