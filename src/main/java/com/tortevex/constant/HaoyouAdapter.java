/*
 * Binds user rows, reusing row views, and starts one InfoAdapter.IMGTask per bind for the avatar.
 * Because the task clears the picture and tags the view, a recycled row never shows another user's
 * avatar.
 */
package com.tortevex.constant;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortevex.R;

import java.util.HashMap;
import java.util.List;

/**
 * One contacts_listitem_index row a user: avatar (avatar_URL + name), username, company and the
 * joined category names.
 */
public class HaoyouAdapter extends MapListAdapter {
	public HaoyouAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = listContainer.inflate(R.layout.contacts_listitem_index, null);
		}
		HashMap<String, Object> m = list.get(position);
		((TextView) view.findViewById(R.id.con_name)).setText((String) m.get("username"));
		((TextView) view.findViewById(R.id.con_company)).setText((String) m.get("company"));
		((TextView) view.findViewById(R.id.con_cate)).setText((String) m.get("catids"));
		// The URL is avatar_URL followed by the map's "avatar" value. String concatenation turns a
		// missing value into the text "null", so the request then fails and the picture stays
		// empty.
		new InfoAdapter.IMGTask((ImageView) view.findViewById(R.id.con_img), Http_help_url.avatar_URL + m.get("avatar")).execute();
		return view;
	}
}
