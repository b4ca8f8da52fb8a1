/*
 * Declares the accessors an item needs to show its cover image.
 */
package com.yunos.xiami.data;

public interface IImagable {
	public String getCover();
	public String getSnapCover();
	public String getCoverFileName();
	public String getItemName();
}
