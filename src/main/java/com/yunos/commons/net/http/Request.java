/*
 * Wraps one HTTP GET or POST on a single HttpClient shared by every Request in the process. A
 * caller builds a Request, adds query or form parameters, files, a raw entity and headers, then
 * calls execute. execute builds the Apache request object for the method, adds headers, sends it
 * and wraps the reply in a Response. Non-200 statuses either throw HttpRequestException or go to
 * the static error callback. disConnect aborts the current request object and closes idle pooled
 * connections.
 */
package com.yunos.commons.net.http;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.yunos.commons.exception.HttpRequestException;
import com.yunos.commons.net.ssl.SSLHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class Request
{
    public static final String             TAG                 = "http";
    
    /**
     * Sent as the User-Agent by both client builders.
     */
    public static final String             USER_AGENT          = "Mozilla/5.0 (Linux; U; Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1";
    
    public enum HttpMethod
    {
        Get, Post
    }
    
    // 所要请求的地址
    private String                         mActionUrl;
    
    /**
     * Created by the first constructor call only, so the certificate path given to later Requests
     * has no effect.
     */
    private static HttpClient              mHttpClient         = null;
    /**
     * Static, so one registered callback applies to every Request; while it is set, execute no
     * longer throws for non-200 statuses.
     */
    private static OnErrorCodeCallback     mOnErrorCodeCallback;
    
    /**
     * 请求方式
     */
    private HttpMethod                     mMethod             = HttpMethod.Get;
    
    /**
     * http请求参数
     */
    private List<BasicNameValuePair>       mParams;
    
    /**
     * 多媒体文件
     */
    private Map<String, ContentBody>       mBodies;
    
    /**
     * 附加xml/json数据
     */
    private HttpEntity                     mHttpEntity;
    
    /**
     * Built anew on each execute and kept so disConnect can abort it.
     */
    private HttpRequestBase                mHttpRequest        = null;
    
    // http头
    private HashMap<String, String>        mHeaders;
    
    // 重试
    protected static HttpRequestRetryHandler mRetryHandler     = new HttpRequestRetryHandler()
                                                             {
                                                                 // executionCount starts at 1, so the check below
                                                                 // allows at most two retries: counts 1 and 2 may
                                                                 // retry, count 3 stops. Within that limit a missing
                                                                 // response is always retried and a failed SSL
                                                                 // handshake never is. Any other IOException is
                                                                 // retried only when the request does not enclose an
                                                                 // entity, so a GET is retried but a POST with a body
                                                                 // is not.
                                                                 @Override
                                                                 public boolean retryRequest(
                                                                     IOException exception,
                                                                     int executionCount,
                                                                     HttpContext context)
                                                                 {
                                                                     boolean retryOK = false;
                                                                     
                                                                     if (executionCount < 3)
                                                                     {
                                                                         if (exception instanceof NoHttpResponseException){
                                                                             retryOK = true;
                                                                         }
                                                                             
                                                                         else if (exception instanceof SSLHandshakeException){
                                                                             retryOK = false;
                                                                         }
                                                                         else
                                                                         {
                                                                             final HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
                                                                             final boolean idempotent = request instanceof HttpEntityEnclosingRequest;
                                                                             
                                                                             if (!idempotent){
                                                                               retryOK = true;
                                                                             }
                                                                         }
                                                                     }
                                                                     
                                                                     return retryOK;
                                                                 }
                                                             };
    
    /**
     * The certificate path is used only inside createHttpClient to build the https socket factory.
     */
    public Request(HttpMethod method, String actionUrl, String certificateFilePath)
    {
        this.mMethod = method;
        this.mActionUrl = actionUrl;
        
        if (mHttpClient == null)
            mHttpClient = createHttpClient(certificateFilePath);
    }
    
    public Request(HttpMethod method, String actionUrl)
    {
        this(method, actionUrl, null);
    }
    
    // 创建一个封装好的AndroidHttpClient
    public HttpClient createAndroidHttpClient()
    {
        // Builds an alternative AndroidHttpClient with the same 30-second timeouts and UTF-8
        // content charset as createHttpClient, and logs each setting it applied; the constructor
        // uses createHttpClient, not this.
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance(USER_AGENT);
        HttpParams params = httpClient.getParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
        // Redirects are turned off on this client, so a 3xx reply is returned to the caller rather
        // than followed.
        params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
        params.setLongParameter(ConnManagerPNames.TIMEOUT, 30000L);
        params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);// 连接超时
        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);// 读取超时
                                                                       // (等待数据超时)
        
        Log.v(TAG, CoreProtocolPNames.PROTOCOL_VERSION + ": "
            + params.getParameter(CoreProtocolPNames.PROTOCOL_VERSION));
        Log.v(TAG, CoreProtocolPNames.HTTP_CONTENT_CHARSET + ": "
            + params.getParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET));
        Log.v(TAG, ClientPNames.HANDLE_REDIRECTS + ": "
            + params.getParameter(ClientPNames.HANDLE_REDIRECTS));
        Log.v(TAG, ConnManagerPNames.TIMEOUT + ": "
            + params.getParameter(ConnManagerPNames.TIMEOUT));
        Log.v(TAG, CoreConnectionPNames.CONNECTION_TIMEOUT + ": "
            + params.getParameter(CoreConnectionPNames.CONNECTION_TIMEOUT));
        Log.v(TAG, CoreConnectionPNames.SO_TIMEOUT + ": "
            + params.getParameter(CoreConnectionPNames.SO_TIMEOUT));
        
        // https
        SSLHandler.handleHttpsCertification();
        
        return httpClient;
    }
    
    /**
     * 创建HttpClient，设置请求超时、链接建立超时和响应超时时间
     * 
     * @return
     */
    public HttpClient createHttpClient(String certificateFilePath)
    {
        // The 30000 values are milliseconds: 30 s to get a pooled connection, to connect and to
        // wait for data.
        HttpParams params = new BasicHttpParams();
        // 设置一些基本参数
        ConnManagerParams.setTimeout(params, 30000);
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        // With expect-continue off, a POST sends its body at once instead of waiting for a 100
        // Continue reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpProtocolParams.setUserAgent(params, USER_AGENT);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        
        // 设置我们的HttpClient支持HTTP和HTTPS两种模式
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLHandler.handleHttpsCertification();
        // https on port 443 uses a socket factory built from the certificate file path.
        schReg.register(new Scheme("https", SSLHandler.newSSLSocketFactory(certificateFilePath), 443));
        
        // 使用线程安全的连接管理来创建HttpClient
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
        // The thread-safe connection manager lets the one static client serve Requests on several
        // threads at once.
        DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);
        
        return httpClient;
    }
    
    /**
     * 发送请求并返回请求响应，每次处理请求最先走这里
     * 
     * @return
     * @throws Exception
     */
    public Response execute() throws Exception
    {
        // Each call rebuilds mHttpRequest from the current method, parameters, files, entity and
        // headers.
        switch (mMethod)
        {
            //@formatter:off
            case Get  : mHttpRequest = this.requestByGet(); break;
            case Post : mHttpRequest = this.requestByPost(); break;
            //@formatter:on
            default:
                break;
        }
        
        // Base
        mHttpRequest.addHeader("Connection", "Keep-Alive");
        mHttpRequest.addHeader("Charset", HTTP.UTF_8);
        
        if (mHeaders != null)
        {
            for (Map.Entry<String, String> entry : mHeaders.entrySet())
            {
                mHttpRequest.addHeader(entry.getKey(), entry.getValue());
            }
        }
        
        Log.i(TAG, "request line:" + String.valueOf(mHttpRequest.getRequestLine()));
        
        /* !!!发送请求!!!并等响应 */
        HttpResponse httpResponse = mHttpClient.execute(mHttpRequest);
        
        // 请求已被响应，可以从HttpResponse获取状态消息
        Log.i(TAG, "status line:" +  httpResponse.getStatusLine().toString());
        // 若出错且没有注册回调，这里抛异常，不是简单的返回值
        int errcode = httpResponse.getStatusLine().getStatusCode();
        // Without a callback, the body is consumed first so its connection goes back to the pool,
        // then the status is thrown with its code kept in HttpRequestException. With a callback,
        // the response is still returned unless the callback throws.
        if (errcode != HttpStatus.SC_OK)
        {
            if (mOnErrorCodeCallback == null){
                EntityUtils.consume(httpResponse.getEntity());
                throw new HttpRequestException("Server error " + errcode, errcode);
            }else {
			    mOnErrorCodeCallback
				.onErrorCode(errcode, httpResponse.getStatusLine().getReasonPhrase());
            }

        }
        
        return new Response(mHttpClient, httpResponse);
    }
    
    /**
     * get方式请求，参数直接包含在连接中
     * 
     * @return
     * @throws Exception
     */
    private HttpGet requestByGet() throws Exception
    {
        // GET sends all parameters in the query string built by getFormatedUrl.
        String urlStr = this.getFormatedUrl();
        
        Log.i(TAG, "[get]url:" + urlStr);
        
        return new HttpGet(urlStr);
    }
    
    private String getFormatedUrl() throws UnsupportedEncodingException
    {
        StringBuffer queryStrBuffer = new StringBuffer(mActionUrl);
        if (null != mParams && mParams.size() > 0)
        {
            // url中已带参数时用&连接，否则用?
            if (mActionUrl.indexOf("?") >= 0)
            {
                queryStrBuffer.append("&");
            }
            else
            {
                queryStrBuffer.append("?");
            }
            
            // 将表单的值放入urlString中
            for (BasicNameValuePair param : mParams)
            {
                // 对参数值进行编码，处理非英文字符
                queryStrBuffer.append(param.getName())
                .append("=")
                .append(URLEncoder.encode(param.getValue(), HTTP.UTF_8)).append("&");
            }
            // Drops the '&' left after the last pair.
            queryStrBuffer.deleteCharAt(queryStrBuffer.length() - 1);
        }
        return queryStrBuffer.toString();
    }
    
    /**
     * post方式请求
     * 
     * @return
     * @throws Exception
     */
    private HttpPost requestByPost() throws Exception
    {
        // The body is chosen in this order: a raw entity first, then files as multipart, then
        // parameters as a UTF-8 form. In the first two cases the parameters go into the query
        // string instead, and mActionUrl is overwritten with that longer URL, which getUrl then
        // returns.
        HttpPost httpPost = null;
        
        if (mHttpEntity != null)
        {
            mActionUrl = this.getFormatedUrl();
            Log.i(TAG, "[post]url:" + mActionUrl);
            httpPost = new HttpPost(mActionUrl);
            httpPost.setEntity(mHttpEntity);
        }
        else if (mBodies != null)
        {
            mActionUrl = this.getFormatedUrl();
            httpPost = new HttpPost(mActionUrl);
            // Every entry of mBodies becomes one part named by its key.
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // 遍历得到多媒体文件部分进行追加
            for (Map.Entry<String, ContentBody> entry : mBodies.entrySet())
                entity.addPart(entry.getKey(), entry.getValue());
            httpPost.setEntity(entity);
        }
        else
        {
            // With no parameters the POST has no body.
            httpPost = new HttpPost(mActionUrl);
            if (null != mParams)
            {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mParams, HTTP.UTF_8);
                httpPost.setEntity(entity);
            }   
        }
        
        return httpPost;
    }
    
    
    
    /**
     * 注册OnErrorCodeCallback回调
     * 
     * @param onErrorCodeCallback
     */
    public static void setOnErrorCodeCallback(OnErrorCodeCallback onErrorCodeCallback)
    {
        // Replaces any earlier callback for all Requests; passing null makes error statuses throw
        // again.
        mOnErrorCodeCallback = onErrorCodeCallback;
    }
    
    /**
     * errorCode回调接口
     * 
     */
    public interface OnErrorCodeCallback
    {
        /**
         * Called from execute with the status code and reason phrase of a non-200 reply; an
         * exception thrown here propagates out of execute.
         */
        public abstract void onErrorCode(int errorCode, String reason) throws Exception;
    }
    
    /**
     * 关闭链接，Request引用的资源
     */
    public void disConnect()
    {
        // Aborting cancels the request in flight; the field is cleared only when an abort actually
        // happened here.
        if (this.mHttpRequest != null && !this.mHttpRequest.isAborted()) 
        {
            this.mHttpRequest.abort();
            this.mHttpRequest = null;
        }
        
        if (mHttpClient != null) 
        {
            // The client is shared with the other Requests, so only its idle connections are closed.
            mHttpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        }
    }
    
    /**文本参数*/
    public void setParams(List<BasicNameValuePair> params)
    {
        // The list is stored as given, so later changes to it affect the next execute.
        this.mParams = params;
    }
    
    public List<BasicNameValuePair> getParams()
    {
        return this.mParams;
    }
    
    /**
     * 添加文本参数
     * 
     * @param nameValuePair
     */
    public void addParam(BasicNameValuePair nameValuePair)
    {
        // Parameters keep insertion order, and duplicate names are all sent.
        if (mParams == null)
        {
            mParams = new ArrayList<BasicNameValuePair>();
        }
        
        mParams.add(nameValuePair);
    }
    
    /**文件参数*/
    public void setFiles(Map<String, ContentBody> files)
    {
        this.mBodies = files;
    }
    
    /**
     * 添加文件参数
     * 
     * @param key
     * @param value
     */
    public void addFile(String key, FileBody value)
    {
        // Files are keyed by part name, and adding the same key again replaces the earlier file.
        // Any files make POST send multipart unless a raw entity is set.
        if (mBodies == null)
        {
            mBodies = new HashMap<String, ContentBody>();
        }
        
        mBodies.put(key, value);
    }
    
    /**添加http头*/
    public void addHeader(String key, String value)
    {
        // A repeated key replaces the earlier value; headers are applied at the next execute.
        if (mHeaders == null)
        {
            mHeaders = new HashMap<String, String>();
        }
        
        mHeaders.put(key, value);
    }
    
    /**获取请求URL*/
    public String getUrl()
    {
        // Before a POST with an entity or files this is the bare URL; after that execute it
        // includes the query string.
        return this.mActionUrl;
    }
    
    /**获取请求方式*/
    public HttpMethod getMthod()
    {
        return mMethod;
    }
    
    /**设置xml/json*/
    public void setEntity(HttpEntity entity)
    {
        // A non-null entity takes precedence over files and form parameters in POST; GET ignores
        // it.
        this.mHttpEntity = entity;
    }
}
