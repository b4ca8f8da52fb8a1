package com.yunos.tv.model;

import android.content.ContentValues;

import java.util.List;

/**
	 * 数据集合，作为一个抽象接口，在返回数据的时候，推荐使用ContentValues作为统一的个数返回值。
	 *
	 */
	public interface DataSet {
		/**
		 * 在数据集合的尾部添加一项。
		 * @param item
		 * @return
		 */
		public boolean addItem(ContentValues item);

		/**
		 * 这是一个和webapp相结合而设计的接口。
		 * 增加一次内容更新之后，数据总项的数目。
		 * 这个项数，不是实际数据集中的项数。
		 * 在某些情况下，对数据Model进行一次更新之后，可以增加一个更新次数。这个更新次数只会增加，不会减少。
		 * 这对于那些，对外的数据并不是实际数据集合的数据Model而言，他们可以表征用户对这些数据Model所做的改动的次数。
		 * 从而让监听的看确定，一个update之后，是否由必要监听到发生变化的数据。
		 * @return
		 */
		public int getCount();
		
		/**
		 * 在对这个dataset进行了名字为name，值为value的匹配之后，得到的项数。
		 * @param name
		 * @param value
		 * @return
		 */
		public int getCount(String name, String value);
		
		/**
		 * 得到指定index的一项数据。
		 * @param index
		 * @return
		 */
		public ContentValues getItemData(int index);
		
		/**
		 * 以[start, end)的方式得到一段数据。即，从start开始（包括start），到end的前一个数据为止（不包括end）。
		 * 如果dataset中的项数小于end，则返回现有的项数。如果给定的start值小于0，则从dataset的第一个项数开始读取。
		 * @param start
		 * @param end
		 * @return
		 */
		public ContentValues[] getItemData(int start, int end);

        /**
         * back up data from memory to sqlite database.
         */
		public void close();

		/**
		 * 匹配给定名字的项，是否有匹配这个值的。
		 * @param name
		 * @param value
		 * @return
		 */
		public List<Integer> match(String name, String value);
		
		/**
		 * 更新在name项上值为value的项。
		 * @param key
		 * @param value
		 * @param data
		 * @return
		 */
		public int updateItem(String key, String value, ContentValues data);
		
		/**
		 * 更新一个特定的项目
		 * @param data
		 * @param index
		 * @return
		 */
		public boolean updateItem(int index, ContentValues data);
		
		/**
		 * 清除数据
		 */
		public void clear();
		
		/**
		 * 得到数据集合的名字。
		 * @return
		 */
		public String getName();
		
		/**
		 * 销毁数据集合，做一些资源回收方面的工作。
		 */
		public void destroy();
	}
