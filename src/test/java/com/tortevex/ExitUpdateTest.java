/*
 * Drives two whole flows through MainTabActivity with the shared helpers. In the first, Back asks
 * before exiting, cancelling keeps everything, and only confirming clears the token fields and
 * finishes every tab screen. In the second, a server version above the installed one leads through
 * the offer and the download to an install intent, whose file must match the stub file byte for
 * byte. Dialogs are read back through Robolectric's latest-dialog shadows after each settle.
 */
package com.tortevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.tortevex.constant.Constant;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class ExitUpdateTest extends AppTestBase {

	/** Presses and releases Back on the phone; MainTabActivity hands it to the current tab's screen. */
	private static AlertDialog back(Activity screen) {
		// Back is sent as both a press and a release, as a hardware key delivers it. settle then
		// lets the screen show its question, and that dialog is what gets returned.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backAsksBeforeExitAndOnlyConfirmingClosesEveryTab() {
		// a finger on the screen: the tab's content, not the hidden tab widget, holds the focus
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// Non-empty tokens make it visible whether exiting clears them.
		Constant.token = "t";
		Constant.xtoken = "x";
		Constant.token_secret = "s";
		Constant.expires_in = "3600";
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Checking every tab creates all five tab screens. The loop ends on radio_button2, whose
		// screen becomes the current one and is kept as plaza.
		int[] buttons = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button3, R.id.radio_button4, R.id.radio_button2 };
		for (int b : buttons) {
			((RadioButton) main.findViewById(b)).setChecked(true);
		}
		settle();
		Activity plaza = main.getCurrentActivity();

		AlertDialog ask = back(main);
		assertEquals("您确定要退出物联中国吗？", shadowOf(ask).getMessage().toString());
		assertFalse(plaza.isFinishing() || main.isFinishing());
		// The negative button must only close the question: no screen finishes and the token
		// stays.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(ask.isShowing() || plaza.isFinishing() || main.isFinishing());
		assertEquals("t", Constant.token);

		// Back on the login screen, opened from the My tab, closes all five tab screens
		((RadioButton) main.findViewById(R.id.radio_button4)).setChecked(true);
		// The base setup leaves the app logged out, so the My tab shows exitBtn0, and clicking it
		// starts LoginActivity.
		main.getCurrentActivity().findViewById(R.id.exitBtn0).performClick();
		LoginActivity login = next(main.getCurrentActivity(), LoginActivity.class);
		ask = back(login);
		assertFalse(login.isFinishing());
		// Confirming is the only path that empties all four token fields, checked here through
		// their concatenation.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("", Constant.token + Constant.xtoken + Constant.token_secret + Constant.expires_in);
		// on a phone a tab screen's finish() finishes MainTabActivity too; Robolectric's only marks the screen
		for (String tag : new String[] { "Index_TAB", "Guanzhu_TAB", "Plaza_TAB", "Msg_TAB", "My_TAB" }) {
			assertTrue(tag, main.getLocalActivityManager().getActivity(tag).isFinishing());
		}
		assertTrue(login.isFinishing());
	}

	@Test
	public void newerServerVersionDownloadsTheUpdateAndOpensTheInstaller() throws Exception {
		// The offer appears only if "2" is above the app's versionCode.
		server.setVersion("2");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Building MainTabActivity starts the version check, and settle runs it, so the offer
		// dialog is showing afterwards.
		settle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The final read makes count equal the content length, so the last reported value is 100.
		assertEquals(100, ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.update_progress)).getProgress());
		// The installer intent is started through UpdateManager's context, which here is main, so
		// main's shadow holds it.
		Intent install = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The stub file path is relative, so the test must run from the project directory.
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/portal/files/update.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
