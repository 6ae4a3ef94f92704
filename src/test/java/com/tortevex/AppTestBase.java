/*
 * Before each test, a new PausedExecutorService is installed as the AsyncTask executor, so
 * background work runs only when a test drains it. A stub server is started on a free port, and
 * its URLs are written into Http_help_url before any screen exists. The static App session fields
 * are reset, so every test starts logged out with no cached lists. The helpers build on settle,
 * which alternates draining that executor with idling the main looper. Through settle, tests can
 * drive screens, lists and login, and step through task order exactly where a race matters.
 */
package com.tortevex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortevex.constant.App;
import com.tortevex.constant.Http_help_url;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.PortalServer;

/**
 * Starts the stub server for each test, points the app at it and logs out; helpers to run the
 * app's background tasks and to follow the screens it starts.
 */
public abstract class AppTestBase {
	protected PortalServer server;
	protected static PausedExecutorService executor;

	@Before
	public void startServer() throws Exception {
		executor = new PausedExecutorService();
		// Once the executor is overridden, AsyncTask.execute queues work here instead of running
		// it, so nothing reaches the server until settle, runAll or runNext.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// Port 0 lets the system pick a free port, which is read back through server.port() on the
		// next lines.
		server = PortalServer.start(0);
		Http_help_url.S_URL = "http://localhost:" + server.port() + "/api.php";
		Http_help_url.avatar_URL = "http://localhost:" + server.port() + "/avatar/";
		// These statics outlive a single test, so without this reset a login from an earlier test
		// could carry over.
		App.login = false;
		App.username = "";
		App.userid = "";
		App.num = 0;
		App.avatar = null;
		App.zixunmap.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the app's background tasks and the main looper until neither has work left. */
	protected static void settle() {
		// Each round runs every queued task and then advances the main looper 50 ms, so
		// onPostExecute and posted work run. That work may queue more tasks, for example picture
		// loads started when a list's data arrives. settle returns once a round leaves nothing
		// queued and fails after 50 rounds.
		for (int i = 0; i < 50; i++) {
			executor.runAll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (!executor.hasQueuedTasks()) {
				return;
			}
		}
		fail("tasks keep coming");
	}

	/** Lays the list out so that its rows exist, and loads what they show. */
	protected static ListView rows(ListView list) {
		// An exact size of 480 by 4000 gives the ListView room to create child views for every row
		// used by the tests. Without a layout, getChildAt returns null. The settle that follows
		// runs the picture loads those binds started.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		settle();
		return list;
	}

	/** Launches the screen the activity started last, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + intent, intent != null && screen.getName().equals(intent.getComponent().getClassName()));
		// Building with the captured intent passes its extras, such as "idStr", to the new screen.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the app and checks a tab's radio button: the tab's screen, its data loaded. */
	protected static Activity tab(int button) {
		// Checking a radio button switches MainTabActivity's tab, and getCurrentActivity returns
		// that tab's embedded screen.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((RadioButton) main.findViewById(button)).setChecked(true);
		settle();
		return main.getCurrentActivity();
	}

	/** Logs in through LoginActivity as a user would. */
	protected static void login(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(username);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_queding).performClick();
		settle();
	}

	protected static void noDialogShowing() {
		// getShownDialogs also lists dialogs that have since been dismissed, so each one is
		// checked for still showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("progress dialog left showing", d.isShowing());
		}
	}

	/**
	 * Binds row 0 into a view and loads its picture, then reuses the view for row 1 and, before
	 * that loads, for row 0 again, as a scrolling list does: the view never shows another row's
	 * picture, not even one whose download ends late.
	 */
	protected static void recycledRowShowsOnlyItsOwnPicture(ListView list, int imgId) {
		settle();
		// Binds row 0 into a brand-new view, and the settle that follows loads its picture.
		View row = list.getAdapter().getView(0, null, list);
		ImageView img = (ImageView) row.findViewById(imgId);
		settle();
		assertNotNull(img.getDrawable());
		// The IMGTask constructor clears the drawable at once, so the assertion holds before any
		// download runs.
		list.getAdapter().getView(1, row, list);
		assertNull("row 1 shows row 0's picture", img.getDrawable());
		// Queues row 0's task behind row 1's task, which has not run yet.
		list.getAdapter().getView(0, row, list);
		// runNext runs only row 1's download, and idling delivers its result. The view's tag now
		// points to row 0's task, so the result is dropped.
		executor.runNext();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("row 0 shows row 1's late picture", img.getDrawable());
		// Runs row 0's task, which owns the tag, so its picture is set.
		settle();
		assertNotNull(img.getDrawable());
	}

	/** All texts shown under the view, one a line. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// EditText is a TextView subclass and is excluded, so typed input is not listed. Views are
		// visited depth first: a group holding TextViews "a" and "b" gives "a\nb\n".
		if (v instanceof TextView && !(v instanceof EditText)) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
