/*
 * Shows the logged-in user's contact list and filters it by company as the user types. Without a
 * login, onCreate only opens the login screen and sets up no listeners, task or dialog. Otherwise
 * ContactsTask loads the full list. sousuo cancels the running request and its dialog, then starts
 * SousuoTask for non-empty text or ContactsTask again for empty text. Both tasks parse the same
 * response shape into rows for HaoyouAdapter, and the field task holds the request started last,
 * which sousuo cancels next.
 */
package com.tortevex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortevex.constant.App;
import com.tortevex.constant.CoderUtils;
import com.tortevex.constant.HaoyouAdapter;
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

public class ContactsActivity extends Activity {
	public static ContactsActivity contacts = null;
	ListView guanzhu_lv;
	EditText con_sousuo;
	ImageView con_fanhui, con_btn_sousuo;
	private ProgressD m_pDialog;
	/**
	 * Typed as a plain AsyncTask so it can hold either a ContactsTask or a SousuoTask.
	 */
	private AsyncTask<String, Void, String> task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);

		// The login check happens only in onCreate, so a later login does not fill this instance's
		// list.
		if (!App.login) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);

		} else {
			setContentView(R.layout.contacts);
			guanzhu_lv = (ListView) findViewById(R.id.contact_guanzhu);
			con_fanhui = (ImageView) findViewById(R.id.con_fanhui);
			con_btn_sousuo = (ImageView) findViewById(R.id.con_btn_sousuo);
			con_sousuo = (EditText) findViewById(R.id.con_sousuo);
			// The search button and typing both go through sousuo, so the same cancel-and-restart
			// rule applies to each.
			con_btn_sousuo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sousuo();
				}
			});
			con_fanhui.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ContactsActivity.this.finish();
				}
			});
			// Every keystroke calls sousuo and starts a request; only the newest one fills the
			// list.
			con_sousuo.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					sousuo();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			m_pDialog = new ProgressD(this);
			// Shown before the first load; ContactsTask.onPostExecute closes it, or sousuo does if
			// the load is replaced.
			m_pDialog.show();
			ContactsTask nt = new ContactsTask();
			nt.execute();
			// Kept so that the first search can cancel this initial load.
			task = nt;

		}
	}

	public void sousuo() {
		// Relies on onCreate's else branch, because con_sousuo, m_pDialog and task are set only
		// there.
		String condition = con_sousuo.getText().toString();
		// The request still running is dropped with its dialog: a cancelled task never reaches
		// onPostExecute, so each dialog is closed by its own task or here.
		m_pDialog.cancel();
		task.cancel(false);
		m_pDialog = new ProgressD(this);
		m_pDialog.show();

		// Clearing the box falls back to the full contact list instead of searching with an empty
		// string.
		if (!"".equals(condition)) {
			// the search text is sent as a comma-separated list of character codes
			int[] codes = CoderUtils.string2ASCII(condition);
			String s = "";
			// Codes are joined without a trailing comma: codes {97, 98} give "97,98", and a single
			// code gives just that number.
			for (int i = 0; i < codes.length; i++) {
				s += codes[i];
				if (i != codes.length - 1) {
					s += ",";
				}

			}
			SousuoTask nt = new SousuoTask(s);
			nt.execute();
			task = nt;
		} else {
			ContactsTask nt = new ContactsTask();
			nt.execute();
			task = nt;
		}

	}

	/**
	 * Back closes this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) finish();
		return super.onKeyDown(keyCode, event);
	}

	class ContactsTask extends AsyncTask<String, Void, String> {


		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
			// A failed request returns "", not null, so it passes this check, fails in the
			// JSONObject constructor, and the old adapter stays.
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					// The response must be an object holding a "haoyou" array. Each row needs
					// company, userid, username, avatar and catids, or the whole list is dropped.
					// SousuoTask parses the same shape.
					JSONArray ja = json.getJSONArray("haoyou");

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
							// For catnames A and B this builds "A;  B;  ", with the separator
							// after the last name too.
							s += catidsj.getString("catname") + ";  ";

						}
						guanzhu_map.put("catids", s);
						guanzhu_list.add(guanzhu_map);

					}

					HaoyouAdapter guanzhu_adapter = new HaoyouAdapter(
							ContactsActivity.this, guanzhu_list);

					guanzhu_lv.setAdapter(guanzhu_adapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The user name is URL-encoded as UTF-8 because it is placed as text in the query
				// string.
				return JSONUtil.getJSON(Http_help_url.S_URL
						+ "?type=haoyou&username=" + URLEncoder.encode(App.username, "UTF-8")).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

	}

	/**
	 * The company parameter is the comma-joined code string built in sousuo, not the raw search
	 * text.
	 */
	class SousuoTask extends AsyncTask<String, Void, String> {
		String company;

		public SousuoTask(String company) {
			this.company = company;
		}

		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					// Search results arrive under the same "haoyou" key as the full list, so the
					// same row keys reach HaoyouAdapter.
					JSONArray ja = json.getJSONArray("haoyou");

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
							ContactsActivity.this, guanzhu_list);

					// Each completed search replaces the whole adapter, so results never merge
					// with the previous list.
					guanzhu_lv.setAdapter(guanzhu_adapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// company is appended without further encoding, because the digits and commas
				// built in sousuo are already valid in a query.
				return JSONUtil
						.getJSON(Http_help_url.S_URL
								+ "?type=suosouhaoyou&company=" + company).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "";
		}

	}

}
