/*
 * Robolectric tests that drive the member screens against the backend inherited from AppTestBase:
 * sign-in, registration, password recovery, the member centre tab of MainActivity, the profile,
 * the password change and the web page screen. Sign-in state lives in static fields of
 * BaseActivity and in the userjson entry of the userInfo shared preferences, so signedOut wipes
 * the statics before and after each test. Replies come back asynchronously. answered and centre
 * click, then wait through await and settle until a loading dialog closes or a label fills, and
 * next reads the intents a screen queued to start.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, register, recover the password, the member centre, my profile and my password. */
public class MemberTest extends AppTestBase {

	/**
	 * Running both before and after every test keeps a sign-in made by one test from leaking into
	 * the next, because these fields are static and outlive the activities.
	 */
	@Before
	@After
	public void signedOut() throws Exception {
		// Sets every public field of BaseActivity whose name matches the pattern to the empty
		// string: any name starting with user_, plus the four names listed. set(null, ...) needs
		// each match to be a static field that can hold a String, or it throws.
		for (Field f : BaseActivity.class.getFields())
			if (f.getName().matches("user_.*|Return|enterpris_code|spread_category_code|diancai")) f.set(null, "");
		// isLogin is a boolean outside the pattern, so it is reset on its own.
		BaseActivity.isLogin = false;
	}

	@Test
	public void signInStoresTheMemberAndOpensTheMainScreen() throws Exception {
		// The member's password is replaced by one containing & and +, characters with meaning in
		// form-encoded requests, so this sign-in also checks that they reach the backend
		// unaltered.
		backend.row("user", "user_code", "yh1001").put("user_pwd", "12&34+56");
		LoginActivity login = signIn("zhangsan", "12&34+56");
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(BaseActivity.isLogin);
		assertEquals("yh1001", BaseActivity.user_code);
		// The stored member is JSON text, so the code is searched for as a key/value pair inside
		// it.
		assertTrue(userjson(login).contains("\"user_code\":\"yh1001\""));
	}

	@Test
	public void signInAskedByAShopReturnsToIt() {
		// A shop code in Return sends a successful sign-in back to that shop page instead of the
		// main screen, and the last assertion checks that the code is cleared once used.
		BaseActivity.Return = "qy1001";
		Intent shop = next(signIn("zhangsan", "123456"));
		assertEquals(QiYeShowActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("qy1001", shop.getStringExtra("code"));
		assertEquals("", BaseActivity.Return);
	}

	@Test
	public void wrongPasswordOrEmptyFieldsStaySignedOut() {
		// Three failures, each known by its toast: a wrong password, an empty user name, then an
		// empty password.
		LoginActivity login = signIn("zhangsan", "12345");
		assertEquals("登录失败,错误的用户名或密码！", ShadowToast.getTextOfLatestToast());
		signIn("", "123456");
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		signIn("zhangsan", "");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		assertFalse(BaseActivity.isLogin);
		// Only the first login screen is inspected: it stored no member and started no screen.
		assertEquals("", userjson(login));
		assertNull(next(login));
	}

	@Test
	public void registerCreatesTheMemberAndSignsIn() throws Exception {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		// Tapping the agreement link starts XieyiActivity, and its intent is fed to a real
		// instance so the agreement text can be checked.
		reg.textXieyi.performClick();
		XieyiActivity xieyi = Robolectric.buildActivity(XieyiActivity.class, next(reg)).setup().get();
		// The agreement arrives through loadDataWithBaseURL after a reply, so the test waits until
		// the shadow records such a load.
		await(() -> shadowOf(xieyi.webView1).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(xieyi.webView1).getLastLoadDataWithBaseURL().data.contains("会员应遵守国家法律法规"));
		// The password again holds & and +, and the stored row must keep it unchanged.
		fillReg(reg, "lisi", "abc&12+3", "abc&12+3");
		reg.xieyi.setChecked(true);
		// The agreement box must be ticked first; without it the save stops at a toast, as the
		// next test shows.
		answered(reg.btn_login);
		JSONObject u = backend.row("user", "user_name", "lisi");
		// A new registration is stored as a plain member, user type U.
		assertEquals("U", u.getString("user_type"));
		assertEquals("abc&12+3", u.getString("user_pwd"));
		assertEquals(MainActivity.class.getName(), next(reg).getComponent().getClassName());
		// The generated user code is read back from the new row, so the test does not depend on
		// how codes are made.
		assertEquals(u.getString("user_code"), BaseActivity.user_code);
		assertTrue(BaseActivity.isLogin && userjson(reg).contains("lisi"));
	}

	@Test
	public void registerChecksAgreementFieldsAndTakenNames() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		// The box is still unticked here, so the agreement toast comes first even though zhangsan
		// already exists.
		fillReg(reg, "zhangsan", "abc123", "abc123");
		reg.btn_login.performClick();
		assertEquals("请点击同意百业榜会员协议!", ShadowToast.getTextOfLatestToast());
		reg.xieyi.setChecked(true);
		// Only after the box is ticked does the request go out, and the backend refuses the taken
		// name.
		answered(reg.btn_login);
		assertEquals("用户名已存在！", ShadowToast.getTextOfLatestToast());
		fillReg(reg, "", "abc123", "abc123");
		reg.btn_login.performClick();
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		fillReg(reg, "wangwu", "abc123", "abc");
		reg.btn_login.performClick();
		assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
		// The user table still holds just its two members, yh1001 and yh1002, so no refused
		// attempt created a row.
		assertEquals(2, backend.rows("user").size());
	}

	@Test
	public void recoveredPasswordIsTheOneThatSignsIn() throws Exception {
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		find.sjh.setText("13800000001");
		// Sending the code stores a row in the sms table. Its yzm value is what the test types
		// back, so the test never has to know the code.
		answered(find.btn_yzm);
		assertEquals("验证码发送成功！", ShadowToast.getTextOfLatestToast());
		find.yzm.setText(backend.row("sms", "mobile", "13800000001").getString("yzm"));
		find.password.setText("888888");
		answered(find.btn_findpwd);
		assertEquals("找回密码成功！", ShadowToast.getTextOfLatestToast());
		// The old password no longer signs in; the new one does.
		signIn("zhangsan", "123456");
		assertFalse(BaseActivity.isLogin);
		signIn("zhangsan", "888888");
		assertTrue(BaseActivity.isLogin);
	}

	@Test
	public void recoveryRefusesUnknownMobilesAndWrongCodes() throws Exception {
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		find.sjh.setText("13999999999");
		answered(find.btn_yzm);
		// A mobile that belongs to no member is refused when a code is asked for.
		assertEquals("手机号输入错误！", ShadowToast.getTextOfLatestToast());
		find.yzm.setText("0000");
		find.password.setText("888888");
		// The click is not awaited; the refusal toast is expected at once.
		find.btn_findpwd.performClick();
		assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());
		// The failed attempts leave yh1001's password at 123456.
		assertEquals("123456", backend.row("user", "user_code", "yh1001").optString("user_pwd"));
		// a code sent earlier to another member's mobile does not let this code reset that member's password
		backend.insert("sms", new JSONObject().put("mobile", "13800000002").put("yzm", "0000").put("types", "pwd"));
		find.sjh.setText("13800000001");
		answered(find.btn_yzm);
		find.yzm.setText(backend.row("sms", "mobile", "13800000001").getString("yzm"));
		// The number is switched after the code sent to 13800000001 was typed, so the reset pairs
		// that code with the other member's number.
		find.sjh.setText("13800000002");
		answered(find.btn_findpwd);
		assertEquals("找回密码失败！", ShadowToast.getTextOfLatestToast());
		// yh1002 keeps 654321.
		assertEquals("654321", backend.row("user", "user_code", "yh1002").optString("user_pwd"));
	}

	@Test
	public void centreShowsTheMemberAndEachRowOpensItsScreen() throws Exception {
		// One favourite of type 2 for yh1001 shows as the 1 in the second counter, while the first
		// counter stays 0.
		backend.insert("favorite", new JSONObject().put("userCode", "yh1001").put("favorite_type", "2"));
		MainActivity main = centre("zhangsan", "123456").get();
		assertEquals("zhangsan", text(main, R.id.yonghuming));
		assertEquals("小张", text(main, R.id.nick));
		assertEquals("积分：500", text(main, R.id.jifen));
		// The three counters are joined with spaces; the third must equal the number of msg rows
		// yh1001 has.
		assertEquals("0 1 " + backend.rows("msg", "user_code", "yh1001").size(),
				text(main, R.id.num_sc) + " " + text(main, R.id.num_sc_dp) + " " + text(main, R.id.num_zuji));
		// The dish row stays hidden for a plain member.
		assertEquals(View.GONE, main.findViewById(R.id.line_caipins).getVisibility());
		// rows and screens are parallel arrays of 15 entries: clicking rows[i] must start
		// screens[i].
		int[] rows = { R.id.line_scbd, R.id.line_scdp, R.id.line_msg, R.id.line_dingdan, R.id.line_gouwuche, R.id.line_address,
				R.id.line_jifen, R.id.line_tuijian, R.id.line_huika, R.id.line_xiaoxi, R.id.line_pinglun, R.id.line_yijian,
				R.id.btn_MyInfo, R.id.line_diancai, R.id.line_qianbao11 };
		Class<?>[] screens = { MyScbdActivity.class, MyScdpActivity.class, MsgActivity.class, MyConsumeActivity.class,
				MyOrderActivity.class, MyAddressActivity.class, MyBuyBangBiActivity.class, MyTuiJianActivity.class,
				MyGuanzhuActivity.class, MsgActivity.class, MyCommentActivity.class, YijianActivity.class,
				MyInfoActivity.class, MyChangePwdActivity.class, CaptureActivity.class };
		// Declared outside the loop so that, after the last row, it holds the intent that started
		// CaptureActivity.
		Intent scan = null;
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			scan = next(main);
			assertEquals(screens[i].getName(), scan.getComponent().getClassName());
		}
		// A scan result carrying a shop code makes the centre open that shop, with the code in the
		// code extra.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_result", "qy1002"));
		assertEquals("qy1002", next(main).getStringExtra("code"));
	}

	@Test
	public void merchantSeesShopRowsOnceChecked() throws Exception {
		// louwailou signs in as the merchant of shop qy1001, as the id extra below shows.
		MainActivity main = centre("louwailou", "654321").get();
		assertEquals("店铺信息", text(main, R.id.textSbz));
		main.findViewById(R.id.line_caipins).performClick();
		assertEquals("2", next(main).getStringExtra("gtype"));
		main.findViewById(R.id.line_sbz).performClick();
		assertEquals("qy1001", next(main).getStringExtra("id"));
		// The check flag is changed only in the backend. The centre learns of it only after the
		// tab is left and shown again.
		backend.row("user", "user_code", "yh1002").put("user_is_check", "N");
		main.mTabHost.setCurrentTab(1);
		main.mTabHost.setCurrentTab(2);
		UserCenterActivity uc = (UserCenterActivity) main.getSupportFragmentManager().findFragmentByTag("tab2");
		// Waits until the reloaded fragment holds the new flag before clicking.
		await(() -> uc.user_is_check.equals("N"));
		main.findViewById(R.id.line_caipins).performClick();
		// An unchecked merchant gets a dialog saying the shop has not passed review, instead of
		// the dish screen.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString().contains("未通过审核"));
	}

	@Test
	public void myQrCodeShowsTheDrawnImage() {
		MainActivity main = centre("zhangsan", "123456").get();
		main.findViewById(R.id.ewm).performClick();
		MyDialog dialog = (MyDialog) ShadowDialog.getLatestDialog();
		// The QR image is drawn asynchronously, and the dialog's image holds a BitmapDrawable only
		// once it is ready.
		await(() -> bitmap((ImageView) dialog.findViewById(R.id.img)) != null);
		assertEquals("我的二维码", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The drawn code is 200 pixels wide.
		assertEquals(200, bitmap((ImageView) dialog.findViewById(R.id.img)).getWidth());
	}

	@Test
	public void newAvatarIsUploadedKeptAndShown() throws Exception {
		MainActivity main = centre("zhangsan", "123456").get();
		main.findViewById(R.id.touxiang).performClick();
		// Item 0 of the avatar dialog picks from the gallery through an ACTION_GET_CONTENT intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = next(main);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Returning a content Uri from the gallery makes the screen start a crop.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = next(main);
		// The crop hands back its bitmap in the data extra, and the screen uploads it behind a
		// loading dialog.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		// The uploaded path is saved on the member row and must exist among the backend's stored
		// files.
		String path = backend.row("user", "user_code", "yh1001").getString("touxiang");
		assertTrue(backend.files.containsKey(path));
		// The centre then loads the new avatar into its image view.
		await(() -> bitmap((ImageView) main.findViewById(R.id.touxiang)) != null);
	}

	@Test
	public void signOutLeavesASignedOutCentre() {
		MainActivity main = centre("zhangsan", "123456").get();
		main.findViewById(R.id.line_logout).performClick();
		assertFalse(BaseActivity.isLogin);
		// The concatenation is empty only if each of the three values is empty.
		assertEquals("", BaseActivity.user_code + BaseActivity.user_name + userjson(main));
		// Running the intent started by sign-out gives a fresh main screen.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, next(main)).setup().get();
		// Signed out, the main screen opens on tab 1; asking for the centre tab starts the login
		// screen and leaves the tab at 1.
		assertEquals(1, again.mTabHost.getCurrentTab());
		again.mTabHost.setCurrentTab(2);
		assertEquals(LoginActivity.class.getName(), next(again).getComponent().getClassName());
		assertEquals(1, again.mTabHost.getCurrentTab());
	}

	@Test
	public void editedProfileIsSavedAndShownWhenTheCentreReopens() throws Exception {
		ActivityController<MainActivity> centre = centre("zhangsan", "123456");
		MainActivity main = centre.get();
		main.findViewById(R.id.btn_MyInfo).performClick();
		// The centre is paused while the profile screen is in front, so the later resume takes the
		// centre's usual lifecycle path.
		centre.pause();
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, next(main)).setup().get();
		assertEquals("张三", info.editTextTrueName.getText().toString());
		info.editTextNick.setText("阿张");
		answered(info.button1);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("阿张", backend.row("user", "user_code", "yh1001").getString("user_nick_name"));
		// A successful save finishes the profile screen.
		assertTrue(info.isFinishing());
		centre.resume();
		settle();
		// Leaving the tab and coming back makes the centre fetch the member again, which shows the
		// new nick.
		main.mTabHost.setCurrentTab(1);
		main.mTabHost.setCurrentTab(2);
		settle();
		assertEquals("阿张", text(main, R.id.nick));
	}

	@Test
	public void changedPasswordIsTheOneThatSignsIn() {
		signIn("zhangsan", "123456");
		// The member signed in with 123456. The first attempt types a different old password and
		// must be refused; the second types the real one.
		MyChangePwdActivity chpwd = Robolectric.buildActivity(MyChangePwdActivity.class).setup().get();
		chpwd.oldpwd.setText("111111");
		chpwd.pwd.setText("654321");
		chpwd.pwd1.setText("654321");
		answered(chpwd.button_up);
		assertEquals("\u65e7\u5bc6\u7801\u9519\u8bef\uff01", ShadowToast.getTextOfLatestToast());
		chpwd.oldpwd.setText("123456");
		answered(chpwd.button_up);
		assertEquals("\u4fee\u6539\u5bc6\u7801\u6210\u529f\uff01", ShadowToast.getTextOfLatestToast());
		// A successful change finishes the screen.
		assertTrue(chpwd.isFinishing());
		// isLogin is reset by hand, so the next sign-in shows whether 654321 is now the password.
		BaseActivity.isLogin = false;
		signIn("zhangsan", "654321");
		assertTrue(BaseActivity.isLogin);
	}

	@Test
	public void webPageShowsItsTitleAndUrl() {
		// The screen shows the title extra and loads the url extra unchanged.
		String url = BaseActivity.DOMAIN + "/app/list.ashx?type=xieyi";
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("title", "会员协议").putExtra("url", url)).setup().get();
		assertEquals("会员协议", web.title.getText().toString());
		assertEquals(url, shadowOf(web.webView1).getLastLoadedUrl());
	}

	private LoginActivity signIn(String name, String pwd) {
		// Each call builds a fresh login screen, so no text from an earlier attempt remains.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.uid.setText(name);
		login.pwd.setText(pwd);
		answered(login.btn_login);
		return login;
	}

	/** The main screen on the member centre tab, for a member signed in through the login screen. */
	private ActivityController<MainActivity> centre(String name, String pwd) {
		signIn(name, pwd);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", 2)).setup();
		// The points label reads just its prefix until the member reply fills it, so waiting for
		// more text means the centre has loaded.
		await(() -> !text(c.get(), R.id.jifen).equals("积分："));
		settle();
		return c;
	}

	/** Clicks a view whose request shows a loading dialog, and waits for the answer. */
	private void answered(View v) {
		v.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// When no dialog was ever shown there is nothing to wait for.
		if (d != null) await(() -> !d.isShowing());
		settle();
	}

	private static void fillReg(RegActivity reg, String name, String pwd, String pwd1) {
		reg.textUid.setText(name);
		reg.textPass.setText(pwd);
		reg.textPass1.setText(pwd1);
	}

	private static Intent next(Activity a) {
		// Removes and returns the oldest intent queued by startActivity, or null when none is
		// left, so each started screen is seen only once.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String userjson(Activity a) {
		// The signed-in member as JSON text, or empty when none is stored.
		return a.getSharedPreferences("userInfo", 0).getString("userjson", "");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Bitmap bitmap(ImageView v) {
		// Null until the image view holds a BitmapDrawable, which lets await poll for a loaded
		// image.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}
}
