/*
 * Callbacks for requesting a token, loading more data and refreshing.
 */
package com.yunos.cloudzone.util;

public interface ZoneDataHandler {
	void requestInitToken();
	void responseInitToken();
	void requestLoadMore();
	void requestRefresh();
}
