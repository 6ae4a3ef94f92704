/*
 * Adds nothing to InfoAdapter, so exhibition rows use its "title" and "thumb" keys and its
 * background picture loading.
 */
package com.tortevex.constant;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Exhibition rows: thumbnail and title, as InfoAdapter shows them.
 */
public class ExhibitsAdapter extends InfoAdapter {
	public ExhibitsAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}
}
