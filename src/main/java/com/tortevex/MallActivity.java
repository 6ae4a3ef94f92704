/*
 * Shows an item's content text. onCreate reads the "idStr" extra, shows m_pDialog and starts
 * MallTask. MallTask fetches the type=mall record for that id in the background and, back on the
 * UI thread, cancels the dialog and puts the JSON "content" field into exhibit_tv_1.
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

public class MallActivity extends Activity {
	private ProgressD m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibit);
		m_pDialog = new ProgressD(this);
		m_pDialog.show();
		
		String idStr = getIntent().getStringExtra("idStr");

		MallTask task = new MallTask(idStr);
		task.execute();
	}

	class MallTask extends AsyncTask<String, Void, String> {
		private String itemid;
		public MallTask(String s) {
			itemid = s;
		}

		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
			// result is null when the fetch throws, which leaves the view empty; a reply without
			// "content" throws JSONException and is caught the same way.
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					
					TextView tv = (TextView)findViewById(R.id.exhibit_tv_1);
					tv.setText(json.getString("content"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// itemid is appended exactly as given, so it must already be safe to place in a
				// query string.
				result = JSONUtil.getJSON(Http_help_url.S_URL+"?type=mall&itemid="+itemid).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
}
