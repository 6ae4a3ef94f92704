/*
 * Shows the text of one exhibit. onCreate reads the "idStr" extra, shows a ProgressD and runs
 * ExhibitTask. The task requests S_URL with type=exhibit and that id, then puts the response's
 * "content" field into exhibit_tv_1.
 */
package com.tortevex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.tortevex.constant.Http_help_url;
import com.tortevex.constant.JSONUtil;
import com.tortevex.constant.ProgressD;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitActivity extends Activity {
	private ProgressD m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibit);
		m_pDialog = new ProgressD(this);
		m_pDialog.show();
		// If the extra is absent, StringBuilder appends the null as the text "null", so the
		// request ends in &itemid=null.
		String idStr = this.getIntent().getStringExtra("idStr");
		ExhibitTask task = new ExhibitTask(idStr);
		task.execute();
	}

	class ExhibitTask extends AsyncTask<String, Void, String> {
		private String itemid;

		public ExhibitTask(String s) {
			itemid = s;
		}

		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
			if (result != null) {
				JSONObject js;
				try {
					js = new JSONObject(result);
					TextView tv = (TextView) findViewById(R.id.exhibit_tv_1);
					tv.setText(js.getString("content"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// result starts as null and stays null when the request throws, so onPostExecute skips
			// parsing and only closes the dialog.
			String result = null;
			try {
				String requestURL = Http_help_url.S_URL;
				StringBuilder sb = new StringBuilder();
				sb.append(requestURL).append("?type=exhibit");
				sb.append("&itemid=").append(itemid);
				 result = JSONUtil.getJSON(sb.toString()).toString();
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

	}
}
