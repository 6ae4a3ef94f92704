/*
 * Checks MainTabActivity's tabs. There are five, the first one shown is Plaza with six grid tiles,
 * and checking each radio button selects the tab tag and child activity class at the same index of
 * the three parallel arrays. After settle, the update check has shown no dialog.
 */
package com.tortevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void opensFiveTabsOnPlazaAndRadioButtonsSwitchThem() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost host = main.getTabHost();
		assertEquals(5, host.getTabWidget().getTabCount());
		assertEquals("Plaza_TAB", host.getCurrentTabTag());
		GridView grid = (GridView) main.getCurrentActivity().findViewById(R.id.menu_view);
		assertEquals(6, grid.getAdapter().getCount());

		int[] buttons = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4 };
		Class<?>[] screens = { IndexActivity.class, GuanzhuActivity.class, PlazaActivity.class, MsgActivity.class, MyActivity.class };
		String[] tags = { "Index_TAB", "Guanzhu_TAB", "Plaza_TAB", "Msg_TAB", "My_TAB" };
		for (int i = 0; i < 5; i++) {
			((RadioButton) main.findViewById(buttons[i])).setChecked(true);
			assertEquals(tags[i], host.getCurrentTabTag());
			assertTrue(screens[i].isInstance(main.getCurrentActivity()));
		}
		// the server's version is the manifest's: the update check shows nothing
		settle();
		// getLatestDialog is null only if no dialog was shown at any point in this test.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
