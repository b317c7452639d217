/*
 * Hosts the three main tabs. The TabHost supplies only the tab buttons, each backed by an empty
 * view, while the real pages are fragments tagged tab0 to tab2 in main_content; showTab creates
 * each one once and then attaches or detaches it. On start it restores a saved login from
 * SharedPreferences and starts MsgService, and the tab listener sends a user who is not logged in
 * to LoginActivity instead of showing tab 2. It also rebuilds the home tab after a city change and
 * handles scan, photo, crop and avatar-upload results.
 */
package com.teltarix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面：三个标签 0 分类(TypeIndexActivity)、1 首页(IndexActivity)、2 我的(UserCenterActivity)。
 * 打开int extra "tab"指定的标签（默认首页）。
 */
public class MainActivity extends FragmentActivity {

	public TabHost mTabHost;

	/**
	 * Index of the attached fragment, or -1 before the first showTab. It is used to skip repeated
	 * calls and as the tab to fall back to.
	 */
	int shownTab = -1;

	HkDialogLoading dialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);

		// 从本地读取保存的用户信息，恢复登录
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String userjson = sp.getString("userjson", "");
		if (userjson.length() > 0) {
			BaseActivity.isLogin = true;
			startService(new Intent(this, MsgService.class));// 登录的会员每20秒查询新消息
			try {
				JSONArray jsonArray = new JSONArray(userjson);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					BaseActivity.user_name = jsonObject2.getString("user_name").replace("null", "");
					BaseActivity.diancai = jsonObject2.getString("diancai").replace("null", "");
					BaseActivity.user_points = jsonObject2.getString("user_points").replace("null", "");
					BaseActivity.user_code = jsonObject2.getString("user_code").replace("null", "");
					BaseActivity.enterpris_code = jsonObject2.getString("enterpris_code").replace("null", "");
					BaseActivity.spread_category_code = jsonObject2.getString("spread_category_code").replace("null", "");
					BaseActivity.user_nick_name = jsonObject2.getString("user_nick_name").replace("null", "");
					BaseActivity.user_real_name = jsonObject2.getString("user_real_name").replace("null", "");
					BaseActivity.user_sex = jsonObject2.getString("user_sex").replace("null", "");
					BaseActivity.user_idcard = jsonObject2.getString("user_IDcode").replace("null", "");
					BaseActivity.user_address = jsonObject2.getString("user_address").replace("null", "");
					BaseActivity.user_card_number = jsonObject2.getString("user_card_number").replace("null", "");
					BaseActivity.user_qq = jsonObject2.getString("user_qq").replace("null", "");
					BaseActivity.user_url = jsonObject2.getString("user_url").replace("null", "");
					BaseActivity.user_introduction = jsonObject2.getString("user_introduction").replace("null", "");
					BaseActivity.user_postCode = jsonObject2.getString("user_post_code").replace("null", "");
					BaseActivity.user_mobile = jsonObject2.getString("user_mobile").replace("null", "");
					BaseActivity.user_type = jsonObject2.getString("user_type").replace("null", "").trim();
					BaseActivity.user_is_check = jsonObject2.getString("user_is_check").replace("null", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		addTab("tab0", "分类");
		addTab("tab1", "首页");
		addTab("tab2", "我的");
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// 未登录时"我的"打开登录页，停在原来的标签（刚打开时为首页）
				if (mTabHost.getCurrentTab() == 2 && !BaseActivity.isLogin) {
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
					// Example: opening with tab 2 while logged out starts LoginActivity and,
					// because shownTab is still -1, falls back to tab 1. Setting the tab here
					// fires this listener again for that tab.
					mTabHost.setCurrentTab(shownTab < 0 ? 1 : shownTab);
					return;
				}
				showTab(mTabHost.getCurrentTab());
			}
		});
		// TabHost calls the listener only when the tab actually changes. The first addTab already
		// made tab 0 current, so an extra of 0 fires nothing and the direct showTab call is
		// needed; for any other value the listener has already shown the tab, and this call
		// returns at once.
		mTabHost.setCurrentTab(getIntent().getIntExtra("tab", 1));
		showTab(mTabHost.getCurrentTab());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent lets later getIntent calls see the new extras. The tab change goes through the
		// listener, so the login check still applies, and asking for the tab that is already
		// current does nothing.
		setIntent(intent);
		mTabHost.setCurrentTab(intent.getIntExtra("tab", 1));
	}

	String pausedCity;

	@Override
	protected void onPause() {
		super.onPause();
		// Snapshot of the city, so that onResume can tell whether it changed while another screen
		// was in front.
		pausedCity = BaseActivity.city;
	}

	/**
	 * 回来时城市已变（选择了城市）：重建首页的视图，显示新城市的数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Fragment f = getSupportFragmentManager().findFragmentByTag("tab1");
		// Detaching and then reattaching destroys and recreates the fragment's view. This runs
		// only when the city differs from the paused value, so it is skipped on the first resume
		// (pausedCity null) and when nothing changed.
		if (pausedCity != null && !pausedCity.equals(BaseActivity.city) && f != null && !f.isDetached()) {
			getSupportFragmentManager().beginTransaction().detach(f).attach(f).commit();
		}
	}

	private void addTab(String tag, String label) {
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(label)
				.setContent(new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String tag) {
						// The tab content is an empty placeholder; the visible page is the
						// fragment that showTab places.
						return new View(MainActivity.this);
					}
				}));
	}

	/**
	 * 在main_content中显示标签对应的Fragment，其余的detach
	 */
	void showTab(int index) {
		if (index == shownTab) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Checks all three tags: the requested fragment is added on first use and reattached
		// afterwards, keeping its state, and any other attached fragment is detached.
		for (int i = 0; i < 3; i++) {
			Fragment f = fm.findFragmentByTag("tab" + i);
			if (i == index) {
				if (f == null) {
					ft.add(R.id.main_content, newTabFragment(i), "tab" + i);
				} else {
					ft.attach(f);
				}
			} else if (f != null && !f.isDetached()) {
				ft.detach(f);
			}
		}
		ft.commit();
		// Runs the transaction at once, so the fragment is attached and can be found by tag when
		// this method returns.
		fm.executePendingTransactions();
		shownTab = index;
	}

	private Fragment newTabFragment(int index) {
		switch (index) {
		case 0:
			return new TypeIndexActivity();
		case 1:
			return new IndexActivity();
		// Any index other than 0 or 1 yields the user-center fragment.
		default:
			return new UserCenterActivity();
		}
	}

	/**
	 * 处理标签页启动的请求：11 扫码；0 相册、1 拍照、2 裁剪后上传头像
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 11:
			if (resultCode == RESULT_OK) {
				// The scanned text is used directly as the enterprise code for QiYeShowActivity.
				if (data.getStringExtra("scan_result") != null) {
					String result = data.getStringExtra("scan_result");

					Intent intent = new Intent(MainActivity.this, QiYeShowActivity.class);
					intent.putExtra("code", result);
					startActivity(intent);
				} else {
					Toast.makeText(this, "没有扫描出结果", Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "没有扫描出结果", Toast.LENGTH_SHORT).show();
			}
			break;
		// 从相册获取
		case 0:
			if (data != null) {
				// getData is the URI of the picked image, which is handed to the square cropper.
				startPhotoZoom(data.getData());
			}
			break;
		// 拍照
		case 1:
			if (BaseActivity.ExistSDCard()) {
				// This is the same file that the camera was told to write in
				// BaseActivity.showPaizhaoDialog.
				File tempFile = new File(Environment.getExternalStorageDirectory(), "faceImage.jpg");
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			break;
		// 取得裁剪后的图片
		case 2:
			if (data != null) {
				uploadTouxiang(data);
			}
			break;
		}
	}

	/**
	 * 裁剪头像，结果按请求2返回
	 */
	public void startPhotoZoom(Uri uri) {
		// Uses a 1:1 ratio at 150 by 150 pixels, unlike BaseActivity's 3:2 version, so avatars
		// come out square.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 上传裁剪后的头像，成功后刷新个人中心
	 */
	private void uploadTouxiang(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The bitmap comes from the crop result's data extra because return-data was set.
			Bitmap photo = extras.getParcelable("data");

			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 is ignored.
			photo.compress(Bitmap.CompressFormat.PNG, 100, os);
			byte[] bytes = os.toByteArray();

			AjaxParams params = new AjaxParams();
			params.put("file", new ByteArrayInputStream(bytes));
			params.put("code", BaseActivity.user_code);

			FinalHttp fh = new FinalHttp();
			// The timeout is in milliseconds: 500000 ms is 500 seconds.
			fh.configTimeout(500000);
			fh.post(BaseActivity.DOMAIN + "/app/uploads.ashx?type=touxiang", params,
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							dialogLoading.dismiss();
							// The upload endpoint answers "0" on failure; any other body counts as
							// success.
							if (t.equals("0")) {
								Toast.makeText(MainActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MainActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
								// 重建个人中心的视图，重新读取头像
								Fragment f = getSupportFragmentManager().findFragmentByTag("tab2");
								if (f != null && !f.isDetached()) {
									getSupportFragmentManager().beginTransaction().detach(f).attach(f).commit();
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							dialogLoading.dismiss();
							Toast.makeText(MainActivity.this, "上传失败," + strMsg + "！", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
}
