/*
 * Binds a list of string-keyed maps to rows of the guanzhu_listitem layout, putting the "content",
 * "username" and "addtime" entries into three text views. Each row's avatar image is fetched off
 * the main thread from the map's "avatar" entry. getView inflates a row only when no recycled view
 * is offered and caches its child views in a ListItemView in the row's tag. Every bind starts a
 * new IMGTask and stores it in the image view's tag, and a task sets the avatar only if it is
 * still the one in that tag when it ends.
 */
package com.tortevex.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortevex.R;

import java.util.HashMap;
import java.util.List;

public class TalkAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself, not a copy; each map must hold String values under
	 * "content", "username", "addtime" and "avatar".
	 */
	private List<HashMap<String, Object>> shuoshuo_list;
	private LayoutInflater listContainer;
	private Context context;

		public TalkAdapter(Context context,List<HashMap<String, Object>> shuoshuo_list){
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.shuoshuo_list = shuoshuo_list;
		}
		/**
		 * The row count tracks the list's current size; an empty list shows nothing.
		 */
		public int getCount() {
			return shuoshuo_list.size();
		}

		@Override
		public Object getItem(int position) {
			return shuoshuo_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change when items are added or removed.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ListItemView  listItemView = null;
			// Without a recycled view, the row is inflated and its four children are looked up
			// once.
			if(view==null){
				listItemView = new ListItemView();
				view = listContainer.inflate(R.layout.guanzhu_listitem, null);
				listItemView.content = (TextView)view.findViewById(R.id.gz_text_);
				listItemView.username = (TextView)view.findViewById(R.id.gz_username_);
				listItemView.addtime = (TextView)view.findViewById(R.id.gz_time_);
				listItemView.img = (ImageView)view.findViewById(R.id.gz_img_);
				// 设置控件集到View   
	            view.setTag(listItemView);
			} else {
	            // A recycled row brings back the holder stored when it was inflated.
	            listItemView = (ListItemView)view.getTag();   
	        }  
			// Each cast throws ClassCastException if the entry is not a String.
			listItemView.content.setText((String) shuoshuo_list.get(position).get("content"));
			listItemView.username.setText((String) shuoshuo_list.get(position).get("username"));
			listItemView.addtime.setText((String) shuoshuo_list.get(position).get("addtime"));
			 // The task captures this holder, which may be rebound to another position while the
			 // download runs.
			 IMGTask imgTask = new IMGTask(listItemView, (String) shuoshuo_list.get(position).get("avatar"));
			 // A reused row shows no avatar until its own task, the one in the tag, brings it.
			 listItemView.img.setImageDrawable(null);
			 listItemView.img.setTag(imgTask);
		        // Each bind downloads again, even for a row shown at the same position.
		        imgTask.execute();
			return view;
		}
		 class IMGTask extends AsyncTask<String, Void, Bitmap> {
		        private String url;
		        private ListItemView listItemView;

		        public IMGTask(ListItemView listItemView, String url){
		            this.listItemView= listItemView;
		            this.url = url;
		        }

		        @Override
		        protected void onPostExecute(Bitmap result){
		            // Only the row's latest task sets the avatar; a failed download leaves it
		            // empty.
		            if (result != null && listItemView.img.getTag() == this)
		                try {
		                	listItemView.img.setImageBitmap(result);
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		        }

		        /**
		         * Runs on a worker thread and ignores params. It passes Http_help_url.avatar_URL
		         * and the stored avatar value to JSONUtil.getImage. Any exception is printed and
		         * yields null, so the avatar stays empty.
		         */
		        @Override
		        protected Bitmap doInBackground(String... params) {
		            Bitmap img = null;
		            try {
		                img = JSONUtil.getImage(Http_help_url.avatar_URL,url);
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		            return img;
		        }
		    }
		/**
	     * ListItemView cache zi ding yi listview shi cha jian
	     */
	    public final class ListItemView {
	        public ImageView img;
	    	public TextView content;
	    	public TextView username;
	    	public TextView addtime;
	    }
}
