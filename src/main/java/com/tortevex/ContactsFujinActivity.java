/*
 * Shows a list of users for the logged-in user, loaded once from the server's "fujin" type with
 * App.userid. Without a login it only starts the login screen and sets no layout. With a login it
 * sets the layout, makes the back image finish the screen, and runs ContactsTask. That task parses
 * the response into the same row maps ContactsActivity builds and binds them with HaoyouAdapter.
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

public class ContactsFujinActivity extends Activity {
	public static ContactsFujinActivity contacts = null;
	ListView tuijian_guanzhu;
	ImageView tui_fanhui;
	private ProgressD m_pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Unlike ContactsActivity, no layout is set before the login check, so this screen stays
		// blank behind the login screen.
		if (!App.login) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);

		} else {
			setContentView(R.layout.contacts_tuijian);

			tuijian_guanzhu = (ListView) findViewById(R.id.tuijian_guanzhu);
			tui_fanhui = (ImageView) findViewById(R.id.tui_fanhui);
			tui_fanhui.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ContactsFujinActivity.this.finish();
				}
			});

			// Nothing else closes this dialog; it stays up until ContactsTask.onPostExecute runs.
			m_pDialog = new ProgressD(this);
			m_pDialog.show();
			ContactsTask nt = new ContactsTask();
			nt.execute();

		}
	}

	class ContactsTask extends AsyncTask<String, Void, String> {


		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
			// A failed request yields "" rather than null, so it reaches the parser, throws
			// JSONException there and leaves the list empty.
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					// The rows sit under the "fujin" key, and each row needs company, userid,
					// username, avatar and catids, or the whole list is dropped.
					JSONArray ja = json.getJSONArray("fujin");

					List<HashMap<String, Object>> guanzhu_list = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject j = ja.getJSONObject(i);

						HashMap<String, Object> guanzhu_map = new HashMap<String, Object>();
						guanzhu_map.put("company", j.getString("company"));
						guanzhu_map.put("userid", j.getString("userid"));
						guanzhu_map.put("username", j.getString("username"));
						guanzhu_map.put("avatar", j.getString("avatar"));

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
							ContactsFujinActivity.this, guanzhu_list);

					tuijian_guanzhu.setAdapter(guanzhu_adapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return JSONUtil.getJSON(Http_help_url.S_URL
						+ "?type=fujin&userid=" + App.userid).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

	}

}
