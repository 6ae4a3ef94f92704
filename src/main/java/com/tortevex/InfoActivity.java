/*
 * Shows one item's detail screen in two network rounds. onCreate reads the "idStr" extra and
 * starts InfoTask, whose background step fetches the item's JSON from Http_help_url.S_URL with
 * type=info. Its UI-thread step fills the title, totime, adddate, hits and content views, then
 * collects the three thumbnail URLs and starts IMGTask. IMGTask downloads each non-empty URL into
 * a Bitmap array whose indexes match the URL list, stores it through App.setBitmaps and binds it
 * to the Gallery. Both tasks share m_pDialog, which is shown before each task and cancelled when
 * that task ends.
 */
package com.tortevex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Gallery;
import android.widget.TextView;

import com.tortevex.constant.App;
import com.tortevex.constant.GalleryBitmapAdapter;
import com.tortevex.constant.Http_help_url;
import com.tortevex.constant.JSONUtil;
import com.tortevex.constant.ListenerBitmap;
import com.tortevex.constant.ProgressD;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends Activity {
	/**
	 * Shown in onCreate and again before IMGTask starts, and cancelled at the top of each task's
	 * onPostExecute, so it stays up across both network rounds.
	 */
	private ProgressD m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		m_pDialog = new ProgressD(this);
		m_pDialog.show();
		
		// InfosActivity fills this extra from the tapped row's itemid.
		String idStr = getIntent().getStringExtra("idStr");

		InfoTask task = new InfoTask(idStr);
		task.execute();
	}

	/**
	 * The params varargs are not used; the id comes in through the constructor.
	 */
	class InfoTask extends AsyncTask<String, Void, String> {
		private String itemid;
		public InfoTask(String s) {
			itemid = s;
		}

		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
			// doInBackground returns null when the fetch throws, so nothing is filled in and the
			// dialog just closes.
			if (result != null) {
				try {
					// A missing key makes getString throw, which skips every later step, including
					// the image load; views set before that keep their text.
					JSONObject json = new JSONObject(result);
					final ArrayList<String> thumbs = new ArrayList<String>();
					TextView title = (TextView)findViewById(R.id.info_tv_title);
					title.setText(json.getString("title"));
					
					TextView info_youxiao = (TextView)findViewById(R.id.info_youxiao);
					info_youxiao.setText(json.getString("totime"));
					
					TextView info_fabu = (TextView)findViewById(R.id.info_fabu);
					info_fabu.setText(json.getString("adddate"));
					
					TextView info_liulan = (TextView)findViewById(R.id.info_liulan);
					info_liulan.setText(json.getString("hits"));
					
					TextView tv = (TextView)findViewById(R.id.info_tv_1);
					tv.setText(json.getString("content"));
					
					// all three slots are kept; empty ones are skipped when loading
					thumbs.add(json.getString("thumb"));
					thumbs.add(json.getString("thumb1"));
					thumbs.add(json.getString("thumb2"));
					// 显示小图
					m_pDialog.show();
					// The dialog reopened just above stays up until IMGTask's onPostExecute
					// cancels it.
					IMGTask imgTask = new IMGTask(thumbs);
					imgTask.execute();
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
				// Runs off the UI thread; the type=info&itemid= query selects the single detail
				// record.
				result = JSONUtil.getJSON(Http_help_url.S_URL+"?type=info&itemid="+itemid).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	
	class IMGTask extends AsyncTask<String, Void, Bitmap[]> {
		private ArrayList<String> thumbs;
		
		public IMGTask(ArrayList<String> s) {
			thumbs = s;
		}

		@Override
		protected void onPostExecute(Bitmap[] bitmap) {
			m_pDialog.cancel();
			// The array is null only when the outer try failed; otherwise it can still contain
			// null slots for empty or failed URLs.
			if (bitmap != null) {
				try {					
					// The same array goes to App, the adapter and ListenerBitmap, so a tapped
					// gallery position indexes the same Bitmap everywhere.
					App.setBitmaps(bitmap);
					Gallery gallery = (Gallery) findViewById(R.id.info_iv);
					GalleryBitmapAdapter adapter = new GalleryBitmapAdapter(InfoActivity.this, bitmap);
					gallery.setAdapter(adapter);
					gallery.setOnItemClickListener(new ListenerBitmap(InfoActivity.this, bitmap));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected Bitmap[] doInBackground(String... params) {
			Bitmap[] thumbbitmaps;
			try {
				// Sized to the URL count, three from InfoTask, so index i always matches
				// thumbs.get(i); for example, URLs {a, "", c} give {bmpA, null, bmpC}.
				thumbbitmaps = new Bitmap[thumbs.size()];
				for (int i = 0; i < thumbs.size(); i++) {
					if(!"".equals(thumbs.get(i))){
						System.out.println(thumbs.get(i));
						try {
							thumbbitmaps[i] = JSONUtil.getImage(thumbs.get(i));
						} catch (Exception e) {
							// a picture that fails to load leaves its slot null; the others stay
							e.printStackTrace();
						}
					}
				}
				return thumbbitmaps;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
