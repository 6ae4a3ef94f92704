/*
 * Shows the "talk" posts the logged-in user follows and opens PinglunActivity for a tapped post,
 * or shows a login prompt whose button opens LoginActivity. onCreate and onResume both rebuild the
 * screen and start a GuanzhuTask. Android calls onResume right after onCreate, so a fresh launch
 * sends two requests. Each task writes its result through the guanzhu_lv and m_pDialog fields, so
 * it reaches whichever list and dialog are current when it finishes.
 */
package com.tortevex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortevex.constant.App;
import com.tortevex.constant.Http_help_url;
import com.tortevex.constant.JSONUtil;
import com.tortevex.constant.ProgressD;
import com.tortevex.constant.TalkAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuanzhuActivity extends Activitys  {
	public static GuanzhuActivity guanzhu = null;
	
	ListView guanzhu_lv;
	private ProgressD m_pDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the latest instance. It is set before the login check, so both branches set it.
		guanzhu = this;
		setContentView(R.layout.guanzhu);
		if (!App.login) {
			setContentView(R.layout.login_dialog);
			ImageView exitBtn0 = (ImageView) findViewById(R.id.exitBtn0);
			exitBtn0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(GuanzhuActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			});
		} else {
			setContentView(R.layout.guanzhu);
			guanzhu_lv = (ListView) findViewById(R.id.avatar_list);
			
			m_pDialog = new ProgressD(this);
			m_pDialog.show();
			// Reached only when logged in, as the request needs App.username.
			GuanzhuTask nt = new GuanzhuTask();
			nt.execute();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Running the login check again here lets the screen switch from the prompt to the list
		// once App.login has turned true while the activity was in the background. Each resume
		// also reloads the list from the server.
		setContentView(R.layout.guanzhu);
		if (!App.login) {
			setContentView(R.layout.login_dialog);
			ImageView exitBtn0 = (ImageView) findViewById(R.id.exitBtn0);
			exitBtn0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(GuanzhuActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			});
		} else {
			setContentView(R.layout.guanzhu);
			guanzhu_lv = (ListView) findViewById(R.id.avatar_list);
			
			// The new dialog replaces the field, so the one onCreate showed is closed first.
			if (m_pDialog != null) {
				m_pDialog.cancel();
			}
			m_pDialog = new ProgressD(this);
			m_pDialog.show();
			GuanzhuTask nt = new GuanzhuTask();
			nt.execute();
		}
	}

	
	class GuanzhuTask extends AsyncTask<String, Void, String> {


		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					// The response shape is {"talk":[{content, itemid, username, avatar, addtime},
					// ...]}. A missing key, or the "" from a failed request, throws JSONException
					// and leaves the list without an adapter.
					JSONArray ja = json.getJSONArray("talk");
					
					final List<HashMap<String, Object>> guanzhu_list = new ArrayList<HashMap<String, Object>>();

					for (int i = 0; i < ja.length(); i++) {
						JSONObject j = ja.getJSONObject(i);
						HashMap<String, Object> guanzhu_map = new HashMap<String, Object>();
						guanzhu_map.put("content", j.getString("content"));
						guanzhu_map.put("itemid", j.getString("itemid"));
						guanzhu_map.put("username", j.getString("username"));
						guanzhu_map.put("avatar", j.getString("avatar"));
						guanzhu_map.put("addtime", j.getString("addtime"));
						guanzhu_list.add(guanzhu_map);
					}
					
					TalkAdapter guanzhu_adapter = new TalkAdapter(GuanzhuActivity.this, guanzhu_list);
					guanzhu_lv.setAdapter(guanzhu_adapter);
					
					guanzhu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							String idStr = "";
							// Positions are zero-based: tapping position 2, whose entry has itemid
							// "15", starts PinglunActivity with idStr "15".
							HashMap<String, Object> m = guanzhu_list.get(position);
							Intent intent = new Intent();
							intent.setClass(GuanzhuActivity.this,
									PinglunActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							idStr = (String) m.get("itemid");
							intent.putExtra("idStr", idStr);
							startActivity(intent);
						}
					});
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
				sb.append(requestURL).append("?type=guanzhu");
				// Query: S_URL + "?type=guanzhu&username=" + App.username, URL-encoded.
				sb.append("&username=").append(URLEncoder.encode(App.username, "UTF-8"));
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
