/*
 * Lists supply or purchase trade leads for a logged-in user, filtered by a category spinner. Two
 * tab buttons set listType to "sells" or "buys" and start CategoryTask for module 5 or 6. Its
 * result fills the spinner, and picking an entry starts ShangjiTask for that category; ShangjiTask
 * fills the ListView, whose rows open SellActivity or BuyActivity with the item id. Both tasks
 * cache parsed results in App.zixunmap and skip the request when the key is present, telling
 * onPostExecute through their fetch field. Each tab click or spinner pick creates a new m_pDialog,
 * which the task it starts cancels.
 */
package com.tortevex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.tortevex.constant.App;
import com.tortevex.constant.Http_help_url;
import com.tortevex.constant.JSONUtil;
import com.tortevex.constant.ProgressD;
import com.tortevex.constant.ShangjiAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangjiActivity extends Activitys{
	public static ShangjiActivity shangji = null;
	/**
	 * This is read when a spinner item is picked, not when the spinner is built, so the list type
	 * always follows the tab clicked most recently.
	 */
	String listType ="sells";
	private ProgressD m_pDialog;
	Spinner spinner;
	ListView sj_lv;
	Button supply_btn,buy_btn;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// When not logged in, the login screen is brought up and none of the layout, views or
		// listeners below are set up.
		if(!App.login){  //未登陆
    		Intent intent = new Intent();
    		intent.setClass(this, LoginActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		startActivity(intent);
    	}else{
    		setContentView(R.layout.shangji);
    		sj_lv = (ListView)findViewById(R.id.shangji_list);
    		supply_btn = (Button) findViewById(R.id.supply_btn);
    		buy_btn = (Button) findViewById(R.id.buy_btn);
    		spinner = (Spinner)findViewById(R.id.shangji_spinner);
    		
    		// The highlighted drawable marks the active tab; the supply tab starts active,
    		// matching the initial listType.
    		supply_btn.setBackgroundResource(R.drawable.table_top_h);
    		buy_btn.setBackgroundResource(R.drawable.table_top_n);
    		
    		m_pDialog = new ProgressD(this);
    		m_pDialog.show();
    		
    	    // Categories for the supply tab come from module 5 with parent 0 and are cached under
    	    // "sellscategorys".
    	    CategoryTask nt = new CategoryTask("categorys", "5", "0","sellscategorys");
    	    nt.execute();
    	    
    	    supply_btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					supply_btn.setBackgroundResource(R.drawable.table_top_h);
		    		buy_btn.setBackgroundResource(R.drawable.table_top_n);
		    		listType="sells";
		    		
		    		m_pDialog = new ProgressD(ShangjiActivity.this);
		    		m_pDialog.show();
		    		
    				CategoryTask nt = new CategoryTask("categorys", "5", "0","sellscategorys");
    				nt.execute();
    			    
				}
    	    	
    	    });
    	    buy_btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					supply_btn.setBackgroundResource(R.drawable.table_top_n);
		    		buy_btn.setBackgroundResource(R.drawable.table_top_h);
		    		listType="buys";
		    		
		    		m_pDialog = new ProgressD(ShangjiActivity.this);
		    		m_pDialog.show();
		    		
    				// The purchase tab uses module 6 and its own cache key, so the two category
    				// lists never overwrite each other.
    				CategoryTask nt = new CategoryTask("categorys", "6", "0","buyscategorys");
    				nt.execute();
    			    
				}
    	    	
    	    });
    	}
	}
	/**
	 * Loads the category list for one tab and installs it in the spinner; onPostExecute takes the
	 * cached branch or the parse branch depending on fetch.
	 */
	class CategoryTask extends AsyncTask<String, Void, String>{
		String categorys;
		String moduleid;
		String parentid;
		String categorysType;
		/**
		 * Set by doInBackground and read in onPostExecute: false means the categories came from
		 * the cache and result is the empty string.
		 */
		boolean fetch = true;
		public CategoryTask(String categorys,String moduleid,String parentid,String categorysType){
			this.categorys=categorys;
			this.moduleid=moduleid;
			this.parentid=parentid;
			this.categorysType=categorysType;
		}
		@Override
		protected void onPostExecute(String result) {
			// The dialog is cancelled before the null check, so it closes even when nothing is
			// shown.
			m_pDialog.cancel();
			if(result!=null){
				if(!fetch){
				List<HashMap<String, Object>> category_list = App.zixunmap.get(categorysType);
				// Index 0 is a fixed extra entry with id "0"; entry i maps to stored category i-1,
				// so with 4 categories both arrays have 5 slots.
				final String[] list = new String[category_list.size()+1];
				final String[] ids = new String[category_list.size()+1];
				list[0]="全部";
				ids[0]="0";
				for(int i=1;i<category_list.size()+1;i++){
					list[i]=(String) category_list.get(i-1).get("zx_dongtai");
					ids[i]=(String) category_list.get(i-1).get("itemid");
				}
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ShangjiActivity.this, android.R.layout.simple_spinner_item, list);
				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(spinnerArrayAdapter);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						m_pDialog = new ProgressD(ShangjiActivity.this);
			    		m_pDialog.show();
			    		
						// ids[position] lines up with the label shown at that position, so
						// position 0 requests catid "0".
						ShangjiTask nt=new ShangjiTask(listType, ids[position]);
						nt.execute();
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
					
				});
				spinner.setVisibility(View.VISIBLE);
				return;
				}
				try {
					// A failed request leaves result as the empty string, which fails to parse
					// here; the exception is only logged and the spinner keeps its previous
					// adapter.
					JSONArray jsonArray = new JSONArray(result);
					List<HashMap<String, Object>> category_list = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> category_map = new HashMap<String, Object>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject j = jsonArray.getJSONObject(i);
						category_map = new HashMap<String, Object>();
						category_map.put("zx_dongtai", j.getString("catname"));
						category_map.put("itemid", j.getString("catid"));
						category_list.add(category_map);
					}
					// The parsed list is cached before the spinner is built, so later clicks on
					// this tab take the cached branch without a request.
					App.zixunmap.put(categorysType, category_list);
					
					final String[] list = new String[category_list.size()+1];
					final String[] ids = new String[category_list.size()+1];
					list[0]="全部";
					ids[0]="0";
					for(int i=1;i<category_list.size()+1;i++){
						list[i]=(String) category_list.get(i-1).get("zx_dongtai");
						ids[i]=(String) category_list.get(i-1).get("itemid");
					}
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ShangjiActivity.this, android.R.layout.simple_spinner_item, list);
					spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(spinnerArrayAdapter);
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							m_pDialog = new ProgressD(ShangjiActivity.this);
				    		m_pDialog.show();
				    		
							ShangjiTask nt=new ShangjiTask(listType, ids[position]);
							nt.execute();
							
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						}
						
					});
					spinner.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result="";
			try {
				// categories already cached in App.zixunmap: skip the request
				if(App.zixunmap.containsKey(categorysType)){
					fetch=false;
					return result;}
				fetch=true;
				App.zixunmap.remove(categorysType);
				result = JSONUtil.getJSON(Http_help_url.S_URL+"?type="+categorys+"&moduleid="+moduleid+"&parentid="+parentid).toString();
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

	}
	/**
	 * Loads the trade leads for one list type and category id and binds them to sj_lv, caching the
	 * parsed rows.
	 */
	class ShangjiTask extends AsyncTask<String, Void, String>{
		private String type;
		private String catid;
		/**
		 * Same meaning as CategoryTask.fetch, but for the cache key type+catid.
		 */
		boolean fetch = true;
		public ShangjiTask(String type,String catid){
			this.type =type;
			this.catid=catid;
		}
		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
			if(result!=null){
				if(fetch){
				try {
					JSONArray jsonArray = new JSONArray(result);
					List<HashMap<String, Object>> shangji_list = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> shangji_map = new HashMap<String, Object>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject j = jsonArray.getJSONObject(i);
						shangji_map = new HashMap<String, Object>();
						shangji_map.put("title", j.getString("title"));
						shangji_map.put("itemid", j.getString("itemid"));
						shangji_map.put("address", j.getString("address"));
						shangji_map.put("thumb", j.getString("thumb"));
						shangji_list.add(shangji_map);
					}
					// The cache key joins type and category id: "sells" and "12" give "sells12",
					// so picking the same category again skips the request.
					App.zixunmap.put(type+catid, shangji_list);
					ShangjiAdapter shangji_adapter = new ShangjiAdapter(ShangjiActivity.this, shangji_list);
					sj_lv.setAdapter(shangji_adapter);
					sj_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// position is used directly as an index into the list handed to the
							// adapter.
							HashMap<String, Object> m=shangji_list.get(position);
							// Each row opens the detail screen that matches the list type, passing
							// itemid as the "idStr" extra that SellActivity reads.
							if("buys".equals(type)){
								Intent intent = new Intent();
				        		intent.setClass(ShangjiActivity.this, BuyActivity.class);
				        		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				        		intent.putExtra("idStr", (String) m.get("itemid"));
				    			startActivity(intent);
							}else if("sells".equals(type)){
								Intent intent = new Intent();
				        		intent.setClass(ShangjiActivity.this, SellActivity.class);
				        		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				        		intent.putExtra("idStr", (String) m.get("itemid"));
				    			startActivity(intent);
							}
						}
	
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}else{
					// On the cached path the list is read from App.zixunmap both here and again at
					// click time.
					ShangjiAdapter shangji_adapter = new ShangjiAdapter(ShangjiActivity.this, App.zixunmap.get(type+catid));
					sj_lv.setAdapter(shangji_adapter);
					sj_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							HashMap<String, Object> m=App.zixunmap.get(type+catid).get(position);
							if("buys".equals(type)){
								Intent intent = new Intent();
				        		intent.setClass(ShangjiActivity.this, BuyActivity.class);
				        		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				        		intent.putExtra("idStr", (String) m.get("itemid"));
				    			startActivity(intent);
							}else if("sells".equals(type)){
								Intent intent = new Intent();
				        		intent.setClass(ShangjiActivity.this, SellActivity.class);
				        		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				        		intent.putExtra("idStr", (String) m.get("itemid"));
				    			startActivity(intent);
							}
						}
	
					});
				}
			}
			
		}

		@Override
		protected String doInBackground(String... params) {
			String result="";
			try {
				// list already cached in App.zixunmap: skip the request
				if(App.zixunmap.containsKey(type+catid)){fetch=false;return result;}
				fetch=true;
				App.zixunmap.remove(type+catid);
				// The username is URL-encoded as UTF-8 so that non-ASCII names survive in the
				// query string.
				result = JSONUtil.getJSON(Http_help_url.S_URL+"?type="+type+"&catid="+catid+"&username="+URLEncoder.encode(App.username, "UTF-8")).toString();
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) this.finish();
		return super.onKeyDown(keyCode, event);
	}
    
}
