/*
 * Signs a member in through the same shared preferences the login screen writes, then opens the
 * member centre tab of MainActivity. From there it follows each centre row to its screen, checks
 * what the screen lists, and checks the effects that reach the backend tables provided by the base
 * class. Several tests change fixture rows first, for example an order's status or a user's
 * balance, to reach a particular branch. Network failure is tested with backend.stop() and
 * restart(). Pulls and end-of-list paging are driven through the pull-to-refresh list's listener,
 * and static login fields are cleared after every test.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The member's records from the member centre tab: orders, reviews, comments, favourites, addresses, messages, feedback, points. */
public class RecordsTest extends AppTestBase {

	@After
	public void signOut() {
		// These BaseActivity fields are static and set by sign-in, so they are blanked after each
		// test to keep tests independent.
		BaseActivity.isLogin = false;
		BaseActivity.user_code = BaseActivity.user_type = BaseActivity.user_name = BaseActivity.enterpris_code = "";
	}

	/** Signs in the way LoginActivity stores it and opens the member centre tab. */
	private MainActivity centre(String userCode) {
		// The user's backend row, wrapped in a JSON array, is committed synchronously under
		// userInfo/userjson before MainActivity starts, so the activity finds it when it reads the
		// login.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("userjson", "[" + backend.row("user", "user_code", userCode) + "]").commit();
		// Tab index 2 is the member centre.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", 2)).setup().get();
		settle();
		return main;
	}

	/** Taps one of the centre's rows and opens the screen it starts. */
	private Activity fromCentre(MainActivity main, int row) {
		// The centre row starts a screen, and open() builds that screen from the recorded intent.
		main.findViewById(row).performClick();
		return open(main);
	}

	private Activity fromCentre(String userCode, int row) {
		return fromCentre(centre(userCode), row);
	}

	private Activity start(Class<? extends Activity> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come as alternating key/value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return a;
	}

	/** Starts the screen the given one started, as the app would. */
	@SuppressWarnings("unchecked")
	private Activity open(Activity from) {
		// Each started intent is consumed once. If nothing was started, next is null and this
		// throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
					.setup().get();
			settle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pinnedListView)).getRefreshableView();
	}

	/** The row view of the list item whose "id" is the given one. */
	private static View row(Activity a, List<HashMap<String, Object>> items, String id) {
		// Item i of the list data is asked for at adapter position i + 1, one past the first
		// position. A freshly inflated view is returned, and null if no item has that id.
		for (int i = 0; i < items.size(); i++)
			if (id.equals(items.get(i).get("id"))) return list(a).getAdapter().getView(i + 1, null, list(a));
		return null;
	}

	private static PullToRefreshListView pulled(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.pinnedListView);
	}
	/** Scrolls to the list's last row, which asks for the next page. */
	private static void more(Activity a) throws Exception {
		// The listener is private inside the pull-to-refresh library, so reflection fetches it and
		// calls it the way scrolling to the last row would. A renamed field in the library makes
		// this throw.
		Field f = PullToRefreshAdapterViewBase.class.getDeclaredField("mOnLastItemVisibleListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnLastItemVisibleListener) f.get(pulled(a))).onLastItemVisible();
	}
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void click(View v, int id) {
		v.findViewById(id).performClick();
		settle();
	}

	@Test
	public void myOrdersShowShopTimeRoomStatusAndQueueNumber() throws Exception {
		// With its amount cleared, dd1004 shows as a queue entry instead of a booking with a
		// deposit.
		backend.row("orders", "id", "dd1004").put("money", JSONObject.NULL); // a queue number has no amount
		MyOrderActivity orders = (MyOrderActivity) fromCentre("yh1001", R.id.line_gouwuche);
		// Member yh1001 has five orders.
		assertEquals(5, orders.list.size());
		View booked = row(orders, orders.list, "dd1001");
		assertEquals("西湖楼外楼", text(booked, R.id.ename));
		assertEquals("到店:2025-06-01 18:30", text(booked, R.id.shijian1));
		assertEquals("预订位子：西湖厅", text(booked, R.id.content));
		assertEquals("预订成功 定金￥90.00元", text(booked, R.id.status));
		View queued = row(orders, orders.list, "dd1004");
		// The queue line is filled in after the row is built, so pending work must finish before
		// the text is read.
		settle();
		assertEquals("您的排队号是A5号,当前第A3号。", text(queued, R.id.welcome));
	}

	@Test
	public void deleteAFinishedOrderAndCancelABooking() throws Exception {
		// Setting dd1005 to 已下单 makes its pay button read 去支付.
		backend.row("orders", "id", "dd1005").put("status", "已下单"); // dishes ordered, deposit unpaid
		MyOrderActivity orders = (MyOrderActivity) fromCentre("yh1001", R.id.line_gouwuche);
		View done = row(orders, orders.list, "dd1003");
		assertEquals("删除记录", text(done, R.id.btn_caican));
		// On a finished order the button deletes the order from the backend and from the list
		// data.
		click(done, R.id.btn_caican);
		assertNull(backend.row("orders", "id", "dd1003"));
		assertNull(row(orders, orders.list, "dd1003"));
		// On a booking the same button sends a cancellation, and the order's status becomes 退订中.
		click(row(orders, orders.list, "dd1001"), R.id.btn_caican);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("退订中", backend.row("orders", "id", "dd1001").optString("status"));
		// a paid order's own 我要退订 button asks too; the shop refuses it for a seated table
		View open = row(orders, orders.list, "dd1002");
		assertEquals("我要退订", text(open, R.id.btn_pay));
		// dd1002 is already seated (已开台), so the cancel request fails and the status stays.
		click(open, R.id.btn_pay);
		assertEquals("提交失败！", ShadowToast.getTextOfLatestToast());
		assertEquals("已开台", backend.row("orders", "id", "dd1002").optString("status"));
		// 去支付 opens the order, whose 应付款 settles it
		View unpaid = row(orders, orders.list, "dd1005");
		assertEquals("去支付", text(unpaid, R.id.btn_pay));
		click(unpaid, R.id.btn_pay);
		assertEquals(OrderShowActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void atTheTableCallTheShopAndServiceAndAddDishes() {
		MyOrderActivity orders = (MyOrderActivity) fromCentre("yh1001", R.id.line_gouwuche);
		View open = row(orders, orders.list, "dd1002");
		// The in-table service panel shows only for a seated order such as dd1002.
		assertEquals(View.VISIBLE, open.findViewById(R.id.operservice).getVisibility());
		click(open, R.id.btn_lianxi);
		assertEquals("tel:0571-87969023", shadowOf(orders).getNextStartedActivity().getDataString());
		click(open, R.id.fuwuyuan);
		assertEquals("已发送,请稍等！", ShadowToast.getTextOfLatestToast());
		// Calling a waiter stores a message for the merchant yh1002 naming the table.
		assertNotNull(backend.row("msg", "user_code", "yh1002", "message_content", "A08呼叫：服务员"));
		click(open, R.id.jiacai);
		Intent add = shadowOf(orders).getNextStartedActivity();
		assertEquals(DainCaiActivity.class.getName(), add.getComponent().getClassName());
		// Adding dishes reopens the menu with serviceType 加菜 and the shop's categories.
		assertEquals("加菜", add.getStringExtra("serviceType"));
		assertEquals("热菜", add.getStringArrayExtra("catalogs")[0]);
	}

	@Test
	public void openAnOrderWithItsDishesAndTheMerchantConfirmsABooking() {
		MyOrderActivity orders = (MyOrderActivity) fromCentre("yh1001", R.id.line_gouwuche);
		click(row(orders, orders.list, "dd1002"), R.id.item_top);
		OrderShowActivity show = (OrderShowActivity) open(orders);
		assertEquals("预订时间:2025-05-30 12:00", show.shijian_jy.getText().toString());
		assertEquals("东坡肉", show.list.get(0).get("item_title"));
		// item_money is held as a Double, so the expected value must be 96.0 for equals to match.
		assertEquals(96.0, show.list.get(0).get("item_money"));
		// A member does not get the confirm button. The merchant yh1002 does.
		assertEquals(View.GONE, show.btn_queren.getVisibility());
		orders = (MyOrderActivity) fromCentre("yh1002", R.id.line_gouwuche);
		click(row(orders, orders.list, "dd1005"), R.id.item_top);
		show = (OrderShowActivity) open(orders);
		show.btn_queren.performClick();
		settle();
		assertEquals("确定成功！", ShadowToast.getTextOfLatestToast());
		// Confirming moves the booking to 预订成功, so a repeat confirm is refused.
		assertEquals("预订成功", backend.row("orders", "id", "dd1005").optString("status"));
		// a second tap: the booking is no longer waiting, and the shop answers 0
		show.btn_queren.performClick();
		settle();
		assertEquals("确定失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followedNumberAndReferralCode() {
		MyGuanzhuActivity number = (MyGuanzhuActivity) fromCentre("yh1001", R.id.line_huika);
		// The followed-number screen prefixes the member's name with "No.".
		assertEquals("No.zhangsan", number.textView1.getText().toString());
		Activity referral = fromCentre("yh1001", R.id.line_tuijian);
		assertNotNull(((ImageView) referral.findViewById(R.id.imageView1)).getDrawable());
	}

	@Test
	public void addAnAddressAfterTheCodesMessageForAnEmptyName() {
		MyAddressActivity addresses = (MyAddressActivity) fromCentre("yh1001", R.id.line_address);
		// A saved address shows name and phone in one field, separated by the spaces the screen
		// puts between them.
		assertEquals("张三          13800000001", text(row(addresses, addresses.list, "dz1001"), R.id.item_desc));
		addresses.findViewById(R.id.btn_add).performClick();
		MyAddressAddActivity add = (MyAddressAddActivity) open(addresses);
		add.btn_save.performClick();
		// Saving with no name shows the screen's own message and keeps the screen open.
		assertEquals("\u8bf7\u8f93\u5165\u59d3\u540d\uff01", ShadowToast.getTextOfLatestToast());
		add.name.setText("李雷");
		add.menpai.setText("1单元");
		add.mobile.setText("13900000009");
		add.address.setText("杭州市上城区延安路1号");
		add.nv.performClick();
		add.btn_save.performClick();
		settle();
		// A valid save finishes the screen, and nv stores sex as 女士.
		assertTrue(add.isFinishing());
		assertEquals("女士", backend.row("address", "name", "李雷").optString("sex"));
	}

	@Test
	public void editAndDeleteAnAddress() {
		MyAddressActivity addresses = (MyAddressActivity) fromCentre("yh1001", R.id.line_address);
		// Position 1 is the first address, dz1001. Its stored sex checks nan.
		list(addresses).performItemClick(null, 1, 0);
		MyAddressAddActivity edit = (MyAddressAddActivity) open(addresses);
		assertTrue(edit.nan.isChecked());
		edit.menpai.setText("5幢101");
		edit.btn_save.performClick();
		settle();
		assertEquals("5幢101", backend.row("address", "id", "dz1001").optString("menpai"));
		// The edit screen is rebuilt from the same intent so that delete acts on dz1001 again
		// after the save has finished the first one.
		edit = (MyAddressAddActivity) Robolectric.buildActivity(MyAddressAddActivity.class, edit.getIntent()).setup().get();
		edit.btn_del.performClick();
		settle();
		assertTrue(edit.isFinishing());
		assertNull(backend.row("address", "id", "dz1001"));
	}

	@Test
	public void messagesListOpenAndMarkRead() {
		MsgActivity msgs = (MsgActivity) fromCentre("yh1001", R.id.line_xiaoxi);
		assertEquals("时间提醒", msgs.list.get(0).get("title"));
		assertEquals("明天18:30在西湖楼外楼就餐。", msgs.list.get(0).get("description"));
		// Opening the first message marks xx1003 read in the backend and shows it in a dialog.
		list(msgs).performItemClick(null, 1, 0);
		settle();
		assertEquals("Y", backend.row("msg", "message_id", "xx1003").optString("message_is_read"));
		assertNotNull(ShadowAlertDialog.getLatestDialog());
		// The second message is of a kind that opens the member's orders instead.
		list(msgs).performItemClick(null, 2, 0);
		assertEquals(MyOrderActivity.class.getName(), shadowOf(msgs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listsEndTheirRefreshWithAMessageAndKeepTheirPageWhenTheNetworkFails() throws Exception {
		// Eight extra points messages make the list longer than one page. The first page holds 10
		// and the next page brings an eleventh.
		for (int i = 0; i < 8; i++)
			backend.insert("msg", new JSONObject().put("message_id", "xx200" + i).put("user_code", "yh1001").put("user_real_name", "积分信息")
					.put("message_content", "积分" + i).put("message_create_time", "2025-01-0" + (i + 1) + " 10:00")
					.put("message_is_read", "Y").put("message_leixing", "jifen").put("leixing_code", ""));
		MainActivity main = centre("yh1001");
		MsgActivity msgs = (MsgActivity) fromCentre(main, R.id.line_xiaoxi);
		Activity[] lists = { msgs, fromCentre(main, R.id.line_scbd), fromCentre(main, R.id.line_scdp), fromCentre(main, R.id.line_address) };
		assertEquals(10, msgs.list.size());
		// With the backend down, asking for the next page toasts a network error, and the list
		// keeps its 10 items.
		backend.stop();
		more(msgs);
		settle();
		assertEquals("网络错误，请稍后再试...", ShadowToast.getTextOfLatestToast());
		restart();
		more(msgs);
		settle();
		assertEquals(11, msgs.list.size());
		backend.stop();
		// Each list screen, opened while the backend was up, must stop its refresh animation on
		// failure. The toast is reset first so each assertion sees that list's own toast.
		for (Activity a : lists) {
			ShadowToast.reset();
			pull(a);
			settle();
			assertFalse(pulled(a).isRefreshing());
			assertEquals("网络错误，请稍后再试...", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void signedInMemberIsToldOfNewMessagesEvery20s() {
		fromCentre("yh1001", R.id.line_xiaoxi);
		// Opening messages for a signed-in member starts MsgService.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MsgService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MsgService.class, started).create().startCommand(0, 1);
		// Advancing the clock 20 seconds runs the service's poll, which posts notification id 0.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(20));
		settle();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("您有新消息", shadowOf(nm).getNotification(0).extras.getString("android.text"));
	}

	@Test
	public void feedbackIsSavedAndAnEmptyOneShowsTheCodesMessage() {
		YijianActivity feedback = (YijianActivity) fromCentre("yh1001", R.id.line_yijian);
		// Empty feedback is refused with a toast and nothing is saved.
		feedback.tijiao.performClick();
		assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
		feedback.content.setText("希望增加夜宵分类");
		feedback.tijiao.performClick();
		settle();
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("yh1001", backend.row("fankui", "fankui_content", "希望增加夜宵分类").optString("user_code"));
	}

	@Test
	public void pointsMallRedeemsAGiftAndRefusesMorePointsThanTheMemberHas() {
		MyBuyBangBiActivity mall = (MyBuyBangBiActivity) fromCentre("yh1001", R.id.line_jifen);
		// yh1001 starts with 500 points.
		assertEquals("500", mall.userpoint.getText().toString());
		mall.lpxx.performClick();
		settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		mall.shuliang.setText("11");
		// With a quantity of 11 the points field stays empty, and submitting shows the screen's
		// own refusal message.
		assertEquals("", mall.jifenzhi.getText().toString());
		mall.button_up.performClick();
		assertEquals("\u8bf7\u8f93\u5165\u5151\u6362\u7684\u79ef\u5206\u503c\uff01", ShadowToast.getTextOfLatestToast());
		mall.shuliang.setText("3");
		// Three of the gift come to 600 points, so one costs 200. That is more than the 500 held,
		// so it is refused.
		assertEquals("600", mall.jifenzhi.getText().toString());
		mall.button_up.performClick();
		assertEquals("\u79ef\u5206\u4e0d\u80fd\u5927\u4e8e\u7528\u6237\u79ef\u5206\u4f59\u989d\uff01", ShadowToast.getTextOfLatestToast());
		mall.shuliang.setText("2");
		mall.button_up.performClick();
		settle();
		assertEquals("\u79ef\u5206\u5151\u6362\u6210\u529f\uff01", ShadowToast.getTextOfLatestToast());
		// Two gifts cost 400: 500 − 400 leaves 100 points, and the gift's stock drops to 8.
		assertEquals("100", backend.row("user", "user_code", "yh1001").optString("user_points"));
		assertEquals("8", backend.row("gift", "id", "lp1001").optString("num"));
	}
	@Test
	public void reviewAnOrderShowsInMyCommentsAndTheShops() throws Exception {
		MainActivity main = centre("yh1001");
		// The review screen is started directly with the order's extras. The 4-star rating is
		// stored as xingji "4".
		OrderPingjiaActivity review = (OrderPingjiaActivity) start(OrderPingjiaActivity.class, "id", "xf1001", "litpic", "",
				"title", "西湖楼外楼", "enterpris_code", "qy1001", "address", "杭州市西湖区孤山路30号", "sfk", "￥122");
		review.ratingBar.setRating(4);
		review.content.setText("叫花鸡很香");
		review.tijiao.performClick();
		settle();
		assertEquals("评价提交成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(review.isFinishing());
		assertEquals("4", backend.row("comment", "orderCode", "xf1001").optString("xingji"));
		MyCommentActivity mine = (MyCommentActivity) fromCentre(main, R.id.line_pinglun);
		assertEquals("叫花鸡很香", mine.list.get(0).get("description"));
		// The new review appears first of the member's 3. A pull reloads the list instead of
		// appending, so it stays at 3.
		assertEquals(3, mine.list.size());
		pull(mine);
		settle();
		assertEquals(3, mine.list.size());
		assertFalse(pulled(mine).isRefreshing());
		CommentActivity shops = (CommentActivity) start(CommentActivity.class, "code", "qy1001", "title", "西湖楼外楼");
		assertEquals("叫花鸡很香", shops.list.get(0).get("description"));
	}

	@Test
	public void whatWasSavedOnAListOrShopPageShowsByCategory() throws Exception {
		MainActivity main = centre("yh1001");
		// Saving from a list page and from a shop page puts each under its own category in the
		// member's saved items.
		start(ZheKouActivity.class, "code", "bd1001", "title", "杭帮菜名店榜", "user_real_name", "张三", "list_create_time", "2014-06-01")
				.findViewById(R.id.sc).performClick();
		start(QiYeShowActivity.class, "code", "qy1003").findViewById(R.id.sc).performClick();
		settle();
		MyScbdActivity lists = (MyScbdActivity) fromCentre(main, R.id.line_scbd);
		assertEquals("杭帮菜名店榜", lists.list.get(0).get("title"));
		assertEquals("2014-06-01", lists.list.get(0).get("list_create_time"));
		pull(lists);
		settle();
		assertEquals(1, lists.list.size());
		assertFalse(pulled(lists).isRefreshing());
		MyScdpActivity shops = (MyScdpActivity) fromCentre(main, R.id.line_scdp);
		// The saved-shops screen opens on a category with no saved shop. btn_zhusu switches to the
		// category holding qy1003.
		assertEquals(0, shops.list.size());
		shops.btn_zhusu.performClick();
		settle();
		assertEquals("湖滨酒店", shops.list.get(0).get("title"));
		pull(shops);
		settle();
		assertEquals(1, shops.list.size());
	}

	@Test
	public void merchantReturnsAConsumptionsPointsUnlessTooFew() throws Exception {
		centre("yh1002");
		// Merchant yh1002 holds only 2 points, fewer than the 4 to return, so the screen warns on
		// opening and the consumption stays unreturned (is_fandian "0").
		backend.row("user", "user_code", "yh1002").put("user_money", "2");
		FanJiFenActivity points = (FanJiFenActivity) start(FanJiFenActivity.class, "id", "xf1002", "sfk", "￥80", "fjf", "4");
		assertEquals("您的积分不足，请先购买积分！", ShadowToast.getTextOfLatestToast());
		points.btn_fjf.performClick();
		settle();
		assertEquals("0", backend.row("consume", "consume_id", "xf1002").optString("is_fandian"));
		backend.row("user", "user_code", "yh1002").put("user_money", "1000");
		points = (FanJiFenActivity) start(FanJiFenActivity.class, "id", "xf1002", "sfk", "￥80", "fjf", "4");
		// With 1000 points, 1000 − 4 leaves 996.
		assertEquals("返还后积分余额：996", points.yue.getText().toString());
		points.btn_fjf.performClick();
		settle();
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(MyConsumeActivity.class.getName(), shadowOf(points).getNextStartedActivity().getComponent().getClassName());
		// The returned 4 points go to the consumption's member yh1001: 500 + 4 = 504.
		assertEquals("504", backend.row("user", "user_code", "yh1001").optString("user_points"));
	}
}
