/*
 * Builds a play list for an external player and launches it by intent. Items are appended into
 * sections that hold at most sectionMaxSize entries each. startActivity picks the action from the
 * media type and sends one intent per section. Each intent carries the list's start index, the URI
 * of the item at that index, and a flag marking the section as single, first, middle or last.
 */
package com.yunos.player.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class ActivityIntentBuilder {
	
	final private ArrayList<ArrayList<ContentValues>> mPlaySectionList = new ArrayList<ArrayList<ContentValues>>();
	final private Context mContext;
	final private MediaType mMediaType;
	final private int mSectionMaxSize;
	
	// 创建ActivityIntent构建器
	// context 系统上下文
	// type 媒体类型
	// sectionMaxSize 列表拆分大小，超过该大小会开始拆分列表
	public ActivityIntentBuilder(Context context, MediaType type, int sectionMaxSize) {
		mContext = context;
		mMediaType = type;
		mSectionMaxSize = sectionMaxSize;
	}
	
	// 将一首歌曲追加进播放队列中
	// uri 播放资源id
	// title 播放资源的标题
	// icon 播放资源的缩略图
	// timedText 播放资源的字幕
	// 按照分段大小，会将列表进行拆分
	public ActivityIntentBuilder append(Uri uri, String title, Uri icon, Uri timedText) {
		// New items go only into the last section, and a new section starts once it holds exactly
		// sectionMaxSize items. For example, with size 2, appending five items gives sections of
		// 2, 2 and 1.
		int size = mPlaySectionList.size();
		
		if (size > 0) {
			ArrayList<ContentValues> section = mPlaySectionList.get(size - 1);
			if (section.size() != mSectionMaxSize) {
				section.add(Util.build(uri, title, icon, timedText));
			} else {
				section = new ArrayList<ContentValues>();
				section.add(Util.build(uri, title, icon, timedText));
				mPlaySectionList.add(section);
			}
		} else {
			ArrayList<ContentValues> section = new ArrayList<ContentValues>();
			section.add(Util.build(uri, title, icon, timedText));
			mPlaySectionList.add(section);
		}
		
		return this;
	}

	// 启动Activity
	// index 第几首
	// 列表被拆分过时，按首段、中间段、末段依次发送各分段
	public void startActivity(int index) {
		if (!mPlaySectionList.isEmpty()) {
			Log.v("dev", "startActivity:" + mMediaType);
			String action = null;
			switch (mMediaType) {
				case VIDEO:
					action = Constants.VIDEO_PLAYER_ACTION;
					break;
				case MUSIC:
					action = Constants.MUSIC_PLAYER_ACTION;
					break;
				case PHOTO:
					action = Constants.PHOTO_PLAYER_ACTION;
					break;
				case Wallpaper:
					action = Constants.WALLPAPER_ACTION;
					break;
			}
			
			// Maps the flat index to a section and a position inside it. With sectionMaxSize 2,
			// index 3 gives section 1, position 1. The index must be below the total item count,
			// and sectionMaxSize must be positive for this division.
			Uri uri = Uri.parse(
					mPlaySectionList.get(index / mSectionMaxSize)
							.get(index % mSectionMaxSize)
							.getAsString(Constants.PlayListContent.URI));
			
			// Split lists are sent in list order: first, then each middle section, then last.
			// Every intent carries the same start uri and index.
			if (mPlaySectionList.size() > 1) {
				mContext.startActivity(buildIntent(uri, action, 
						mPlaySectionList.get(0), index, Constants.SectionFlag.FIRST));
				
				for (int i = 1; i < mPlaySectionList.size() - 1; i++) {
					mContext.startActivity(buildIntent(uri, action, 
							mPlaySectionList.get(i), index, Constants.SectionFlag.MIDDLE));
				}
				
				mContext.startActivity(buildIntent(uri, action, 
						mPlaySectionList.get(mPlaySectionList.size() - 1), index, Constants.SectionFlag.LAST));
			} else {
				mContext.startActivity(buildIntent(uri, action, 
						mPlaySectionList.get(0), index, Constants.SectionFlag.SINGLE));
			}
		}
	}

	private static Intent buildIntent(Uri uri, String action, ArrayList<ContentValues> list, int index, int flag) {
		Intent intent = new Intent();
		intent.setData(uri);
		intent.setAction(action);
		// FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context such as the
		// application.
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putParcelableArrayListExtra(Constants.Parameter.PLAY_LIST, list);
		intent.putExtra(Constants.Parameter.PLAY_INDEX, index);
		intent.putExtra(Constants.Parameter.SECTION_FLAG, flag);
		
		return intent;
	}
	
	// 播放类型定义
	// VIDEO 视频
	// MUSIC 音乐
	// PHOTO 相册
	// Wallpaper 壁纸
	public enum MediaType {
		VIDEO, MUSIC, PHOTO, Wallpaper
	}
}
