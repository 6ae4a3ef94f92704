/*
 * Shows one sell listing. onCreate reads the item id from the "idStr" intent extra and starts
 * SellTask, whose background request returns the listing as JSON. SellTask's onPostExecute fills
 * the detail TextViews, then passes three image URLs to IMGTask, which downloads them off the main
 * thread and binds the bitmaps to the Gallery. One progress dialog, m_pDialog, serves both tasks:
 * it is shown before each task and cancelled when that task posts its result, so a normal load
 * shows it twice.
 */
package com.tortevex;

import android.app.Activity;
import android.content.Intent;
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

public class SellActivity extends Activity{
	private ProgressD m_pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sell);
		
		m_pDialog = new ProgressD(this);
		m_pDialog.show();
		
		Intent it = getIntent();
		String idStr = it.getStringExtra("idStr");
		SellTask nt = new SellTask(idStr);
		nt.execute();
	    
	}
	class IMGTask extends AsyncTask<String, Void, Bitmap[]> {
		private ArrayList<String> imageUrls;
		public IMGTask(ArrayList<String> imgUrls) {
			imageUrls=imgUrls;
		}

		@Override
		protected void onPostExecute(Bitmap[] bitmap) {
			m_pDialog.cancel();
			// A null array comes only from an unexpected error in doInBackground. A failed single
			// image still yields an array with a null slot, and that array is stored in App and
			// given to both the adapter and the click listener.
			if (bitmap != null) {
				try {
					App.setBitmaps(bitmap);
					Gallery gv = (Gallery)findViewById(R.id.sell_iv);
			        GalleryBitmapAdapter iba=new GalleryBitmapAdapter(SellActivity.this, bitmap);
			        gv.setAdapter(iba);
			        gv.setOnItemClickListener(new ListenerBitmap(SellActivity.this,bitmap));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		protected Bitmap[] doInBackground(String... params) {
			try {
				// The array is sized to the URL list so each bitmap keeps the index of its URL.
				// With three URLs where thumb1 is empty, slot 1 stays null and slots 0 and 2 hold
				// downloads; empty URLs are never requested.
				Bitmap[] bitmaps = new  Bitmap[imageUrls.size()];
				for(int i=0;i<imageUrls.size();i++){
					if(!("".equals(imageUrls.get(i)))){
						System.out.println(imageUrls.get(i));
						try {
							bitmaps[i]=JSONUtil.getImage(imageUrls.get(i));
						} catch (Exception e) {
							// a picture that fails to load leaves its slot null; the others stay
							e.printStackTrace();
						}
					}
				}
				return bitmaps;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	class SellTask extends AsyncTask<String, Void, String>{
		private String itemid;
		public SellTask(String itemid){
			this.itemid=itemid;
		}
		@Override
		protected void onPostExecute(String result) {
			m_pDialog.cancel();
			// result is null when the request threw; the dialog is still closed and nothing is
			// shown.
			if(result!=null){
				try {
					JSONObject j=new JSONObject(result);
					ArrayList<String> imgUrls = new ArrayList<String>();
					TextView title = (TextView)findViewById(R.id.sell_tv_title);
					title.setText(j.getString("title"));
					TextView pinpai = (TextView)findViewById(R.id.sell_pinpai);
					pinpai.setText(j.getString("brand"));
					TextView model = (TextView)findViewById(R.id.sell_xinghao);
					model.setText(j.getString("model"));
					TextView standard = (TextView)findViewById(R.id.sell_guige);
					standard.setText(j.getString("standard"));
					TextView price = (TextView)findViewById(R.id.sell_price);
					price.setText(j.getString("price"));
					TextView minamount = (TextView)findViewById(R.id.sell_qiding);
					minamount.setText(j.getString("minamount"));
					TextView amount = (TextView)findViewById(R.id.sell_zongliang);
					amount.setText(j.getString("amount"));
					TextView days = (TextView)findViewById(R.id.sell_fahuotime);
					days.setText(j.getString("days"));
					TextView addr = (TextView)findViewById(R.id.sell_address);
					addr.setText(j.getString("address"));
					TextView totime = (TextView)findViewById(R.id.sell_youxiao);
					totime.setText(j.getString("totime"));
					TextView time = (TextView)findViewById(R.id.sell_time);
					time.setText(j.getString("adddate"));
					TextView hits = (TextView)findViewById(R.id.sell_liulan);
					hits.setText(j.getString("hits"));
					TextView content = (TextView)findViewById(R.id.sell_tv_1);
					content.setText(j.getString("content"));
					// The URLs are added as thumb, thumb1, thumb2, and this becomes the Gallery
					// order. If any key above is absent, getString throws: fields already set stay
					// filled and no image download starts.
					imgUrls.add(j.getString("thumb"));
					imgUrls.add(j.getString("thumb1"));
					imgUrls.add(j.getString("thumb2"));
					// The dialog cancelled at the top is shown again to cover the image download;
					// IMGTask's onPostExecute closes it.
					m_pDialog.show();
					IMGTask imgTask = new IMGTask(imgUrls);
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
			String result=null;
			try {
				// The listing is requested by item id; any failure leaves result null for
				// onPostExecute.
				result = JSONUtil.getJSON(Http_help_url.S_URL+"?type=sell&itemid="+itemid).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

	}
}
