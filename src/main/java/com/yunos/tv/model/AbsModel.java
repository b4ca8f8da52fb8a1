/*
 * Gives a model a single change listener held through a weak reference. setListener replaces or
 * clears it, and dataChanged passes the notification on only while the listener is still
 * reachable.
 */
package com.yunos.tv.model;

import java.lang.ref.WeakReference;

/**
 * 定义并实现了数据Model最根本的功能。
 * Model功能的最大特点是对通知机制的支持。
 *
 */
public abstract class AbsModel {
	private WeakReference<Listener> listener = null;
	/**
	 * 接收数据Model的事件（这个名字偏向于是数据变化的通知）
	 *
	 */
	public interface Listener {
		/**
		 * 当一个Model的数据发生变化的时候，他的事件接收者的这个方法就是一个事件通知。
		 */
		public void dataChanged();
	}

	/**
	 * 设置一个数据Model的监听者。数据Model只会通知这一个监听者。此监听者使用弱引用方式来存储。
	 * 也就是，当指向监听者的强引用都消失了之后，则监听者就不会收到任何通知。
	 */
	public final void setListener(Listener listener) {
		if(listener != null) {
			this.listener = new WeakReference<Listener>(listener);
		} else {
			this.listener = null;
		}
	}

	/**
	 * 当前数据Model的数据发生变化之后，可以调用此方法出发事件通知。
	 */
	public final void dataChanged() {
		
		if(listener != null) {
			Listener l = listener.get();
			if(l != null) {
				l.dataChanged();
			} else {
				// Dropping the collected reference lets later calls skip the lookup.
				listener = null;
			}
		}
	}
}
