/*
 * checkUpdate starts CheckTask, which in the background fetches S_URL with "?type=version" and
 * parses the reply with ParseXmlService into a string map. Back on the main thread, the map's
 * "version" is compared with the installed versionCode. Only a higher version stores the map in
 * mHashMap and shows the offer. Accepting the offer opens a progress dialog and starts
 * DownloadTask, which reads "url" and "name" from mHashMap, so it must run only after CheckTask
 * has set the map. DownloadTask saves the file under the app's external files directory, reports
 * percent progress, closes the dialog and starts the package installer.
 */
package com.tortevex.constant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.tortevex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 软件更新: asks the server's version info; when its version is higher than the manifest's
 * versionCode, offers the update, downloads it with a progress bar and opens the installer.
 */
public class UpdateManager {
	private Context mContext;
	private HashMap<String, String> mHashMap;
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		new CheckTask().execute();
	}

	class CheckTask extends AsyncTask<String, Void, HashMap<String, String>> {
		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			try {
				// Any network or parse failure is printed and gives null, which onPostExecute
				// ignores.
				return new ParseXmlService().parseXml(JSONUtil.getJSON(Http_help_url.S_URL + "?type=version"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			try {
				// getPackageInfo declares NameNotFoundException, so this lookup sits inside the
				// try.
				int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				// For example, a server version of "2" against an installed versionCode of 1 shows
				// the offer, while an equal version shows nothing. A missing or non-numeric
				// "version" throws, is caught below, and also shows nothing.
				if (result != null && Integer.valueOf(result.get("version")) > versionCode) {
					mHashMap = result;
					showNoticeDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closes the offer before opening the progress dialog, so the two never
						// stack.
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.soft_update_later, null)
				.show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_updating)
				.setView(v)
				.show();
		// The progress dialog and mProgress are assigned before the task starts, so
		// onProgressUpdate and onPostExecute always find them.
		new DownloadTask().execute();
	}

	class DownloadTask extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mHashMap.get("url")).openConnection();
				// The length is -1 when the server sends none, and the ternary below then reports
				// 0 throughout.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File apkFile = new File(mContext.getExternalFilesDir(null), mHashMap.get("name"));
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				int n;
				while ((n = is.read(buf)) != -1) {
					fos.write(buf, 0, n);
					count += n;
					// For example, a length of 2048 after the first 1024-byte read gives 1024 *
					// 100 / 2048 = 50. The last read reaches count == length, which gives 100.
					publishProgress(length > 0 ? count * 100 / length : 0);
				}
				fos.close();
				is.close();
				return apkFile;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread, which is why the ProgressBar may be touched here.
			mProgress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File apkFile) {
			mDownloadDialog.dismiss();
			if (apkFile != null) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				// Starting an activity from a Context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK, and mContext is typed only as Context.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}
		}
	}
}
