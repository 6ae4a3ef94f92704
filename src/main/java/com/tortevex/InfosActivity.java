/*
 * Lists items fetched with type=infos and opens InfoActivity for the tapped row. InfoTask checks
 * App.zixunmap in its background step: if the "infos" key is absent it downloads the JSON array,
 * otherwise it skips the network and returns an empty string. onPostExecute then either parses the
 * array into title/itemid/thumb maps, stores that list under "infos" and binds it, or rebinds the
 * stored list. Either way, a row tap sends that row's itemid as the "idStr" extra. Once the key
 * exists, later visits reuse the first download.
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
import com.tortevex.constant.Http_help_url;
import com.tortevex.constant.InfoAdapter;
import com.tortevex.constant.JSONUtil;
import com.tortevex.constant.ProgressD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfosActivity extends Activity {
	public static InfosActivity infos = null;
	private ProgressD m_pDialog;
	ListView infos_lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infos);
		
		infos_lv = (ListView) findViewById(R.id.infos_list);
		
		m_pDialog = new ProgressD(this);
		m_pDialog.show();
		
		InfoTask infoTask = new InfoTask();
		infoTask.execute();
	}
	
	class InfoTask extends AsyncTask<String, Void, String> {
		// false when the list is taken from the cache in App.zixunmap
		boolean fresh=true;
		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
			// result is never null here, because doInBackground starts from "". In fresh mode a
			// failed download leaves "", so new JSONArray("") throws and the catch below leaves
			// the list unbound.
			if (result != null) {
				if(fresh){
				try {
					JSONArray items = new JSONArray(result);
					// Declared final so the click listener can look up the row by position in this
					// same list.
					final List<HashMap<String, Object>> infos_list = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> infos_map = new HashMap<String, Object>();
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						infos_map = new HashMap<String, Object>();
						infos_map.put("title", item.getString("title"));
						infos_map.put("itemid", item.getString("itemid"));
						infos_map.put("thumb", item.getString("thumb"));
						infos_list.add(infos_map);
					}
					// Stored before the adapter is built, so the next InfoTask finds the key and
					// takes the cached branch.
					App.zixunmap.put("infos", infos_list);
					InfoAdapter infos_adapter = new InfoAdapter(	InfosActivity.this, infos_list);
					infos_lv.setAdapter(infos_adapter);

					infos_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> a, View v,
								int position, long id) {
							HashMap<String, Object> item = infos_list.get(position);
							Intent intent = new Intent();
							intent.setClass(InfosActivity.this, InfoActivity.class);
							// REORDER_TO_FRONT brings an InfoActivity already in the task's stack
							// to the front instead of starting a new instance.
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("idStr", (String)item.get("itemid"));
							startActivity(intent);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}else{
					// Cached path: the list from an earlier run is bound as it is, with no
					// parsing.
					InfoAdapter infos_adapter = new InfoAdapter(InfosActivity.this, App.zixunmap.get("infos"));
					infos_lv.setAdapter(infos_adapter);
					infos_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> a, View v,
								int position, long id) {
							// Reads the stored list at tap time. Positions match because the
							// adapter above was built from that same list.
							HashMap<String, Object> item = App.zixunmap.get("infos").get(position);
							Intent intent = new Intent();
							intent.setClass(InfosActivity.this, InfoActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("idStr", (String)item.get("itemid"));
							startActivity(intent);
						}
					});
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result="";
			try {
				if(App.zixunmap.containsKey("infos")){
					// The flag is set here in the background and read in onPostExecute; AsyncTask
					// always runs doInBackground first, so the flag is ready in time.
					fresh=false;
				}else{
					fresh=true;
					App.zixunmap.remove("infos");
					result = JSONUtil.getJSON(Http_help_url.S_URL+"?type=infos").toString();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
}
