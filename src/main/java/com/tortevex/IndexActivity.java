/*
 * Home screen for a logged-in user. One request with type=index and the URL-encoded App.username
 * returns both "talk" posts and "news" items. onPostExecute fills two fixed talk slots from the
 * first two posts; each slot loads its avatar through its own IMGTask and opens PinglunActivity on
 * tap. It then binds all news items to index_zixun through a SimpleAdapter whose rows open
 * NewActivity. onCreate and onResume each rebuild the layout and start an IndexTask, so a fresh
 * launch makes two requests. A user who is not logged in sees only a prompt that opens
 * LoginActivity.
 */
package com.tortevex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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

@SuppressLint("CutPasteId")
public class IndexActivity extends Activity {
	/**
	 * Static reference to the latest instance, set at the start of onCreate.
	 */
	public static IndexActivity index = null;
	ListView index_zixun;
	private ProgressD m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = this;
		setContentView(R.layout.index);
		if (!App.login) {
			setContentView(R.layout.login_dialog);
			ImageView exitBtn0 = (ImageView) findViewById(R.id.exitBtn0);
			exitBtn0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(IndexActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			});
		} else {
			setContentView(R.layout.index);
			index_zixun = (ListView) findViewById(R.id.index_zixun);
			m_pDialog = new ProgressD(this);
			m_pDialog.show();
			IndexTask nt = new IndexTask();
			nt.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setting the layout again replaces the views an earlier task filled, so each resume loads
		// the screen from the server again.
		setContentView(R.layout.index);
		if (!App.login) {
			setContentView(R.layout.login_dialog);
			ImageView exitBtn0 = (ImageView) findViewById(R.id.exitBtn0);
			exitBtn0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(IndexActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			});
		} else {
			setContentView(R.layout.index);
			index_zixun = (ListView) findViewById(R.id.index_zixun);
			// The one onCreate showed is closed first, as only the field's dialog gets cancelled.
			if (m_pDialog != null) {
				m_pDialog.cancel();
			}
			m_pDialog = new ProgressD(this);
			m_pDialog.show();
			IndexTask nt = new IndexTask();
			nt.execute();
		}
	}

	class IndexTask extends AsyncTask<String, Void, String> {


		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
		
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					// A missing "talk" key throws here, outside the inner try, so the outer catch
					// also skips the news list.
					JSONArray ja = json.getJSONArray("talk");
					// With fewer than two talk entries the slots left over stay empty, and the
					// news list below still shows.
					try {

					// Final because the slot click listeners read it after onPostExecute returns.
					final List<HashMap<String, Object>> guanzhu_list = new ArrayList<HashMap<String, Object>>();
					JSONObject j;
					HashMap<String, Object> guanzhu_map;

					// only the first two talk entries are shown
					for (int i = 0; i < 2 && i < ja.length(); i++) {
						j = ja.getJSONObject(i);
						guanzhu_map = new HashMap<String, Object>();
						guanzhu_map.put("content", j.getString("content"));
						guanzhu_map.put("itemid", j.getString("itemid"));
						guanzhu_map.put("username", j.getString("username"));
						guanzhu_map.put("avatar", j.getString("avatar"));
						guanzhu_map.put("addtime", j.getString("addtime"));
						guanzhu_list.add(guanzhu_map);
					}

					// The slot views are looked up now, so they belong to the layout that is
					// current when the task finishes, which onResume may have set after the task
					// started.
					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.index_linearlayout);
					ImageView img = (ImageView) findViewById(R.id.index_gz_img_);
					TextView content = (TextView) findViewById(R.id.index_gz_text_);
					TextView username = (TextView) findViewById(R.id.index_gz_username_);
					TextView addtime = (TextView) findViewById(R.id.index_gz_time_);

					LinearLayout linearLayout_2 = (LinearLayout) findViewById(R.id.index_linearlayout_2);
					ImageView img_2 = (ImageView) findViewById(R.id.index_gz_img_2);
					TextView content_2 = (TextView) findViewById(R.id.index_gz_text_2);
					TextView username_2 = (TextView) findViewById(R.id.index_gz_username_2);
					TextView addtime_2 = (TextView) findViewById(R.id.index_gz_time_2);

					// On an empty list, get(0) throws IndexOutOfBoundsException, caught below,
					// before the first slot is touched. With one entry, the throw comes at get(1),
					// after the first slot and its listener are set.
					IMGTask imgTask = new IMGTask(img, (String) guanzhu_list.get(0).get(
							"avatar"));
					imgTask.execute();
					content
							.setText((String) guanzhu_list.get(0)
									.get("content"));
					username.setText((String) guanzhu_list.get(0).get(
							"username"));
					addtime.setText((String) guanzhu_list.get(0)
							.get("addtime"));

					// Tapping the slot opens PinglunActivity with that post's itemid as idStr, the
					// same extra the follow list sends.
					linearLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							HashMap<String, Object> m = guanzhu_list.get(0);
							Intent intent = new Intent();
							intent.setClass(IndexActivity.this,
									PinglunActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("idStr", (String) m.get("itemid"));
							startActivity(intent);
						}
					});

					IMGTask imgTask_2 = new IMGTask(img_2, (String) guanzhu_list.get(1).get(
							"avatar"));
					imgTask_2.execute();
					content_2.setText((String) guanzhu_list.get(1).get(
							"content"));
					username_2.setText((String) guanzhu_list.get(1).get(
							"username"));
					addtime_2.setText((String) guanzhu_list.get(1).get(
							"addtime"));
					linearLayout_2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							HashMap<String, Object> m = guanzhu_list.get(1);
							Intent intent = new Intent();
							intent.setClass(IndexActivity.this,
									PinglunActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("idStr", (String) m.get("itemid"));
							startActivity(intent);
						}
					});

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Read from the same response after the talk slots.
					ja = json.getJSONArray("news");

					// Final because the row listener reads it when a row is tapped. For example,
					// tapping row 0 of [{"itemid":"9",...}] opens NewActivity with idStr "9".
					final List<HashMap<String, Object>> zixun_list = new ArrayList<HashMap<String, Object>>();

					for (int i = 0; i < ja.length(); i++) {
						JSONObject j_ = ja.getJSONObject(i);
						HashMap<String, Object> zixun_map = new HashMap<String, Object>();
						zixun_map.put("title", j_.getString("title"));
						zixun_map.put("itemid", j_.getString("itemid"));
						zixun_map.put("introduce", j_.getString("introduce"));
						zixun_map.put("addtime", j_.getString("addtime"));
						zixun_list.add(zixun_map);
					}
					// Only title and introduce are bound to row views. itemid and addtime stay in
					// the map, and itemid is used by the click handler.
					SimpleAdapter zixun_adapter = new SimpleAdapter(
							IndexActivity.this, zixun_list,
							R.layout.zixun_listitem_index, new String[] {
									"title", "introduce" }, new int[] {
									R.id.zx_title_, R.id.zx_text_ });
					
					index_zixun.setAdapter(zixun_adapter);
					index_zixun.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							HashMap<String, Object> m = zixun_list
									.get(position);
							Intent intent = new Intent();
							intent.setClass(IndexActivity.this,
									NewActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("idStr", (String) m.get("itemid"));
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
				sb.append(requestURL).append("?type=index");
				// Query: S_URL + "?type=index&username=" + App.username, URL-encoded.
				sb.append("&username=").append(URLEncoder.encode(App.username, "UTF-8"));
				String result = JSONUtil.getJSON(sb.toString()).toString();
				return result;
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On a failed request, "" goes to onPostExecute. There new JSONObject("") throws and
			// is caught, so the screen stays as laid out.
			return "";
		}

	}

	/**
	 * Loads one avatar bitmap into the given ImageView. The view is captured at construction, so
	 * the bitmap goes into that view even if the layout has since been replaced.
	 */
	class IMGTask extends AsyncTask<String, Void, Bitmap> {

		private ImageView imageView;
		private String url;

		public IMGTask(ImageView imageView, String url) {
			super();
			this.imageView = imageView;
			this.url = url;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap, from a failed load, leaves the image view as it was.
			if (result != null) {
				try {
					imageView.setImageBitmap(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bm = null;
			try {
				// The post's avatar value is passed with the avatar_URL base to JSONUtil.getImage.
				bm = JSONUtil.getImage(Http_help_url.avatar_URL, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bm;
		}

	}
}
