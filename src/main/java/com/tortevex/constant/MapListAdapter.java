/*
 * Shared base for the map-row adapters. It keeps the caller's list by reference and creates one
 * LayoutInflater. Because the list is not copied, changes made to it show after
 * notifyDataSetChanged.
 */
package com.tortevex.constant;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * One row a map of the list; the id is the position. Subclasses bind the row's views.
 */
abstract class MapListAdapter extends BaseAdapter {
	protected List<HashMap<String, Object>> list;
	protected LayoutInflater listContainer;

	MapListAdapter(Context context, List<HashMap<String, Object>> list) {
		this.listContainer = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id names a row only until the list changes.
		return position;
	}
}
