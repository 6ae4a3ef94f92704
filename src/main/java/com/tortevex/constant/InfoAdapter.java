/*
 * Binds info_listitem rows from the shared map list. Each bind starts an IMGTask for the "thumb"
 * URL, and the title is set at once.
 */
package com.tortevex.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortevex.R;

import java.util.HashMap;
import java.util.List;

/**
 * Shows each map as one info_listitem row with its title and a thumbnail loaded off the UI thread.
 */
public class InfoAdapter extends MapListAdapter {
	public InfoAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = listContainer.inflate(R.layout.info_listitem, null);
		}
		((TextView) view.findViewById(R.id.info_title)).setText((String) list.get(position).get("title"));
		// A new task starts on every bind, including a bind of a recycled view, and the tag set in
		// its constructor makes only the newest one count.
		new IMGTask((ImageView) view.findViewById(R.id.info_img), (String) list.get(position).get("thumb")).execute();
		return view;
	}

	/**
	 * Loads the picture at url into the view, which shows none until then; a failed load leaves it
	 * empty, and a task that a later bind of a reused row replaced sets nothing.
	 */
	static class IMGTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView img;
		private String url;

		IMGTask(ImageView img, String url) {
			this.img = img;
			this.url = url;
			// Clears the previous row's picture immediately, so a reused view shows nothing while
			// the new picture loads instead of a stale one.
			img.setImageDrawable(null);
			// Marks this task as the view's latest. A later bind overwrites the tag, which disowns
			// this task.
			img.setTag(this);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				// Any exception, such as a timeout or an HTTP error, is printed and gives null.
				return JSONUtil.getImage(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// For example, if a view is bound to row 0 and then to row 1, row 0's download
			// finishes while the tag points to row 1's task, so it is dropped. A null result from
			// a failed or undecodable download is dropped as well.
			if (result != null && img.getTag() == this) {
				img.setImageBitmap(result);
			}
		}
	}
}
