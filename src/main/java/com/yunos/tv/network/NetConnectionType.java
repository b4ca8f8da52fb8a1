/*
 * Names the kind of connection that NetworkManager reports to its listeners.
 */
package com.yunos.tv.network;

/**
 * The kind of the active network connection; none when there is no connection.
 */
public enum NetConnectionType {
	none, wifi, mobile, ethernet, other
}
