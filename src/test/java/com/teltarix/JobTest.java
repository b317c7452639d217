/*
 * Robolectric tests for the jobs board, a single ad, the posting and edit form, and a member's own
 * ads, checked against the backend's job table. Before each test a member (yh1001) is signed in by
 * setting static fields of BaseActivity for city 330100, and after each test those fields are
 * cleared. The board's refresh and load-more run after a delay, so afterDelay advances the main
 * looper before settling.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltarix.view.XListView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs board: the city's job ads, one ad, posting one, and a member's own ads. */
public class JobTest extends AppTestBase {

	@Before
	public void signIn() {
		BaseActivity.city = "330100";
		BaseActivity.isLogin = true;
		BaseActivity.user_code = "yh1001";
		BaseActivity.user_name = "zhangsan";
		BaseActivity.user_nick_name = "小张";
	}

	@After
	public void signOut() {
		BaseActivity.isLogin = false;
		// The chained assignment sets all three fields to "".
		BaseActivity.user_code = BaseActivity.user_name = BaseActivity.user_nick_name = "";
	}

	@Test
	public void boardLoadsPageByPageRefreshesAndOpensAnAd() {
		JobActivity board = Robolectric.buildActivity(JobActivity.class).setup().get();
		settle();
		assertEquals(10, board.list.size());
		assertEquals("门迎", board.list.get(0).get("title"));
		// The adapter's first row is the header and its last row is the footer; clicking the
		// header refreshes and clicking the footer loads more.
		View header = row(board.news_list, 0), footer = row(board.news_list, board.news_list.getAdapter().getCount() - 1);
		footer.performClick();
		afterDelay();
		footer.performClick();
		afterDelay();
		// After two load-more clicks the board has 12 rows, and the header refresh brings it back
		// to 10, so a refresh replaces the list rather than adding to it.
		assertEquals(12, board.list.size());
		header.performClick();
		afterDelay();
		assertEquals(10, board.list.size());
		// The header takes position 0, so position 2 is the second ad, whose code is "11".
		board.news_list.performItemClick(null, 2, 0);
		Intent show = shadowOf(board).getNextStartedActivity();
		assertEquals(JobShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("11", show.getStringExtra("code"));
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
		JobActivity board = Robolectric.buildActivity(JobActivity.class).setup().get();
		settle();
		View footer = row(board.news_list, board.news_list.getAdapter().getCount() - 1);
		backend.stop();
		footer.performClick();
		afterDelay();
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		// The server is brought back, and the same footer click must ask for the failed page
		// again, ending with 12 rows as after a successful load.
		restart();
		footer.performClick();
		afterDelay();
		assertEquals(12, board.list.size());
	}

	@Test
	public void adShowsItsTextAndLinksItsEnterprise() {
		Intent intent = new Intent().putExtra("code", "2");
		JobShowActivity show = Robolectric.buildActivity(JobShowActivity.class, intent).setup().get();
		settle();
		assertEquals("服务员", show.textViewTitle.getText().toString());
		assertEquals("知味观", show.txtDep.getText().toString());
		// The ad's text reaches the web view through loadDataWithBaseURL.
		assertTrue(shadowOf(show.webView1).getLastLoadDataWithBaseURL().data.contains("招聘服务员"));
		show.zpdw.performClick();
		Intent qiye = shadowOf(show).getNextStartedActivity();
		assertEquals(QiYeShowActivity.class.getName(), qiye.getComponent().getClassName());
		assertEquals("qy1002", qiye.getStringExtra("code"));
	}

	@Test
	public void postedAdShowsOnTheBoard() {
		JobAddActivity add = Robolectric.buildActivity(JobAddActivity.class, startedBy(myJobs(), R.id.btn_jobadd)).setup().get();
		settle();
		// For this member the enterprise spinner offers exactly one choice, and the saved row
		// takes qy1002 from it.
		assertEquals(1, add.spinner1.getCount());
		add.editTextTitle.setText("点心师");
		add.editTextYuexin.setText("6000");
		add.editTextContent.setText("会做小笼包");
		add.button1.performClick();
		settle();
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		JSONObject job = backend.row("job", "title", "点心师");
		// The three fields are joined so that one assertion checks them all.
		assertEquals("qy1002 330100 yh1001", job.optString("enterpris_code") + " " + job.optString("city") + " " + job.optString("user_code"));
		JobActivity board = Robolectric.buildActivity(JobActivity.class).setup().get();
		settle();
		assertEquals("点心师", board.list.get(0).get("title"));
	}

	@Test
	public void myAdsListEditAndDelete() {
		MyJobActivity mine = Robolectric.buildActivity(MyJobActivity.class, startedBy(board(), R.id.btn_myjob)).setup().get();
		settle();
		// These are yh1001's four ads, each title prefixed with "标题：".
		assertEquals(List.of("标题：配菜员", "标题：洗碗工", "标题：传菜员", "标题：服务员"), titles(mine));
		ListView lv = ((PullToRefreshListView) mine.findViewById(R.id.pinnedListView)).getRefreshableView();
		// Row 1 is the first ad (id 9) and is edited; row 2 is then deleted (id 6), and the list
		// must show the new title without the deleted ad.
		choose(lv, 1, "编辑");
		JobAddActivity edit = Robolectric.buildActivity(JobAddActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		settle();
		assertEquals("配菜员", edit.editTextTitle.getText().toString());
		edit.editTextTitle.setText("配菜师傅");
		edit.button1.performClick();
		settle();
		assertEquals("配菜师傅", backend.row("job", "id", "9").optString("title"));
		choose(lv, 2, "删除");
		settle();
		assertNull(backend.row("job", "id", "6"));
		assertEquals(List.of("标题：配菜师傅", "标题：传菜员", "标题：服务员"), titles(mine));
	}

	@Test
	public void myAdsComePageByPageAndAFailedRefreshStops() throws Exception {
		// Ten more of the member's ads make 14 in all, so the first page shows 10 and loading more
		// adds the remaining 4.
		for (int i = 20; i < 30; i++)
			backend.insert("job", new JSONObject().put("id", "" + i).put("title", "岗位" + i).put("user_code", "yh1001")
					.put("addtime", "2026-12-10 09:00:00").put("description", "").put("city", "330100"));
		MyJobActivity mine = myJobs();
		assertEquals(10, mine.list.size());
		PullToRefreshListView p = mine.findViewById(R.id.pinnedListView);
		ListView lv = p.getRefreshableView();
		// A scroll that reaches the last row and then goes idle is the trigger for loading the
		// next page.
		p.onScroll(lv, 0, lv.getCount(), lv.getCount());
		p.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(14, mine.list.size());
		backend.stop();
		pullToRefresh(p);
		lv.onTouchModeChanged(true); // the screen is touched before the reply: the list lays out its rows again
		settle();
		assertFalse(p.isRefreshing());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		// Measuring and laying out at 480×4000 must succeed after the failed refresh, and the list
		// then holds only its header and footer views as children.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		assertEquals(lv.getHeaderViewsCount() + lv.getFooterViewsCount(), lv.getChildCount());
	}

	@Test
	public void postingChecksTitleAndContent() {
		JobAddActivity add = Robolectric.buildActivity(JobAddActivity.class).setup().get();
		settle();
		add.button1.performClick();
		assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
		add.editTextTitle.setText("厨师");
		add.button1.performClick();
		assertEquals("请输入详细描述！", ShadowToast.getTextOfLatestToast());
		BaseActivity.user_code = "yh9999"; // a member with no enterprise
		add = Robolectric.buildActivity(JobAddActivity.class).setup().get();
		settle();
		add.editTextTitle.setText("厨师");
		add.editTextContent.setText("会做菜");
		add.button1.performClick();
		assertEquals("请选择企业！", ShadowToast.getTextOfLatestToast());
		// The seed data has 13 job rows, so none of the three rejected attempts saved anything.
		assertEquals(13, backend.table("job").length());
	}

	@Test
	public void editFormClosesItsLoadingDialogWhenTheAdFailsToLoad() {
		backend.stop();
		// Opening the edit form for ad 9 with the server down must still dismiss the loading
		// dialog.
		JobAddActivity edit = Robolectric.buildActivity(JobAddActivity.class, new Intent().putExtra("id", "9")).setup().get();
		settle();
		assertFalse(edit.dialogLoading.isShowing());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}
	private JobActivity board() {
		return Robolectric.buildActivity(JobActivity.class).setup().get();
	}

	private MyJobActivity myJobs() {
		MyJobActivity mine = Robolectric.buildActivity(MyJobActivity.class).setup().get();
		settle();
		return mine;
	}

	/** Clicks the screen's view and answers the screen it starts. */
	private static Intent startedBy(BaseActivity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Taps a row and picks an action of the menu it opens. */
	private static void choose(ListView lv, int position, String action) {
		// The latest dialog must be an AlertDialog. Every menu item whose text equals the action
		// is clicked, and nothing happens if none matches.
		lv.performItemClick(lv.getChildAt(position), position, 0);
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getCount(); i++)
			if (menu.getItemAtPosition(i).toString().equals(action)) shadowOf(menu).performItemClick(i);
	}

	private static View row(XListView lv, int position) {
		// Builds the row fresh from the adapter with no view to reuse, so clicks go to a new
		// header or footer view.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The board's refresh and load-more run 2 s after the gesture. */
	private void afterDelay() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();
	}

	private static List<Object> titles(MyJobActivity mine) {
		// Collects the title of each loaded row, in list order.
		return mine.list.stream().map(m -> m.get("title")).collect(java.util.stream.Collectors.toList());
	}
}
