/*
 * Lists system messages for the current user. onCreate shows a progress dialog and starts
 * MySystemTask, which requests type system with App.userid. It parses the reply as a JSON array
 * and shows it through XiaoxiAdapter in a list that is then disabled.
 */
package com.tortevex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.tortevex.constant.App;
import com.tortevex.constant.Http_help_url;
import com.tortevex.constant.JSONUtil;
import com.tortevex.constant.ProgressD;
import com.tortevex.constant.XiaoxiAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySystemActivity extends Activity {
	private ProgressD m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_system);

		m_pDialog = new ProgressD(this);
		m_pDialog.show();
		MySystemTask task = new MySystemTask();
		task.execute();
	}

	class MySystemTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			 // Starts as null, so a failed request skips parsing entirely in onPostExecute.
			 String result = null;
			try {
				String url = Http_help_url.S_URL + "?type=system" + "&userid="
						+ App.userid;
				
				 result = JSONUtil.getJSON(url).toString();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cancelled before anything else, so the dialog closes on success and failure alike.
			m_pDialog.cancel();
			if (result != null) {
				try {
					// The reply is a top-level array, unlike the object of named arrays that the
					// product screens read.
					JSONArray js = new JSONArray(result);
					JSONObject json;
					HashMap<String, Object> system_map;
					List<HashMap<String, Object>> system_list = new ArrayList<HashMap<String, Object>>();
					// Each element needs itemid, title, content and addtime, or getString throws
					// and no list is shown. An empty array shows an empty list.
					for (int i = 0; i < js.length(); i++) {
						json = js.getJSONObject(i);
						system_map = new HashMap<String, Object>();
						system_map.put("itemid", json.getString("itemid"));
						system_map.put("title", json.getString("title"));
						system_map.put("content", json.getString("content"));
						system_map.put("addtime", json.getString("addtime"));
						system_list.add(system_map);
					}
					XiaoxiAdapter adapter = new XiaoxiAdapter(
							MySystemActivity.this, system_list);
					ListView my_system_list = (ListView) findViewById(R.id.my_system_list);
					my_system_list.setAdapter(adapter);
					my_system_list.setEnabled(false);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
