/*
 * Feeds a Gallery from a fixed Bitmap array: the count is the array length and each id is the
 * index. getView builds a fresh ImageView on every call and ignores the view offered for reuse.
 * ListenerBitmap can take the same array to enlarge the tapped item.
 */
package com.tortevex.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * One picture a Gallery item, in the order of the array; a null slot shows an empty picture.
 */
public class GalleryBitmapAdapter extends BaseAdapter {
	private Context context;
	private Bitmap[] bitmaps;

	public GalleryBitmapAdapter(Context context, Bitmap[] bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	public int getCount() {
		return bitmaps.length;
	}

	@Override
	public Object getItem(int position) {
		return bitmaps[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ImageView img = new ImageView(context);
		img.setImageBitmap(bitmaps[position]);
		// FIT_CENTER keeps the picture's aspect ratio inside the fixed 160 by 120 pixel cell set
		// on the next line.
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setLayoutParams(new Gallery.LayoutParams(160, 120));
		return img;
	}
}
