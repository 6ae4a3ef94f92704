/*
 * Hosts the five main screens as tabs and switches between them with radio buttons. onCreate
 * starts an update check through UpdateManager, builds one Intent per screen, registers this class
 * as listener on radio_button0 to radio_button4, then calls setupIntent to add the tabs and
 * selects Plaza_TAB. onCheckedChanged maps each checked button to its tab tag, so the tag strings
 * in the switch must match those in setupIntent.
 */
package com.tortevex;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.tortevex.constant.UpdateManager;

public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	private TabHost mTabHost;

	private Intent mIndexIntent;
	private Intent mGuanzhuIntent;
	private Intent mPlazaIntent;
	private Intent mMsgIntent;
	private Intent mMyIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content; otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.setContentView(R.layout.maintabs);
    	UpdateManager manager = new UpdateManager(this);
		// 检查软件更新
		manager.checkUpdate();
		
		// These Intents must exist before setupIntent, which passes them in as tab content.
		mIndexIntent = new Intent(this, IndexActivity.class);
		mGuanzhuIntent = new Intent(this, GuanzhuActivity.class);
		mPlazaIntent = new Intent(this, PlazaActivity.class);
		mMsgIntent = new Intent(this, MsgActivity.class);
		mMyIntent = new Intent(this, MyActivity.class);
		((RadioButton) findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button2)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button3)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button4)).setOnCheckedChangeListener(this);
		// setupIntent assigns mTabHost, so it must run before the setCurrentTabByTag call below
		// and before any checked-change callback uses the field.
		setupIntent();
		// Selects the Plaza tab in code only; which radio button appears checked comes from the
		// layout, not from this call.
		mTabHost.setCurrentTabByTag("Plaza_TAB");
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The listener also fires when a button is unchecked; only the newly checked button
		// switches tabs.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button0:
				mTabHost.setCurrentTabByTag("Index_TAB");
				break;
			case R.id.radio_button1:
				mTabHost.setCurrentTabByTag("Guanzhu_TAB");
				break;
			case R.id.radio_button2:
				mTabHost.setCurrentTabByTag("Plaza_TAB");
				break;
			case R.id.radio_button3:
				mTabHost.setCurrentTabByTag("Msg_TAB");
				break;
			case R.id.radio_button4:
				mTabHost.setCurrentTabByTag("My_TAB");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 设置Intent
	 */
	private void setupIntent() {
		// Caches the host in the field that buildTabSpec and onCheckedChanged read.
		this.mTabHost = getTabHost();
		TabHost localTabHost = this.mTabHost;

		localTabHost.addTab(buildTabSpec("Index_TAB", R.string.main_index,
				R.drawable.table_down_h, this.mIndexIntent));
		localTabHost.addTab(buildTabSpec("Guanzhu_TAB", R.string.main_contacts,
				R.drawable.table_down_h, this.mGuanzhuIntent));
		localTabHost.addTab(buildTabSpec("Plaza_TAB", R.string.main_plaza,
				R.drawable.table_down_h, this.mPlazaIntent));
		localTabHost.addTab(buildTabSpec("Msg_TAB", R.string.main_msg,
				R.drawable.table_down_h, this.mMsgIntent));
		localTabHost.addTab(buildTabSpec("My_TAB", R.string.main_my,
				R.drawable.table_down_h, this.mMyIntent));
	}

	/**
	 * 绑定TabSpec
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,
			int resIcon, final Intent content) {
		// Each tab gets its string label and icon drawable, and its content is the activity
		// started from the given Intent.
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}
}
