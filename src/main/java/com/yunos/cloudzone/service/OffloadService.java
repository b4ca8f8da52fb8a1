/*
 * Hands lists of media items from the UI to a background service that opens a player with them.
 * Callers first store a copy of the list with updateArrayList under the module id's string. They
 * then start the service with an intent whose modName extra names the same key. onHandleIntent
 * takes the list out of the shared static map, so each stored list is taken at most once.
 */
package com.yunos.cloudzone.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.yunos.cloudzone.conf.G;
import com.yunos.cloudzone.entity.ZoneItem;
import com.yunos.player.client.ActivityIntentBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class OffloadService extends IntentService {

	private static HashMap<String, ArrayList<ZoneItem>> sOffloadData = new HashMap<String, ArrayList<ZoneItem>>();
	
	/**
	 * A null or empty list is ignored, leaving any earlier list for that module in place;
	 * otherwise a copy is stored, so later changes to data don't reach the service.
	 */
	public static void updateArrayList(G.ZONE_MODID modId, ArrayList<ZoneItem> data){
		if (data == null || data.size() == 0)
			return;
		
		final ArrayList<ZoneItem> list = new ArrayList<ZoneItem>();
		list.addAll(data);
		synchronized(sOffloadData){
			sOffloadData.put(modId.toString(), list);
		}
	}
	
	public static void clearArrayList(){
		synchronized(sOffloadData){
			sOffloadData.clear();
		}
	}
	
	// returns the stored list once and removes it
	public static ArrayList<ZoneItem> getArrayList(String modName){
		ArrayList<ZoneItem> data = null;
		
		if (modName != null){
			synchronized(sOffloadData){
				data = sOffloadData.get(modName);
				sOffloadData.remove(modName);
			}
		}
		return data;
	}
	
	public OffloadService() {
        super(null);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		String modName = intent.getStringExtra("modName");
		int position = intent.getIntExtra("position", 0);
		String token = intent.getStringExtra("token");
		
		ArrayList<ZoneItem> data = getArrayList(modName);
		
		if (data == null || data.size() == 0){
			return ;
		}
		
		ActivityIntentBuilder.MediaType mediaType = null;
		int maxNum = 0;
		boolean isAudio = false;
		// Only image, video and audio modules are played, with caps of 100, 100 and 50 items
		// passed to the builder; any other name ends the call.
		if (G.ZONE_MODID.IMAGE.equalsName(modName)){
			mediaType = ActivityIntentBuilder.MediaType.PHOTO;
			maxNum = 100;
		}else if (G.ZONE_MODID.VIDEO.equalsName(modName)){
			mediaType = ActivityIntentBuilder.MediaType.VIDEO;
			maxNum = 100;
		}else if (G.ZONE_MODID.AUDIO.equalsName(modName)){
			mediaType = ActivityIntentBuilder.MediaType.MUSIC;
			maxNum = 50;
			isAudio = true;
		}else {
			return ;
		}
		
		ActivityIntentBuilder intentBuilder = new ActivityIntentBuilder(this, mediaType, maxNum);
		for (ZoneItem item : data){
			// The token is appended to every media URL, e.g. url '/a.mp3' and token 'X' give
			// '/a.mp3X'; thumbnails are passed only for audio.
			intentBuilder.append(Uri.parse(item.getUrl() + token), item.getTitle(), isAudio ? Uri.parse(item.getThumbUrl() + token) : null, null);
		}
		
		Log.v("zyj", "startActivity");
		intentBuilder.startActivity(position);
	}
}
