/*
 * Shows a list of recommended users to a logged-in user, or sends a user who is not logged in to
 * LoginActivity. onCreate shows a ProgressD and starts ContactsTask. Its doInBackground requests
 * S_URL with type=contacts and App.userid. Its onPostExecute closes the dialog, turns each entry
 * of the "tuijian" array into a map and hands the list to a HaoyouAdapter.
 */
package com.tortevex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortevex.constant.App;
import com.tortevex.constant.HaoyouAdapter;
import com.tortevex.constant.Http_help_url;
import com.tortevex.constant.JSONUtil;
import com.tortevex.constant.ProgressD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsTuijianActivity extends Activity {

	public static ContactsTuijianActivity contacts = null;
	
	ListView tuijian_guanzhu;
	ImageView tui_fanhui;

	private ProgressD m_pDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When not logged in, no layout is set and no task starts, so the view fields stay null.
		// This activity is not finished and stays under LoginActivity.
		if (!App.login) {
			Intent intent = new Intent();
			intent.setClass(ContactsTuijianActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else {
			setContentView(R.layout.contacts_tuijian);
			tuijian_guanzhu = (ListView) findViewById(R.id.tuijian_guanzhu);
			tui_fanhui = (ImageView) findViewById(R.id.tui_fanhui);
			tui_fanhui.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ContactsTuijianActivity.this.finish();
				}
			});
			m_pDialog = new ProgressD(this);
			m_pDialog.show();

			ContactsTask nt = new ContactsTask();
			nt.execute();
		}
	}

	class ContactsTask extends AsyncTask<String, Void, String> {


		@Override
		protected void onPostExecute(String result) {
			// Any JSON failure throws inside the try and is only printed, which leaves the list
			// empty. This includes the "" that doInBackground returns after a failed request.
			m_pDialog.cancel();
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					JSONArray ja = json.getJSONArray("tuijian");

					List<HashMap<String, Object>> guanzhu_list = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject j = ja.getJSONObject(i);
						HashMap<String, Object> guanzhu_map = new HashMap<String, Object>();
						guanzhu_map.put("company", j.getString("company"));
						guanzhu_map.put("userid", j.getString("userid"));
						guanzhu_map.put("username", j.getString("username"));
						guanzhu_map.put("avatar", j.getString("avatar"));
						// The category names are joined with a trailing separator: catids
						// [{"catname":"A"},{"catname":"B"}] gives "A;  B;  ", and an empty array
						// gives "".
						String s = "";
						JSONArray catidsja = j.getJSONArray("catids");
						for (int k = 0; k < catidsja.length(); k++) {
							JSONObject catidsj = catidsja.getJSONObject(k);
							s += catidsj.getString("catname") + ";  ";
						}
						guanzhu_map.put("catids", s);
						guanzhu_list.add(guanzhu_map);
					}
					HaoyouAdapter guanzhu_adapter = new HaoyouAdapter(
							ContactsTuijianActivity.this, guanzhu_list);
					tuijian_guanzhu.setAdapter(guanzhu_adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String requestURL = Http_help_url.S_URL;
				StringBuilder sb = new StringBuilder();
				sb.append(requestURL).append("?type=contacts");
				// App.userid is appended as it stands, with no URL encoding, unlike the username
				// in the other requests.
				sb.append("&userid=").append(App.userid);
				String result = JSONUtil.getJSON(sb.toString()).toString();
				return result;
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

	}

}
