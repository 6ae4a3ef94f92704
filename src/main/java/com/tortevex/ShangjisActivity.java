/*
 * Shows a two-tab list of supply and demand entries. A tab click loads that tab's categories into
 * a spinner. A spinner choice loads that category's entries into a ListView, and tapping an entry
 * opens its detail screen. CategoryTask and ShangjiTask each fetch JSON from Http_help_url.S_URL
 * off the UI thread, then build lists of maps on the UI thread and store them in the shared
 * App.zixunmap, so a key already there is shown from memory instead of fetched again. The listType
 * field links the two steps: the tab sets it, and the spinner listener reads it when a category is
 * picked.
 */
package com.tortevex;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangjisActivity extends Activity {

	public static ShangjisActivity shangji = null;
	Button supply_btn;
	Button buy_btn;
	Spinner spinner;
	
	/**
	 * Either "sells" or "buys". It is read when a category is chosen, so it names the tab active
	 * at selection time, not the one active when the spinner was filled; it starts as "sells" to
	 * match the supply tab highlighted in onCreate.
	 */
	String listType = "sells";

	ListView sj_lv;

	/**
	 * Shared by every load: each one shows a new dialog stored here, and a task's onPostExecute
	 * cancels whichever dialog the field holds when that task finishes.
	 */
	private ProgressD m_pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangji);
		// 通过ID获取控件
		sj_lv = (ListView) findViewById(R.id.shangji_list);
		supply_btn = (Button) findViewById(R.id.supply_btn);
		buy_btn = (Button) findViewById(R.id.buy_btn);
		spinner = (Spinner) findViewById(R.id.shangji_spinner);
		// The supply tab starts selected, matching the initial listType and the sells category
		// load below.
		supply_btn.setBackgroundResource(R.drawable.table_top_h);
		buy_btn.setBackgroundResource(R.drawable.table_top_n);

		m_pDialog = new ProgressD(this);
		m_pDialog.show();
		// Module id 5 and parent id 0 go into the query, and the result is cached under
		// "sellscategorys", the same key the supply tab's listener uses.
		CategoryTask nt = new CategoryTask("categorys", "5", "0",
				"sellscategorys");
		nt.execute();

		supply_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 按钮样式
				supply_btn.setBackgroundResource(R.drawable.table_top_h);
				buy_btn.setBackgroundResource(R.drawable.table_top_n);
				// Set before the load so that the spinner listener built afterwards passes "sells"
				// to ShangjiTask.
				listType = "sells";
				// 下载数据
				m_pDialog = new ProgressD(ShangjisActivity.this);
				m_pDialog.show();
				CategoryTask nt = new CategoryTask("categorys", "5", "0",
						"sellscategorys");
				nt.execute();
			}
		});
		buy_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 按钮样式
				supply_btn.setBackgroundResource(R.drawable.table_top_n);
				buy_btn.setBackgroundResource(R.drawable.table_top_h);
				listType = "buys";
				// 下载数据
				m_pDialog = new ProgressD(ShangjisActivity.this);
				m_pDialog.show();
				// The demand tab asks for module 6 and caches under "buyscategorys", so the two
				// tabs keep separate category lists.
				CategoryTask nt = new CategoryTask("categorys", "6", "0",
						"buyscategorys");
				nt.execute();
			}
		});
	}

	/**
	 * Loads one category list and fills the spinner with it; the constructor's arguments become
	 * the query's type, moduleid and parentid, plus the App.zixunmap key.
	 */
	class CategoryTask extends AsyncTask<String, Void, String> {

		String categorys;
		String moduleid;
		String parentid;
		String categorysType;
		/**
		 * Tells onPostExecute whether result holds fresh JSON (true) or whether the list must come
		 * from the cache (false); the empty string returned on a cache hit carries no data.
		 */
		boolean fetched = true;

		public CategoryTask(String categorys, String moduleid, String parentid,
				String categorysType) {
			this.categorys = categorys;
			this.moduleid = moduleid;
			this.parentid = parentid;
			this.categorysType = categorysType;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// 判断是否已存在资讯信息

				if (App.zixunmap.containsKey(categorysType)) {
					fetched = false;
					return "";
				} else
					fetched = true;

				// Runs only when the key is absent, so here it leaves the map unchanged.
				App.zixunmap.remove(categorysType);
				// With the supply tab this builds S_URL + "?type=categorys&moduleid=5&parentid=0".
				String url = Http_help_url.S_URL + "?type=" + categorys
						+ "&moduleid=" + moduleid + "&parentid=" + parentid;
				return JSONUtil.getJSON(url).toString();

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after any exception with fetched still true, so onPostExecute tries to parse
			// "" as a JSON array; that throws JSONException, which is caught there, and the
			// spinner stays as it was.
			return "";
		}

		protected void onPostExecute(final String result) {
			m_pDialog.cancel();

			if (result != null) {

				if (fetched) {

					try {
						JSONArray ja = new JSONArray(result);
						List<HashMap<String, Object>> category_list = new ArrayList<HashMap<String, Object>>();
						HashMap<String, Object> category_map = new HashMap<String, Object>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							category_map = new HashMap<String, Object>();
							// Each category keeps its name under "zx_dongtai" and its id under
							// "itemid"; both keys are read back when the spinner arrays are built,
							// for fresh and cached lists alike.
							category_map.put("zx_dongtai", j.getString("catname"));
							category_map.put("itemid", j.getString("catid"));
							category_list.add(category_map);
						}

						// Cached before the spinner is built, so the next load with the same key
						// takes the else branch below.
						App.zixunmap.put(categorysType, category_list);

						// 显示spinner
						final String[] list = new String[category_list.size() + 1];

						// Slot 0 is the added "全部" entry with id "0", and category k sits at k+1.
						// For categories A (catid 12) and B (catid 13): list = [全部, A, B] and ids
						// = [0, 12, 13].
						final String[] ids = new String[category_list.size() + 1];
						list[0] = "全部";
						ids[0] = "0";
						for (int i = 1; i < category_list.size() + 1; i++) {
							list[i] = (String) category_list.get(i - 1).get(
									"zx_dongtai");
							ids[i] = (String) category_list.get(i - 1).get("itemid");
						}

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								ShangjisActivity.this,
								android.R.layout.simple_spinner_item, list);

						// 为适配器设置下拉列表下拉时的菜单样式
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// 将适配器添加到下拉列表上
						spinner.setAdapter(adapter);
						// A Spinner reports its initial selection once an adapter is set, so
						// filling it also loads position 0, id "0". Later choices load
						// ids[position] with the listType current at that moment.
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								m_pDialog = new ProgressD(ShangjisActivity.this);
								m_pDialog.show();
								ShangjiTask nt = new ShangjiTask(listType,
										ids[position]);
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

				} else {
					// 使用已缓存的分类显示spinner
					List<HashMap<String, Object>> category_list = App.zixunmap
							.get(categorysType);
					// An empty cached list still yields one-entry arrays that hold only "全部" and
					// "0".
					final String[] list = new String[category_list.size() + 1];

					final String[] ids = new String[category_list.size() + 1];
					list[0] = "全部";
					ids[0] = "0";
					for (int i = 1; i < category_list.size() + 1; i++) {
						list[i] = (String) category_list.get(i - 1).get(
								"zx_dongtai");
						ids[i] = (String) category_list.get(i - 1).get("itemid");
					}

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							ShangjisActivity.this,
							android.R.layout.simple_spinner_item, list);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);
					// Same listener as in the fresh branch, so a cache hit behaves the same for
					// the user.
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							m_pDialog = new ProgressD(ShangjisActivity.this);
							m_pDialog.show();
							ShangjiTask nt = new ShangjiTask(listType,
									ids[position]);
							nt.execute();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}

					});
					spinner.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Loads the entries of one category for one tab into sj_lv. The cache key joins type, "s" and
	 * catid: type "sells" with catid "12" gives "sellss12", which keeps it apart from the category
	 * keys.
	 */
	class ShangjiTask extends AsyncTask<String, Void, String> {

		String type;
		String catid;
		boolean fetched = true;

		public ShangjiTask(String type, String catid) {
			this.type = type;
			this.catid = catid;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// 判断是否已存在资讯信息

				if (App.zixunmap.containsKey(type + "s" + catid)) {
					fetched = false;
					return "";
				} else
					fetched = true;

				App.zixunmap.remove(type + "s" + catid);
				// username is sent empty; for example S_URL + "?type=buys&catid=0&username=".
				String url = Http_help_url.S_URL + "?type=" + type + "&catid="
						+ catid + "&username=";
				return JSONUtil.getJSON(url).toString();

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Same failure path as CategoryTask: the empty string fails to parse, and the ListView
			// keeps its previous adapter.
			return "";
		}

		protected void onPostExecute(final String result) {
			m_pDialog.cancel();

			if (result != null) {
				if (fetched) {

					try {
						JSONArray ja = new JSONArray(result);
						final List<HashMap<String, Object>> shangji_list = new ArrayList<HashMap<String, Object>>();
						HashMap<String, Object> shangji_map = new HashMap<String, Object>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							shangji_map = new HashMap<String, Object>();
							shangji_map
									.put("title", j.getString("title"));
							shangji_map.put("itemid", j.getString("itemid"));
							// Each entry needs title, itemid, address and thumb; getString throws
							// if any one is missing, which abandons the whole list before it is
							// cached.
							shangji_map.put("address",j.getString("address"));
							shangji_map.put("thumb",j.getString("thumb"));
							shangji_list.add(shangji_map);
						}

						App.zixunmap.put(type + "s" + catid, shangji_list);

						// 显示ListView
						ShangjiAdapter shangji_adapter = new ShangjiAdapter(ShangjisActivity.this,
								shangji_list);
						sj_lv.setAdapter(shangji_adapter);
						// The tapped row's itemid goes to the detail screen as "idStr". type picks
						// BuyActivity or SellActivity, and any other type opens nothing.
						sj_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								HashMap<String, Object> m = shangji_list.get(position);
								if ("buys".equals(type)) {
									Intent intent = new Intent();
									intent.setClass(ShangjisActivity.this,
											BuyActivity.class);
									// Brings an existing instance of the detail activity to the
									// front instead of starting a second one.
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									intent.putExtra("idStr",
											(String) m.get("itemid"));
									startActivity(intent);
								} else if ("sells".equals(type)) {
									Intent intent = new Intent();
									intent.setClass(ShangjisActivity.this,
											SellActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									intent.putExtra("idStr",
											(String) m.get("itemid"));
									startActivity(intent);
								}
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					List<HashMap<String, Object>> shangji_list = App.zixunmap
							.get(type + "s" + catid);
					ShangjiAdapter shangji_adapter = new ShangjiAdapter(ShangjisActivity.this,
							shangji_list);
					sj_lv.setAdapter(shangji_adapter);
					sj_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							// Looks the list up in App.zixunmap at tap time instead of keeping the
							// list it showed, so it depends on the key still mapping to that list.
							HashMap<String, Object> m = App.zixunmap
									.get(type + "s" + catid)
									.get(position);
							if ("buys".equals(type)) {
								Intent intent = new Intent();
								intent.setClass(ShangjisActivity.this,
										BuyActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								intent.putExtra("idStr", (String) m.get("itemid"));
								startActivity(intent);
							} else if ("sells".equals(type)) {
								Intent intent = new Intent();
								intent.setClass(ShangjisActivity.this,
										SellActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								intent.putExtra("idStr",
										(String) m.get("itemid"));
								startActivity(intent);
							}
						}
					});
				}

			}
		}
	}

	/**
	 * Back finishes this activity; finish() runs before the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) finish();
		return super.onKeyDown(keyCode, event);
	}

}
