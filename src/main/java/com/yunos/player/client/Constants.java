/*
 * Names the intent actions, extra keys, play-list item keys, section flags and command codes
 * shared by the client classes and the player. ActivityIntentBuilder and PlayerBroadcast write
 * these keys into intents, and PlayerBroadcast reads the same keys back from the player's replies,
 * so both sides must agree on every value here.
 */
package com.yunos.player.client;

public class Constants {
	public static final String VIDEO_PLAYER_ACTION = "com.yunos.intent.action.VIDEO_PLAYER";
	public static final String MUSIC_PLAYER_ACTION = "com.yunos.intent.action.MUSIC_PLAYER";
	public static final String PHOTO_PLAYER_ACTION = "com.yunos.intent.action.PHOTO_PLAYER";
	public static final String WALLPAPER_ACTION = "com.yunos.intent.action.WALLPAPER";
	
	/**
	 * Keys of intent extras. PLAY_LIST, PLAY_INDEX and CALLBACK_ACTION go out with every command
	 * the client sends, and the status keys are read back from replies.
	 */
	public static class Parameter {
		/**
		 * 播放列表
		 */
		public static final String PLAY_LIST = "PLAY_LIST";
		
		/**
		 * 当前播放的列表序号
		 */
		public static final String PLAY_INDEX = "PLAY_INDEX";
		
		/**
		 * 列表分段标记
		 */
		public static final String SECTION_FLAG = "SECTION_FLAG";
		
		/**
		 * 指令，0代表不执行指令
		 */
		public static final String COMMAND = "COMMAND";
		
		/**
		 * 回复信息的action，client把广播的action放到这里，播放器把信息发到这里对应的action
		 */
		public static final String CALLBACK_ACTION = "CALLBACK_ACTION";
		
		/**
		 * 播放条总时间，单位ms
		 */
		public static final String DURATION = "DURATION";
		
		/**
		 * 当前播放位置，单位ms
		 */
		public static final String CURRENT_POSITION = "CURRENT_POSITION";
		
		/**
		 * 播放缓冲的百分比，范围在0-100
		 */
		public static final String BUFFER_PERCENTAGE = "BUFFER_PERCENTAGE";
		
		/**
		 * 播放状态
		 */
		public static final String IS_PLAYING = "IS_PLAYING";
		
		/**
		 * 播放器是否可以暂停
		 */
		public static final String CAN_PAUSE = "CAN_PAUSE";
		
		/**
		 * 播放器是否可以快退
		 */
		public static final String CAN_SEEK_BACKWARD = "CAN_SEEK_BACKWARD";
		
		/**
		 * 播放器是否可以快进
		 */
		public static final String CAN_SEEK_FORWARD = "CAN_SEEK_FORWARD";
		
		/**
		 * 指定播放位置
		 */
		public static final String SEEK_POSITION = "SEEK_POSITION";
		
		/**
		 * 错误回调的what字段
		 */
		public static final String WHAT = "WHAT";
		
		/**
		 * 错误回调的extra字段
		 */
		public static final String EXTRA = "EXTRA";
	}
	
	/**
	 * Values of the SECTION_FLAG extra. FIRST is zero and the others are negative.
	 */
	public static class SectionFlag {
		/**
		 * 超出最大限制的列表分段末尾
		 */
		public static final int LAST = -2;
		
		/**
		 * 没有拆分的列表
		 */
		public static final int SINGLE = -1;
		
		/**
		 * 超出最大限制的列表分段首段
		 */
		public static final int FIRST = 0;
		
		/**
		 * 超出最大限制的列表分段中间部分
		 */
		public static final int MIDDLE = -3;
	}
	
	/**
	 * Keys inside each play-list item. Only URI is always set; Util.build adds the others only
	 * when they are given.
	 */
	public static class PlayListContent {
		public static final String URI = "uri";
		public static final String TITLE = "title";
		public static final String ICON = "icon";
		public static final String TIMED_TEXT = "timed_text";
	}
	
	/**
	 * Codes carried in the COMMAND extra. The two directions reuse small numbers with different
	 * meanings: 4 is INFO toward the client but SEEK_TO toward the player, so a code must be read
	 * against its direction.
	 */
	public static final class Command {
		public static final class ToClient {
			/**
			 * 0 means no command in both directions, matching the default that onReceive uses when
			 * COMMAND is absent.
			 */
			public static final int NOP = 0;
			public static final int PREPARED = 1;
			public static final int COMPLETION = 2;
			public static final int ERROR = 3;
			public static final int INFO = 4;
			public static final int QUITTED = 5;
		}
		
		public static final class ToPlayer {
			public static final int NOP = 0;
			public static final int PREPARE = 1;
			public static final int START = 2;
			public static final int PAUSE = 3;
			public static final int SEEK_TO = 4;
			public static final int INFO = 5;
			public static final int QUIT = 6;
		}
	}
}
