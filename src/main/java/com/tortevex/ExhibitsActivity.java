/*
 * Lists exhibits with a title and thumbnail, and opens ExhibitActivity for the tapped row. The
 * parsed list is cached in the shared App.zixunmap under the list type. A later ExhibitsTask finds
 * that entry in doInBackground and skips the request; with fetched false, onPostExecute then
 * builds the adapter from the cache. Only a successful parse stores an entry, so a failed request
 * is tried again the next time the activity is created.
 */
package com.tortevex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortevex.constant.App;
import com.tortevex.constant.ExhibitsAdapter;
import com.tortevex.constant.Http_help_url;
import com.tortevex.constant.JSONUtil;
import com.tortevex.constant.ProgressD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitsActivity extends Activity {
	private ProgressD m_pDialog;
	ListView exhibits_lv;
	/**
	 * Serves as both the key into App.zixunmap and the type value of the request; onCreate always
	 * sets it to "exhibits".
	 */
	String listType = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibits);
		exhibits_lv = (ListView) findViewById(R.id.exhibits_list);

		listType = "exhibits";

		m_pDialog = new ProgressD(this);
		m_pDialog.show();
		ExhibitsTask nt = new ExhibitsTask(listType);
		nt.execute();
	}

	class ExhibitsTask extends AsyncTask<String, Void, String> {
		String type;
		boolean fetched = true;

		public ExhibitsTask(String type) {
			this.type = type;
		}

		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
			if (result != null) {
				// fetched is set in doInBackground. AsyncTask makes that write visible here on the UI
				// thread. False means the list comes from the cache.
				if (fetched) {
					try {
						// The response is a bare JSON array. For example,
						// [{"title":"A","itemid":"7","thumb":"t.png"}] gives one row, and tapping
						// it starts ExhibitActivity with idStr "7".
						JSONArray ja = new JSONArray(result);
						final List<HashMap<String, Object>> exhibits_list = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							HashMap<String, Object> exhibits_map = new HashMap<String, Object>();
							exhibits_map.put("title", j.getString("title"));
							exhibits_map.put("itemid", j.getString("itemid"));
							exhibits_map.put("thumb", j.getString("thumb"));
							exhibits_list.add(exhibits_map);
						}
						// The same list object goes into the cache and into this adapter, so later
						// activities that hit the cache show this very list.
						App.zixunmap.put(type, exhibits_list);
						ExhibitsAdapter exhibits_adapter = new ExhibitsAdapter(
								ExhibitsActivity.this, exhibits_list);
						exhibits_lv.setAdapter(exhibits_adapter);
						exhibits_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								HashMap<String, Object> m = exhibits_list
										.get(position);
								Intent intent = new Intent();
								intent.setClass(ExhibitsActivity.this,
										ExhibitActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								intent.putExtra("idStr",
										(String) m.get("itemid"));
								startActivity(intent);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ExhibitsAdapter exhibits_adapter = new ExhibitsAdapter(
							ExhibitsActivity.this, App.zixunmap.get(type));
					exhibits_lv.setAdapter(exhibits_adapter);
					exhibits_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The list is looked up in the cache when the row is tapped, not
							// captured, so the row read is whatever App.zixunmap holds under type
							// at that moment.
							HashMap<String, Object> m = App.zixunmap.get(type)
									.get(position);
							Intent intent = new Intent();
							intent.setClass(ExhibitsActivity.this,
									ExhibitActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("idStr",
									(String) m.get("itemid"));
							startActivity(intent);
						}
					});
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// A cached entry skips the request. The "" returned is never parsed because fetched is
				// now false.
				if (App.zixunmap.containsKey(type)) {
					fetched = false;
					return "";
				}
				fetched = true;
				App.zixunmap.remove(type);
				String requestURL = Http_help_url.S_URL;
				StringBuilder sb = new StringBuilder();
				// The query is S_URL + "?type=exhibits", with no user parameter, so the cached
				// entry does not depend on who is logged in.
				sb.append(requestURL).append("?").append("type=").append(type);
				String result = JSONUtil.getJSON(sb.toString()).toString();
				return result;
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On failure "" reaches onPostExecute with fetched true; the JSONArray constructor throws,
			// and that is caught there.
			return "";
		}

	}
}
