/*
 * Shows one item's comment thread and lets the user post a reply. onCreate looks up the header
 * views, shows a progress dialog and starts PinglunTask for the "idStr" extra. PinglunTask fills
 * the header from the top-level JSON fields, starts IMGTask for the avatar and binds the "pinglun"
 * array to the list through TalkAdapter. The send button starts HuifuTask, and each HuifuTask
 * completion starts a fresh PinglunTask, so the thread is reloaded after each post. PinglunTask
 * and IMGTask both cancel the one shared dialog when they finish.
 */
package com.tortevex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevex.constant.App;
import com.tortevex.constant.Http_help_url;
import com.tortevex.constant.JSONUtil;
import com.tortevex.constant.ProgressD;
import com.tortevex.constant.TalkAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinglunActivity extends Activity {
	private ProgressD m_pDialog;
	ListView pinglun_lv;
	ImageView pinglun_img_;
	TextView pinglun_username_;
	TextView pinglun_time_;
	TextView pinglun_text_;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglun);
		
		pinglun_lv = (ListView) findViewById(R.id.pinglun_lv_);
		pinglun_img_ = (ImageView) findViewById(R.id.pinglun_img_);
		pinglun_username_ = (TextView) findViewById(R.id.pinglun_username_);
		pinglun_time_ = (TextView) findViewById(R.id.pinglun_time_);
		pinglun_text_ = (TextView) findViewById(R.id.pinglun_text_);
		
		m_pDialog = new ProgressD(PinglunActivity.this);
		m_pDialog.show();
		//获得数据
		Intent intent = getIntent();
		// This is final so the click listener below can capture it. Every reply and every reload
		// uses this same id.
		final String idStr = intent.getStringExtra("idStr");
		//服务器请求
		PinglunTask pinglunTask = new PinglunTask(idStr);
		pinglunTask.execute();
		
		findViewById(R.id.pinglun_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText edit = (EditText) findViewById(R.id.pinglun_text);
				String content = edit.getText().toString();
				// Only the exact empty string is refused. Input made only of spaces is still sent.
				if(!"".equals(content)){
					// This is seconds since the epoch, sent as a decimal string: 1700000123456 ms
					// becomes "1700000123".
					long time = System.currentTimeMillis()/1000;
					HuifuTask huifuTask = new HuifuTask(idStr,App.userid,content,time+"");
					huifuTask.execute();
				}else{
					Toast.makeText(PinglunActivity.this, "请输入内容！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * A null value is sent as the text "null", and spaces are encoded as "+".
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	class HuifuTask extends AsyncTask<String, Void, String>{
		private String itemid;
		private String userid;
		private String content;
		private String addtime;
		public HuifuTask(String itemid,String userid,String content,String addtime){
			this.itemid=itemid;
			this.userid=userid;
			this.content=content;
			this.addtime=addtime;
		}
		@Override
		protected String doInBackground(String... params) {
			String str = null;
			try {	
				// All four values are URL-encoded, so a reply that contains & or = stays one
				// parameter and does not split into extra ones.
				str = JSONUtil.getJSON(Http_help_url.S_URL+"?type=pinglunhuifu&itemid="+encodeParam(itemid)+"&userid="+encodeParam(userid)+"&content="+encodeParam(content)+"&addtime="+encodeParam(addtime));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// The result is not inspected. The thread for the same item is reloaded whether or not
			// the post returned anything.
			PinglunTask pinglunTask = new PinglunTask(itemid);
			pinglunTask.execute();
		}
	}
	class PinglunTask extends AsyncTask<String, Void, String>{
		private String itemid;
		public PinglunTask(String itemid){
			this.itemid = itemid;
		}
		@Override
		protected String doInBackground(String... params) {
			String content = null;
			try {
				
				content = JSONUtil.getJSON(Http_help_url.S_URL+"?type=pinglun&itemid="+encodeParam(itemid)).toString();
		
			} catch (Exception e) {
				e.printStackTrace();
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog closes here as soon as the thread text arrives, without waiting for the
			// avatar image.
			m_pDialog.cancel();
			if(result!=null){
				JSONObject j = null;
				
				
				try {
					j = new JSONObject(result);
					// Final because the item click listener reads it by position. The position
					// indexes this list in server order.
					final List<HashMap<String, Object>> pinglun_list = new ArrayList<HashMap<String, Object>>();
					
					// The header fields are read before the array. If the "pinglun" key is
					// missing, the header and avatar are still filled, but the list is not
					// replaced.
					pinglun_username_.setText(j.getString("username"));
					pinglun_time_.setText(j.getString("addtime"));
					pinglun_text_.setText(j.getString("content"));

					IMGTask imgTask = new IMGTask(pinglun_img_,j.getString("avatar"));
					imgTask.execute();
					JSONArray ja = j.getJSONArray("pinglun");
					for(int i=0;i<ja.length();i++){
						JSONObject js = ja.getJSONObject(i);

						// Each row map carries the five keys handed to TalkAdapter. A comment
						// missing any of them throws, which aborts the whole list, not just that
						// row, because the catch sits outside the loop.
						HashMap<String, Object> pinglun_map = new HashMap<String, Object>();
						pinglun_map.put("content", js.getString("content"));
						pinglun_map.put("itemid", js.getString("itemid"));
						pinglun_map.put("username", js.getString("username"));
						pinglun_map.put("avatar", js.getString("avatar"));
						pinglun_map.put("addtime", js.getString("addtime"));
						
						pinglun_list.add(pinglun_map);
						
					}
					TalkAdapter pinglun_adapter = new TalkAdapter(PinglunActivity.this, pinglun_list);
					// Each reload sets a new adapter in place of the old one rather than updating
					// it.
					pinglun_lv.setAdapter(pinglun_adapter);
					pinglun_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							HashMap<String, Object> map = pinglun_list
									.get(position);

						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	class IMGTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView img;
		private String url;
		public IMGTask(ImageView img,String url){
			this.img=img;
			this.url=url;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap image=null;
			try {
				// The stored avatar value is passed together with the avatar base URL. On any
				// exception, image stays null and the view keeps its previous picture.
				image = JSONUtil.getImage(Http_help_url.avatar_URL, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return image;
			
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			m_pDialog.cancel();
			if(result!=null){
				try{
					img.setImageBitmap(result);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
	     }
	}
}
