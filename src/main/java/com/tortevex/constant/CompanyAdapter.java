/*
 * Binds company rows from the shared map list. A row view is inflated only when there is none to
 * reuse, and both texts are then overwritten, so a recycled row never keeps an earlier company's
 * text.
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
 * One shangji_listitem row a company: its name and its joined category names.
 */
public class CompanyAdapter extends MapListAdapter {
	public CompanyAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = listContainer.inflate(R.layout.shangji_listitem, null);
		}
		((TextView) view.findViewById(R.id.sj_title)).setText((String) list.get(position).get("company"));
		((TextView) view.findViewById(R.id.sj_text)).setText((String) list.get(position).get("catids"));
		return view;
	}
}
