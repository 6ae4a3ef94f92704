/*
 * Handles the main screen's back key by asking for confirmation in a dialog instead of leaving at
 * once. Confirming clears the login values held in Constant, finishes the other screens reachable
 * through static fields, then finishes this one; cancelling leaves everything as it was.
 */
package com.tortevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tortevex.constant.Constant;

public class Activitys extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog dialog = new AlertDialog.Builder(Activitys.this)
					.setTitle("退出")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("您确定要退出物联中国吗？").create();

			// Both buttons close the dialog on their own, so the empty cancel handler is enough to
			// keep the app running.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// 退出登录清空数据
							Constant.expires_in = "";
							Constant.xtoken = "";
							Constant.token = "";
							Constant.token_secret = "";

							// Each screen reference is tested for null first; a null field is
							// skipped and the remaining screens are still finished.
							if (IndexActivity.index != null) {
								IndexActivity.index.finish();
							}

							if (GuanzhuActivity.guanzhu != null) {
								GuanzhuActivity.guanzhu.finish();
							}

							if (MsgActivity.msg != null) {
								MsgActivity.msg.finish();
							}
							if (MyActivity.my != null) {
								MyActivity.my.finish();
							}
							if (PlazaActivity.guangchang != null) {
								PlazaActivity.guangchang.finish();
							}

							Activitys.this.onDestroy();
							Activitys.this.finish();

						}
					});
			dialog.show();
			// The dialog decides: the default handling would finish this screen on key up.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
