/*
 * Keeps state that every screen shares in static fields: the server base address, the chosen city,
 * the located position and the logged-in user's profile, which LoginActivity and MainActivity fill
 * from the login response. Subclasses also inherit helpers: a popup menu, a photo picker that
 * starts requests 0 and 1, a cropper that starts request 2, and messaging, distance, date, text
 * and phone-number utilities. The results of these requests come back to the starting activity's
 * onActivityResult.
 */
package com.teltarix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 所有页面的基类：服务器地址、当前城市、登录用户信息，以及弹出菜单、选择照片等公用方法。
 */
public class BaseActivity extends FinalActivity {

	// 服务器地址
	public static String DOMAIN = "http://localhost:8090";

	// 当前城市
	public static String city = "330100";
	public static String cityName = "杭州";

	// 定位
	public static String lat_address = "";
	public static double lat_my, lng_my;

	// 登录用户信息
	public static boolean isLogin = false;
	public static String user_code = "";
	public static String user_type = "";
	public static String user_name = "";
	public static String user_nick_name = "";
	public static String user_points = "";
	public static String user_real_name = "";
	public static String user_sex = "";
	public static String user_idcard = "";
	public static String user_address = "";
	public static String user_card_number = "";
	public static String user_qq = "";
	public static String user_url = "";
	public static String user_introduction = "";
	public static String user_postCode = "";
	public static String user_mobile = "";
	public static String user_is_check = "";
	public static String enterpris_code = "";
	public static String spread_category_code = "";
	public static String diancai = "";

	// 登录后要返回的企业编号
	public static String Return = "";

	/**
	 * Static context that initPopupWindow inflates the menu with, so it must be non-null before
	 * that call.
	 */
	public static Context mContext;

	// 照片来源：0 相册，1 拍照
	public static String[] items = new String[] { "从相册选择", "拍照" };

	protected HkDialogLoading dialogLoading;
	protected Animation Anim_Alpha;
	protected PopupWindow popupWindow;

	// 刷新时间
	public String updateTime = "";

	/**
	 * 右上角弹出菜单：个人中心、消息、首页、扫一扫
	 */
	public void initPopupWindow() {
		View mPopupWindowView = LayoutInflater.from(mContext).inflate(R.layout.popupwindowmenu, null);

		LinearLayout btn_grzx = (LinearLayout) mPopupWindowView.findViewById(R.id.grzx);
		btn_grzx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseActivity.this, MainActivity.class);
				intent.putExtra("tab", 2);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

		LinearLayout btn_xiaoxi = (LinearLayout) mPopupWindowView.findViewById(R.id.xiaoxi);
		btn_xiaoxi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseActivity.this, MsgActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

		LinearLayout btn_home = (LinearLayout) mPopupWindowView.findViewById(R.id.home);
		btn_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseActivity.this, MainActivity.class);
				intent.putExtra("tab", 1);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

		LinearLayout btn_ewm = (LinearLayout) mPopupWindowView.findViewById(R.id.ewm);
		btn_ewm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scan result returns under request 11, which MainActivity.onActivityResult
				// turns into an enterprise page; unlike the other items, this one leaves the popup
				// open.
				Intent intent = new Intent(BaseActivity.this, CaptureActivity.class);
				startActivityForResult(intent, 11);
			}
		});

		popupWindow = new PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that, together with focusable and outside-touchable, a
		// touch outside the window or the back key dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();
	}

	/**
	 * 选择照片：相册（请求0）或拍照（请求1，存为faceImage.jpg）
	 */
	public void showPaizhaoDialog() {
		new AlertDialog.Builder(this)
				.setTitle("照片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into items, so 0 picks from the gallery and 1 takes a
						// photo; the index also serves as the request code.
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery, 0);
							break;
						case 1:
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可用，存储照片文件
							if (ExistSDCard()) {
								// MainActivity reads this same file under request 1 and passes it
								// to the cropper.
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
												"faceImage.jpg")));
							}
							startActivityForResult(intentFromCapture, 1);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 裁剪图片，结果（Bitmap，extra "data"）按请求2返回
	 */
	public void startPhotoZoom(Uri uri) {
		// aspectX and aspectY give a 3:2 ratio, and outputX and outputY scale the crop to 300 by
		// 200 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 给用户发送站内消息
	 */
	public void sendMsg(String title, String content, String userCode, String leixing, String leixing_code) {
		AjaxParams params = new AjaxParams();
		params.put("title", title);
		params.put("content", content);
		params.put("userCode", userCode);
		params.put("leixing", leixing);
		params.put("leixing_code", leixing_code);
		// Both callbacks are empty, so the send is fire-and-forget: neither success nor failure
		// reaches the caller.
		FinalHttp fh = new FinalHttp();
		fh.post(DOMAIN + "/app/user.ashx?type=sendMsg", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	/**
	 * 两点间距离（米）
	 */
	public double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		// Haversine formula on a sphere with the equatorial radius 6378137 m. Example: for points
		// one degree of latitude apart, a = 0.017453 rad and b = 0, so s = 2·asin(sin 0.0087266) =
		// 0.017453, which times the radius is about 111319 m.
		double radLat1 = lat_a * Math.PI / 180.0;
		double radLat2 = lat_b * Math.PI / 180.0;
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * 6378137.0;
	}

	/**
	 * 当前时间
	 */
	public String getDataNow() {
		// Uses the default locale and time zone; HH gives the hour from 00 to 23.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 去掉HTML标签
	 */
	public String delHTMLTag(String htmlStr) {
		// Script and style blocks are removed together with their contents first, because the
		// generic tag pass alone would keep the code inside them as text. Example:
		// "<p>a<script>x()</script>b</p>" becomes "ab".
		htmlStr = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE)
				.matcher(htmlStr).replaceAll("");
		htmlStr = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE)
				.matcher(htmlStr).replaceAll("");
		htmlStr = Pattern.compile("<[^>]+>").matcher(htmlStr).replaceAll("");
		return htmlStr.trim();
	}

	/**
	 * 截取字符串
	 */
	public static String subStr(String str, int len) {
		// A null str throws NullPointerException. Example: subStr("abcdef", 3) returns "abc...",
		// and a string of length len or less comes back unchanged.
		if (str.length() > len) {
			return str.substring(0, len) + "...";
		}
		return str;
	}

	/**
	 * 存储卡是否可用
	 */
	public static boolean ExistSDCard() {
		// MEDIA_MOUNTED means the external storage is present and mounted for reading and writing.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// Example: a 1 followed by ten digits matches, while 12 digits or a leading 0 do not. A
		// null argument throws.
		return mobiles.matches("^1\\d{10}$");
	}

	/**
	 * 固定电话：区号（0开头3-4位）加7-8位号码，中间可有"-"
	 */
	public static boolean isTYelNO(String tel) {
		// Example: "010-1234567" matches as 0, "10", a dash and seven digits. The dash may be left
		// out, and a number that starts with 1 fails.
		return tel.matches("^0\\d{2,3}-?\\d{7,8}$");
	}
}
