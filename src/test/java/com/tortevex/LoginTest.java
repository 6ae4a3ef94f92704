/*
 * Checks the login gate on the Index, Guanzhu and My tabs, and a good login that fills App and
 * refreshes those tabs when they resume. It also checks a password with special characters sent
 * unchanged, and a wrong password that shows an alert and leaves App logged out. The timing of the
 * login reply and the avatar download is stepped with runNext, so closing the screen under its
 * dialog would be caught.
 */
package com.tortevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortevex.constant.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	@Test
	public void gateOpensLoginAndGoodLoginFillsAppAndShowsTheTabs() {
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity main = controller.get();
		// While logged out, each of these tabs shows exitBtn0 instead of its content.
		int[] gated = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button4 };
		Activity tab = null;
		for (int button : gated) {
			((RadioButton) main.findViewById(button)).setChecked(true);
			tab = main.getCurrentActivity();
			tab.findViewById(R.id.exitBtn0).performClick();
			// For Index and Guanzhu, the started LoginActivity is taken off the queue here. The My
			// tab's intent is left in the queue, so next() below can launch it.
			if (button != R.id.radio_button4) {
				assertEquals(LoginActivity.class.getName(),
						shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
			}
		}
		LoginActivity login = next(tab, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		// Runs work queued by the tab switches, so the runNext below takes the login request.
		settle();
		login.findViewById(R.id.login_queding).performClick();
		// the answer is in, the avatar still loading: the screen does not close under its dialog
		executor.runNext();
		shadowOf(Looper.getMainLooper()).idle();
		// The screen must not already be finishing while its dialog still shows.
		assertFalse(login.isFinishing() && ShadowDialog.getLatestDialog().isShowing());
		settle();
		assertTrue(login.isFinishing());
		noDialogShowing();
		assertTrue(App.login);
		assertEquals("zhangsan", App.username);
		assertEquals("1", App.userid);
		assertEquals("北京华通机械有限公司", App.company);
		assertEquals(3, App.num);
		assertEquals("销售部  销售经理", App.job);
		assertNotNull(App.avatar);

		// back from LoginActivity: the tab resumes and re-checks App.login
		controller.pause().resume();
		settle();
		assertNull(tab.findViewById(R.id.exitBtn0));
		assertEquals("zhangsan", ((TextView) tab.findViewById(R.id.text_user_name)).getText().toString());
		assertEquals("销售部  销售经理", ((TextView) tab.findViewById(R.id.text_user_job)).getText().toString());
		((RadioButton) main.findViewById(R.id.radio_button0)).setChecked(true);
		settle();
		assertNull(main.getCurrentActivity().findViewById(R.id.exitBtn0));
		assertEquals("wangwu", ((TextView) main.getCurrentActivity().findViewById(R.id.index_gz_username_)).getText().toString());
		((RadioButton) main.findViewById(R.id.radio_button1)).setChecked(true);
		settle();
		assertNull(main.getCurrentActivity().findViewById(R.id.exitBtn0));
		assertEquals(6, rows((ListView) main.getCurrentActivity().findViewById(R.id.avatar_list)).getCount());
	}

	@Test
	public void passwordIsSentAsTyped() {
		// The password holds "&" and a space. If it reached the server in any other form,
		// App.login would stay false.
		login("zhouba", "zhou&ba 99");
		assertTrue(App.login);
		assertEquals("zhouba", App.username);
	}

	@Test
	public void wrongPasswordShowsAlertAndStaysLoggedOut() {
		login("zhangsan", "654321");
		// The alert's title carries the error, and no session field is set.
		assertEquals("账号密码错误！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(App.login);
		assertEquals("", App.username);
	}
}
