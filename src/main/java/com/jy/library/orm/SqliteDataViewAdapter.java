/*
 * Feeds a SqliteDataMapList to an Android list view: a row layout is inflated only when no
 * recycled view is given, and the shared SqliteViewBinder fills it through the item's setView.
 * Sorting, adding and replacing change the list held here, and none of these methods call
 * notifyDataSetChanged.
 */
package com.jy.library.orm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class SqliteDataViewAdapter<T extends SqliteDataMap> extends BaseAdapter {
	private SqliteDataMapList<T> items;
	private SqliteDataMap.SqliteViewBinder binder;
	
	private int listLayoutResId;
	private LayoutInflater inflater;
	private Context context = null;

	public SqliteDataViewAdapter(final Context context, final SqliteDataMapList<T> items, 
			final int listLayoutResId, SqliteDataMap.SqliteViewBinder binder) {
		super();
		
		this.context = context;
		this.listLayoutResId = listLayoutResId;
		this.binder = binder;
		
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only the reference is replaced; the list is not copied.
	 */
	public void setItemList(SqliteDataMapList<T> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(final int position) {  
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position serves as the id, so ids change when the list is sorted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A recycled view is reused as it is, so the binder has to set every field it shows or
		// values from an earlier row remain.
		if (convertView == null) 
			convertView = inflater.inflate(listLayoutResId, null);
			
		items.get(position).setView(convertView, binder);
		
		return convertView;
	}
	
	public void sort(final String column, final boolean asc) {
		items.sortBy(column, asc);
	}
	
	public void addItem(final T sqliteDataMap) {
		// Adds to the same list object given to the constructor or setItemList, so the caller's
		// list grows too.
		this.items.add(sqliteDataMap);
	}

	public void append(final List<T> latestList) {
		for (T map : latestList) {
			addItem(map);
		}
	}
}
