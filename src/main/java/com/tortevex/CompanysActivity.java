/*
 * Lists companies from the server and caches the parsed list in App.zixunmap under the type key
 * "companys". CompanysTask checks the cache in doInBackground and sets fresh. onPostExecute then
 * either parses the downloaded JSON array into rows for CompanyAdapter and caches them, or binds
 * the cached rows directly. While the entry stays in App.zixunmap, opening the screen again shows
 * the first download without a new request.
 */
package com.tortevex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortevex.constant.App;
import com.tortevex.constant.CompanyAdapter;
import com.tortevex.constant.Http_help_url;
import com.tortevex.constant.JSONUtil;
import com.tortevex.constant.ProgressD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanysActivity extends Activity {
	private ProgressD m_pDialog;

	ListView company_lv;
	String listType = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companys);

		company_lv = (ListView) findViewById(R.id.company_list);
		listType = "companys";
		m_pDialog = new ProgressD(this);
		m_pDialog.show();
		CompanysTask nt = new CompanysTask(listType);
		nt.execute();
	}

	class CompanysTask extends AsyncTask<String, Void, String> {
		String type;
		// false when the list for this type is already cached in App.zixunmap
		boolean fresh = true;

		public CompanysTask(String type) {
			this.type = type;
		}

		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
			if (result != null) {

				if (fresh) {
					try {
						// A failed download arrives as "" with fresh still true, so this
						// constructor throws and the list is left empty.
						JSONArray ja = new JSONArray(result);

						List<HashMap<String, Object>> company_list = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);

							HashMap<String, Object> company_map = new HashMap<String, Object>();
							// Each row keeps the company name and stores the userid under the key
							// "itemid".
							company_map.put("company", j.getString("company"));
							company_map.put("itemid", j.getString("userid"));
							
							// Category names are joined with a trailing separator: catnames A and
							// B give "A;  B;  ", and no categories give an empty string.
							String s = "";
							JSONArray catidsja = j.getJSONArray("catids");
							for (int k = 0; k < catidsja.length(); k++) {
								JSONObject catidsj = catidsja.getJSONObject(k);
								s += catidsj.getString("catname") + ";  ";

							}
							company_map.put("catids", s);
							System.out.println(s);

							company_list.add(company_map);

						}
						
						App.zixunmap.put(type, company_list);
						CompanyAdapter company_adapter = new CompanyAdapter(
								CompanysActivity.this, company_list);
						company_lv.setAdapter(company_adapter);

						company_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

							}

						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					CompanyAdapter company_adapter = new CompanyAdapter(
							CompanysActivity.this, App.zixunmap.get(type));
					company_lv.setAdapter(company_adapter);
				}
			}

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// fresh is set on the worker thread and read in onPostExecute; AsyncTask makes the
				// write visible there.
				if (App.zixunmap.containsKey(type)) {
					fresh = false;
					// The empty string only signals the cached case; onPostExecute ignores it when
					// fresh is false.
					return "";
				}
				fresh = true;
				App.zixunmap.remove(type);

				return JSONUtil.getJSON(Http_help_url.S_URL + "?type=" + type).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

	}
}
