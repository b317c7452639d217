/*
 * Drives the shop screens under Robolectric against a test backend: the promoted and plain shop
 * pages, paged comments, the booking form that sends a party to the queue or to room choice, room
 * choice, taking a queue number, picking business hours and paying partly with points. The helpers
 * start a screen or tap a view, call settle() and then read the next started intent. Tests walk
 * from screen to screen by starting the next screen with the intent the last one produced. Effects
 * on the server are checked by reading backend rows, and signOut clears the BaseActivity statics
 * that signIn and the screens set.
 */
package com.teltarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.teltarix.timepick.timepicker.TimePicker;
import com.teltarix.view.MyGridView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** A shop's page, its comments, booking a room or table, queueing and paying with points. */
public class ShopTest extends AppTestBase {

	@After
	public void signOut() {
		// These fields are static, so they outlive the activity and the test. Without this reset a
		// signed-in state, or a Return or diancai value, would carry into the next test.
		BaseActivity.isLogin = false;
		// Each of these statics is set to "" rather than null.
		BaseActivity.user_code = BaseActivity.user_mobile = BaseActivity.user_type = BaseActivity.Return = BaseActivity.diancai = "";
	}

	/** Signs the member in the way LoginActivity stores it. */
	private void signIn(String userCode) {
		// The user's row comes from the backend so the mobile and type match what the screens will
		// read. The preference stores it as a one-element JSON array string.
		JSONObject u = backend.row("user", "user_code", userCode);
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("userjson", "[" + u + "]").commit();
		BaseActivity.isLogin = true;
		BaseActivity.user_code = userCode;
		BaseActivity.user_mobile = u.optString("user_mobile");
		BaseActivity.user_type = u.optString("user_type");
	}

	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() drives create, start and resume. settle() then runs before the caller reads any
		// view.
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return a;
	}

	private Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
		// Gives null when the tap started nothing. Tests use that null to show a tap was refused.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void opened(Intent i, Class<?> screen) {
		// Only explicit intents have a component. An implicit intent such as the dial intent would
		// throw here, so those are checked by data or package instead.
		assertEquals(screen.getName(), i.getComponent().getClassName());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a) {
		// The pull-to-refresh wrapper holds the real ListView, whose adapter counts the pull
		// header as position 0.
		return ((PullToRefreshListView) a.findViewById(R.id.pinnedListView)).getRefreshableView();
	}

	/** The view of the list's row i (after the pull header). */
	private static View row(Activity a, int i) {
		// A fresh view is built each time from a null convertView. Edits made to the returned view
		// therefore don't reach the shown list.
		return list(a).getAdapter().getView(i + 1, null, list(a));
	}

	private static Intent shop(String code) {
		return new Intent().putExtra("code", code);
	}

	@Test
	public void promotedShopShowsItsRoomTypesAndBooksOne() {
		signIn("yh1001");
		QiYeShowActivity page = start(QiYeShowActivity.class, shop("qy1001"));
		assertEquals("西湖楼外楼", text(page, R.id.textViewTitle));
		assertEquals("地址：杭州市西湖区孤山路30号", text(page, R.id.dizhi));
		assertEquals("杭帮菜名店榜", text(page, R.id.bangdan));
		assertEquals("营业时间：上午 10:30-14:00    下午  17:00-21:00 ", text(page, R.id.yysjian));
		assertEquals("人气：120", text(page, R.id.renqi));
		// Row 0 is the first room type.
		View room = row(page, 0);
		assertEquals("包间", ((TextView) room.findViewById(R.id.title)).getText().toString());
		assertEquals("包间费：100", ((TextView) room.findViewById(R.id.money)).getText().toString());
		assertEquals("最低消费800.0", ((TextView) room.findViewById(R.id.sheng)).getText().toString());
		// Position 1 is adapter row 1, the same row that row(page, 0) built, because of the header
		// offset.
		list(page).performItemClick(room, 1, 0);
		Intent book = shadowOf(page).getNextStartedActivity();
		opened(book, YuDingActivity.class);
		assertEquals("lb1011", book.getStringExtra("type_code"));
		assertEquals("100", book.getStringExtra("money"));
		assertEquals("选座(包间)", book.getStringExtra("title"));
		YuDingActivity form = start(YuDingActivity.class, book);
		assertEquals("预订位子：包间", text(form, R.id.textView1));
		assertEquals("13800000001", form.textTel.getText().toString());
	}

	@Test
	public void promotedShopsButtonsWork() throws Exception {
		signIn("yh1001");
		QiYeShowActivity page = start(QiYeShowActivity.class, shop("qy1001"));
		// The vote reaches the backend, so the shop's count goes from 120 to 121.
		tap(page, R.id.dz);
		assertEquals("投票成功，人气指数加1", ShadowToast.getTextOfLatestToast());
		assertEquals("121", backend.row("enterpris", "enterpris_code", "qy1001").getString("enterpris_appraise_count"));
		tap(page, R.id.sc);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertNotNull(backend.row("favorite", "userCode", "yh1001", "enterprisCode", "qy1001", "favorite_type", "2"));
		// The second favourite tap adds no row and only reports that the shop is already saved.
		tap(page, R.id.sc);
		assertEquals("已经收藏过了哦！", ShadowToast.getTextOfLatestToast());
		// The call and map taps start implicit intents, so they are checked by data string and
		// package.
		assertEquals("tel:0571-87969023", tap(page, R.id.dh).getDataString());
		assertEquals("com.baidu.BaiduMap", tap(page, R.id.map).getPackage());
		Intent takeaway = tap(page, R.id.gwc);
		opened(takeaway, DainCaiActivity.class);
		// The takeaway button sends yudingId "0" and the dish button "-1", so the menu screen can
		// tell which way it was opened.
		assertEquals("0", takeaway.getStringExtra("yudingId"));
		assertArrayEquals(new String[] { "热菜", "凉菜" }, takeaway.getStringArrayExtra("catalogs"));
		assertEquals("-1", tap(page, R.id.caipin).getStringExtra("yudingId"));
		Intent comments = tap(page, R.id.zkqb);
		opened(comments, CommentActivity.class);
		assertEquals("qy1001", comments.getStringExtra("code"));
		opened(tap(page, R.id.desc), QiYeShowNormalActivity.class);
		opened(tap(page, R.id.imageView1), SaleActivity.class);
	}

	@Test
	public void signedOutTheShopAsksToSignInFirst() {
		QiYeShowActivity page = start(QiYeShowActivity.class, shop("qy1001"));
		tap(page, R.id.sc);
		assertEquals("请登陆后再收藏！", ShadowToast.getTextOfLatestToast());
		// While signed out, a room-type tap goes to login and leaves the shop code in
		// BaseActivity.Return.
		list(page).performItemClick(row(page, 0), 1, 0);
		opened(shadowOf(page).getNextStartedActivity(), LoginActivity.class);
		assertEquals("qy1001", BaseActivity.Return);
	}

	@Test
	public void theRoomTypesKeepTheirHeightAndPullSafely() {
		QiYeShowActivity page = start(QiYeShowActivity.class, shop("qy1001"));
		// Advances the main looper one second so that delayed work runs before the height is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View pinned = page.findViewById(R.id.pinnedListView);
		// The cast binds before the multiplication, so one row is rounded to whole pixels first.
		// At density 1.0 with two room types this gives (int)(106 + 0.5) * 2 = 212.
		int rows = (int) (106 * page.getResources().getDisplayMetrics().density + 0.5f) * page.list.size();
		assertEquals(rows, pinned.getLayoutParams().height);
		pull(page);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(rows, pinned.getLayoutParams().height);
		// With the backend stopped, a pull must still end the refreshing state rather than leave
		// the spinner on.
		backend.stop();
		pull(page);
		assertFalse(((PullToRefreshListView) pinned).isRefreshing());
	}

	@Test
	public void plainShopShowsItsDetailsAndTakesAComment() {
		signIn("yh1001");
		QiYeShowNormalActivity page = start(QiYeShowNormalActivity.class, shop("qy1002"));
		assertEquals("知味观", text(page, R.id.textViewTitle));
		assertEquals("杭帮菜名店榜", text(page, R.id.bangdan));
		assertEquals("电话：0571-87065871", text(page, R.id.dianhua));
		assertEquals("排队有点久", text(page, R.id.plnr));
		assertEquals("评论人：匿名  评论时间：2014-09-02 12:00:00", text(page, R.id.plr));
		page.ftnr.setText("猫耳朵好吃");
		tap(page, R.id.imageView1);
		assertEquals("评论提交成功！", ShadowToast.getTextOfLatestToast());
		CommentActivity comments = start(CommentActivity.class, tap(page, R.id.zkqb));
		assertEquals("知味观", text(comments, R.id.textViewTitle));
		assertEquals("猫耳朵好吃", ((TextView) row(comments, 0).findViewById(R.id.item_desc)).getText().toString());
		assertTrue(((TextView) row(comments, 0).findViewById(R.id.item_shijian)).getText().toString().startsWith("评论人：张三  评论时间："));
		// qy1002 starts with two comments, as the next test's count of 2 shows. The new one makes
		// 3.
		assertEquals(3, comments.list.size());
	}

	@Test
	public void aCommentNeedsAMemberAndText() {
		QiYeShowNormalActivity page = start(QiYeShowNormalActivity.class, shop("qy1002"));
		page.ftnr.setText("好");
		tap(page, R.id.imageView1);
		assertEquals("请登陆后再发布评论！", ShadowToast.getTextOfLatestToast());
		signIn("yh1001");
		// Signed in but with empty text, the submit fails and the row count stays at 2.
		page.ftnr.setText("");
		tap(page, R.id.imageView1);
		assertEquals("评论提交失败！E", ShadowToast.getTextOfLatestToast());
		assertEquals(2, backend.rows("comment", "article_code", "qy1002").size());
	}

	@Test
	public void commentsComePageByPage() throws Exception {
		// Adds twelve comments, 10 to 21, with dates rising by day. The newest, 21, comes first.
		// The first page holds 10, scrolling loads the last 2 to make 12, and one more scroll
		// reports that there is nothing left.
		for (int i = 10; i < 22; i++)
			backend.insert("comment", new JSONObject().put("comment_id", "p" + i).put("article_code", "qy1003")
					.put("user_real_name", "张三").put("comment_content", "第" + i + "条").put("comment_create_time", "2015-01-" + i));
		CommentActivity comments = start(CommentActivity.class, shop("qy1003").putExtra("title", "湖滨酒店"));
		assertEquals(10, comments.list.size());
		assertEquals("第21条", comments.list.get(0).get("description"));
		scrollToEnd(comments);
		assertEquals(12, comments.list.size());
		scrollToEnd(comments);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		pull(comments);
		// A pull reloads only the first page, so the list drops back to 10.
		assertEquals(10, comments.list.size());
		backend.stop();
		pull(comments);
		assertFalse(((PullToRefreshListView) comments.findViewById(R.id.pinnedListView)).isRefreshing());
		assertEquals("网络错误，请稍后再试...", ShadowToast.getTextOfLatestToast());
		restart();
		// With type "art" the screen reads the comments of article wz1001, which has 2.
		CommentActivity art = start(CommentActivity.class, shop("wz1001").putExtra("type", "art"));
		assertEquals(2, art.list.size());
	}

	/** The booking form as the shop's page opens it for qy1001's private rooms, filled in for the given time. */
	private YuDingActivity form(Calendar when, String party) {
		// These extras copy what the shop page sends for qy1001's private rooms.
		YuDingActivity form = start(YuDingActivity.class, shop("qy1001").putExtra("type_code", "lb1011")
				.putExtra("e_user_code", "yh1002").putExtra("p4", "1").putExtra("p10", "0").putExtra("money", "100")
				.putExtra("roomNo", "包间").putExtra("spread_category_code", "qylb146").putExtra("title", "选座(包间)"));
		form.textName.setText("张三");
		form.txtNum.setText(party);
		form.textDate.performClick();
		// Idling lets the date picker fragment be committed, so it can be found by its tag.
		ShadowLooper.idleMainLooper();
		((DatePickerDialog) form.getSupportFragmentManager().findFragmentByTag("datepicker"))
				.onDayOfMonthSelected(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		// Child 0 of the wheel is the hour picker and child 1 the minute picker.
		TimePicker wheel = form.findViewById(R.id.time_picker);
		((NumberPicker) wheel.getChildAt(0)).setValue(when.get(Calendar.HOUR_OF_DAY));
		((NumberPicker) wheel.getChildAt(1)).setValue(when.get(Calendar.MINUTE));
		return form;
	}

	private static Calendar in(int minutes) {
		// The time is relative to now, so in(-24 * 60) is yesterday and in(24 * 60) is tomorrow at
		// the same clock time.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	@Test
	public void bookingSoonQueuesSmallPartiesAndLaterChoosesARoom() {
		signIn("yh1001");
		Calendar soon = in(30);
		// A party of 2 arriving 30 minutes ahead goes to the queue. At the same time a party of 8
		// goes to room choice, and so does a party of 2 arriving tomorrow.
		Intent queue = tap(form(soon, "2"), R.id.savebutton);
		opened(queue, PaiDuiActivity.class);
		// Month and day are unpadded but the time is two-digit, so 2025-06-01 12:05 becomes
		// "2025-6-1 12:05".
		assertEquals(new SimpleDateFormat("yyyy-M-d HH:mm").format(soon.getTime()), queue.getStringExtra("shijian"));
		assertEquals("13800000001", queue.getStringExtra("tel"));
		opened(tap(form(soon, "8"), R.id.savebutton), SelRoomsActivity.class);
		Intent rooms = tap(form(in(24 * 60), "2"), R.id.savebutton);
		opened(rooms, SelRoomsActivity.class);
		assertEquals("yh1002", rooms.getStringExtra("e_user_code"));
	}

	@Test
	public void theBookingFormSaysWhatIsMissingOrWrong() {
		// The time is yesterday, so once name and phone pass, the last check must reject the time.
		YuDingActivity form = form(in(-24 * 60), "2");
		form.textName.setText("");
		form.textTel.setText("");
		// Checks run in order: name, empty phone, phone format, then time. Each step fixes one
		// field so the next message can show.
		tap(form, R.id.savebutton);
		assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
		form.textName.setText("张三");
		tap(form, R.id.savebutton);
		assertEquals("请输入联系电话！", ShadowToast.getTextOfLatestToast());
		form.textTel.setText("12345");
		tap(form, R.id.savebutton);
		assertEquals("联系方式输入错误，请输入电话(03518888888)或者手机号(13888888888)！", ShadowToast.getTextOfLatestToast());
		form.textTel.setText("0571-87969023");
		// Null means no screen opened for the expired time.
		assertNull(tap(form, R.id.savebutton));
		assertEquals("过期时间，请更改！", ShadowToast.getTextOfLatestToast());
	}

	/** The rooms screen as the booking form opens it for tomorrow evening. */
	private SelRoomsActivity rooms() {
		// Only the date is taken from c. The pattern's literal 18:30 fixes the time at tomorrow
		// evening.
		Calendar c = in(24 * 60);
		return start(SelRoomsActivity.class, shop("qy1001").putExtra("type_code", "lb1011").putExtra("money", "100")
				.putExtra("title", "选座(包间)").putExtra("name", "张三").putExtra("tel", "13800000001").putExtra("num", "8")
				.putExtra("roomNo", "包间").putExtra("shijian", new SimpleDateFormat("yyyy-M-d 18:30").format(c.getTime()))
				.putExtra("e_user_code", "yh1002").putExtra("remark", "").putExtra("user_code", "yh1001")
				.putExtra("enterpris_code", "qy1001"));
	}

	/** Taps room i of floor row f. */
	private Intent room(SelRoomsActivity a, int f, int i) {
		MyGridView grid = row(a, f).findViewById(R.id.gridView1);
		// Position and id are both i. The cell view is freshly built, like row().
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		settle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String cell(SelRoomsActivity a, int f, int i) {
		MyGridView grid = row(a, f).findViewById(R.id.gridView1);
		return ((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString();
	}

	@Test
	public void aFreeRoomIsBookedAndItsMenuOpens() throws Exception {
		signIn("yh1001");
		SelRoomsActivity a = rooms();
		assertEquals("二楼", ((TextView) row(a, 0).findViewById(R.id.title)).getText().toString());
		assertEquals("西湖厅", cell(a, 0, 0));
		assertEquals("桂花厅", cell(a, 1, 0));
		// Booking a free room creates the order and opens the menu with that order's id, which is
		// used to look the order up.
		Intent menu = room(a, 0, 0);
		opened(menu, DainCaiActivity.class);
		JSONObject order = backend.row("orders", "id", menu.getStringExtra("yudingId"));
		assertEquals("预订中", order.getString("status"));
		assertEquals("西湖厅", order.getString("roomNo"));
		assertEquals("100", order.getString("money"));
		assertEquals("fj1", menu.getStringExtra("roomID"));
		assertArrayEquals(new String[] { "热菜", "凉菜" }, menu.getStringArrayExtra("catalogs"));
		// A newly opened rooms screen marks the booked room as taken and refuses the tap, so
		// room() returns null.
		SelRoomsActivity again = rooms();
		assertEquals("西湖厅不可预订", cell(again, 0, 0));
		assertNull(room(again, 0, 0));
		assertEquals("该台号不可预订！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedOutARoomTapOpensTheMemberCentre() {
		Intent centre = room(rooms(), 0, 0);
		opened(centre, MainActivity.class);
		// getIntExtra falls back to 0 here, so a missing "tab" extra fails the check.
		assertEquals(2, centre.getIntExtra("tab", 0));
	}

	@Test
	public void theQueueShowsWaitingTablesAndTakesANumber() throws Exception {
		signIn("yh1001");
		// Preset to "0", then checked after load to show the queue screen leaves it unchanged.
		BaseActivity.diancai = "0";
		PaiDuiActivity a = start(PaiDuiActivity.class, shop("qy1001").putExtra("name", "张三").putExtra("tel", "13800000001")
				.putExtra("num", "2").putExtra("roomNo", "包间").putExtra("shijian", "2025-6-1 12:00").putExtra("remark", "")
				.putExtra("user_code", "yh1001").putExtra("enterpris_code", "qy1001"));
		assertEquals("西湖楼外楼", text(a, R.id.textViewTitle));
		assertEquals("2桌", text(a, R.id.num4));
		assertEquals("10分钟", text(a, R.id.num4time));
		assertEquals("0桌", text(a, R.id.num10));
		assertEquals("0", BaseActivity.diancai);
		a.findViewById(R.id.paidui).performClick();
		// The queue tap opens a confirm dialog. Its positive button submits, and settle() lets the
		// submission finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("排队信息提交成功！", ShadowToast.getTextOfLatestToast());
		opened(shadowOf(a).getNextStartedActivity(), MyOrderActivity.class);
		// The new number is the one found by sort_num 6 with status 排队中.
		JSONObject n = backend.row("orders", "enterpris_code", "qy1001", "status", "排队中", "sort_num", "6");
		assertEquals("A", n.getString("sort_type"));
		assertEquals("yh1001", n.getString("user_code"));
	}

	@Test
	public void businessHoursArePickedAndReturned() {
		signIn("yh1002");
		// Started with no intent, unlike start(), then settled by hand.
		EnterprisesAddActivity add = Robolectric.buildActivity(EnterprisesAddActivity.class).setup().get();
		settle();
		add.findViewById(R.id.sel_shijian).performClick();
		// Taken ForResult so the same intent can be handed back to receiveResult with the hours
		// screen's result.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		SelShiJianActivity hours = start(SelShiJianActivity.class, pick);
		int[][] times = { { 9, 0 }, { 13, 30 }, { 17, 0 }, { 21, 0 } };
		int[] fields = { R.id.shijian1, R.id.shijian2, R.id.shijian3, R.id.shijian4 };
		for (int i = 0; i < 4; i++) {
			hours.findViewById(fields[i]).performClick();
			ShadowLooper.idleMainLooper();
			// Tapping each field shows the "timepicker" fragment once the looper idles.
			TimePickerDialog d = (TimePickerDialog) hours.getSupportFragmentManager().findFragmentByTag("timepicker");
			((RadialPickerLayout) d.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(times[i][0], times[i][1]);
			// Sets the dial and then reports the minute as picked, so the dialog passes that time
			// back to the field.
			d.onValueSelected(TimePickerDialog.MINUTE_INDEX, times[i][1], true);
			ShadowLooper.idleMainLooper();
		}
		hours.findViewById(R.id.savebutton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(hours).getResultCode());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(hours).getResultIntent());
		// The four times fill the morning and afternoon ranges. The expected text ends in a space.
		assertEquals("上午 9:00-13:30    下午  17:00-21:00 ", text(add, R.id.yysj));
	}

	@Test
	public void pointsPayPartOfABillAtTheShop() throws Exception {
		signIn("yh1001");
		Intent pay = tap(start(QiYeShowActivity.class, shop("qy1001")), R.id.imageView1);
		SaleActivity sale = start(SaleActivity.class, pay);
		// The member starts with 300 points.
		assertEquals("300", text(sale, R.id.totaljifen));
		assertEquals("西湖楼外楼", text(sale, R.id.sjmc));
		sale.editText2.setText("50");
		sale.editText1.setText("150");
		// Typing 150 points leaves 100 in the field and 40.0 in the third field.
		assertEquals("100", sale.editText1.getText().toString());
		assertEquals("40.0", sale.editText3.getText().toString());
		tap(sale, R.id.button_up);
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(sale.isFinishing());
		// After paying 100 points the balance is 300 − 100 = 200.
		assertEquals("200", backend.row("user", "user_code", "yh1001").getString("user_money"));
		// The consume row records the 100 points and the 40 in money.
		assertNotNull(backend.row("consume", "user_code", "yh1001", "enterpris_code", "qy1001", "bangbi", "100", "consume_money1", "40"));
	}
}
