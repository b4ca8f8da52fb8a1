/*
 * Receives the player's replies as PlayerBroadcast dispatches them, with that broadcast passed in
 * for reading state.
 */
package com.yunos.player.client;

public interface PlayerListener {

	void onPrepared(PlayerBroadcast b);
	
	void onCompletion(PlayerBroadcast b);
	
	void onError(PlayerBroadcast b, int what, int extra);
	
	void onQuit(PlayerBroadcast b);
	
	void onInfo(PlayerBroadcast b);

}
