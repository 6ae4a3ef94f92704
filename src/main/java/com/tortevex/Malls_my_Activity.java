/*
 * Shows the signed-in user's own products in the same three-tab list layout as the general product
 * screen. MallTask sends type mymalls plus the URL-encoded App.username. It parses the three
 * arrays in the reply, caches them in App.zixunmap under the mymall keys and shows the hits list.
 * The tab buttons then rebind the list from that cache without another request, and a tapped row
 * opens MallActivity with its itemid.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Malls_my_Activity extends Activity {
	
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
		// mymalls asks for this user's items; doInBackground adds the username to the query.
		type = "mymalls";
		// The dialog is cancelled at the start of onPostExecute, on success and on failure alike.
		m_pDialog = new ProgressD(this);
		m_pDialog.show();
		MallTask nt = new MallTask(type);
		nt.execute();
		
		main_malls_hits_list.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					// Only the pressed tab gets table_top_h; the other two return to table_top_n.
					main_malls_hits_list.setBackgroundResource(R.drawable.table_top_h);
					main_malls_level_list.setBackgroundResource(R.drawable.table_top_n);
					main_malls_addtime_list.setBackgroundResource(R.drawable.table_top_n);
					// Reads the list cached by MallTask, under keys of this screen's own:
					// MallsActivity's lists stay everyone's items.
					List<HashMap<String, Object>> list = App.zixunmap.get("mymallhits");
					setList(list);
			}});
		
		main_malls_level_list.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
					main_malls_hits_list.setBackgroundResource(R.drawable.table_top_n);
					main_malls_level_list.setBackgroundResource(R.drawable.table_top_h);
					main_malls_addtime_list.setBackgroundResource(R.drawable.table_top_n);
					List<HashMap<String, Object>> list = App.zixunmap.get("mymalllevel");
					setList(list);
			}
		});
		
		main_malls_addtime_list.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					main_malls_hits_list.setBackgroundResource(R.drawable.table_top_n);
					main_malls_level_list.setBackgroundResource(R.drawable.table_top_n);
					main_malls_addtime_list.setBackgroundResource(R.drawable.table_top_h);
					List<HashMap<String, Object>> list = App.zixunmap.get("mymalladdtime");
					setList(list);
			}
		});
	}
	/**
	 * Rebinds the ListView to a fresh MallAdapter over list and replaces the row listener, so a
	 * tapped position indexes the list currently displayed.
	 */
	public void setList(final List<HashMap<String, Object>> list){
		MallAdapter mall_adapter = new MallAdapter(this, list);
		malls_list.setAdapter(mall_adapter);
		malls_list.setOnItemClickListener(new OnItemClickListener() { 
			@Override public void
			onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				HashMap<String, Object> m = list.get(position);
				Intent intent = new Intent(); 
				intent.setClass(Malls_my_Activity.this,MallActivity.class); 
				// REORDER_TO_FRONT reuses an open MallActivity rather than stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// itemid is stored as a String by getList, so this cast holds.
				intent.putExtra("idStr",(String)(m.get("itemid"))); 
				startActivity(intent); 
				} 
			});
	}
	/**
	 * Fetches and caches all three orderings at once. type is set at construction, and the execute
	 * params are unused.
	 */
	class MallTask extends AsyncTask<String, Void, String>{
		String type;
		public MallTask(String type) {
			super();
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {
			// An empty string, not null, is what comes back when the request fails.
			String result = "";
			try {
				// URLEncoder escapes the name for the query string: "a b" becomes "a+b", and
				// non-ASCII characters become UTF-8 percent escapes. Any exception here, including
				// one from encoding, ends in the empty result.
				String url = Http_help_url.S_URL + "?type="+type + "&username=" +URLEncoder.encode(App.username, "UTF-8");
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
			// "" passes this check, but the JSONObject constructor rejects it; the catch then
			// leaves the cached lists untouched.
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					JSONArray ja = json.getJSONArray("addtime");

					// Arrays are cached one at a time, so a missing later array still leaves the
					// earlier ones stored.
					List<HashMap<String,Object>> mall_addtime_list  = getList(ja);      
					App.zixunmap.put("mymalladdtime", mall_addtime_list);
					      
					
					ja = json.getJSONArray("level");
					List<HashMap<String,Object>> mall_level_list  = getList(ja);
					App.zixunmap.put("mymalllevel", mall_level_list);
					
					ja = json.getJSONArray("hits");
					List<HashMap<String,Object>> mall_hits_list  = getList(ja);
					App.zixunmap.put("mymallhits", mall_hits_list);
					
					// Hits is the default tab once data arrives.
					main_malls_hits_list.setBackgroundResource(R.drawable.table_top_h);
					main_malls_level_list.setBackgroundResource(R.drawable.table_top_n);
					main_malls_addtime_list.setBackgroundResource(R.drawable.table_top_n);
					 List<HashMap<String, Object>> list = App.zixunmap.get("mymallhits");
					 setList(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Maps each element to its title, itemid, thumb and company strings, keeping server order.
		 * An empty array yields an empty list, and an element missing a key throws and stops the
		 * conversion.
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
