/*
 * Robolectric tests for the main screen's tabs, the home and type fragments, locating and choosing
 * a city, the map, and the bottom bars of the inner screens, all run against the inherited backend
 * test server. Each test builds an activity, lets its requests settle, clicks a view, then takes
 * the next started intent through opened and compares its target and extras with rows read from
 * backend. City, first-locate and login state sit in static fields of BaseActivity and
 * IndexActivity, so the before and after methods pin the city to 330100 and put the flags back
 * between tests.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.google.zxing.client.android.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltarix.autoscrollviewpager.AutoScrollViewPager;
import com.teltarix.view.PullToRefreshView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** Home and type tabs, locating, choosing a city, the map and the inner screens' bottom bar. */
public class HomeTest extends AppTestBase {

	/**
	 * Holds the static first-locate flag as it was before each test so reset can restore it;
	 * without this one test's value would carry into the next.
	 */
	boolean firstLoc;

	@Before
	public void hangzhou() {
		firstLoc = IndexActivity.isFirstLoc;
		// With first-locate off, the home tab starts on the fixed city; tests that need locating
		// turn it back on themselves.
		IndexActivity.isFirstLoc = false;
		BaseActivity.city = "330100";
		BaseActivity.cityName = "杭州";
	}

	@After
	public void reset() {
		IndexActivity.isFirstLoc = firstLoc;
		BaseActivity.city = "330100";
		BaseActivity.cityName = "杭州";
		// Tests that sign in only set the static flag, so it is cleared here for the next test.
		BaseActivity.isLogin = false;
	}

	@Test
	public void popupMenusSwitchTabsScanAndOpenMessages() {
		MainActivity main = start(0);
		assertEquals(0, main.mTabHost.getCurrentTab());
		// Tab 0 is the type tab, tab 1 home and tab 2 the user centre, and fragments are found by
		// their "tab" + index tag.
		TypeIndexActivity type = (TypeIndexActivity) tab(main, 0);
		type.btn_more.performClick();
		assertTrue(type.popupWindow.isShowing());
		click(type.popupWindow, R.id.xiaoxi);
		assertEquals(MsgActivity.class.getName(), opened(main).getComponent().getClassName());
		// The popup belongs to the fragment, so the same window serves a second click after the
		// first one started MsgActivity.
		click(type.popupWindow, R.id.home);
		assertEquals(1, main.mTabHost.getCurrentTab());

		IndexActivity home = (IndexActivity) tab(main, 1);
		home.btn_more.performClick();
		click(home.popupWindow, R.id.xiaoxi);
		assertEquals(MsgActivity.class.getName(), opened(main).getComponent().getClassName());
		click(home.popupWindow, R.id.ewm);
		Intent scan = opened(main);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// In the capture screen's content, the first child box holds a text field at index 0 and a
		// button at index 1; typing a code there and clicking stands in for a scan.
		ViewGroup box = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) box.getChildAt(0)).setText("qy1002");
		box.getChildAt(1).performClick();
		// The capture result is handed back to main as the reply to the scan intent, which makes
		// main start QiYeShowActivity with the scanned code.
		shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		Intent show = opened(main);
		assertEquals(QiYeShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("qy1002", show.getStringExtra("code"));
		// When signed out, the user-centre item starts LoginActivity and leaves the tab unchanged.
		click(home.popupWindow, R.id.grzx);
		assertEquals(LoginActivity.class.getName(), opened(main).getComponent().getClassName());
		assertEquals(1, main.mTabHost.getCurrentTab());
		// another screen's 个人中心 opens the main screen on tab 2
		MainActivity other = start(2);
		// When signed out, asking for tab 2 starts sign-in and leaves the screen on tab 1.
		assertEquals(LoginActivity.class.getName(), opened(other).getComponent().getClassName());
		assertEquals(1, other.mTabHost.getCurrentTab());
		BaseActivity.isLogin = true;
		// Once signed in, the same item switches to tab 2 instead of starting sign-in.
		click(home.popupWindow, R.id.grzx);
		assertEquals(2, main.mTabHost.getCurrentTab());
	}

	@Test
	public void homeTilesAdsAndSearchBoxOpenTheirScreens() throws Exception {
		MainActivity main = start(1);
		// The two arrays run in parallel, so tile i must open ShangBangActivity with codes[i]; for
		// example gengduo, the eighth tile, gives "qylb64".
		int[] tiles = { R.id.meishi, R.id.zhusu, R.id.xiuxian, R.id.gouwu, R.id.lvyou, R.id.jiaotong, R.id.shenghuo, R.id.gengduo };
		String[] codes = { "qylb146", "qylb5", "qylb29", "qylb30", "qylb31", "qylb41", "qylb42", "qylb64" };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			Intent list = opened(main);
			assertEquals(ShangBangActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(codes[i], list.getStringExtra("code"));
		}
		AutoScrollViewPager ads = main.findViewById(R.id.scrollImage);
		((View) ads.getAdapter().instantiateItem(ads, 1)).performClick();
		assertEquals(backend.rows("ad", "city", "330100").get(1).getString("enterpris_code"), opened(main).getStringExtra("code"));
		main.findViewById(R.id.editText1).performClick();
		assertEquals(SearchActivity.class.getName(), opened(main).getComponent().getClassName());
	}

	@Test
	public void pullingDownReloadsTheCounts() throws Exception {
		MainActivity main = start(1);
		// The data is changed only after the first load. The later "1" and "0" are right only if
		// the pull reloads, and only if 330100 had no qylb42 enterprise and a single qylb30 one
		// before.
		backend.insert("enterpris", new JSONObject().put("enterpris_code", "qy1099").put("enterpris_name", "新店")
				.put("city", "330100").put("spread_category_code", "qylb42"));
		backend.delete("enterpris", backend.row("enterpris", "city", "330100", "spread_category_code", "qylb30"));
		PullToRefreshView pull = main.findViewById(R.id.main_pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// A synthetic drag at x=100 from y=10 down to y=400 over 200 ms, sent as down, move and
		// up, is the pull-down gesture.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
		// Advances the main looper a second so that work posted by the gesture runs before settle
		// waits on the reload.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		settle();
		assertEquals("1", text(main, R.id.shenghuo_num));
		assertEquals("0", text(main, R.id.gouwu_num));
	}

	@Test
	public void firstStartLocatesTheCity() {
		// The test location goes in through these system properties, and the finally block clears
		// them so no later test sees them. With first-locate on, this fix must turn into city
		// 310100 (上海) and also show a toast.
		System.setProperty("baidu.lat", "31.2304");
		System.setProperty("baidu.lng", "121.4737");
		IndexActivity.isFirstLoc = true;
		try {
			MainActivity main = start(1);
			assertEquals("310100", BaseActivity.city);
			assertEquals("上海", text(main, R.id.city));
			assertEquals("上海", ShadowToast.getTextOfLatestToast());
			// Expected counts come from the backend rows rather than fixed numbers; the "0" for
			// xiuxian holds only while 310100 has no qylb29 enterprise.
			assertEquals(count("310100", "qylb146"), text(main, R.id.meishi_num));
			assertEquals(count("310100", "qylb31"), text(main, R.id.lvyou_num));
			assertEquals("0", text(main, R.id.xiuxian_num));
		} finally {
			System.clearProperty("baidu.lat");
			System.clearProperty("baidu.lng");
		}
	}

	@Test
	public void closingTheAppStopsLocating() {
		IndexActivity.isFirstLoc = true;
		// Built without a "tab" extra, and the controller is kept so the test can drive the
		// lifecycle down to destroy.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		IndexActivity home = (IndexActivity) tab(c.get(), 1);
		assertEquals("杭州", text(c.get(), R.id.city));
		c.pause().stop().destroy();
		// Destroying the main screen must also stop the home fragment's location client.
		assertFalse(home.mLocClient.isStarted());
	}

	@Test
	public void choosingACityShowsItsDataOnHomeAndTypeTabs() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		settle();
		main.findViewById(R.id.btn_location).performClick();
		assertEquals(SelectCityActivity.class.getName(), opened(main).getComponent().getClassName());
		// Both btn_location and the city label start SelectCityActivity, and the intent from the
		// label is used to build the chooser.
		main.findViewById(R.id.city).performClick();
		Intent pick = opened(main);
		// Main is paused and stopped while the chooser is in front, then restarted, so the new
		// city is picked up when main resumes.
		c.pause().stop();
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
		settle();
		ListView cities = select.findViewById(R.id.listView1);
		assertEquals("上海", ((java.util.Map<?, ?>) cities.getItemAtPosition(1)).get("title"));
		// Position 1 is 上海 according to the assertion above, and choosing it must finish the
		// chooser.
		cities.performItemClick(null, 1, 1);
		assertTrue(select.isFinishing());
		c.restart().resume();
		settle();
		assertEquals("上海", text(main, R.id.city));
		assertEquals(count("310100", "qylb146"), text(main, R.id.meishi_num));
		// Switching to the type tab must show its list reloaded for 310100.
		main.mTabHost.setCurrentTab(0);
		settle();
		assertEquals(firstOf("310100", "qylb146"), ((TypeIndexActivity) tab(main, 0)).list.get(0).get("item_title"));
	}

	@Test
	public void typeTabListsCategoriesAndOpensListsNewsAdAndTiles() throws Exception {
		MainActivity main = start(0);
		TypeIndexActivity type = (TypeIndexActivity) tab(main, 0);
		assertEquals("美食", type.list.get(0).get("item_typename"));
		assertEquals(firstOf("330100", "qylb146"), type.list.get(0).get("item_title"));
		((PullToRefreshListView) main.findViewById(R.id.pinnedListView)).getRefreshableView().performItemClick(null, 1, 1);
		Intent it = opened(main);
		assertEquals(TypeActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("qylb146", it.getStringExtra("code"));
		assertEquals("美食", it.getStringExtra("title"));

		main.findViewById(R.id.imageView1).performClick();
		assertEquals(backend.row("ad_position", "code", "gg1000079", "city", "330100").getString("enterpris_code"),
				opened(main).getStringExtra("code"));
		// The label ends in ">>", which is stripped so the list can be looked up by its name.
		String list = text(main, R.id.TextView02);
		main.findViewById(R.id.TextView02).performClick();
		it = opened(main);
		assertEquals(ZheKouActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(backend.row("list", "list_name", list.replace(">>", "")).getString("list_code"), it.getStringExtra("code"));
		String news = text(main, R.id.zhekou_txt);
		main.findViewById(R.id.zhekou_txt).performClick();
		it = opened(main);
		assertEquals(NewsShowActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(backend.row("article", "article_title", news.replace(">>", "")).getString("article_code"), it.getStringExtra("code"));

		// In this tab's layout these ids open ranking screens rather than the category lists they
		// open on the home tab.
		main.findViewById(R.id.lvyou).performClick();
		assertEquals(NewsBangActivity.class.getName(), opened(main).getComponent().getClassName());
		main.findViewById(R.id.jiaotong).performClick();
		assertEquals(RenqiBangActivity.class.getName(), opened(main).getComponent().getClassName());
		// Back on the type tab goes to the home tab instead of closing.
		main.findViewById(R.id.btn_back).performClick();
		assertEquals(1, main.mTabHost.getCurrentTab());
	}

	@Test
	public void typeTabReloadsWithinFiveSecondsOfACityChange() {
		MainActivity main = start(0);
		// Nothing tells the tab about the city change; the test counts on it noticing the static
		// field within five seconds of looper time.
		BaseActivity.city = "310100";
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		settle();
		assertEquals(firstOf("310100", "qylb146"), ((TypeIndexActivity) tab(main, 0)).list.get(0).get("item_title"));
	}

	@Test
	public void typeTabPullsSafelyAndStopsReloadingOnceClosed() throws Exception {
		MainActivity main = start(0);
		TypeIndexActivity type = (TypeIndexActivity) tab(main, 0);
		pull(main);
		assertEquals(firstOf("330100", "qylb146"), type.list.get(0).get("item_title"));
		PullToRefreshListView view = main.findViewById(R.id.pinnedListView);
		// The type list's request now gets a non-JSON body, then the server is stopped; in both
		// cases the refresh indicator must end.
		backend.on("list.ashx:typeindex", (b, p) -> "<html>");
		pull(main);
		assertFalse(view.isRefreshing());
		backend.stop();
		pull(main);
		assertFalse(view.isRefreshing());
		// A fresh server on port 0 takes any free port, and DOMAIN is pointed at it because the
		// old one was stopped.
		backend = new Backend().start(0);
		BaseActivity.DOMAIN = backend.domain();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 0)).setup();
		settle();
		type = (TypeIndexActivity) tab(c.get(), 0);
		// Once the screen is destroyed, a city change followed by five seconds must leave the old
		// 330100 list in place.
		c.pause().stop().destroy();
		BaseActivity.city = "310100";
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		settle();
		assertEquals(firstOf("330100", "qylb146"), type.list.get(0).get("item_title"));
	}

	@Test
	public void zhoubianOpensTheMapOfTheNearestEnterprises() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShangBangActivity.class).putExtra("code", "qylb146");
		ShangBangActivity list = Robolectric.buildActivity(ShangBangActivity.class, i).setup().get();
		settle();
		// The map must show every 330100 enterprise, not just the list's category, and for this
		// user position the first marker must be 湖滨酒店.
		BaseActivity.lat_my = 30.2600;
		BaseActivity.lng_my = 120.1650;
		list.findViewById(R.id.btn_zhoubian).performClick();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, opened(list)).setup().get();
		settle();
		List<MarkerOptions> markers = ((MapView) map.findViewById(R.id.mapView)).getMap().getMarkers();
		assertEquals(backend.rows("enterpris", "city", "330100").size(), markers.size());
		assertEquals("湖滨酒店", markers.get(0).getTitle());
	}

	@Test
	public void bottomBarsOpenCityChoiceAndSignInOrTheUserCentre() {
		Class<?>[] screens = { ShangBangActivity.class, TypeActivity.class, NewsBangActivity.class, NewsListActivity.class,
				NewsShowActivity.class, RenqiBangActivity.class, ZheKouActivity.class, CommentActivity.class,
				JobActivity.class, JobShowActivity.class };
		for (Class<?> screen : screens) {
			// One intent carrying code, title, type, typename and bdlb is given to every screen in
			// the array.
			Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("code", "qylb146")
					.putExtra("title", "美食").putExtra("type", "zixun").putExtra("typename", "资讯").putExtra("bdlb", "qylb146");
			// The unchecked cast is needed because buildActivity takes a Class of an Activity
			// subtype.
			Activity a = (Activity) Robolectric.buildActivity((Class<Activity>) screen, i).setup().get();
			settle();
			BaseActivity.isLogin = false;
			a.findViewById(R.id.btn_my).performClick();
			// The screen's name is the failure message, so the assertion shows which screen broke.
			assertEquals(screen.getName(), LoginActivity.class.getName(), opened(a).getComponent().getClassName());
			BaseActivity.isLogin = true;
			a.findViewById(R.id.btn_my).performClick();
			Intent user = opened(a);
			assertEquals(MainActivity.class.getName(), user.getComponent().getClassName());
			assertEquals(2, user.getIntExtra("tab", -1));
			// Only screens whose layout has btn_bendi are checked for opening the city chooser.
			if (a.findViewById(R.id.btn_bendi) != null) {
				a.findViewById(R.id.btn_bendi).performClick();
				assertEquals(screen.getName(), SelectCityActivity.class.getName(), opened(a).getComponent().getClassName());
			}
		}
	}

	@Test
	public void serverDownLeavesHomeUsableAndSaysSo() {
		// Requests to port 1 on loopback are expected to fail, so the home tab has to cope with no
		// replies.
		BaseActivity.DOMAIN = "http://127.0.0.1:1";
		IndexActivity.isFirstLoc = true;
		MainActivity main = start(1);
		// Waits until the failure toast appears, because the failing requests finish
		// asynchronously.
		await(() -> "操作失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("杭州", text(main, R.id.city));
		// Counts stay at "0" when the load fails, but the tile still opens its list.
		assertEquals("0", text(main, R.id.meishi_num));
		main.findViewById(R.id.meishi).performClick();
		assertEquals(ShangBangActivity.class.getName(), opened(main).getComponent().getClassName());
	}

	private MainActivity start(int tab) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", tab);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		settle();
		return main;
	}
	/**
	 * Returns Object because callers cast to the fragment type the tab holds.
	 */
	private static Object tab(MainActivity main, int index) {
		return main.getSupportFragmentManager().findFragmentByTag("tab" + index);
	}

	private static void click(PopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
	}

	private static Intent opened(Activity a) {
		// Each call removes one intent from the shadow's queue of started activities, so repeated
		// calls return the starts in order and give null when none are left.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String count(String city, String category) {
		// The count is turned into a string so it can be compared directly with a label's text.
		return String.valueOf(backend.rows("enterpris", "city", city, "spread_category_code", category).size());
	}

	private String firstOf(String city, String category) {
		// Takes the first matching row, and optString gives "" when the row has no name.
		return backend.row("enterpris", "city", city, "spread_category_code", category).optString("enterpris_name");
	}
}
