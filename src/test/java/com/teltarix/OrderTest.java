/*
 * Drives the shop menu, dish page, booked-order checkout and takeaway screens under Robolectric
 * and checks both what they show and what they store. Cart rows go to the local FinalDb cart
 * table, and submitted orders go to the tables in the base class's backend. The menu() helper
 * starts the menu with the extras the app passes. open() follows whichever screen the last one
 * started. dishes() and list() lay out the pull-to-refresh lists so that row() can find a dish's
 * row by its title. Login state lives in static BaseActivity fields, so signIn() sets them and the
 * @After method clears them after every test.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltarix.model.ShopCart;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Ordering dishes from a shop's menu, checking out a booked order, and takeaway. */
public class OrderTest extends AppTestBase {

	@After
	public void signOut() {
		// The login fields are static, so they outlive each test's activities and must be reset
		// here, or a signed-in member leaks into the next test.
		BaseActivity.isLogin = false;
		BaseActivity.user_code = BaseActivity.user_type = "";
	}

	private static void signIn(String userCode) {
		BaseActivity.isLogin = true;
		BaseActivity.user_code = userCode;
		BaseActivity.user_type = "U";
	}

	/** The menu of shop qy1001 (merchant yh1002) as QiYeShowActivity / SelRoomsActivity start it. */
	private ActivityController<DainCaiActivity> menu(String yudingId, Object roomID) {
		// The menu is always for shop qy1001, with two categories whose ids pair by index with
		// their titles. yudingId selects the cart rows: "0" is used for takeaway, "-1" for
		// look-only, and a booking id otherwise.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DainCaiActivity.class).putExtra("gtype", "1")
				.putExtra("catalogs", new String[] { "热菜", "凉菜" }).putExtra("catalogIds", new String[] { "lb1001", "lb1002" })
				.putExtra("yudingId", yudingId).putExtra("user_code", "yh1002").putExtra("enterpris_code", "qy1001");
		// roomID goes in as a String for takeaway or a booking, or as an int for the look-only
		// case. Any other type fails the Integer cast.
		if (roomID instanceof String) in.putExtra("roomID", (String) roomID);
		else in.putExtra("roomID", (Integer) roomID);
		// setup() runs the activity through create, start and resume, so the menu has made its
		// requests before settle().
		ActivityController<DainCaiActivity> c = Robolectric.buildActivity(DainCaiActivity.class, in).setup();
		settle();
		return c;
	}

	/** Starts the screen the given one started, as the app would. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Activity from) {
		// getNextStartedActivity() consumes the recorded intent, so each started screen can be
		// opened once. If nothing was started, next is null and this throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			// The class is looked up from the intent's component name, so the returned activity is
			// whatever the app chose, and the caller's type T is trusted unchecked.
			T a = (T) Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
					.setup().get();
			settle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The dish list of the menu's first (热菜) page, laid out. */
	private static ListView dishes(FragmentActivity menu) {
		// Tag "android:switcher:<pager id>:0" is how FragmentPagerAdapter tags the fragment at
		// page 0, here the first category.
		View page = menu.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView();
		while (!(page instanceof PullToRefreshListView)) page = ((ViewGroup) page).getChildAt(0);
		// The walk down first children stops at the pull-to-refresh wrapper. The inner ListView is
		// what holds the rows.
		return laidOut(((PullToRefreshListView) page).getRefreshableView());
	}

	private static ListView list(Activity a) {
		return laidOut(((PullToRefreshListView) a.findViewById(R.id.pinnedListView)).getRefreshableView());
	}

	private static ListView laidOut(ListView lv) {
		// Pending main-looper work runs first so the adapter has its data before layout.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Without an exact measure and layout, a ListView has no child views, and row() would find
		// nothing. A height of 2000 px leaves room for every dish row in these tests.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2000);
		return lv;
	}

	/** The shown row of the dish with the given title, or null. */
	private static View row(ListView lv, String title) {
		// Only laid-out children are searched, so a dish scrolled out of view returns null.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(R.id.goodtitle);
			if (t != null && t.getText().toString().equals(title)) return lv.getChildAt(i);
		}
		return null;
	}

	private static void tap(ListView lv, String title, int id, int times) {
		// row() is looked up again on each tap because the adapter may rebuild rows after a count
		// change. A missing title throws NullPointerException.
		for (int i = 0; i < times; i++) row(lv, title).findViewById(id).performClick();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<ShopCart> cart(String orderId) {
		// Reads the local cart rows for one order id. The menu's yudingId is that id, for example
		// "0" for takeaway.
		return FinalDb.create(RuntimeEnvironment.getApplication()).findAllByWhere(ShopCart.class, "orderId='" + orderId + "'");
	}

	private void submit() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void menuShowsDishesByCategoryAndPutsThemInTheCart() throws Exception {
		// Takeaway menu: yudingId "0" with roomID "外卖".
		DainCaiActivity menu = menu("0", "外卖").get();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.category_strip)).getChildAt(0);
		assertEquals("凉菜", ((TextView) tabs.getChildAt(1)).getText().toString());
		ListView lv = dishes(menu);
		// Header and footer views are subtracted so only the three dish rows of the first category
		// count.
		assertEquals(3, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertEquals("￥88例", text(row(lv, "西湖醋鱼"), R.id.textPrice));
		assertNotNull(((ImageView) row(lv, "西湖醋鱼").findViewById(R.id.item_pic)).getDrawable());
		tap(lv, "西湖醋鱼", R.id.btn_jia, 2);
		tap(lv, "东坡肉", R.id.btn_jia, 1);
		// Adding then removing one 东坡肉 brings it back to 0, so it leaves no cart row. That is why
		// only one row is stored below.
		tap(lv, "东坡肉", R.id.btn_jian, 1);
		assertEquals("2", text(row(lv, "西湖醋鱼"), R.id.textNum));
		assertEquals("2", DainCaiActivity.buyNumView.getText().toString());
		// Two of the 88-yuan dish give 2 × 88 = 176.0.
		assertEquals("￥176.0", text(menu.getWindow().getDecorView(), R.id.textMoney));
		// the flavour note
		row(lv, "西湖醋鱼").findViewById(R.id.item_desc).performClick();
		Dialog kouwei = ShadowDialog.getLatestDialog();
		((EditText) kouwei.findViewById(R.id.ekouwei)).setText("少辣");
		kouwei.findViewById(R.id.confirm_btn).performClick();
		// The flavour note is saved on the existing cart row of that dish, good id "1", together
		// with its count of 2.
		List<ShopCart> rows = cart("0");
		assertEquals(1, rows.size());
		assertEquals("1", rows.get(0).getGoodId());
		assertEquals(2, rows.get(0).getNum());
		assertEquals("少辣", rows.get(0).getDescription());
		// search within the menu: the row now shown is another dish, with its own count
		((EditText) menu.findViewById(R.id.query)).setText("虾");
		settle();
		lv = dishes(menu);
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		// The searched dish has nothing in the cart, so its row shows 0 instead of the count of
		// the row previously at that position.
		assertEquals("0", text(row(lv, "龙井虾仁"), R.id.textNum));
		// a search term with a space finds the dish of that name
		backend.insert("goods", new JSONObject(backend.row("goods", "id", "3").toString()).put("id", "9").put("title", "宋嫂 鱼羹"));
		((EditText) menu.findViewById(R.id.query)).setText("宋嫂 鱼羹");
		settle();
		lv = dishes(menu);
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertNotNull(row(lv, "宋嫂 鱼羹"));
	}

	@Test
	public void menuOpenedToLookOnlyHasNoCart() {
		// yudingId "-1" with an int roomID opens the menu only for viewing. The title changes, and
		// the cart bar and plus buttons are hidden.
		DainCaiActivity menu = menu("-1", 0).get();
		assertEquals("菜品展示", text(menu.getWindow().getDecorView(), R.id.title));
		assertEquals(View.GONE, menu.findViewById(R.id.bottom).getVisibility());
		assertEquals(View.GONE, row(dishes(menu), "东坡肉").findViewById(R.id.btn_jia).getVisibility());
	}

	@Test
	public void dishPageChangesTheMenusCartRow() {
		// A booking menu (dd1005), so the cart rows are keyed by that order id.
		ActivityController<DainCaiActivity> c = menu("dd1005", "r1");
		ListView lv = dishes(c.get());
		tap(lv, "西湖醋鱼", R.id.btn_jia, 1);
		row(lv, "西湖醋鱼").findViewById(R.id.item_pic).performClick();
		DainCaiShowActivity dish = open(c.get());
		assertEquals("西湖醋鱼", text(dish.getWindow().getDecorView(), R.id.mc));
		assertEquals("1", dish.sl.getText().toString());
		dish.btn_jia.performClick();
		// One add on the menu plus one on the dish page gives 2.
		assertEquals(2, cart("dd1005").get(0).getNum());
		dish.btn_jian.performClick();
		dish.btn_jian.performClick();
		// Going from 2 down past 0 deletes the cart row instead of keeping a zero count.
		assertTrue(cart("dd1005").isEmpty());
		dish.btn_jia.performClick();
		dish.btn_jia.performClick();
		assertEquals("1", cart("dd1005").get(0).getGoodId());
		// Pausing and resuming the menu makes it reread the cart that the dish page changed. The
		// total then reflects 2 × 88 = 176.0.
		c.pause().resume();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("￥176.0", text(c.get().getWindow().getDecorView(), R.id.textMoney));
		assertEquals("2", text(row(lv, "西湖醋鱼"), R.id.textNum));
	}

	@Test
	public void bookedOrderIsSubmittedAndListsItsDishes() throws Exception {
		signIn("yh1001");
		// One 东坡肉 is put in a different booking's cart at the same shop. The later size check on
		// dd1001 shows that submitting dd1005 leaves it alone.
		tap(dishes(menu("dd1001", "r1").get()), "东坡肉", R.id.btn_jia, 1); // another booking at the same shop
		DainCaiActivity menu = menu("dd1005", "r1").get();
		ListView lv = dishes(menu);
		tap(lv, "西湖醋鱼", R.id.btn_jia, 1);
		tap(lv, "东坡肉", R.id.btn_jia, 2);
		menu.findViewById(R.id.ben_del).performClick();
		MyDianCaiActivity check = open(menu);
		// 2 rows, one per distinct dish.
		assertEquals(2, list(check).getChildCount() - list(check).getHeaderViewsCount() - list(check).getFooterViewsCount());
		// One dish at 88 plus two at 48 gives 88 + 96 = 184.0, with 3 portions in all.
		assertEquals("合计：￥ 184.0 ", check.textHeji.getText().toString());
		assertEquals("总计：3 例", check.textZongji.getText().toString());
		tap(list(check), "西湖醋鱼", R.id.btn_jian, 1);
		// The minus then plus returns 西湖醋鱼 to one portion, so the totals sent match the ones
		// checked above.
		tap(list(check), "西湖醋鱼", R.id.btn_jia, 1);
		check.btn_more.performClick();
		check.ben_del.performClick();
		submit();
		assertEquals("点菜信息提交成功！", ShadowToast.getTextOfLatestToast());
		// Success moves on to the member's orders. The local dd1005 rows are cleared, and one
		// backend cart row is sent per dish.
		assertEquals(MyOrderActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
		assertTrue(cart("dd1005").isEmpty());
		assertEquals(1, cart("dd1001").size());
		List<JSONObject> sent = backend.rows("cart", "orderId", "dd1005");
		assertEquals(2, sent.size());
		assertEquals("2", backend.row("cart", "orderId", "dd1005", "good_id", "2").getString("num"));
		// the order then lists those dishes, under a category row without quantity or price
		backend.insert("cart", new JSONObject().put("id", "0").put("orderId", "dd1005").put("title", "热菜").put("num", "").put("price", ""));
		OrderShowActivity show = Robolectric.buildActivity(OrderShowActivity.class, new Intent().putExtra("id", "dd1005")
				.putExtra("orderId", "dd1005").putExtra("name", "张三").putExtra("status", "预订中").putExtra("roomNo", "桂花厅")
				.putExtra("money", "400").putExtra("shijian", "2025-06-05 19:00")).setup().get();
		settle();
		ListView dishes = show.findViewById(R.id.pinnedListView);
		// The two dishes plus the category heading row.
		assertEquals(3, dishes.getAdapter().getCount());
		assertEquals("西湖醋鱼", text(dishes.getAdapter().getView(1, null, dishes), R.id.item_title));
		assertEquals("", text(dishes.getAdapter().getView(2, null, dishes), R.id.item_money));
		// an amount with a decimal part
		show = Robolectric.buildActivity(OrderShowActivity.class, new Intent(show.getIntent()).putExtra("money", "99.5")
				.putExtra("enterpris_B_discount", "8.8")).setup().get();
		settle();
		// 99.5 × 8.8 / 10 = 87.56, so the discount extra is applied as tenths.
		assertEquals("应付款：￥87.56", show.yfk.getText().toString());
	}

	@Test
	public void takeawayIsSentWithSavedAddressRemarkPaymentAndTheCurrentTotal() throws Exception {
		signIn("yh1001");
		// As in the booked test, the other booking's cart row must survive this takeaway
		// submission.
		tap(dishes(menu("dd1001", "r1").get()), "东坡肉", R.id.btn_jia, 1); // a booking's dishes at the same shop
		DainCaiActivity menu = menu("0", "外卖").get();
		ListView lv = dishes(menu);
		tap(lv, "西湖醋鱼", R.id.btn_jia, 1);
		tap(lv, "东坡肉", R.id.btn_jia, 1);
		menu.findViewById(R.id.ben_del).performClick();
		WaiMaiActivity w = open(menu);
		// A member with a saved address sees it in one line, and the add-address form is hidden.
		assertEquals("张三  先生   13800000001", w.lname.getText().toString());
		assertEquals(View.GONE, w.addaddress.getVisibility());
		tap(list(w), "东坡肉", R.id.btn_jia, 1);
		// After the extra 东坡肉: 88 + 2 × 48 = 184.0.
		assertEquals("合计：￥ 184.0 ", w.textHeji.getText().toString());
		// Selects the second delivery time. The order's shijian must be that same spinner item.
		w.pssj.setSelection(1);
		w.beizhu.performClick();
		WaiMaibeiZhuActivity remark = open(w);
		// The remark screen's result is appended to its typed text, with the two spaces kept,
		// together with the tag tapped on textView20.
		remark.content.setText("少放盐  ");
		remark.textView20.performClick();
		remark.tijiao.performClick();
		// Robolectric does not pass results between activities, so the remark screen's result
		// intent is delivered to the takeaway screen by hand.
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(remark).getResultIntent());
		assertEquals("少放盐  不吃辣  ", w.beizhu.getText().toString());
		w.btn_alipay.performClick();
		w.btn_more.performClick();
		w.ben_del.performClick();
		submit();
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(MyOrderActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		JSONObject order = backend.row("orders", "roomNo", "外卖");
		// The amount is sent as "184" with no decimal part, even though the screen shows 184.0.
		assertEquals("184", order.getString("money"));
		assertEquals("alipay", order.getString("paytype"));
		assertEquals("杭州市西湖区文三路100号", order.getString("address"));
		assertEquals("少放盐  不吃辣  ", order.getString("remark"));
		assertEquals(w.pssj.getItemAtPosition(1), order.getString("shijian"));
		assertEquals("2", backend.row("cart", "orderId", order.getString("id"), "good_id", "2").getString("num"));
		// Only the takeaway's local rows (orderId "0") are cleared.
		assertTrue(cart("0").isEmpty());
		assertEquals(1, cart("dd1001").size());
	}

	@Test
	public void takeawayWithoutSavedAddressSendsTheTypedOneAndRefusesAnEmptyCart() throws Exception {
		// yh1002 has no saved address, so the typed-address form is shown.
		signIn("yh1002");
		DainCaiActivity menu = menu("0", "外卖").get();
		tap(dishes(menu), "东坡肉", R.id.btn_jia, 1);
		// The tjsp button also opens the takeaway screen.
		menu.findViewById(R.id.tjsp).performClick();
		WaiMaiActivity w = open(menu);
		assertEquals(View.VISIBLE, w.addaddress.getVisibility());
		// Removing the only dish leaves the cart empty, and submitting then only raises the
		// refusal toast.
		tap(list(w), "东坡肉", R.id.btn_jian, 1);
		w.ben_del.performClick();
		submit();
		assertEquals("你还没有点菜哦！", ShadowToast.getTextOfLatestToast());
		tap(list(w), "东坡肉", R.id.btn_jia, 1);
		w.ename.setText("李四");
		w.emobile.setText("13800000002");
		w.eaddress.setText("杭州市上城区河坊街1号");
		w.emenpai.setText("2号");
		// nv selects the female form of address, which is sent as 女士.
		w.nv.performClick();
		w.ben_del.performClick();
		submit();
		JSONObject order = backend.row("orders", "roomNo", "外卖");
		assertEquals("李四", order.getString("name"));
		assertEquals("女士", order.getString("sex"));
		// One 东坡肉 at 48, whose good id is "2".
		assertEquals("48", order.getString("money"));
		assertEquals("2", backend.row("cart", "orderId", order.getString("id")).getString("good_id"));
	}
}
