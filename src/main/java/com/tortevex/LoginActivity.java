/*
 * Logs a user in from the username and password fields and loads their avatar. A tap on queding
 * creates and shows m_pDialog, then starts LoginTask, which URL-encodes both fields into a
 * type=login query and fetches the reply. Its UI step parses the reply, starts IMGTask with the
 * avatar name and reshows the dialog. On login "true" it copies userid, username, company, num and
 * department plus career into App; otherwise it shows an alert. IMGTask loads the avatar into
 * App.avatar, cancels the dialog and finishes the screen when App.login is set.
 */
package com.tortevex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tortevex.constant.App;
import com.tortevex.constant.Http_help_url;
import com.tortevex.constant.JSONUtil;
import com.tortevex.constant.ProgressD;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activitys {
	/**
	 * A new one is created on each tap; each task cancels whichever instance is current when it
	 * finishes.
	 */
	private ProgressD m_pDialog;
	EditText username, password;
	ImageView queding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		queding = (ImageView) findViewById(R.id.login_queding);

		queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_pDialog = new ProgressD(LoginActivity.this);
				m_pDialog.show();
				LoginTask task = new LoginTask();
				task.execute();
			}
		});

	}

	class IMGTask extends AsyncTask<String, Void, Bitmap> {

		private String url;

		public IMGTask(String s) {
			url = s;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Cancels the dialog that LoginTask reshowed right after starting this task.
			m_pDialog.cancel();
			if (bitmap != null) {
				try {
					App.avatar=bitmap;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A good login closes the screen once the avatar is in and the dialog is gone.
			if (App.login) {
				finish();
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap b = null;
			try {
				// Passes the base avatar_URL together with the avatar name taken from the login
				// reply.
				b = JSONUtil.getImage(Http_help_url.avatar_URL, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return b;
		}
	}
	
	class LoginTask extends AsyncTask<String, Void, String> {
		String user, pass;

		@Override
		protected void onPostExecute(String result) {
			// On failure doInBackground returns "" rather than null, so new JSONObject("") throws
			// JSONException and the catch ends the flow with the dialog closed.
			m_pDialog.cancel();
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);

					String login = json.getString("login");
					String userid = json.getString("userid");

					String username = json.getString("username");
					String company = json.getString("company");
					String avatar = json.getString("avatar");
					String department = json.getString("department");
					String career = json.getString("career");
					String num = json.getString("num");

					// Starts before login is checked, so it runs for a failed login too. App.login
					// is set further down in this same UI-thread call, before IMGTask's
					// onPostExecute can run, so that check sees the new value.
					IMGTask imgTask = new IMGTask(avatar);
					imgTask.execute();
					m_pDialog.show();
					
					if ("true".equals(login)) {
						App.login = true;
						App.username = username;
						App.userid = userid;
						App.company = company;
						// num must be a decimal integer string; for example, "12" gives 12.
						App.num = Integer.parseInt(num);
						// Two spaces separate the parts; for example, department "Sales" and
						// career "Lead" give "Sales  Lead".
						App.job = department + "  " + career;
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this).setTitle("账号密码错误！");
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create();
						builder.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			user = username.getText().toString();
			pass = password.getText().toString();
			try {
				// Both values are UTF-8 URL-encoded so spaces, & and non-ASCII text survive the
				// query; for example, "a b" becomes "a+b".
				return JSONUtil.getJSON(Http_help_url.S_URL + "?type=login&username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(pass, "UTF-8")).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
	}
}
