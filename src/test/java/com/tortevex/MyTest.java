/*
 * Drives MainTabActivity's My and Msg tabs under Robolectric. Each test logs in or builds its own
 * controller, switches a tab by checking its radio button, and clicks an entry. It then follows
 * the started screen with next and compares the texts of its rows with the expected data for that
 * user. The helpers tab, list and names shorten three steps: switching a tab, opening a list
 * screen and reading the contact names.
 */
package com.tortevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortevex.constant.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyTest extends AppTestBase {

	/**
	 * Works on a controller the caller built, unlike the one-argument tab used by the other tests,
	 * so a test can later pause and resume that same controller. Checking the button switches the
	 * tab, and getCurrentActivity then gives the tab's child screen to search for views.
	 */
	private static Activity tab(ActivityController<MainTabActivity> main, int button) {
		((RadioButton) main.get().findViewById(button)).setChecked(true);
		settle();
		return main.get().getCurrentActivity();
	}

	/**
	 * Call this only after the click that starts screen, because next picks up that start from the
	 * activity from. The list goes through rows before it is returned, so callers can read its
	 * children directly.
	 */
	private static ListView list(Activity from, Class<? extends Activity> screen, int id) {
		Activity a = next(from, screen);
		settle();
		return rows((ListView) a.findViewById(id));
	}

	/** The user names of the contact rows. */
	private static String names(ListView list) {
		// Reads only the laid-out children, not the adapter count. Rows lisi, wangwu and zhaoliu
		// give "lisi wangwu zhaoliu", because trim drops the trailing space. An empty list gives
		// "".
		String s = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			s += ((TextView) list.getChildAt(i).findViewById(R.id.con_name)).getText() + " ";
		}
		return s.trim();
	}

	@Test
	public void myTabShowsTheProfileAndOpensTheUsersOwnItems() {
		// Logging in first makes the My tab show zhangsan's profile, avatar and message badge
		// instead of an empty profile.
		login("zhangsan", "123456");
		Activity my = tab(R.id.radio_button4);
		// The parent of the name view holds the name, the company, and a line with department and
		// career; the expected text is those three lines in that order.
		assertEquals("zhangsan\n北京华通机械有限公司\n销售部  销售经理\n", texts((View) my.findViewById(R.id.text_user_name).getParent()));
		assertNotNull(App.avatar);
		assertEquals(App.avatar, ((BitmapDrawable) ((ImageView) my.findViewById(R.id.user_icon)).getDrawable()).getBitmap());
		TextView badge = (TextView) my.findViewById(R.id.my_system_number);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge count 3 matches the three system messages that MySystemActivity lists at the
		// end of this test.
		assertEquals("3", badge.getText().toString());
		// the views onResume laid out again
		my.findViewById(R.id.my_duihua).performClick();
		my.findViewById(R.id.my_qunzu).performClick();
		// Both entries that are not yet available show the same toast, so two toasts have been
		// shown and the latest carries that text.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("功能暂未开放！敬请期待", ShadowToast.getTextOfLatestToast());

		my.findViewById(R.id.my_shangji).performClick();
		Activity sj = next(my, ShangjiActivity.class);
		settle();
		// The offers screen opens on the user's sell offers; buy_btn below switches the same list
		// to buy offers.
		ListView offers = rows((ListView) sj.findViewById(R.id.shangji_list));
		assertEquals("供应CK6140数控车床\n北京市大兴区\n", texts(offers));
		// a key other than Back leaves the screen open
		sj.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(sj.isFinishing());
		sj.findViewById(R.id.buy_btn).performClick();
		settle();
		// rows(offers) is read again because the click replaced the list's content.
		assertEquals("求购45号钢圆钢\n北京市大兴区\n", texts(rows(offers)));
		Spinner spinner = (Spinner) sj.findViewById(R.id.shangji_spinner);
		assertEquals(4, spinner.getCount());
		assertEquals("包装印刷", spinner.getItemAtPosition(2));
		spinner.setSelection(2);
		settle();
		// Category index 2 is "包装印刷", and the user has no buy offers in it, so the adapter becomes
		// empty.
		assertEquals(0, offers.getCount());

		my.findViewById(R.id.my_zixun).performClick();
		ListView news = list(my, ZixunActivity.class, R.id.zx_zixun);
		assertEquals(3, news.getCount());
		assertTrue(texts(news).startsWith("数控机床出口持续增长\n"));

		my.findViewById(R.id.my_product).performClick();
		Activity mm = next(my, Malls_my_Activity.class);
		settle();
		ListView malls = rows((ListView) mm.findViewById(R.id.malls_list));
		assertEquals("CK6140数控车床\n北京华通机械有限公司\n液压折弯机\n北京华通机械有限公司\n", texts(malls));
		mm.findViewById(R.id.main_malls_level_list).performClick();
		// The level ordering and the addtime ordering both put 液压折弯机 before CK6140数控车床, the
		// reverse of the first ordering.
		assertTrue(texts(rows(malls)).startsWith("液压折弯机\n"));
		mm.findViewById(R.id.main_malls_addtime_list).performClick();
		assertTrue(texts(rows(malls)).startsWith("液压折弯机\n"));

		my.findViewById(R.id.my_system).performClick();
		ListView messages = list(my, MySystemActivity.class, R.id.my_system_list);
		assertEquals(3, messages.getCount());
		assertTrue(texts(messages).startsWith("资料审核通过\n您的企业资料已经通过审核。\n2024-03-05 09:00\n"));
	}

	@Test
	public void myTabAfterLoggingInWithoutMessagesHidesTheBadge() {
		// Built here and not through login, so main.pause().resume() below can rerun the My
		// screen's onResume after the user changes.
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		Activity my = tab(main, R.id.radio_button4);
		my.findViewById(R.id.exitBtn0).performClick();
		LoginActivity login = next(my, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username)).setText("zhouba");
		((EditText) login.findViewById(R.id.login_password)).setText("zhou&ba 99");
		login.findViewById(R.id.login_queding).performClick();
		settle();
		// A successful login finishes LoginActivity; the password holds "&" and a space to check
		// that they are passed through unchanged.
		assertTrue(login.isFinishing());
		// Pausing and resuming makes the My screen redraw the profile for zhouba.
		main.pause().resume();
		assertEquals("zhouba", ((TextView) my.findViewById(R.id.text_user_name)).getText().toString());
		// zhouba has no system messages, so the badge is INVISIBLE rather than GONE and keeps its
		// place in the layout.
		assertEquals(View.INVISIBLE, my.findViewById(R.id.my_system_number).getVisibility());
	}

	@Test
	public void msgTabOpensFriendsRecommendedAndNearby() {
		login("zhangsan", "123456");
		Activity msg = tab(R.id.radio_button3);
		msg.findViewById(R.id.fx_renmaiquan).performClick();
		ListView friends = list(msg, ContactsActivity.class, R.id.contact_guanzhu);
		assertEquals("lisi wangwu zhaoliu", names(friends));
		// Row 1 is wangwu. Its categories are each followed by ";  ", which gives the third line
		// "电子科技;  制造业;  ".
		assertEquals("wangwu\n北京创新科技有限公司\n电子科技;  制造业;  \n", texts(friends.getChildAt(1)));
		assertNotNull(((ImageView) friends.getChildAt(1).findViewById(R.id.con_img)).getDrawable());
		msg.findViewById(R.id.fx_tuijian).performClick();
		// The recommended list holds other users that zhangsan does not follow.
		assertEquals("sunqi zhouba", names(list(msg, ContactsTuijianActivity.class, R.id.tuijian_guanzhu)));
		msg.findViewById(R.id.fx_fujinderen).performClick();
		assertEquals("wangwu zhouba", names(list(msg, ContactsFujinActivity.class, R.id.tuijian_guanzhu)));
	}

	@Test
	public void contactsSearchListsTheCompaniesContainingTheText() {
		login("zhangsan", "123456");
		Activity msg = tab(R.id.radio_button3);
		msg.findViewById(R.id.fx_renmaiquan).performClick();
		Activity contacts = next(msg, ContactsActivity.class);
		settle();
		EditText field = (EditText) contacts.findViewById(R.id.con_sousuo);
		ListView list = (ListView) contacts.findViewById(R.id.contact_guanzhu);
		// typed quickly: the second character comes before the first one's answer
		field.setText("北");
		field.setText("北京");
		settle();
		// After settle, neither of the two quick searches leaves a dialog open, and the list shows
		// only the results for the last text.
		noDialogShowing();
		assertEquals("zhangsan wangwu zhouba", names(rows(list)));
		field.setText("华通");
		settle();
		assertEquals("zhangsan zhaoliu", names(rows(list)));
		// Clearing the field brings back the followed users, the same as when the screen opened.
		field.setText("");
		settle();
		assertEquals("lisi wangwu zhaoliu", names(rows(list)));
	}
}
