/*
 * Shows the detail of one item. onCreate shows a progress dialog, reads the "idStr" extra and
 * starts NewTask. NewTask fetches JSON for that id off the main thread, then closes the dialog and
 * fills the title, introduce and content text views.
 */
package com.tortevex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.tortevex.constant.Http_help_url;
import com.tortevex.constant.JSONUtil;
import com.tortevex.constant.ProgressD;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NewActivity extends Activity {
	private ProgressD m_pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_);
		
		m_pDialog = new ProgressD(NewActivity.this);
		m_pDialog.show();
		//获得数据
		Intent intent = getIntent();
		String idStr = intent.getStringExtra("idStr");
		//服务器请求
		NewTask task = new NewTask(idStr);
		task.execute();
	}
	/**
	 * String.valueOf turns a null id into the text "null" instead of failing. The value is then
	 * URL-encoded in UTF-8, so "a b&c" becomes "a+b%26c".
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	class NewTask extends AsyncTask<String, Void, String>{
		private String itemid;
		public NewTask(String itemid){
			this.itemid=itemid;
		}
		@Override
		protected String doInBackground(String... params) {
			String content = null;
			try {
				// Any exception here leaves content null, including one from calling toString on
				// the fetched result. onPostExecute treats null as nothing to show.
				content = JSONUtil.getJSON(Http_help_url.S_URL+"?type=new&itemid="+encodeParam(itemid)) .toString();
		
			} catch (Exception e) {
				e.printStackTrace();
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before the null check, so it goes away even after a failed
			// request. A missing key stops filling at that field, and later views stay unchanged.
			m_pDialog.cancel();
			if(result!=null){
				JSONObject js = null;
				try {
					js = new JSONObject(result);
					TextView title=(TextView) findViewById(R.id.new_tv_title);
					title.setText(js.getString("title"));
					TextView tishi=(TextView) findViewById(R.id.new_tv_tishi);
					tishi.setText(js.getString("introduce"));
					TextView tv=(TextView) findViewById(R.id.new_tv_1);
					tv.setText(js.getString("content"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
