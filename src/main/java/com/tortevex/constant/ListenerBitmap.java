/*
 * Shows the tapped gallery item enlarged in a new untitled Dialog each time. The item position
 * indexes the bitmap array directly, so the array must match the gallery adapter's order and
 * length.
 */
package com.tortevex.constant;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * 点击查看大图: shows the tapped gallery picture large; a tap outside it closes it.
 */
public class ListenerBitmap implements AdapterView.OnItemClickListener {
	private Context context;
	private Bitmap[] bitmaps;

	public ListenerBitmap(Context context, Bitmap[] bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null slot has nothing to enlarge, so the tap is ignored.
		if (bitmaps[position] == null) {
			return;
		}
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView img = new ImageView(context);
		img.setImageBitmap(bitmaps[position]);
		// Lets the ImageView size itself to the bitmap's aspect ratio, so the dialog wraps the
		// picture instead of adding bars around it.
		img.setAdjustViewBounds(true);
		dialog.setContentView(img);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
