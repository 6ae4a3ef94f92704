/*
 * Shows one buy listing. onCreate reads the item id from the launching intent and starts BuyTask,
 * which fetches the listing's JSON off the main thread and fills the text views. BuyTask then
 * starts IMGTask with the three picture addresses; IMGTask downloads them, stores them in App and
 * binds them to the gallery. The single progress dialog field is shown before each task and
 * cancelled when that task finishes, so the two show and cancel pairs must stay in this order.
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

public class BuyActivity extends Activity {
	private ProgressD m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		m_pDialog = new ProgressD(this);
		m_pDialog.show();
		// A missing extra gives a null id, which string concatenation appends to the request as
		// the text "null".
		String idStr = getIntent().getStringExtra("idStr");
		BuyTask task = new BuyTask(idStr);
		task.execute();
	}

	class BuyTask extends AsyncTask<String, Void, String> {
		private String itemid;

		public BuyTask(String id) {
			itemid = id;
		}

		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
			// A null result means the fetch failed; the dialog is already closed and the screen
			// keeps its empty layout.
			if (result != null) {
				JSONObject js;
				// getString throws for any missing key, so one absent field stops the rest of the
				// filling and the image task is never started.
				try {
					js = new JSONObject(result);
					ArrayList<String> thumbs=new ArrayList<String>();
					TextView title = (TextView) findViewById(R.id.buy_tv_title);
					title.setText(js.getString("title"));
					
					TextView buy_shuliang = (TextView) findViewById(R.id.buy_shuliang);
					buy_shuliang.setText(js.getString("amount"));
					
					TextView buy_jiage = (TextView) findViewById(R.id.buy_jiage);
					buy_jiage.setText(js.getString("price"));
					
					TextView buy_guige = (TextView) findViewById(R.id.buy_guige);
					buy_guige.setText(js.getString("standard"));
					
					TextView buy_baozhuang = (TextView) findViewById(R.id.buy_baozhuang);
					buy_baozhuang.setText(js.getString("pack"));
					
					TextView buy_address = (TextView) findViewById(R.id.buy_address);
					buy_address.setText(js.getString("address"));
					
					TextView buy_youxiao = (TextView) findViewById(R.id.buy_youxiao);
					buy_youxiao.setText(js.getString("totime"));
					
					TextView buy_time = (TextView) findViewById(R.id.buy_time);
					buy_time.setText(js.getString("adddate"));
					
					TextView buy_liulan = (TextView) findViewById(R.id.buy_liulan);
					buy_liulan.setText(js.getString("hits"));
					
					TextView tv = (TextView) findViewById(R.id.buy_tv_1);
					tv.setText(js.getString("content"));
					
						thumbs.add( js.getString("thumb"));
						thumbs.add( js.getString("thumb1"));
						thumbs.add( js.getString("thumb2"));
					
					// The dialog is reopened here and closed again in IMGTask.onPostExecute.
					m_pDialog.show();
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
			try {
				return JSONUtil.getJSON(Http_help_url.S_URL + "?type=buy&itemid=" +itemid).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	
	class IMGTask extends AsyncTask<String, Void, Bitmap[]> {
		
		private ArrayList<String> thumbs;
		
		public IMGTask(ArrayList<String> urls) {
			thumbs = urls;
		}

		@Override
		protected void onPostExecute(Bitmap[] bitmap) {
			// This runs on the main thread after the downloads, so touching the views here is
			// allowed.
			m_pDialog.cancel();
			if (bitmap != null) {
				try {
					
					// The same array, null slots included, goes to App, the adapter and the click
					// listener.
					App.setBitmaps(bitmap);
					
					Gallery gallery = (Gallery) findViewById(R.id.buy_iv);
			         GalleryBitmapAdapter adapter = new GalleryBitmapAdapter(BuyActivity.this,bitmap);
			         gallery.setAdapter(adapter);
			         gallery.setOnItemClickListener(new ListenerBitmap(
			          BuyActivity.this, bitmap));
				} catch (Exception e) {
					e.printStackTrace();
			
				}
			}
		}

		@Override
		protected Bitmap[] doInBackground(String... params) {
			try {
				// There is one slot per address, so three thumbs give an array of length 3; empty
				// addresses are skipped and keep a null slot.
				Bitmap[] bitmaps = new Bitmap[thumbs.size()];
				for(int i=0;i<thumbs.size();i++) {
					if(!"".equals(thumbs.get(i)) ){
						System.out.println(thumbs.get(i));
						try {
							bitmaps[i]=JSONUtil.getImage(thumbs.get(i));
						} catch (Exception e) {
							// a picture that fails to load leaves its slot null; the others stay
							e.printStackTrace();
						}
					}
				}
				return bitmaps;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

}
