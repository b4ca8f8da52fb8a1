/*
 * Stores API responses as JSON files in one directory, one file per URL-encoded key, and returns
 * them as ApiResponse objects until they age past the expiry. Age is measured from each file's
 * modification time, so put restarts the clock by rewriting the file, and get deletes any file it
 * finds expired. Only the response data is written; get rebuilds the response with status ok. The
 * static helpers delete a single key, or every key built with the account prefix, from the HTTP
 * cache directory.
 */
package com.yunos.xiami.data.dm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import fm.xiami.api.ApiResponse;
import fm.xiami.asynctasks.ApiGetTask;
import fm.xiami.exception.ExteralStorageException;
import fm.xiami.util.FileUtil;
import fm.xiami.util.JSONUtil;
import fm.xiami.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FileCacheStore implements ApiGetTask.CacheStore{
    /**
     * Lifetime in milliseconds, counted from a file's last modification.
     */
    final long mExpire;
    final File mCacheDir;
    final Gson gson = JSONUtil.createGson();
    
    public FileCacheStore(File cacheDir, long expireMills) {
    	mExpire = expireMills;
    	mCacheDir = cacheDir;
	}
	
	@Override
	public ApiResponse get(String key) {
		String k = getCacheFileName(key);
		File cacheFile = new File(mCacheDir, k);
		if(cacheFile.exists()){
			long create = cacheFile.lastModified();
			Log.d("file size "+cacheFile.length());
			// With mExpire 60000 and a file written at time T, reads succeed before T+60000; from
			// then on the file is deleted and null returned.
			if( mExpire + create > System.currentTimeMillis() ){
				try {
					FileInputStream inputStream = new FileInputStream(cacheFile);
					JsonReader r = new JsonReader(new InputStreamReader(inputStream));
					// Lenient mode lets gson accept JSON that strict parsing would reject.
					r.setLenient(true);
					JsonElement data;
					try {
						data = gson.fromJson(r, JsonElement.class);
					} finally {
						r.close();
					}
					// A null parse result counts as a miss, the same as a read or parse failure.
					if(data != null){
						ApiResponse response = new ApiResponse();
						response.setData(data);
						response.setStatus("ok");
						return response;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				cacheFile.delete();
			}
		}
		// null means a miss: the file is absent, expired, unreadable or parsed to null.
		return null;
	}

	@Override
	public void put(String key, ApiResponse resp) {
		Log.d("cache "+key);
		String k = getCacheFileName(key);
		File cacheFile = new File(mCacheDir, k);
		// The directory is checked only when the file is absent, since an existing file means the
		// directory already exists.
		if(cacheFile.exists()){
			cacheFile.delete();
		} else {
			if(!mCacheDir.exists()) {
				mCacheDir.mkdirs();
			}
		}
		
		try {
			FileOutputStream outputStream = new FileOutputStream(cacheFile);
			JsonWriter writer = new JsonWriter(new OutputStreamWriter( outputStream) );
			// Only getData() is stored, so status and other response fields are lost; get restores
			// status as ok.
			gson.toJson(resp.getData(), writer);
			writer.flush();
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("cache done");
	}

	public static void clearAccountRelatedCache(Context ctx) {
		try {
			File dir = FileUtil.getHttpCacheDir(ctx);
			String[] files = dir.list(new FilenameFilter(){

				@Override
				public boolean accept(File dir, String filename) {
					// URL encoding leaves u and _ unchanged, so files for keys from
					// getAccountCacheKey keep this prefix in their names.
					return filename.startsWith(ACCOUNT_CACHE_PREFIX);
				}
				
			});
			if(files != null){
				for(String f: files){
					File cache = new File(dir, f);
					if(cache.exists())
						cache.delete();
				}
			}
		} catch (ExteralStorageException e) {
			e.printStackTrace();
		}
	}
	
	public static String getAccountCacheKey(String shuffix){
		return ACCOUNT_CACHE_PREFIX + shuffix;
	}
	
	public static final String ACCOUNT_CACHE_PREFIX = "u_";
	
    public static String getCacheFileName(String key) {
    	String s;
		try {
			// Encoding turns characters such as / into escapes, so the key a/b c becomes the
			// single file name a%2Fb+c.
			s = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Falls back to the key's hash so a file name is still produced.
			s = key.hashCode() + "";
		}
    	return s;
    }

	public static void clearCache(Context ctx, String key) {
		try {
			Log.d("clear key:"+key);
			File dir = FileUtil.getHttpCacheDir(ctx);
			// Uses the same name mapping as get and put, so it removes the file put wrote for this
			// key when both use this directory.
			File cache = new File(dir, getCacheFileName(key));
			if(cache.exists())
				cache.delete();
		} catch (ExteralStorageException e) {
			e.printStackTrace();
		}
	}
}
