/*
 * Wraps an Apache HttpClient response so callers can read its entity body as a raw stream, a
 * buffered stream, a string or a JSON object. Every reader goes through getInputStream, which
 * undoes gzip content encoding when the response declares it. The string and JSON readers pass
 * that stream to IOUtils.readString, which reads it to the end and closes it.
 */
package com.yunos.commons.net.http;

import com.yunos.commons.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.json.JSONObject;

public class Response {

	private HttpClient mClient;
	private HttpResponse mHttpResponse;
	
	public Response(HttpClient client, HttpResponse httpResponse) {
		super();
		this.mClient = client;
		this.mHttpResponse = httpResponse;
	}
	
	/**
	 * Returns the entity's declared length, which HttpEntity reports as a negative number when the
	 * length is unknown.
	 */
	public long getContentLength() {
		return mHttpResponse.getEntity().getContentLength();
	}
	
	public BufferedInputStream getBufferedInputStream() throws IOException{
		return new BufferedInputStream(getInputStream());
	}

	public InputStream getInputStream() throws IOException{
		InputStream istream = null;
		try{
			Header contentEncoding = mHttpResponse.getFirstHeader("Content-Encoding");
			// Matches gzip anywhere in the header value, ignoring case, so values such as GZIP or
			// x-gzip also take the decompressing path.
			if(contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1){
				istream = new GZIPInputStream(mHttpResponse.getEntity().getContent());
			}else{
				istream = mHttpResponse.getEntity().getContent();
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return istream;
	}
	
	public JSONObject getJSONObject() throws Exception{
		return new JSONObject(getString());
	}

	/**
	 * Decodes with the platform default charset, because readString builds the String without
	 * naming one.
	 */
	public String getString() throws Exception {
		return IOUtils.readString(getInputStream());
	}
}
