/*
 * Drives the browsing screens against the in-process backend: each test starts an activity with
 * Robolectric, waits for its replies with settle(), then checks list rows, started intents, toasts
 * and, where the app writes, the backend's rows. Helpers read rows the way the list draws them,
 * skipping header views, and capture the intent each tap or click starts. Several tests stop and
 * restart the backend to check that paging and pulling survive failed requests without leaving the
 * list refreshing. signOut restores the static city and login fields that would otherwise carry
 * over between tests.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;



/** Browsing: a category's shops, its lists and articles, a list's shops, popular lists, news, an article and search. */
public class BrowseTest extends AppTestBase {

	@After
	public void signOut() {
		BaseActivity.city = "330100";
		BaseActivity.isLogin = false;
		BaseActivity.user_code = "";
	}

	/**
	 * setClass fills in the target on the given intent, so an intent captured from another screen
	 * can be replayed as is; setup runs the activity through create to resume before settle waits
	 * for its loads.
	 */
	private <T extends Activity> T start(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
		settle();
		return a;
	}

	/**
	 * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException at the
	 * last key.
	 */
	private static Intent extras(String... kv) {
		Intent i = new Intent();
		for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
		return i;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pinnedListView)).getRefreshableView();
	}

	/** Row n (from 0) as the list shows it. */
	private static View row(Activity a, int n) {
		ListView l = list(a);
		// With header views the list's adapter wraps the screen's adapter, so position n plus the
		// header count reaches data row n; a null convertView makes getView build a fresh row.
		return l.getAdapter().getView(n + l.getHeaderViewsCount(), null, l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The texts of a view in each row. */
	private static String texts(Activity a, int id) {
		StringBuilder b = new StringBuilder();
		ListView l = list(a);
		// Counts data rows by taking header and footer views off the wrapped adapter's count;
		// example: 1 header, 0 footers and a count of 3 give rows 0 and 1.
		for (int n = 0; n < l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount(); n++)
			b.append(n == 0 ? "" : ",").append(text(row(a, n), id));
		return b.toString();
	}

	/** Taps row n and returns the screen it starts. */
	private static Intent tap(Activity a, int n) {
		ListView l = list(a);
		// performItemClick gets the same offset position row uses, so the activity's listener sees
		// the position a real tap would give.
		l.performItemClick(row(a, n), n + l.getHeaderViewsCount(), 0);
		// getNextStartedActivity removes the intent it returns, so each call yields a later start
		// or null.
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static void opened(Intent i, Class<?> c, String code) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		assertEquals(code, i.getStringExtra("code"));
	}

	/** Opens the picker that view id starts, taps the given rows in turn and hands its choice back. */
	private void pick(Activity a, int id, int request, int... rows) {
		a.findViewById(id).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(request, r.requestCode);
		SelectGoodsTypeActivity p = start(SelectGoodsTypeActivity.class, new Intent(r.intent));
		for (int n : rows) {
			tap(p, n);
			settle();
		}
		// receiveResult needs the original request intent to find the matching request code.
		shadowOf(a).receiveResult(r.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		settle();
	}
	/** The number of rows the list shows. */
	private static int size(Activity a) {
		ListView l = list(a);
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static boolean refreshing(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pinnedListView)).isRefreshing();
	}

	/** n more lists of 美食 in the city. */
	private void lists(String city, int n) throws Exception {
		// Each row has category_code qylb146, the code the tests open as 美食, so it appears in that
		// category's lists and the city's popular lists.
		for (int i = 0; i < n; i++)
			backend.insert("list", new JSONObject().put("list_code", "bd" + (3000 + i)).put("list_name", "榜单" + i).put("city", city)
					.put("category_code", "qylb146").put("litpic", "").put("user_real_name", "张三").put("list_create_time", "2015-01-01"));
	}

	/** n more 美食 articles (资讯) in the city. */
	private void articles(String city, int n) throws Exception {
		// category_code and bdlb are both qylb146, so the rows match the 美食 category whichever of
		// the two fields a screen filters on.
		for (int i = 0; i < n; i++)
			backend.insert("article", new JSONObject().put("article_code", "wz" + (3000 + i)).put("article_title", "文章" + i)
					.put("article_summary", "").put("litpic", "").put("city", city).put("category_code", "qylb146")
					.put("bdlb", "qylb146").put("article_create_time", "2013-01-01 09:00:00"));
	}

	@Test
	public void categoryShopsShowDistanceAndFollowTheSortTabs() {
		BaseActivity.lat_my = 30.2553;
		BaseActivity.lng_my = 120.1689;
		ShangBangActivity a = start(ShangBangActivity.class, extras("code", "qylb146", "name", "美食"));
		assertEquals("西湖楼外楼,知味观", texts(a, R.id.title));
		View first = row(a, 0);
		assertEquals("人气:120", text(first, R.id.renqi));
		// The expected distance reuses the activity's own gps2m result in metres, divided by 1000
		// and formatted to two decimals, so it checks the coordinates and formatting the row uses
		// rather than the formula.
		assertEquals(new java.text.DecimalFormat("0.00").format(a.gps2m(30.2553, 120.1689, 30.2590, 120.1438) / 1000) + "km",
				text(first, R.id.money));
		assertEquals("9.5折", text(first, R.id.zhekou));
		assertEquals("赠送5%积分", text(first, R.id.jifen));
		assertEquals(BaseActivity.DOMAIN + "/uploads/qy1001.png", a.list.get(0).get("litpic"));
		assertEquals("0.00km", text(row(a, 1), R.id.money));
		click(a, R.id.juli);
		settle();
		assertEquals("知味观,西湖楼外楼", texts(a, R.id.title));
		click(a, R.id.renqi);
		settle();
		assertEquals("西湖楼外楼,知味观", texts(a, R.id.title));
		click(a, R.id.dazhe);
		settle();
		assertEquals("知味观,西湖楼外楼", texts(a, R.id.title));
	}

	@Test
	public void categoryShopsPullSafelyWithTheServerDownAndStopLocatingWhenClosed() {
		ShangBangActivity.isFirstLoc = true;
		// The controller is kept so the test can drive pause, stop and destroy itself and then
		// check that the location client was stopped.
		ActivityController<ShangBangActivity> c = Robolectric.buildActivity(ShangBangActivity.class,
				extras("code", "qylb146", "name", "美食").setClass(RuntimeEnvironment.getApplication(), ShangBangActivity.class)).setup();
		ShangBangActivity a = c.get();
		settle();
		pull(a);
		assertEquals("西湖楼外楼,知味观", texts(a, R.id.title));
		// With the backend stopped the reload fails; the check below shows the failure path still
		// ends the refresh.
		backend.stop();
		pull(a);
		assertFalse(refreshing(a));
		c.pause().stop().destroy();
		assertFalse(a.mLocClient.isStarted());
	}

	@Test
	public void areaAndSubCategoryPickersNarrowTheShops() {
		ShangBangActivity a = start(ShangBangActivity.class, extras("code", "qylb146", "name", "美食"));
		pick(a, R.id.qu, 111, 2, 1); // 上城区, then its district 湖滨
		assertEquals("湖滨 ▼", a.qu.getText().toString());
		assertEquals("知味观", texts(a, R.id.title));
		// A fresh screen, so the area filter from the first pick does not also narrow the
		// sub-category check.
		a = start(ShangBangActivity.class, extras("code", "qylb146", "name", "美食"));
		pick(a, R.id.sq, 333, 1); // 地方菜
		assertEquals("地方菜 ▼", a.sq.getText().toString());
		assertEquals("西湖楼外楼", texts(a, R.id.title));
	}

	@Test
	public void categoryShopsOpenShopAdSearchAndScannedShop() {
		ShangBangActivity a = start(ShangBangActivity.class, extras("code", "qylb146", "name", "美食"));
		// The first row and the ad image open different shops, so the ad's code is not taken from
		// the list's first row.
		opened(tap(a, 0), QiYeShowActivity.class, "qy1001");
		opened(click(a, R.id.imageView1), QiYeShowActivity.class, "qy1002");
		assertEquals(SearchActivity.class.getName(), click(a, R.id.editText1).getComponent().getClassName());
		// The QR entry is in the popup menu, reached through the activity's popupWindow field
		// rather than its own views.
		a.popupWindow.getContentView().findViewById(R.id.ewm).performClick();
		IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The scan result is opened directly as a shop code; a cancelled scan with a null intent
		// only shows a toast.
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scan_result", "qy2001"));
		opened(shadowOf(a).getNextStartedActivity(), QiYeShowActivity.class, "qy2001");
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		assertEquals("没有扫描出结果", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoryRankingsOpenListsAndArticleTabs() {
		TypeActivity a = start(TypeActivity.class, extras("code", "qylb146", "title", "美食"));
		assertEquals("杭帮菜名店榜,杭州茶点榜", texts(a, R.id.item_title));
		assertEquals("西湖楼外楼-百年老店，西湖醋鱼", text(row(a, 0), R.id.item_desc));
		Intent z = tap(a, 0);
		opened(z, ZheKouActivity.class, "bd1001");
		assertEquals("杭帮菜名店榜", z.getStringExtra("title"));
		assertEquals("张三", z.getStringExtra("user_real_name"));
		Intent n = click(a, R.id.imageViewHeibang);
		assertEquals(NewsListActivity.class.getName(), n.getComponent().getClassName());
		assertEquals("wzlb1000001", n.getStringExtra("bdlb"));
		assertEquals("黑榜", n.getStringExtra("typename"));
	}

	@Test
	public void categoryArticlesListTheTabsArticles() {
		TypeActivity t = start(TypeActivity.class, extras("code", "qylb146", "title", "美食"));
		// click returns the intent TypeActivity fired and start replays it, so the article list
		// gets exactly the extras the tab sets.
		NewsListActivity a = start(NewsListActivity.class, click(t, R.id.imageViewZixun));
		assertEquals("美食资讯", a.textView1.getText().toString());
		assertEquals("杭州小吃地图,西湖醋鱼怎么吃", texts(a, R.id.item_title));
		opened(tap(a, 1), NewsShowActivity.class, "wz1001");
		a = start(NewsListActivity.class, click(t, R.id.imageViewHongbang));
		assertEquals("知味观排队也值得,楼外楼服务获好评", texts(a, R.id.item_title));
	}

	@Test
	public void categoryRankingsAndArticlesLoadTheFailedPageAgainAndPullSafely() throws Exception {
		// With the 2 starting lists and 2 starting articles, 9 more make 11 of each: a first page
		// of 10 and a second of 1, which gives the 11 and 10 below.
		lists("330100", 9);
		articles("330100", 9);
		TypeActivity t = start(TypeActivity.class, extras("code", "qylb146", "title", "美食"));
		NewsListActivity n = start(NewsListActivity.class, click(t, R.id.imageViewZixun));
		for (Activity a : new Activity[] { t, n }) {
			// The failed second-page request must not move the page on: after the restart the same
			// scroll loads it and the list reaches 11.
			backend.stop();
			scrollToEnd(a);
			assertEquals("网络错误，请稍后再试...", ShadowToast.getTextOfLatestToast());
			restart();
			scrollToEnd(a);
			assertEquals(11, size(a));
			// A pull reloads from page one, dropping back to 10 rows.
			pull(a);
			assertEquals(10, size(a));
			backend.stop();
			pull(a);
			assertFalse(refreshing(a));
			// restart gives a new port and sets DOMAIN again, so the next screen in the loop
			// reaches the live server.
			restart();
		}
	}

	@Test
	public void rankingListSortsVotesSavesAndAddsShops() throws Exception {
		BaseActivity.isLogin = true;
		BaseActivity.user_code = "yh1001";
		Intent open = extras("code", "bd1001", "title", "杭帮菜名店榜", "user_real_name", "张三", "list_create_time", "2014-06-01");
		ZheKouActivity a = start(ZheKouActivity.class, open);
		assertEquals("杭帮菜名店榜", a.textViewTitle.getText().toString());
		assertEquals("知味观,西湖楼外楼", texts(a, R.id.item_title));
		click(a, R.id.renqi);
		settle();
		assertEquals("西湖楼外楼,知味观", texts(a, R.id.item_title));
		// After the vote below, the row's description is rewritten in place in a different form
		// (leading space, no gap before 媒体指数) while the backend count goes from 120 to 121.
		assertEquals("人气指数:120  媒体指数：30", text(row(a, 0), R.id.item_desc));
		View r = row(a, 0);
		// r is kept so the check after settle reads the same row view the click updated, not a
		// freshly built one.
		r.findViewById(R.id.btn_toupiao).performClick();
		settle();
		assertEquals("投票成功，人气指数加1", ShadowToast.getTextOfLatestToast());
		assertEquals(" 人气指数:121媒体指数：30", text(r, R.id.item_desc));
		assertEquals("121", backend.row("enterpris", "enterpris_code", "qy1001").getString("enterpris_appraise_count"));
		click(a, R.id.sc);
		settle();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertNotNull(backend.row("favorite", "userCode", "yh1001", "favorite_type", "1", "enterprisCode", "bd1001"));
		click(a, R.id.sc);
		settle();
		assertEquals("已经收藏过了哦！", ShadowToast.getTextOfLatestToast());
		// A fresh screen for the same list learns the saved state from the server and shows the
		// sc_yes icon.
		a = start(ZheKouActivity.class, open);
		assertEquals(R.drawable.sc_yes, shadowOf(((ImageView) a.sc).getDrawable()).getCreatedFromResId());
		Intent add = click(a, R.id.add);
		assertEquals(EnterprisesAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("bd1001", add.getStringExtra("list_code"));
		// The new screen is back in default order, so row 0 is 知味观, qy1002, which opens in the
		// normal shop view.
		opened(tap(a, 0), QiYeShowNormalActivity.class, "qy1002");
		pull(a);
		assertEquals(2, a.list.size());
		backend.stop();
		pull(a);
		assertFalse(refreshing(a));
		assertEquals("网络错误，请稍后再试...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void popularListsAndNewsOpenTheirScreens() {
		RenqiBangActivity r = start(RenqiBangActivity.class, new Intent());
		assertEquals("杭帮菜名店榜,杭州茶点榜,西湖边住宿榜", texts(r, R.id.item_title));
		opened(tap(r, 1), ZheKouActivity.class, "bd1003");
		// Switching the static city changes which articles the next screen asks for; signOut puts
		// it back.
		BaseActivity.city = "310100";
		NewsBangActivity n = start(NewsBangActivity.class, new Intent());
		assertEquals("外滩餐厅价格不透明,南翔馒头店获好评,豫园小吃指南,上海生煎哪家强", texts(n, R.id.item_title));
		opened(tap(n, 0), NewsShowActivity.class, "wz2004");
	}

	@Test
	public void popularListsAndNewsComePageByPageAndPullSafely() throws Exception {
		// Lists: 3 starting plus 9 make 12, so 10 and then 12 after page two; articles in 310100:
		// 4 starting plus 7 make 11, so 10 and then 11.
		lists("330100", 9);
		articles("310100", 7);
		RenqiBangActivity r = start(RenqiBangActivity.class, new Intent());
		assertEquals(10, r.list.size());
		scrollToEnd(r);
		assertEquals(12, r.list.size());
		pull(r);
		assertEquals(10, r.list.size());
		scrollToEnd(r);
		assertEquals(12, r.list.size());
		BaseActivity.city = "310100";
		NewsBangActivity n = start(NewsBangActivity.class, new Intent());
		assertEquals(10, n.list.size());
		scrollToEnd(n);
		assertEquals(11, n.list.size());
		pull(n);
		assertEquals(10, n.list.size());
		backend.stop();
		// Both screens face the stopped backend; resetting the toasts makes the second screen show
		// its own error toast.
		for (Activity a : new Activity[] { r, n }) {
			pull(a);
			assertFalse(refreshing(a));
			assertEquals("网络错误，请稍后再试...", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	@Test
	public void articleShowsAndTakesACommentThatBecomesTheLatest() {
		BaseActivity.isLogin = true;
		BaseActivity.user_code = "yh1001";
		NewsShowActivity a = start(NewsShowActivity.class, extras("code", "wz1001"));
		assertEquals("西湖醋鱼怎么吃", a.textViewTitle.getText().toString());
		assertEquals("编辑：王编辑", a.textViewBianji.getText().toString());
		assertEquals("2014-08-01 09:00:00", a.textViewShijian.getText().toString());
		assertTrue(shadowOf(a.webView1).getLastLoadDataWithBaseURL().data.contains("西湖醋鱼选用草鱼"));
		assertEquals("去过了，推荐", a.plnr.getText().toString());
		assertEquals("评论人：李四  评论时间：2014-08-03 10:00:00", a.plr.getText().toString());
		a.ftnr.setText("酸甜正好");
		// The ticked box posts the comment anonymously, as the 评论人：匿名 prefix below shows.
		a.checkBox1.setChecked(true);
		click(a, R.id.imageView1);
		settle();
		assertEquals("评论提交成功！", ShadowToast.getTextOfLatestToast());
		// The latest-comment fields switch to the new comment; plr ends with the posting time, so
		// only its prefix is compared.
		assertEquals("酸甜正好", a.plnr.getText().toString());
		assertTrue(a.plr.getText().toString().startsWith("评论人：匿名  评论时间："));
		Intent all = click(a, R.id.zkqb);
		opened(all, CommentActivity.class, "wz1001");
		assertEquals("art", all.getStringExtra("type"));
	}

	@Test
	public void commentSignedOutOrEmptyIsRefusedAndNotStored() {
		NewsShowActivity a = start(NewsShowActivity.class, extras("code", "wz1001"));
		a.ftnr.setText("想说几句");
		click(a, R.id.imageView1);
		settle();
		assertEquals("请登陆后再发布评论！", ShadowToast.getTextOfLatestToast());
		BaseActivity.isLogin = true;
		BaseActivity.user_code = "yh1001";
		// Signed in with empty text is still refused; the table keeps the 2 comments the article
		// started with.
		a.ftnr.setText("");
		click(a, R.id.imageView1);
		settle();
		assertEquals("评论提交失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, backend.rows("art_comment", "article_code", "wz1001").size());
	}

	@Test
	public void searchFindsListsArticlesAndShopsInItsThreeModes() {
		SearchActivity a = start(SearchActivity.class, new Intent());
		assertEquals(6, a.list.size()); // the empty keyword: every shop of the city
		((TextView) a.findViewById(R.id.filter_edit)).setText("西湖");
		// shi, qu and sq switch the search among lists, articles and shops, each re-running the
		// current keyword.
		click(a, R.id.shi);
		settle();
		assertEquals("西湖边住宿榜", texts(a, R.id.item_title));
		opened(tap(a, 0), ZheKouActivity.class, "bd1005");
		click(a, R.id.qu);
		settle();
		assertEquals("西湖醋鱼怎么吃", texts(a, R.id.item_title));
		opened(tap(a, 0), NewsShowActivity.class, "wz1001");
		click(a, R.id.sq);
		settle();
		assertEquals("西湖楼外楼", texts(a, R.id.item_title));
		opened(tap(a, 0), QiYeShowActivity.class, "qy1001");
		((TextView) a.findViewById(R.id.filter_edit)).setText("知味");
		// 知味 matches 知味观, qy1002, which opens in the normal shop view rather than the
		// QiYeShowActivity used for qy1001.
		click(a, R.id.btn_search);
		settle();
		opened(tap(a, 0), QiYeShowNormalActivity.class, "qy1002");
	}

	@Test
	public void searchResultsComePageByPageAndPullSafely() throws Exception {
		// 6 starting shops plus 9 make 15: a first page of 10 and a second of 5.
		for (int i = 0; i < 9; i++)
			backend.insert("enterpris", new JSONObject().put("enterpris_code", "qy" + (3000 + i)).put("enterpris_name", "店" + i)
					.put("enterpris_address", "").put("city", "330100"));
		SearchActivity a = start(SearchActivity.class, new Intent());
		assertEquals(10, a.list.size());
		scrollToEnd(a);
		assertEquals(15, a.list.size());
		pull(a);
		assertEquals(10, a.list.size());
		scrollToEnd(a);
		assertEquals(15, a.list.size());
		backend.stop();
		pull(a);
		assertFalse(refreshing(a));
	}
}
