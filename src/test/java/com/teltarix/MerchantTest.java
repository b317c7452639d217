/*
 * Robolectric tests for the merchant back office: the shop form and its pickers, dishes and dish
 * categories, staff logins, consumptions and orders, including paging and failed reloads. signIn
 * writes the sign-in straight into BaseActivity's static fields, and signOut clears them after
 * every test. Screens are chained as the app chains them: a click queues an intent, open builds
 * the screen it names, and pick runs a picker and hands its result back to the caller. List checks
 * first lay the pull-to-refresh ListView out so its rows exist as child views. click, menu and
 * confirm each settle, so backend replies are applied before the next assertion.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The merchant's back office: his shop, goods and categories, staff logins and consumptions. */
public class MerchantTest extends AppTestBase {

	@After
	public void signOut() {
		BaseActivity.isLogin = false;
		// The chained assignments empty all six strings, undoing what signIn or a real login set.
		BaseActivity.user_code = BaseActivity.user_type = BaseActivity.enterpris_code = "";
		BaseActivity.spread_category_code = BaseActivity.diancai = BaseActivity.user_name = "";
	}

	/** Signed in as LoginActivity leaves it: merchant yh1002 of shop qy1001, or member yh1001. */
	private static void signIn(boolean merchant) {
		BaseActivity.isLogin = true;
		BaseActivity.user_code = merchant ? "yh1002" : "yh1001";
		BaseActivity.user_type = merchant ? "E" : "U";
		BaseActivity.enterpris_code = merchant ? "qy1001" : "";
		BaseActivity.spread_category_code = merchant ? "qylb146" : "";
		// diancai is 1 for both roles.
		BaseActivity.diancai = "1";
	}

	/** Taps a line of the member centre tab and opens the screen it starts. */
	private <T extends Activity> T centre(int line) {
		// The centre tab is settled before the tap, so its rows act on the loaded, signed-in
		// state.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", 2)).setup().get();
		settle();
		main.findViewById(line).performClick();
		return open(main);
	}

	/** Starts the screen the given one started, as the app would. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Activity from) {
		// Takes the next queued intent; when nothing was started it is null and the call below
		// throws a NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			// The class comes from the intent's component name and is built with that same intent,
			// so the extras reach the screen. The unchecked cast fails at the caller if the screen
			// is not of the expected type.
			T a = (T) Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
					.setup().get();
			settle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the picker the screen started, lets it choose, and hands its result back. */
	private <T extends Activity> void pick(Activity from, Consumer<T> choose) {
		// Peeked, not taken, so this request is still at hand for receiveResult after open
		// consumes it.
		Intent asked = shadowOf(from).peekNextStartedActivity();
		T picker = open(from);
		choose.accept(picker);
		// Whatever the picker set with setResult, code and data, is delivered to the caller as the
		// result of its original request.
		shadowOf(from).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
	}

	/** A photo from the gallery (0) or the camera (1), cropped and uploaded, for the tapped view. */
	private void photo(Activity a, int view, int source) {
		a.findViewById(view).performClick();
		// source is the item of the choice dialog: 0 for the gallery, 1 for the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		Intent asked = shadowOf(a).getNextStartedActivity();
		// Either way a content Uri comes back, after which the screen asks for a crop.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// For the camera, the crop must work on the Uri handed to the camera as EXTRA_OUTPUT.
		// Tests that take this path mark external storage as mounted first.
		if (source == 1) assertEquals(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		// The cropped bitmap, 30 by 20, comes back in the data extra and is uploaded.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
		settle();
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
	}

	private static ListView list(Activity a) {
		return laidOut(((PullToRefreshListView) a.findViewById(R.id.pinnedListView)).getRefreshableView());
	}

	private static ListView laidOut(ListView lv) {
		// Lets posted work run for 100 ms, so the adapter is filled before layout.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// A ListView creates child views for rows only when laid out; an exact 480 by 4000 size
		// gives room for many rows at once.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv;
	}

	/** The texts of a view in each shown row of the list. */
	private static String rows(Activity a, int id) {
		return rows(list(a), id);
	}

	private static String rows(ListView lv, int id) {
		StringBuilder out = new StringBuilder();
		// Children include header and footer views; any without the id are skipped.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(id);
			// Texts are joined with a bar, so three rows give a string like 全部区域|西湖区|上城区.
			if (t != null) out.append(out.length() > 0 ? "|" : "").append(t.getText());
		}
		return out.toString();
	}

	/** Taps the row (data rows count from 0). */
	private void tapRow(Activity a, int row) {
		ListView lv = list(a);
		// Adapter positions count headers, so with one header, data row 2 is position 3. Using
		// that position as the child index also assumes the list is scrolled to the top.
		int position = row + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getChildAt(position), position, 0);
		settle();
	}

	private void menu(Activity a, int item) {
		// Delivers the context menu item with that id straight to the screen. The row it acts on
		// is the one chosen just before, by a tap on the row or a long press.
		a.onContextItemSelected(new RoboMenuItem(item));
		settle();
	}

	private void confirm() {
		// Presses the positive button of the latest alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	@Test
	public void merchantEditsHisShopWithPickersAndAPhotoAndSeesItOnReopening() {
		signIn(true);
		// The camera path of photo(..., 1) needs external storage, so it is marked mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EnterprisesAddActivity shop = centre(R.id.line_sbz);
		assertEquals("西湖楼外楼", text(shop, R.id.editTextName));
		assertEquals("杭帮菜名店榜", text(shop, R.id.list_name_txt));
		type(shop, R.id.editTextName, "楼外楼总店");
		type(shop, R.id.EditTextTel, "0571-87969023");
		// sel_lx shows its choices on this screen; tapping xiuxian picks one, later shown as 休闲.
		click(shop, R.id.sel_lx);
		click(shop, R.id.xiuxian);
		click(shop, R.id.sel_quyu);
		// an area, then one of its districts
		pick(shop, (SelectGoodsTypeActivity p) -> {
			assertEquals("全部区域|西湖区|上城区", rows(p, R.id.newDescription));
			// Row 2 is 上城区. The same picker then lists its districts, and row 1 is 湖滨, as
			// reopening the shop shows.
			tapRow(p, 2);
			assertEquals("全部商圈|湖滨|吴山", rows(p, R.id.newDescription));
			tapRow(p, 1);
		});
		click(shop, R.id.sel_sheshi);
		// Row 1 is ticked, and button2 confirms the multiple choice.
		pick(shop, (SelectMoreTypeActivity p) -> {
			tapRow(p, 1);
			click(p, R.id.button2);
		});
		click(shop, R.id.sel_shijian);
		// Saving the opening-hours picker as it opens fills a value that starts with 上午.
		pick(shop, (SelShiJianActivity p) -> click(p, R.id.savebutton));
		click(shop, R.id.sel_bangdan);
		// The ranking list is picked by its position in the picker's names, with no row view.
		pick(shop, (SelectBangDanOneActivity p) -> ((ListView) p.findViewById(R.id.listView1)).performItemClick(null,
				p.names.indexOf("杭州茶点榜"), 0));
		photo(shop, R.id.imageView1, 1);
		// Saving writes the row and finishes the screen; reopening it through the centre shows
		// each chosen value.
		click(shop, R.id.button1);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(shop.isFinishing());

		JSONObject e = backend.row("enterpris", "enterpris_code", "qy1001");
		assertEquals("area102", e.optString("area_code"));
		// The uploaded picture's path must be a stored backend file.
		assertNotNull(backend.files.get(e.optString("litpic")));
		shop = centre(R.id.line_sbz);
		assertEquals("楼外楼总店", text(shop, R.id.editTextName));
		assertEquals("休闲", text(shop, R.id.lx));
		assertEquals("上城区", text(shop, R.id.quyu));
		assertEquals("湖滨", text(shop, R.id.shangquan));
		assertEquals("包间,空调,", text(shop, R.id.sheshi));
		assertTrue(text(shop, R.id.yysj).startsWith("上午 "));
		assertEquals("杭州茶点榜", text(shop, R.id.list_name_txt));
		assertNotNull(((ImageView) shop.findViewById(R.id.imageView1)).getDrawable());
	}

	@Test
	public void memberAddsAShopToARankingListAndEditsItFromHisShops() {
		signIn(false);
		// Opened from ranking list bd1003 of type common, so the list is set before the form is
		// filled.
		Intent fromList = new Intent().putExtra("list_code", "bd1003").putExtra("type", "common");
		EnterprisesAddActivity shop = Robolectric.buildActivity(EnterprisesAddActivity.class, fromList).setup().get();
		type(shop, R.id.editTextName, "茶人村");
		type(shop, R.id.editTextDesc, "龙井茶点");
		type(shop, R.id.EditTextTel, "13912345678");
		// RadioButton01 makes the area selector visible.
		click(shop, R.id.RadioButton01);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.sel_quyu).getVisibility());
		photo(shop, R.id.ImageView02, 0);
		click(shop, R.id.button1);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		JSONObject e = backend.row("enterpris", "enterpris_name", "茶人村");
		assertEquals("bd1003", e.optString("list_code"));
		// A shop added by a member belongs to him and is flagged Y.
		assertEquals("yh1001 Y", e.optString("user_code") + " " + e.optString("enterpris_is_spread"));
		// pics holds five comma-separated slots. The picture taken for ImageView02 fills the
		// second slot, and the others stay empty.
		assertTrue(e.optString("pics").matches(",/uploads/qiye/.*\\.png,,,,"));

		MySbzActivity mine = centre(R.id.line_sbz);
		ListView lv = mine.findViewById(R.id.listView1);
		// Two shops are listed for him, and the new one is at position 1.
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 1, 1);
		EnterprisesAddActivity edit = open(mine);
		// The edit screen gets the new shop's code as its id extra.
		assertEquals(e.optString("enterpris_code"), edit.getIntent().getStringExtra("id"));
		assertEquals("龙井茶点", text(edit, R.id.editTextDesc));
		assertEquals("杭州茶点榜", text(edit, R.id.list_name_txt));
	}

	@Test
	public void shopFormShowsTheCodesMessagesForMissingOrWrongFields() {
		signIn(false);
		EnterprisesAddActivity shop = Robolectric.buildActivity(EnterprisesAddActivity.class).setup().get();
		// Each step gives a name, a description and the expected toast: the name is missing, then
		// the description, then the ranking list.
		String[][] steps = { { "", "", "请输入上榜者名称！" }, { "茶人村", "", "请输入简介！" }, { "茶人村", "茶点", "请选择榜单！" } };
		for (String[] s : steps) {
			type(shop, R.id.editTextName, s[0]);
			type(shop, R.id.editTextDesc, s[1]);
			click(shop, R.id.button1);
			assertEquals(s[2], ShadowToast.getTextOfLatestToast());
		}
		// Setting the ranking list directly lets the phone check be reached.
		shop.list_code = "bd1003";
		// Each of these is refused: empty, a mobile one digit short, a landline without its
		// leading 0, and one digit too many. The toast shows the accepted forms.
		for (String tel : new String[] { "", "1391234567", "571-87969023", "0571879690231" }) {
			type(shop, R.id.EditTextTel, tel);
			click(shop, R.id.button1);
			assertEquals("联系方式输入错误，请输入电话(03518888888)或者手机号(13888888888)！", ShadowToast.getTextOfLatestToast());
		}
		// The refusals left no shop row behind.
		assertNull(backend.row("enterpris", "enterpris_name", "茶人村"));
		type(shop, R.id.EditTextTel, "03518888888");
		click(shop, R.id.button1);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopPickersStopRefreshingWhenTheReloadFails() {
		signIn(true);
		// Each picker loads once while the backend runs, so both lists start with rows.
		SelectGoodsTypeActivity one = Robolectric.buildActivity(SelectGoodsTypeActivity.class,
				new Intent().putExtra("gtype", "2")).setup().get();
		settle();
		assertEquals("全部选择商品分类|热菜|凉菜", rows(one, R.id.newDescription));
		SelectMoreTypeActivity many = Robolectric.buildActivity(SelectMoreTypeActivity.class,
				new Intent().putExtra("code", "qylb66").putExtra("title", "设施")).setup().get();
		settle();
		assertTrue(count(many) > 0);
		// From here requests fail. For both pickers, a pull with a touch during the wait must
		// leave an empty list and a stopped spinner.
		backend.stop();
		for (Activity a : new Activity[] { one, many }) {
			PullToRefreshListView p = a.findViewById(R.id.pinnedListView);
			pullToRefresh(p);
			touched(a);
			settle();
			assertEquals(0, count(a));
			assertFalse(p.isRefreshing());
		}
	}

	@Test
	public void openingHoursPickerFillsTheFieldItWasOpenedForAlsoAfterARotation() {
		ActivityController<SelShiJianActivity> c = Robolectric.buildActivity(SelShiJianActivity.class).setup();
		// Opens the time dialog for the third field, then recreates the screen as a rotation does.
		c.get().findViewById(R.id.shijian3).performClick();
		ShadowLooper.idleMainLooper();
		c.recreate();
		// The new instance still knows which field the dialog was for: 9 and 5 become 9:05, with
		// the minutes padded to two digits, and the first field stays empty.
		c.get().onTimeSet(null, 9, 5);
		assertEquals("9:05", text(c.get(), R.id.shijian3));
		assertEquals("", text(c.get(), R.id.shijian1));
	}

	@Test
	public void backOfficeFormsAskForTheirRequiredFields() {
		signIn(true);
		Activity[] forms = { Robolectric.buildActivity(GoodsAddActivity.class, new Intent().putExtra("gtype", "2")).setup().get(),
				Robolectric.buildActivity(GoodsTypeAddActivity.class, new Intent().putExtra("gtype", "3")).setup().get(),
				Robolectric.buildActivity(UserAddActivity.class).setup().get() };
		// Expected toasts, in the same order as forms.
		String[] asks = { "请输入名称！", "请输入名称！", "请输入工号！" };
		for (int i = 0; i < forms.length; i++) {
			click(forms[i], R.id.button1);
			assertEquals(asks[i], ShadowToast.getTextOfLatestToast());
		}
		// With a staff number but no password, the form asks for the password.
		type(forms[2], R.id.gonghao, "8001");
		click(forms[2], R.id.button1);
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		// The goods table keeps its 4 rows and no staff 8001 exists, so no refused form saved
		// anything.
		assertEquals(4, backend.rows("goods").size() + backend.rows("user", "user_name", "8001").size());
	}

	@Test
	public void merchantAddsAndEditsADishWithCategoryKitchenAndPhoto() {
		signIn(true);
		MyGoodsActivity goods = centre(R.id.line_caipins);
		// The shop starts with these four dishes.
		assertEquals("凉拌黄瓜|龙井虾仁|东坡肉|西湖醋鱼", rows(goods, R.id.item_title));
		click(goods, R.id.tjsp);
		GoodsAddActivity add = open(goods);
		assertEquals("菜品信息", text(add, R.id.title));
		type(add, R.id.mingcheng, "叫化童鸡");
		// yhj 108 is the price the list later shows as ￥108例.
		type(add, R.id.yhj, "108");
		type(add, R.id.scj, "128");
		click(add, R.id.sel_lx);
		pick(add, (SelectGoodsTypeActivity p) -> {
			assertEquals("全部选择商品分类|热菜|凉菜", rows(p, R.id.newDescription));
			// Row 1 of the category picker is 热菜.
			tapRow(p, 1);
		});
		click(add, R.id.sel_chufang);
		// The kitchen picker reuses SelectGoodsTypeActivity; row 1 gives 热菜厨房.
		pick(add, (SelectGoodsTypeActivity p) -> tapRow(p, 1));
		photo(add, R.id.imageView1, 0);
		click(add, R.id.button1);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		// Saving starts the dish list again, with the new dish first.
		goods = open(add);
		assertTrue(rows(goods, R.id.item_title).startsWith("叫化童鸡|"));
		assertTrue(rows(goods, R.id.item_desc).startsWith("热菜|"));
		assertTrue(rows(goods, R.id.textPrice).startsWith("￥108例|"));
		JSONObject g = backend.row("goods", "title", "叫化童鸡");
		assertEquals("热菜厨房", g.optString("chufang_code"));
		assertNotNull(backend.files.get(g.optString("litpic")));

		// edit it
		list(goods).getChildAt(1).findViewById(R.id.content).performClick();
		// Child 0 holds no title, so child 1 is the new dish. Clicking its content selects it for
		// the context menu, and item 0 edits it.
		menu(goods, 0);
		GoodsAddActivity edit = open(goods);
		assertEquals("叫化童鸡", text(edit, R.id.mingcheng));
		assertEquals("热菜", text(edit, R.id.lx));
		type(edit, R.id.yhj, "98");
		click(edit, R.id.button1);
		assertEquals("98", backend.row("goods", "title", "叫化童鸡").optString("priceYouhui"));
		// Only the price changed, so the category code chosen earlier is kept.
		assertEquals("lb1001", backend.row("goods", "title", "叫化童鸡").optString("category_code"));
	}

	/** The dish titles of the shop's menu, opened from its page as a member does. */
	private String menu() {
		// Opened with the shop code as a member would open it, so the menu lists only the dishes
		// on sale.
		QiYeShowActivity page = Robolectric.buildActivity(QiYeShowActivity.class, new Intent().putExtra("code", "qy1001"))
				.setup().get();
		settle();
		click(page, R.id.gwc);
		DainCaiActivity menu = open(page);
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, and page
		// 0 holds the dish list.
		View v = menu.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView();
		while (!(v instanceof PullToRefreshListView)) v = ((ViewGroup) v).getChildAt(0);
		// Reached by descending through first children down to the PullToRefreshListView.
		return rows(laidOut(((PullToRefreshListView) v).getRefreshableView()), R.id.goodtitle);
	}

	@Test
	public void merchantTakesDishesOffTheShelfAndDeletesThemAndTheMenuFollows() {
		signIn(true);
		MyGoodsActivity goods = centre(R.id.line_caipins);
		list(goods).getChildAt(2).findViewById(R.id.content).performClick();
		// Item 2 takes the third listed dish, 龙井虾仁, off the shelf: the list marks it and the
		// member's menu drops it.
		menu(goods, 2);
		assertEquals("凉拌黄瓜|龙井虾仁【已下架】|东坡肉|西湖醋鱼", rows(goods, R.id.item_title));
		assertEquals("西湖醋鱼|东坡肉", menu());
		list(goods).getChildAt(2).findViewById(R.id.content).performClick();
		// Item 3 puts it back on sale, and it returns at the end of the member's menu.
		menu(goods, 3);
		assertEquals("西湖醋鱼|东坡肉|龙井虾仁", menu());
		// several at once, also after a ticked row's view is scrolled away and shown for another row
		((CheckBox) list(goods).getChildAt(1).findViewById(R.id.cb)).setChecked(true);
		((CheckBox) list(goods).getChildAt(3).findViewById(R.id.cb)).setChecked(true);
		ListView lv = list(goods);
		// Calls getView for that position with child 1 as the convertView, so the row is bound
		// again on a reused view.
		lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, lv.getChildAt(1), lv);
		// ben_del deletes every ticked dish after the confirmation: 凉拌黄瓜 and 东坡肉 go, and two
		// remain.
		click(goods, R.id.ben_del);
		confirm();
		assertEquals("龙井虾仁|西湖醋鱼", rows(goods, R.id.item_title));
		// one
		list(goods).getChildAt(2).findViewById(R.id.content).performClick();
		// Item 1 deletes the selected row, 西湖醋鱼, once confirmed.
		menu(goods, 1);
		confirm();
		assertEquals("龙井虾仁", rows(goods, R.id.item_title));
		assertEquals("龙井虾仁", menu());
	}

	private static int count(Activity a) {
		ListView lv = list(a);
		// Data rows only: header and footer views are taken off the adapter count.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Scrolls to the end of the list, which asks for the next page. */
	private void more(Activity a) {
		PullToRefreshListView p = a.findViewById(R.id.pinnedListView);
		ListView lv = list(a);
		// Reports the whole list as visible, with the last item at the end, then an idle scroll
		// state; together these ask for the next page.
		p.onScroll(lv, 0, lv.getCount(), lv.getCount());
		p.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}
	@Test
	public void myDishesComePageByPageAlsoAfterADeletion() throws Exception {
		signIn(true);
		// Eight more dishes, ids 5 to 12, give yh1002 twelve in all; a page holds ten.
		for (int i = 5; i <= 12; i++)
			backend.insert("goods", new JSONObject().put("id", "" + i).put("title", "菜" + i).put("user_code", "yh1002")
					.put("gtype", "2").put("status", "1"));
		MyGoodsActivity goods = centre(R.id.line_caipins);
		assertEquals(10, count(goods));
		// a page that fails to load is asked for again
		backend.stop();
		more(goods);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		restart();
		more(goods);
		// The second page adds the last two dishes.
		assertEquals(12, count(goods));
		more(goods);
		// A third page finds nothing and says so.
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		list(goods).getChildAt(1).findViewById(R.id.content).performClick();
		menu(goods, 1);
		confirm();
		// The deletion reloads the first page, 10 rows, and the next page brings the one remaining
		// row: 11 of 11.
		assertEquals(10, count(goods));
		more(goods);
		assertEquals(11, count(goods));
		assertRefreshFailsCleanly(goods);
	}
	/** The screen is touched before the reply comes: the list lays out its rows again, as it does when touch mode comes on. */
	private static void touched(Activity a) {
		((PullToRefreshListView) a.findViewById(R.id.pinnedListView)).getRefreshableView().onTouchModeChanged(true);
	}

	/** A pull to refresh whose request fails, the screen touched meanwhile: no rows, the spinner stops, a toast tells. */
	private void assertRefreshFailsCleanly(Activity a) {
		// The backend stays stopped for the rest of the test.
		backend.stop();
		PullToRefreshListView p = a.findViewById(R.id.pinnedListView);
		pullToRefresh(p);
		touched(a);
		settle();
		assertEquals(0, count(a));
		assertFalse(p.isRefreshing());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myDishCategoriesComePageByPage() throws Exception {
		signIn(true);
		// Ten categories on top of 热菜 and 凉菜 make twelve, and the first page shows ten.
		for (int i = 20; i < 30; i++)
			backend.insert("goods_category", new JSONObject().put("category_id", "" + i).put("category_code", "lb" + i)
					.put("category_name", "分类" + i).put("user_code", "yh1002").put("gtype", "2").put("summary", "")
					.put("litpic", ""));
		MyGoodsTypeActivity types = centre(R.id.line_caipins_type);
		assertEquals(10, count(types));
		more(types);
		assertEquals(12, count(types));
		assertRefreshFailsCleanly(types);
	}

	@Test
	public void merchantAddsEditsAndDeletesADishCategory() {
		signIn(true);
		MyGoodsTypeActivity types = centre(R.id.line_caipins_type);
		assertEquals("菜品分类", text(types, R.id.title));
		assertEquals("热菜|凉菜", rows(types, R.id.item_title));
		click(types, R.id.tjsp);
		GoodsTypeAddActivity add = open(types);
		type(add, R.id.mingcheng, "汤羹");
		type(add, R.id.jianjie, "每日例汤");
		// The camera path of the photo needs external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photo(add, R.id.imageView1, 1);
		click(add, R.id.button1);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		types = open(add);
		assertEquals("热菜|凉菜|汤羹", rows(types, R.id.item_title));
		assertNotNull(backend.files.get(backend.row("goods_category", "category_name", "汤羹").optString("litpic")));
		// Row 2 is the new category, and item 0 edits it.
		tapRow(types, 2);
		menu(types, 0);
		GoodsTypeAddActivity edit = open(types);
		assertEquals("每日例汤", text(edit, R.id.jianjie));
		type(edit, R.id.mingcheng, "汤品");
		click(edit, R.id.button1);
		types = open(edit);
		assertEquals("热菜|凉菜|汤品", rows(types, R.id.item_title));
		tapRow(types, 0);
		// Item 1 deletes the first category, with no confirmation dialog.
		menu(types, 1);
		assertEquals("凉菜|汤品", rows(types, R.id.item_title));
	}

	private void signInAs(String uid, String pwd) {
		// Signs in through the real login screen, so the backend decides the result.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.uid, uid);
		type(login, R.id.pwd, pwd);
		click(login, R.id.btn_login_1);
	}

	@Test
	public void merchantManagesStaffLoginsAndStaffSignInAsTheShop() {
		signIn(true);
		UserManageActivity staff = centre(R.id.line_user);
		click(staff, R.id.tjsp);
		UserAddActivity add = open(staff);
		type(add, R.id.gonghao, "8001");
		type(add, R.id.pwd, "111111");
		click(add, R.id.button1);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		staff = open(add);
		assertEquals("8001", rows(staff, R.id.item_title));
		click(staff, R.id.tjsp);
		add = open(staff);
		type(add, R.id.gonghao, "8001");
		type(add, R.id.pwd, "333333");
		click(add, R.id.button1);
		// The same staff number is refused.
		assertEquals("员工编号已存在！", ShadowToast.getTextOfLatestToast());
		// a new password, then the staff member signs in as the shop
		tapRow(staff, 0);
		// Item 0 edits. The staff number is shown but disabled, so only the password changes.
		menu(staff, 0);
		UserAddActivity edit = open(staff);
		assertEquals("8001", text(edit, R.id.gonghao));
		assertFalse(edit.findViewById(R.id.gonghao).isEnabled());
		type(edit, R.id.pwd, "222222");
		click(edit, R.id.button1);
		staff = open(edit);
		// Clears the merchant's static sign-in, so the next sign-in is the staff member's alone.
		signOut();
		signInAs("8001", "222222");
		assertTrue(BaseActivity.isLogin);
		assertEquals("E", BaseActivity.user_type);
		// A staff member signs in as the shop: user type E with the shop's code.
		assertEquals("qy1001", BaseActivity.enterpris_code);
		// deleted, it can no longer sign in
		tapRow(staff, 0);
		menu(staff, 1);
		// After item 1 deletes the login, the list shows no titles.
		assertEquals("", rows(staff, R.id.item_title));
		signInAs("8001", "222222");
		assertEquals("登录失败,错误的用户名或密码！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void staffLoginsComePageByPageAndALongPressActsOnThePressedRow() throws Exception {
		signIn(true);
		// Twelve staff logins, yg10 to yg21, for shop qy1001; a page holds ten.
		for (int i = 10; i < 22; i++)
			backend.insert("user", new JSONObject().put("user_code", "yg" + i).put("user_name", "80" + i)
					.put("enterpris_code", "qy1001").put("yuangong", "1"));
		UserManageActivity staff = centre(R.id.line_user);
		assertEquals(10, count(staff));
		more(staff);
		assertEquals(12, count(staff));
		// Row 0 is tapped first, then child 2 is long-pressed; the menu must act on the
		// long-pressed row.
		tapRow(staff, 0);
		ListView lv = list(staff);
		// performLongPress is not public, so it is called by reflection with the view, position 2
		// and id 2.
		ReflectionHelpers.callInstanceMethod(AbsListView.class, lv, "performLongPress",
				ClassParameter.from(View.class, lv.getChildAt(2)), ClassParameter.from(int.class, 2),
				ClassParameter.from(long.class, 2L));
		menu(staff, 1);
		// yg11, the long-pressed row, is deleted, and yg10, the tapped one, remains.
		assertNull(backend.row("user", "user_code", "yg11"));
		assertNotNull(backend.row("user", "user_code", "yg10"));
		assertRefreshFailsCleanly(staff);
	}

	@Test
	public void merchantSeesTakingsAndConfirmsAConsumptionWhichMessagesTheMember() throws Exception {
		signIn(true);
		backend.insert("consume", new JSONObject().put("consume_id", "xf2001").put("user_code", "yh1001")
				.put("enterpris_code", "qy1001").put("order_id", "0").put("consume_money", "120").put("consume_money1", "100")
				.put("bangbi", "200").put("bxfz_bb", "5").put("is_rebate", "1").put("is_fandian", "0").put("is_pinglun", "0")
				.put("consume_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		// The centre row opens the consumption list with this new one dated now.
		MyConsumeActivity consume = centre(R.id.line_dingdan);
		// zongshu shows 120 and huiyuan 100.
		assertEquals("￥120", text(consume, R.id.zongshu));
		assertEquals("￥100", text(consume, R.id.huiyuan));
		assertEquals("￥100|￥122", rows(consume, R.id.sfk));
		// wwc narrows the list to one row, for member 张三.
		click(consume, R.id.wwc);
		assertEquals("张三", rows(consume, R.id.title));
		list(consume).getChildAt(1).findViewById(R.id.item_top).performClick();
		MyConsumeShowActivity show = open(consume);
		// The opened row is xf1002 for 80. Confirming it sets is_rebate to 1 and hides the button.
		assertEquals("订单金额:￥80", text(show, R.id.money_txt));
		click(show, R.id.btn_jiesuan);
		assertEquals("确认订单成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, show.findViewById(R.id.btn_jiesuan).getVisibility());
		assertEquals("1", backend.row("consume", "consume_id", "xf1002").optString("is_rebate"));
		// a consumption the member has meanwhile deleted: the backend answers 0
		show = Robolectric.buildActivity(MyConsumeShowActivity.class, show.getIntent()).setup().get();
		backend.delete("consume", backend.row("consume", "consume_id", "xf1002"));
		int sent = backend.rows("msg", "user_code", "yh1001").size();
		click(show, R.id.btn_jiesuan);
		assertEquals("确认订单失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, show.findViewById(R.id.btn_jiesuan).getVisibility());
		// A failed confirmation sends the member no message.
		assertEquals(sent, backend.rows("msg", "user_code", "yh1001").size());
		signIn(false);
		MsgActivity msgs = centre(R.id.line_xiaoxi);
		// Signed in as the member, the message from the first confirmation is listed.
		assertTrue(rows(msgs, R.id.item_desc).contains("您的订单商家已经确认，订单"));
	}

	@Test
	public void ordersAndConsumptionsComePageByPage() throws Exception {
		signIn(true);
		for (int i = 10; i < 21; i++)
			backend.insert("consume", new JSONObject(backend.row("consume", "consume_id", "xf1001").toString())
					.put("consume_id", "xf20" + i).put("consume_date", "2025-04-" + i + " 12:00:00"));
		MyConsumeActivity consume = centre(R.id.line_dingdan);
		assertEquals(10, count(consume));
		more(consume);
		assertEquals(12, count(consume));
		more(consume);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		click(consume, R.id.wwc);
		// wwc shows a single row; ywc then pages back up to twelve.
		assertEquals(1, count(consume));
		click(consume, R.id.ywc);
		more(consume);
		assertEquals(12, count(consume));
		signIn(false);
		for (int i = 10; i < 21; i++)
			backend.insert("orders", new JSONObject(backend.row("orders", "id", "dd1003").toString())
					.put("id", "dd20" + i).put("addtime", "2025-04-" + i + " 12:00"));
		MyOrderActivity orders = centre(R.id.line_gouwuche);
		assertEquals(10, count(orders));
		more(orders);
		// The second page brings the count to 16.
		assertEquals(16, count(orders));
		more(orders);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		// A pull reloads from the first page, so paging starts over at 10.
		pull(orders);
		assertEquals(10, count(orders));
		more(orders);
		assertEquals(16, count(orders));
	}

	@Test
	public void memberSettlesAnOrderPayingPartWithPoints() {
		signIn(false);
		MyOrderActivity orders = centre(R.id.line_gouwuche);
		ListView lv = list(orders);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView status = lv.getChildAt(i).findViewById(R.id.status);
			// Opens the order whose status is 已开台.
			if (status != null && status.getText().toString().equals("已开台"))
				lv.getChildAt(i).findViewById(R.id.item_top).performClick();
		}
		OrderShowActivity order = open(orders);
		// yfk starts the settlement screen for that order.
		click(order, R.id.yfk);
		MyConsumeAddActivity settle = open(order);
		// An order amount of 176.0 with 200 points applied leaves 156.0 to pay.
		assertEquals("176.0", text(settle, R.id.ddje));
		assertEquals("200", text(settle, R.id.dkjf));
		assertEquals("156.0", text(settle, R.id.zfje));
		// Typing 250 points is put back to 200, the most allowed here.
		type(settle, R.id.dkjf, "250");
		assertEquals("200", text(settle, R.id.dkjf));
		// A lone dot is no number, and the payable field shows it as typed instead of a result.
		type(settle, R.id.ddje, ".");
		assertEquals(".", text(settle, R.id.zfje));
		type(settle, R.id.ddje, "176.0");
		assertEquals("156.0", text(settle, R.id.zfje));
		click(settle, R.id.btn_jiesuan);
		// The saved consumption holds 176 as the amount, 200 points, 156 paid and no rebate yet.
		// The member's money becomes 100 and the order becomes 已消费.
		assertEquals("消费信息提交成功！", ShadowToast.getTextOfLatestToast());
		JSONObject c = backend.row("consume", "order_id", "dd1002");
		assertEquals("176 200 156 0", c.optString("consume_money") + " " + c.optString("bangbi") + " "
				+ c.optString("consume_money1") + " " + c.optString("is_rebate"));
		assertEquals("100", backend.row("user", "user_code", "yh1001").optString("user_money"));
		assertEquals("已消费", backend.row("orders", "id", "dd1002").optString("status"));
	}
}
