/*
 * Builds the personal page from global state in App. When App.login is true, it shows the avatar,
 * name, company and job, a count badge for App.num, and buttons that open ShangjiActivity,
 * ZixunActivity, Malls_my_Activity and MySystemActivity. Two other buttons only show a notice.
 * Otherwise it shows a login prompt whose button opens LoginActivity. onResume repeats the whole
 * build, so changes made elsewhere, such as a login, appear when the page comes back to the front.
 */
package com.tortevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevex.constant.App;

public class MyActivity extends Activity {
	/**
	 * Static handle to the latest instance, reassigned on each onCreate.
	 */
	public static MyActivity my = null;
	ImageView user_icon;
	TextView text_user_name;
	TextView text_user_company;
	TextView text_user_job;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		my = this;
		setContentView(R.layout.my);
		// Picks one of two layouts from App.login. Views are looked up only after the final
		// setContentView, since each call inflates a fresh view tree.
		if (App.login) {
			setContentView(R.layout.my);

			user_icon = (ImageView) findViewById(R.id.user_icon);
			text_user_name = (TextView) findViewById(R.id.text_user_name);
			text_user_company = (TextView) findViewById(R.id.text_user_company);
			text_user_job = (TextView) findViewById(R.id.text_user_job);

			// Profile values are copied from App at this moment; later changes appear only because
			// onResume runs this again.
			user_icon.setImageBitmap(App.avatar);
			text_user_name.setText(App.username);
			text_user_company.setText(App.company);
			text_user_job.setText(App.job);

			findViewById(R.id.my_shangji).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MyActivity.this,
									ShangjiActivity.class);
							// Each navigation button uses REORDER_TO_FRONT, so an already-open
							// screen is brought forward instead of a new one being stacked.
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					});
			findViewById(R.id.my_zixun).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MyActivity.this,
									ZixunActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					});
			findViewById(R.id.my_product).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MyActivity.this,
									Malls_my_Activity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					});
			findViewById(R.id.my_duihua).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Shows a long toast and opens nothing.
							Toast.makeText(MyActivity.this, "功能暂未开放！敬请期待",
									Toast.LENGTH_LONG).show();
						}
					});
			findViewById(R.id.my_qunzu).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(MyActivity.this, "功能暂未开放！敬请期待",
									Toast.LENGTH_LONG).show();
						}
					});
			TextView my_system_number = ((TextView) findViewById(R.id.my_system_number));
			// When App.num is nonzero the badge shows it as text, so 3 shows "3". At zero it is
			// INVISIBLE, which keeps its layout space rather than removing it.
			if (App.num != 0) {
				my_system_number.setText(App.num + "");
				my_system_number.setVisibility(TextView.VISIBLE);
			} else {
				my_system_number.setVisibility(TextView.INVISIBLE);
			}
			findViewById(R.id.my_system).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MyActivity.this,
									MySystemActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					});
		} else {
			// Logged out: the login prompt replaces the profile, and its exitBtn0 image is the
			// only control wired, leading to LoginActivity.
			setContentView(R.layout.login_dialog);
			ImageView exitBtn0 = (ImageView) findViewById(R.id.exitBtn0);
			exitBtn0.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		setContentView(R.layout.my);
		if (App.login) {
			setContentView(R.layout.my);

			user_icon = (ImageView) findViewById(R.id.user_icon);
			text_user_name = (TextView) findViewById(R.id.text_user_name);
			text_user_company = (TextView) findViewById(R.id.text_user_company);
			text_user_job = (TextView) findViewById(R.id.text_user_job);

			user_icon.setImageBitmap(App.avatar);
			text_user_name.setText(App.username);
			text_user_company.setText(App.company);
			text_user_job.setText(App.job);

			findViewById(R.id.my_shangji).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MyActivity.this,
									ShangjiActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					});
			findViewById(R.id.my_zixun).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MyActivity.this,
									ZixunActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					});
			findViewById(R.id.my_product).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MyActivity.this,
									Malls_my_Activity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					});
			findViewById(R.id.my_duihua).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(MyActivity.this, "功能暂未开放！敬请期待",
									Toast.LENGTH_LONG).show();
						}
					});
			findViewById(R.id.my_qunzu).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(MyActivity.this, "功能暂未开放！敬请期待",
									Toast.LENGTH_LONG).show();
						}
					});
			TextView my_system_number = ((TextView) findViewById(R.id.my_system_number));
			// Rechecked on every resume, so the badge follows App.num as it changes.
			if (App.num != 0) {
				my_system_number.setText(App.num + "");
				my_system_number.setVisibility(TextView.VISIBLE);
			} else {
				my_system_number.setVisibility(TextView.INVISIBLE);
			}
			findViewById(R.id.my_system).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MyActivity.this,
									MySystemActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					});
		} else {
			// If the user has logged out since the last visit, the profile is swapped for the
			// login prompt here.
			setContentView(R.layout.login_dialog);
			ImageView exitBtn0 = (ImageView) findViewById(R.id.exitBtn0);
			exitBtn0.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			});
		}

	}
}
