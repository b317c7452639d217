/*
 * Fetches agreement HTML from the server's xieyi list endpoint and renders it in a transparent
 * WebView. A back button finishes the screen and a more button toggles the shared popup. The
 * WebView settings are applied inside the success callback, just before the HTML is loaded, so
 * they are in place for that load.
 */
package com.teltarix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class XieyiActivity extends BaseActivity {

	@ViewInject(click = "btn_backClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;

	@ViewInject(id = R.id.webView1)
	WebView webView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xieyi);
		MyApplication.getInstance().addActivity(this);

		Intent intent = getIntent();
		mContext = this;
		initPopupWindow();
		webView1.setBackgroundColor(Color.TRANSPARENT);
		FinalHttp fh = new FinalHttp();
		fh.get(DOMAIN + "/app/list.ashx?type=xieyi", new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				try {
					webView1.getSettings().setJavaScriptEnabled(true);
					webView1.getSettings().setDefaultTextEncodingName("utf-8");
					webView1.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
					String mimeType = "text/html";
					String encoding = "utf-8";
					webView1.getSettings().setJavaScriptEnabled(true);
					webView1.getSettings().setSupportZoom(true); // 支持缩放
					webView1.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);// 设置默认缩放密度
					// This NORMAL text size replaces the SMALLER one set a few lines above, so
					// NORMAL is the size in effect.
					webView1.getSettings().setTextSize(WebSettings.TextSize.NORMAL);// 字体大小
					webView1.getSettings().setBuiltInZoomControls(true); // 使用内置缩放机制
					final WebSettings webSettings = webView1.getSettings();
					webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

					// DOMAIN is passed as the base URL so relative links and resources in the
					// returned HTML resolve against the server; the body is declared as UTF-8
					// HTML.
					webView1.loadDataWithBaseURL(BaseActivity.DOMAIN, "" + t, mimeType, encoding, null);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(XieyiActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void btn_backClick(View v) {
		finish();
	}

	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		Intent intent = new Intent(this, ShangBangActivity.class);
		switch (v.getId()) {

		case R.id.btn_more:
			// 显示窗口
			if (!popupWindow.isShowing()) {
				// When hidden, the popup is shown below btn_more, shifted right by half its layout
				// width; when already visible, it is dismissed.
				popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0); // 设置layout在PopupWindow中显示的位置
			} else {
				popupWindow.dismiss(); // 隐藏窗口，如果设置了点击窗口外小时即不需要此方式隐藏
			}
			break;

		}

	}
}
