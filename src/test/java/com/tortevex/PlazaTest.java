/*
 * Opens each of the Plaza grid's six tiles through open and checks, for each screen, the list
 * texts, orderings, category filters, detail fields and gallery pictures. open keeps one
 * MainTabActivity per test in plaza and launches the screen a tile starts. click, col, items and
 * fields turn taps and views into joined strings, so each assertion compares one string with the
 * expected data. showsLarge checks a detail screen's gallery against a pattern of loaded pictures,
 * and checks that tapping a picture shows that same bitmap in a dialog.
 */
package com.tortevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Plaza tab's six tiles and the screens behind them, against the stub server (a tall screen shows every row). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PlazaTest extends AppTestBase {
	/**
	 * Set by open on its first call. JUnit makes a new test instance for each test method, so
	 * every test starts with null here and gets its own MainTabActivity.
	 */
	private Activity plaza;

	@Test
	public void tilesOpenTheirScreens() {
		Class<?>[] screens = { MallsActivity.class, ShangjisActivity.class, CompanysActivity.class,
				InfosActivity.class, ExhibitsActivity.class, ZixunActivity.class };
		for (int i = 0; i < 6; i++) {
			// Tile i must start screens[i]. asSubclass only narrows the Class<?> type for open's
			// generic parameter.
			open(i, screens[i].asSubclass(Activity.class));
		}
	}

	@Test
	public void mallsShowThreeOrderingsAndRowOpensProductText() {
		MallsActivity malls = open(0, MallsActivity.class);
		settle();
		ListView list = (ListView) malls.findViewById(R.id.malls_list);
		// This first ordering is the same one the hits button brings back at the end of the test.
		assertEquals("精梳棉纱32支,工业触摸屏控制器,CK6140数控车床,LED驱动电源,液压折弯机", col(list, R.id.mall_title_));
		recycledRowShowsOnlyItsOwnPicture(list, R.id.mall_img_);
		malls.findViewById(R.id.main_malls_level_list).performClick();
		// The level button reorders the same five products; the addtime button below gives a third
		// order.
		assertEquals("液压折弯机,LED驱动电源,工业触摸屏控制器,CK6140数控车床,精梳棉纱32支", col(list, R.id.mall_title_));
		malls.findViewById(R.id.main_malls_addtime_list).performClick();
		assertEquals("工业触摸屏控制器,精梳棉纱32支,LED驱动电源,液压折弯机,CK6140数控车床", col(list, R.id.mall_title_));
		// product 2's own text (exhibit 2 is the fabric fair)
		assertEquals("精梳棉纱32支，条干均匀，现货充足。", fields(click(list, 1, MallActivity.class), R.id.exhibit_tv_1));
		// the user's own products, seen from the My tab, leave this screen's orderings as they are
		login("zhangsan", "123456");
		// Opening the user's own products, which has the same three orderings, must not change the
		// Plaza malls screen checked below.
		Activity my = tab(R.id.radio_button4);
		my.findViewById(R.id.my_product).performClick();
		next(my, Malls_my_Activity.class);
		settle();
		malls.findViewById(R.id.main_malls_hits_list).performClick();
		// The hits button again shows all five products in the first order, not the user's two
		// products.
		assertEquals("精梳棉纱32支,工业触摸屏控制器,CK6140数控车床,LED驱动电源,液压折弯机", col(list, R.id.mall_title_));
	}

	@Test
	public void shangjisFilterSellsAndBuysAndRowsShowOffersWithPictures() {
		ShangjisActivity sj = open(1, ShangjisActivity.class);
		settle();
		Spinner spinner = (Spinner) sj.findViewById(R.id.shangji_spinner);
		ListView list = (ListView) sj.findViewById(R.id.shangji_list);
		// The spinner's first item is "全部", followed by the sell categories.
		assertEquals("全部,机械设备,电子电器,纺织服装", items(spinner));
		assertEquals("供应CK6140数控车床,供应小型激光切割机,供应LED驱动电源,供应工业触摸屏,供应春季涤棉面料,供应精梳棉纱",
				col(list, R.id.mall_title_));
		recycledRowShowsOnlyItsOwnPicture(list, R.id.mall_img_);
		// Index 2 is "电子电器", which leaves two of the six sell offers.
		spinner.setSelection(2);
		settle();
		assertEquals("供应LED驱动电源,供应工业触摸屏", col(list, R.id.mall_title_));
		assertEquals("广州市番禺区,北京市海淀区", col(list, R.id.mall_company_));
		// Row 0 of the filtered list opens the LED driver's sell screen with all thirteen fields.
		SellActivity sell = click(list, 0, SellActivity.class);
		assertEquals("供应LED驱动电源|华通电子|HT-60W|60W|35|500|100000|3|广州市番禺区|2024-05-31|2024-03-03|90|恒流LED驱动电源，支持大批量定制。",
				fields(sell, R.id.sell_tv_title, R.id.sell_pinpai, R.id.sell_xinghao, R.id.sell_guige, R.id.sell_price,
						R.id.sell_qiding, R.id.sell_zongliang, R.id.sell_fahuotime, R.id.sell_address, R.id.sell_youxiao,
						R.id.sell_time, R.id.sell_liulan, R.id.sell_tv_1));
		// "110": the first two pictures are loaded and the third is missing.
		showsLarge(sell, R.id.sell_iv, "110");

		// Switching to buys reloads both the spinner's categories and the list.
		sj.findViewById(R.id.buy_btn).performClick();
		settle();
		assertEquals("全部,原材料,包装印刷,五金工具", items(spinner));
		assertEquals("求购45号钢圆钢,求购五层瓦楞纸箱,求购精密螺丝,求购涤纶短纤,求购物流标签纸", col(list, R.id.mall_title_));
		// Index 1 is "原材料", which keeps two of the five buy offers.
		spinner.setSelection(1);
		settle();
		assertEquals("求购45号钢圆钢,求购涤纶短纤", col(list, R.id.mall_title_));
		BuyActivity buy = click(list, 1, BuyActivity.class);
		assertEquals("求购涤纶短纤|30吨|7800|1.4D|包装袋|北京市通州区|2024-05-15|2024-03-05|18|求购涤纶短纤，要求白度高。",
				fields(buy, R.id.buy_tv_title, R.id.buy_shuliang, R.id.buy_jiage, R.id.buy_guige, R.id.buy_baozhuang,
						R.id.buy_address, R.id.buy_youxiao, R.id.buy_time, R.id.buy_liulan, R.id.buy_tv_1));
		// "100": only the first of the three pictures is loaded.
		showsLarge(buy, R.id.buy_iv, "100");
	}

	@Test
	public void companysListTheirCategoryNames() {
		CompanysActivity c = open(2, CompanysActivity.class);
		settle();
		ListView list = (ListView) c.findViewById(R.id.company_list);
		assertEquals("北京华通机械有限公司,上海东方贸易有限公司,北京创新科技有限公司,广州华通电子有限公司,深圳远航物流有限公司,北京京华纺织有限公司",
				col(list, R.id.sj_title));
		// Each company's category names follow the order of its catids, each name followed by ";
		// ". A company with two categories therefore reads "电子科技;  制造业;  ".
		assertEquals("制造业;  ,贸易服务;  ,电子科技;  制造业;  ,制造业;  电子科技;  ,贸易服务;  ,制造业;  ", col(list, R.id.sj_text));
	}

	@Test
	public void infosRowOpensInfoWithPicturesAlsoOnSecondVisit() {
		InfosActivity infos = open(3, InfosActivity.class);
		settle();
		ListView list = (ListView) infos.findViewById(R.id.infos_list);
		assertEquals("代理招商：智能门锁全国招代理,厂房出租：北京顺义标准厂房,技术合作：寻找自动化设备合作伙伴", col(list, R.id.info_title));
		recycledRowShowsOnlyItsOwnPicture(list, R.id.info_img);
		InfoActivity info = click(list, 0, InfoActivity.class);
		assertEquals("代理招商：智能门锁全国招代理|2024-06-30|2024-03-01|88|智能门锁品牌诚招各地区代理商，提供培训和广告支持。",
				fields(info, R.id.info_tv_title, R.id.info_youxiao, R.id.info_fabu, R.id.info_liulan, R.id.info_tv_1));
		// "111": all three pictures are loaded and each one opens large.
		showsLarge(info, R.id.info_iv, "111");
		// a new screen reads the cached list: its rows still open their own item
		infos = open(3, InfosActivity.class);
		settle();
		// Row 2 of the second screen must open the third info item, not the one opened before.
		info = click((ListView) infos.findViewById(R.id.infos_list), 2, InfoActivity.class);
		assertEquals("技术合作：寻找自动化设备合作伙伴", fields(info, R.id.info_tv_title));
	}

	@Test
	public void exhibitsRowOpensExhibitTextAlsoOnSecondVisit() {
		ExhibitsActivity ex = open(4, ExhibitsActivity.class);
		settle();
		ListView list = (ListView) ex.findViewById(R.id.exhibits_list);
		assertEquals("中国进出口商品交易会,上海国际纺织面料展,北京国际机床展览会", col(list, R.id.info_title));
		assertEquals("面料展汇集国内外两千多家面料企业，展期三天。", fields(click(list, 1, ExhibitActivity.class), R.id.exhibit_tv_1));
		// A second exhibits screen is opened, and its row 2 must show the third exhibit's own
		// text.
		ex = open(4, ExhibitsActivity.class);
		settle();
		assertEquals("机床展展示最新数控技术，设有专业论坛。",
				fields(click((ListView) ex.findViewById(R.id.exhibits_list), 2, ExhibitActivity.class), R.id.exhibit_tv_1));
	}

	@Test
	public void zixunNeedsLoginThenListsFiveCategoriesAndRowsOpenTheirNews() {
		// Without a login, the news tile leads to LoginActivity instead of ZixunActivity; next
		// asserts that.
		next(open(5, ZixunActivity.class), LoginActivity.class);
		login("zhangsan", "123456");
		ZixunActivity z = open(5, ZixunActivity.class);
		settle();
		ListView list = (ListView) z.findViewById(R.id.zx_zixun);
		assertEquals("数控机床出口持续增长,机械行业一季度开局良好,工程机械租赁市场回暖", col(list, R.id.zx_title_));
		// Each button at index i must show titles[i]. Together with the first category already
		// listed above, five categories are checked.
		int[] buttons = { R.id.news_btn_enterprise, R.id.news_btn_area, R.id.news_btn_application, R.id.news_btn_technology };
		String[] titles = { "智能家电成为新的增长点,电子元器件价格趋于稳定,本地化生产比例提高", "春季纺织面料订货会开幕,棉花价格小幅上涨",
				"跨境电商进出口规模扩大,外贸企业参展热情高涨,人民币汇率保持基本稳定", "多式联运示范工程启动,物流运价指数小幅回落,冷链物流需求快速增长" };
		for (int i = 0; i < 4; i++) {
			z.findViewById(buttons[i]).performClick();
			settle();
			assertEquals(titles[i], col(list, R.id.zx_title_));
		}
		// Row 2 of the last category loaded opens that category's third news item.
		assertEquals("冷链物流需求快速增长", fields(click(list, 2, NewActivity.class), R.id.new_tv_title));
		// back to the loaded category 47: its rows open 47's news, not category 51's
		z.findViewById(R.id.news_btn_dynamic).performClick();
		settle();
		// Returning to the first category must make row 0 open that category's news. The title and
		// tishi are joined as "title|tishi".
		assertEquals("数控机床出口持续增长|东南亚市场需求旺盛", fields(click(list, 0, NewActivity.class), R.id.new_tv_title, R.id.new_tv_tishi));
	}

	/** Clicks tile i of the Plaza grid (of one MainTabActivity per test) and launches the screen it starts. */
	private <T extends Activity> T open(int tile, Class<T> screen) {
		// The first call builds and sets up the tab activity; later calls in the same test reuse
		// its current child screen.
		if (plaza == null) {
			plaza = Robolectric.buildActivity(MainTabActivity.class).setup().get().getCurrentActivity();
		}
		GridView grid = (GridView) plaza.findViewById(R.id.menu_view);
		// performItemClick returns true only when an item click listener is set, so this also
		// asserts that the grid handles taps. Both the position and the id are the tile index.
		assertTrue(grid.performItemClick(grid.getChildAt(tile), tile, tile));
		return next(plaza, screen);
	}

	private static <T extends Activity> T click(ListView list, int row, Class<T> screen) {
		// rows runs first so that getChildAt(row) exists; the row index serves as both the
		// position and the id.
		rows(list).performItemClick(list.getChildAt(row), row, row);
		// The list's context is the activity that started the new screen, so next looks there.
		T a = next((Activity) list.getContext(), screen);
		settle();
		return a;
	}

	/** The text of view id in every row, joined by ","; every row must be laid out. */
	private static String col(ListView list, int id) {
		// Called only for its layout effect; its return value is not needed.
		rows(list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(i > 0 ? "," : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
		}
		// The joined text is the failure message. Fewer laid-out children than adapter items, as
		// on a short screen, fails here; this is why the class asks for a 2000dp-tall screen.
		assertEquals(sb.toString(), list.getAdapter().getCount(), list.getChildCount());
		return sb.toString();
	}

	/**
	 * Reads the adapter's items rather than views, so a spinner's choices can be listed without
	 * opening its dropdown. Each item is added through its toString.
	 */
	private static String items(AdapterView<?> v) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			sb.append(i > 0 ? "," : "").append(v.getAdapter().getItem(i));
		}
		return sb.toString();
	}

	/**
	 * Joins the texts of the given views with "|", in the order of ids.
	 */
	private static String fields(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** The gallery holds a picture where loaded is "1"; tapping each one shows that bitmap large. */
	private static void showsLarge(Activity a, int galleryId, String loaded) {
		Gallery g = (Gallery) a.findViewById(galleryId);
		// loaded has one character per gallery item. For "110", item 0 and item 1 must hold a
		// bitmap and item 2 must be null.
		assertEquals(loaded.length(), g.getAdapter().getCount());
		for (int i = 0; i < loaded.length(); i++) {
			assertEquals("picture " + i, loaded.charAt(i) == '1', g.getAdapter().getItem(i) != null);
			if (g.getAdapter().getItem(i) != null) {
				g.performItemClick(null, i, i);
				// The click on a picture must show a dialog. Its content's first child is an
				// ImageView that holds the very same Bitmap object as the gallery item.
				Dialog d = ShadowDialog.getLatestDialog();
				assertTrue("picture " + i + " shown", d.isShowing());
				ImageView img = (ImageView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
				assertSame(g.getAdapter().getItem(i), ((BitmapDrawable) img.getDrawable()).getBitmap());
				// Dismissing the dialog keeps it from counting as shown when the next picture is
				// checked.
				d.dismiss();
			}
		}
	}
}
