/*
 * Binds system-message rows, reusing row views. The title goes into one TextView, and the content
 * and time go into a second one, joined by a newline.
 */
package com.tortevex.constant;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortevex.R;

import java.util.HashMap;
import java.util.List;

/**
 * One my_system_listitem row a system message: the title, then its content and time.
 */
public class XiaoxiAdapter extends MapListAdapter {
	public XiaoxiAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = listContainer.inflate(R.layout.my_system_listitem, null);
		}
		HashMap<String, Object> m = list.get(position);
		((TextView) view.findViewById(R.id.my_sys_title)).setText((String) m.get("title"));
		((TextView) view.findViewById(R.id.my_sys_text)).setText(m.get("content") + "\n" + m.get("addtime"));
		return view;
	}
}
