/*
 * Shows news lists for five categories, one per tab button, once the user is logged in. Each tab
 * highlights itself, stores its category id in id and starts a NewsTask. NewsTask fetches that
 * category's JSON off the UI thread, builds a list of maps, caches it in the shared App.zixunmap
 * under the bare category id and binds it to the ListView. A later load of the same id is served
 * from that cache, and tapping a row opens NewActivity with the item's id.
 */
package com.tortevex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.tortevex.constant.App;
import com.tortevex.constant.Http_help_url;
import com.tortevex.constant.JSONUtil;
import com.tortevex.constant.ProgressD;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZixunActivity extends Activity {

	public static ZixunActivity zixun = null;
	Button news_btn_dynamic;
	Button news_btn_enterprise;
	Button news_btn_area;
	Button news_btn_application;
	Button news_btn_technology;

	/**
	 * Category id of the selected tab, "47" through "51". It is handed to each NewsTask by value,
	 * so a later tab change does not alter a task that is already running.
	 */
	String id="";

	ListView zixun_lv;
	/**
	 * Shared by all loads: each click replaces it, and NewsTask cancels whichever dialog it holds
	 * when the task completes.
	 */
	private ProgressD m_pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without login it only opens LoginActivity. No layout is set and no task starts, so the
		// view fields stay null and this activity shows nothing of its own.
		if (!App.login) {
			Intent intent = new Intent();
			intent.setClass(ZixunActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else {
			setContentView(R.layout.zixun);
			// 通过ID获取控件
			zixun_lv = (ListView) findViewById(R.id.zx_zixun);
			news_btn_dynamic = (Button) findViewById(R.id.news_btn_dynamic);
			news_btn_enterprise = (Button) findViewById(R.id.news_btn_enterprise);
			news_btn_area = (Button) findViewById(R.id.news_btn_area);
			news_btn_application = (Button) findViewById(R.id.news_btn_application);
			news_btn_technology = (Button) findViewById(R.id.news_btn_technology);
			// 初始选中行业动态
			news_btn_dynamic.setBackgroundResource(R.drawable.table_top_h);
			news_btn_enterprise.setBackgroundResource(R.drawable.table_top_n);
			news_btn_area.setBackgroundResource(R.drawable.table_top_n);
			news_btn_application.setBackgroundResource(R.drawable.table_top_n);
			news_btn_technology.setBackgroundResource(R.drawable.table_top_n);
			
			// The first tab's id, matching the highlight set just above.
			id ="47";
			// 下载数据
			m_pDialog = new ProgressD(ZixunActivity.this);
			m_pDialog.show();
			NewsTask nt = new NewsTask(id);
			nt.execute();

			// 按钮点击事件监听
			news_btn_dynamic.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 按钮样式
					news_btn_dynamic.setBackgroundResource(R.drawable.table_top_h);
					news_btn_enterprise.setBackgroundResource(R.drawable.table_top_n);
					news_btn_area.setBackgroundResource(R.drawable.table_top_n);
					news_btn_application.setBackgroundResource(R.drawable.table_top_n);
					news_btn_technology.setBackgroundResource(R.drawable.table_top_n);
					id="47";
					// 下载数据
					m_pDialog = new ProgressD(ZixunActivity.this);
					m_pDialog.show();
					NewsTask nt = new NewsTask(id);
					nt.execute();
				}
			});
			news_btn_enterprise.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 按钮样式
					news_btn_dynamic.setBackgroundResource(R.drawable.table_top_n);
					news_btn_enterprise.setBackgroundResource(R.drawable.table_top_h);
					news_btn_area.setBackgroundResource(R.drawable.table_top_n);
					news_btn_application.setBackgroundResource(R.drawable.table_top_n);
					news_btn_technology.setBackgroundResource(R.drawable.table_top_n);
					id="48";
					// 下载数据
					m_pDialog = new ProgressD(ZixunActivity.this);
					m_pDialog.show();
					NewsTask nt = new NewsTask(id);
					nt.execute();
				}
			});
			news_btn_area.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 按钮样式
					news_btn_dynamic.setBackgroundResource(R.drawable.table_top_n);
					news_btn_enterprise.setBackgroundResource(R.drawable.table_top_n);
					news_btn_area.setBackgroundResource(R.drawable.table_top_h);
					news_btn_application.setBackgroundResource(R.drawable.table_top_n);
					news_btn_technology.setBackgroundResource(R.drawable.table_top_n);
					id="49";
					// 下载数据
					m_pDialog = new ProgressD(ZixunActivity.this);
					m_pDialog.show();
					NewsTask nt = new NewsTask(id);
					nt.execute();
				}
			});
			news_btn_application.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 按钮样式
					news_btn_dynamic.setBackgroundResource(R.drawable.table_top_n);
					news_btn_enterprise.setBackgroundResource(R.drawable.table_top_n);
					news_btn_area.setBackgroundResource(R.drawable.table_top_n);
					news_btn_application.setBackgroundResource(R.drawable.table_top_h);
					news_btn_technology.setBackgroundResource(R.drawable.table_top_n);
					id="50";
					// 下载数据
					m_pDialog = new ProgressD(ZixunActivity.this);
					m_pDialog.show();
					NewsTask nt = new NewsTask(id);
					nt.execute();
				}
			});
			news_btn_technology.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 按钮样式
					news_btn_dynamic.setBackgroundResource(R.drawable.table_top_n);
					news_btn_enterprise.setBackgroundResource(R.drawable.table_top_n);
					news_btn_area.setBackgroundResource(R.drawable.table_top_n);
					news_btn_application.setBackgroundResource(R.drawable.table_top_n);
					news_btn_technology.setBackgroundResource(R.drawable.table_top_h);
					id="51";
					// 下载数据
					m_pDialog = new ProgressD(ZixunActivity.this);
					m_pDialog.show();
					NewsTask nt = new NewsTask(id);
					nt.execute();
				}
			});
		}
	}

	/**
	 * Fetches or recalls the news of one category and binds it to zixun_lv; fetched tells
	 * onPostExecute which of the two it did.
	 */
	class NewsTask extends AsyncTask<String, Void, String> {

		String catid;
		boolean fetched = true;

		public NewsTask(String id) {
			this.catid = id;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// 判断是否已存在资讯信息
				if (App.zixunmap.containsKey(catid)) {
					fetched = false;
					return "";} else
					fetched = true;

				App.zixunmap.remove(catid);
				// The username is URL-encoded as UTF-8 so that spaces and non-ASCII characters
				// survive in the query; catid 48 gives S_URL + "?type=news&catid=48&username="
				// followed by the encoded name.
				String url = Http_help_url.S_URL + "?type=news" + "&catid="
						+ catid + "&username=" + URLEncoder.encode(App.username, "UTF-8");
				return JSONUtil.getJSON(url).toString();

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure, including one thrown while encoding, ends here with fetched still true;
			// the empty string then fails to parse, and the list keeps its previous adapter.
			return "";
		}

		protected void onPostExecute(final String result) {
			m_pDialog.cancel();

			if (result != null) {
				if (fetched) {
					try {
						JSONArray ja = new JSONArray(result);
						final List<HashMap<String, Object>> zixun_list = new ArrayList<HashMap<String, Object>>();
						HashMap<String, Object> zixun_map = new HashMap<String, Object>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							zixun_map = new HashMap<String, Object>();
							zixun_map.put("title", j.getString("title"));
							zixun_map.put("itemid", j.getString("itemid"));
							// getString requires introduce and addtime even though the adapter
							// shows only title and introduce; a missing field drops the whole
							// response before it is cached.
							zixun_map.put("introduce", j.getString("introduce"));
							zixun_map.put("addtime", j.getString("addtime"));
							zixun_list.add(zixun_map);
						}

						App.zixunmap.put(catid, zixun_list);
						// Binds "title" to zx_title_ and "introduce" to zx_text_ in each
						// zixun_listitem row; itemid stays in the map for the click handler.
						SimpleAdapter zixun_adapter = new SimpleAdapter(
								ZixunActivity.this, zixun_list,
								R.layout.zixun_listitem, new String[] {
										"title", "introduce"}, new int[] {
										R.id.zx_title_, R.id.zx_text_});

						zixun_lv.setAdapter(zixun_adapter);
						zixun_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// position indexes zixun_list directly, since SimpleAdapter shows
								// the list in its own order.
								HashMap<String, Object> m = zixun_list
										.get(position);
								Intent intent = new Intent();
								intent.setClass(ZixunActivity.this,NewActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								intent.putExtra("idStr",(String) m.get("itemid"));
								startActivity(intent);
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}



				} else {
					// The cached list of this category, with a click listener of its own.
					List<HashMap<String, Object>> zixun_list = App.zixunmap
							.get(catid);
					SimpleAdapter zixun_adapter = new SimpleAdapter(
							ZixunActivity.this, zixun_list,
							R.layout.zixun_listitem, new String[] {
									"title", "introduce"}, new int[] {
									R.id.zx_title_, R.id.zx_text_});
					zixun_lv.setAdapter(zixun_adapter);
					zixun_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Reads the list from App.zixunmap at tap time, so a tap uses whatever
							// list the key maps to at that moment.
							HashMap<String, Object> m = App.zixunmap.get(catid)
									.get(position);
							Intent intent = new Intent();
							intent.setClass(ZixunActivity.this,NewActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("idStr",(String) m.get("itemid"));
							startActivity(intent);
						}
					});
				}
			}
		}

	}

}
