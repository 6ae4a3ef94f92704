/*
 * Binds a list of string-keyed maps to rows of the mall_listitem layout. The "title" entry fills
 * the title view, the "address" entry fills the view with id mall_company_, and the "thumb" entry
 * names an image that is fetched off the main thread. Rows are inflated only when no recycled view
 * is offered, and their child views are cached in a ListItemView kept in the row's tag. Each bind
 * starts a new IMGTask and tags the image view with it, so only the newest task for a row may set
 * its image.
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

public class ShangjiAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself, not a copy; values under the keys read in getView must be
	 * Strings.
	 */
	private List<HashMap<String, Object>> list;
	private LayoutInflater listContainer;
	private Context context;

		public ShangjiAdapter(Context context,List<HashMap<String, Object>> list){
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.list = list;
		}
		/**
		 * The row count follows the list's current size, so an empty list gives no rows.
		 */
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids move when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ListItemView  listItemView = null;
			// Without a recycled view, a row is inflated and its children are found once and kept
			// in the holder.
			if(view==null){
				listItemView = new ListItemView();
				view = listContainer.inflate(R.layout.mall_listitem, null);
				listItemView.title = (TextView)view.findViewById(R.id.mall_title_);
				// The address text goes into the view the mall layout names mall_company_.
				listItemView.address = (TextView)view.findViewById(R.id.mall_company_);
				listItemView.img = (ImageView)view.findViewById(R.id.mall_img_);
				// 设置控件集到View   
	            view.setTag(listItemView);
			} else {
	            // The recycled row's tag is the holder made when it was first inflated.
	            listItemView = (ListItemView)view.getTag();   
	        }  
			listItemView.title.setText((String) list.get(position).get("title"));
			listItemView.address.setText((String) list.get(position).get("address"));
			 // The task keeps this holder, which may be rebound to another position before the
			 // download finishes.
			 IMGTask imgTask = new IMGTask(listItemView, (String) list.get(position).get("thumb"));
			 // A reused row shows no thumbnail until its own task, the one in the tag, brings it.
			 listItemView.img.setImageDrawable(null);
			 listItemView.img.setTag(imgTask);
		        // A download starts on every bind, including repeated binds of the same position.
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
		            // Only the row's latest task sets the thumbnail; a failed download leaves it
		            // empty.
		            if (result != null && listItemView.img.getTag() == this)
		                try {
		                	listItemView.img.setImageBitmap(result);
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		        }

		        /**
		         * Runs on a worker thread and uses the constructor's URL, not params. An exception
		         * is printed and yields null, so onPostExecute leaves the image empty.
		         */
		        @Override
		        protected Bitmap doInBackground(String... params) {
		            Bitmap img = null;
		            try {
		                img = JSONUtil.getImage(url);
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
	        public TextView title;
	        public TextView address;
	        public ImageView img;
	    }
}
