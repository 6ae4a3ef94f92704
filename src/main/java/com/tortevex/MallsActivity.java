/*
 * Shows a product list in three orders, with tab buttons for hits, level and add time. onCreate
 * shows a progress dialog and starts MallTask. MallTask fetches one JSON object holding three
 * arrays, turns each into a list of row maps and caches them in App.zixunmap under the mall keys.
 * It then shows the hits list. Each tab button moves the highlight and rebinds the list from that
 * cache, so switching tabs sends no further request. Tapping a row opens MallActivity for that
 * row's itemid.
 */
package com.tortevex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.tortevex.constant.App;
import com.tortevex.constant.Http_help_url;
import com.tortevex.constant.JSONUtil;
import com.tortevex.constant.MallAdapter;
import com.tortevex.constant.ProgressD;
import com.tortevex.constant.TalkAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallsActivity extends Activity {
	
	String type = "";
	ListView malls_list;
	Button main_malls_hits_list;
	Button main_malls_level_list;
	Button main_malls_addtime_list;
	private ProgressD m_pDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.malls);
		malls_list = (ListView) findViewById(R.id.malls_list);
		main_malls_hits_list = (Button) findViewById(R.id.main_malls_hits_list);
		main_malls_level_list = (Button) findViewById(R.id.main_malls_level_list);
		main_malls_addtime_list = (Button) findViewById(R.id.main_malls_addtime_list);
		// Request type copied into MallTask. With malls, the query becomes S_URL?type=malls.
		type = "malls";
		// The dialog is shown before the task starts and cancelled first thing in onPostExecute,
		// whether or not the reply parses.
		m_pDialog = new ProgressD(this);
		m_pDialog.show();
		MallTask nt = new MallTask(type);
		nt.execute();
		
		main_malls_hits_list.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					// One tab gets the table_top_h background and the other two are reset to
					// table_top_n, so the highlight follows the list on screen.
					main_malls_hits_list.setBackgroundResource(R.drawable.table_top_h);
					main_malls_level_list.setBackgroundResource(R.drawable.table_top_n);
					main_malls_addtime_list.setBackgroundResource(R.drawable.table_top_n);
					// Reads the list that onPostExecute cached; these handlers make no request of
					// their own.
					List<HashMap<String, Object>> list = App.zixunmap.get("mallhits");
					setList(list);
			}});
		
		main_malls_level_list.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
					main_malls_hits_list.setBackgroundResource(R.drawable.table_top_n);
					main_malls_level_list.setBackgroundResource(R.drawable.table_top_h);
					main_malls_addtime_list.setBackgroundResource(R.drawable.table_top_n);
					List<HashMap<String, Object>> list = App.zixunmap.get("malllevel");
					setList(list);
			}
		});
		
		main_malls_addtime_list.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					main_malls_hits_list.setBackgroundResource(R.drawable.table_top_n);
					main_malls_level_list.setBackgroundResource(R.drawable.table_top_n);
					main_malls_addtime_list.setBackgroundResource(R.drawable.table_top_h);
					List<HashMap<String, Object>> list = App.zixunmap.get("malladdtime");
					setList(list);
			}
		});
	}
	/**
	 * Builds a new MallAdapter over list and replaces the row listener with one that closes over
	 * this same list, so taps index the list now shown rather than an earlier tab's.
	 */
	public void setList(final List<HashMap<String, Object>> list){
		MallAdapter mall_adapter = new MallAdapter(this, list);
		malls_list.setAdapter(mall_adapter);
		malls_list.setOnItemClickListener(new OnItemClickListener() { 
			@Override public void
			onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				// position is the row within list, the list the adapter displays.
				HashMap<String, Object> m = list.get(position);
				Intent intent = new Intent(); 
				intent.setClass(MallsActivity.this,MallActivity.class); 
				// REORDER_TO_FRONT brings an existing MallActivity forward instead of stacking
				// another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("idStr",(String)(m.get("itemid"))); 
				startActivity(intent); 
				} 
			});
	}
	/**
	 * Loads all three orderings in one request. type is fixed at construction, and the execute
	 * params are not read.
	 */
	class MallTask extends AsyncTask<String, Void, String>{
		String type;
		public MallTask(String type) {
			super();
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {
			// Starts as an empty string, so any failure in the request returns "" rather than
			// null.
			String result = "";
			try {
				String url = Http_help_url.S_URL + "?type="+type ;
				result = JSONUtil.getJSON(url).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 

			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
			// A failed request leaves "", which passes this check but makes the JSONObject
			// constructor throw; the catch below then leaves the cache as it was.
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					JSONArray ja = json.getJSONArray("addtime");

					// Each array is parsed and cached before the next is read, so if level or hits
					// is missing, the addtime list is already stored.
					List<HashMap<String,Object>> mall_addtime_list  = getList(ja);      
					App.zixunmap.put("malladdtime", mall_addtime_list);
					      
					
					ja = json.getJSONArray("level");
					List<HashMap<String,Object>> mall_level_list  = getList(ja);
					App.zixunmap.put("malllevel", mall_level_list);
					
					ja = json.getJSONArray("hits");
					List<HashMap<String,Object>> mall_hits_list  = getList(ja);
					App.zixunmap.put("mallhits", mall_hits_list);
					
					// After loading, hits is the default tab, shown exactly as a click on its
					// button would show it.
					main_malls_hits_list.setBackgroundResource(R.drawable.table_top_h);
					main_malls_level_list.setBackgroundResource(R.drawable.table_top_n);
					main_malls_addtime_list.setBackgroundResource(R.drawable.table_top_n);
					 List<HashMap<String, Object>> list = App.zixunmap.get("mallhits");
					 setList(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Turns each element into a map of the title, itemid, thumb and company strings, in server
		 * order. An empty array gives an empty list, and an element lacking any of the four keys
		 * makes getString throw, aborting the whole conversion.
		 */
		public List<HashMap<String, Object>> getList(JSONArray ja) throws JSONException{
			List<HashMap<String, Object>> mall_list = new ArrayList<HashMap<String,Object>>();
			HashMap<String, Object> mall_map ;
			for (int i = 0; i < ja.length(); i++) {
				JSONObject j = ja.getJSONObject(i);
				mall_map = new HashMap<String, Object>();
				mall_map.put("title", j.getString("title"));
				mall_map.put("itemid", j.getString("itemid"));
				mall_map.put("thumb", j.getString("thumb"));
				mall_map.put("company", j.getString("company"));
				mall_list.add(mall_map);
			}
			return mall_list;
		}		
	}
	class IMGTask extends AsyncTask<String, Void, Bitmap>{
		private TalkAdapter.ListItemView listItemView;
		private String url;

		public IMGTask(TalkAdapter.ListItemView listItemView, String url) {
			super();
			this.listItemView = listItemView;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap image = null;
			try {
				image = JSONUtil.getImage(Http_help_url.avatar_URL,url);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return image;
		}
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if(bitmap!=null){
				try {
					listItemView.img.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
