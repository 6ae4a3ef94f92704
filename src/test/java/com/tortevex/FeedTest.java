/*
 * Logs in as stub users and checks what the Index and Guanzhu tabs show from the stub server's
 * fixed data. The tests cover the two newest followed posts, the news list and opening a post or
 * news detail. They also cover post order, comments and sending a reply, the case of a single
 * followed post, and a failed fetch. The expected strings are the server's data, so changing the
 * stub data changes these tests.
 */
package com.tortevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void indexShowsTwoNewestFollowedPostsAndNewsAndOpensThem() {
		login("zhangsan", "123456");
		Activity index = tab(R.id.radio_button0);
		// The loading dialog must be closed once the tab's requests finish.
		noDialogShowing();
		assertEquals("招聘嵌入式软件工程师两名，有意者私信。", text(index, R.id.index_gz_text_));
		assertEquals("wangwu", text(index, R.id.index_gz_username_));
		assertEquals("2024-03-06 19:45", text(index, R.id.index_gz_time_));
		assertNotNull(((ImageView) index.findViewById(R.id.index_gz_img_)).getDrawable());
		assertEquals("求购一批包装纸箱，有货源的朋友请联系我。", text(index, R.id.index_gz_text_2));
		assertEquals("lisi", text(index, R.id.index_gz_username_2));
		assertEquals("2024-03-04 16:40", text(index, R.id.index_gz_time_2));
		assertNotNull(((ImageView) index.findViewById(R.id.index_gz_img_2)).getDrawable());
		// rows lays the list out, so getChildAt(0) returns a real row.
		ListView news = rows((ListView) index.findViewById(R.id.index_zixun));
		assertEquals(10, news.getCount());
		// Row 0's texts come back in view order, each followed by a newline.
		assertEquals("多式联运示范工程启动\n降低企业物流成本\n", texts(news.getChildAt(0)));

		// The second post block opens PinglunActivity carrying that post's id, "4".
		index.findViewById(R.id.index_linearlayout_2).performClick();
		PinglunActivity pinglun = next(index, PinglunActivity.class);
		assertEquals("4", pinglun.getIntent().getStringExtra("idStr"));
		// The detail request starts when the screen is built, so settle runs it before its text is
		// read.
		settle();
		assertEquals("求购一批包装纸箱，有货源的朋友请联系我。", text(pinglun, R.id.pinglun_text_));

		// the news detail (NewActivity) of the second row
		news.performItemClick(news.getChildAt(1), 1, 1);
		NewActivity detail = next(index, NewActivity.class);
		assertEquals("9", detail.getIntent().getStringExtra("idStr"));
		settle();
		assertEquals("跨境电商进出口规模扩大", text(detail, R.id.new_tv_title));
		assertEquals("中小企业积极出海", text(detail, R.id.new_tv_tishi));
		assertEquals("今年前两个月跨境电商进出口总额同比增长百分之十五。", text(detail, R.id.new_tv_1));
	}

	@Test
	public void guanzhuListsPostsNewestFirstAndPinglunStoresAReply() {
		login("zhangsan", "123456");
		Activity guanzhu = tab(R.id.radio_button1);
		noDialogShowing();
		ListView list = rows((ListView) guanzhu.findViewById(R.id.avatar_list));
		// The times are listed newest first, the order the list must show.
		String[] times = { "2024-03-06 19:45", "2024-03-04 16:40", "2024-03-03 10:05", "2024-03-02 14:30",
				"2024-03-01 09:15", "2024-02-28 17:30" };
		assertEquals(times.length, list.getCount());
		for (int i = 0; i < times.length; i++) {
			// Each row is bound into a fresh view, so no recycled view can affect the times read.
			assertEquals(times[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.gz_time_)).getText().toString());
		}
		assertEquals("lisi\n2024-03-04 16:40\n求购一批包装纸箱，有货源的朋友请联系我。\n", texts(list.getChildAt(1)));
		// Switching rows on one view must never show the wrong row's picture.
		recycledRowShowsOnlyItsOwnPicture(list, R.id.gz_img_);

		list.performItemClick(list.getChildAt(1), 1, 1);
		PinglunActivity pinglun = next(guanzhu, PinglunActivity.class);
		settle();
		assertEquals("lisi", text(pinglun, R.id.pinglun_username_));
		assertEquals("求购一批包装纸箱，有货源的朋友请联系我。", text(pinglun, R.id.pinglun_text_));
		ListView comments = rows((ListView) pinglun.findViewById(R.id.pinglun_lv_));
		assertEquals(1, comments.getCount());
		assertTrue(texts(comments).contains("wangwu"));

		// an empty reply is refused and nothing is sent
		pinglun.findViewById(R.id.pinglun_btn).performClick();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		assertFalse(executor.hasQueuedTasks());
		settle();

		((EditText) pinglun.findViewById(R.id.pinglun_text)).setText("有货 & 价优");
		pinglun.findViewById(R.id.pinglun_btn).performClick();
		settle();
		// Lays the list out again, so the new second row exists as a child.
		rows(comments);
		assertEquals(2, comments.getCount());
		// The new row starts with the logged-in user's name and ends with the reply text.
		assertTrue(texts(comments.getChildAt(1)).startsWith("zhangsan\n") && texts(comments.getChildAt(1)).endsWith("\n有货 & 价优\n"));
	}

	@Test
	public void indexWithOneFollowedPostStillListsTheNews() {
		// This user follows a single post, so the second post slot stays empty while the news list
		// still loads.
		login("lisi", "lisi2024");
		Activity index = tab(R.id.radio_button0);
		noDialogShowing();
		assertEquals("远航物流新开通深圳到杭州的专线，时效两天。", text(index, R.id.index_gz_text_));
		assertEquals("sunqi", text(index, R.id.index_gz_username_));
		assertEquals("", text(index, R.id.index_gz_text_2));
		assertEquals(10, rows((ListView) index.findViewById(R.id.index_zixun)).getCount());
	}

	@Test
	public void failedGuanzhuFetchClosesTheDialog() {
		login("zhangsan", "123456");
		// With the server stopped, the fetch fails: the dialog must still close, and the list
		// never gets an adapter.
		server.stop();
		Activity guanzhu = tab(R.id.radio_button1);
		noDialogShowing();
		assertNull(((ListView) guanzhu.findViewById(R.id.avatar_list)).getAdapter());
	}
}
