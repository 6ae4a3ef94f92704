/*
 * Shows the discovery screen and makes each of its three entries start a contact-list screen. Each
 * entry uses FLAG_ACTIVITY_REORDER_TO_FRONT, so a tap brings an already-running copy of that
 * screen to the top instead of stacking a second one. The static msg field holds the most recently
 * created instance.
 */
package com.tortevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 发现: three entries open the friends, recommended and nearby contact lists.
 */
public class MsgActivity extends Activitys {
	public static MsgActivity msg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msg = this;
		setContentView(R.layout.faxian);
		open(R.id.fx_renmaiquan, ContactsActivity.class);
		open(R.id.fx_tuijian, ContactsTuijianActivity.class);
		open(R.id.fx_fujinderen, ContactsFujinActivity.class);
	}

	/**
	 * screen is final because the anonymous listener reads it after open returns, once for each
	 * click.
	 */
	private void open(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MsgActivity.this, screen);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
	}
}
