/*
 * Shows a web page whose address and header title arrive as the url and title intent extras, with
 * a back button that finishes the screen and a more button that toggles the shared popup menu.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

public class WebViewActivity extends BaseActivity {

	@ViewInject(click = "btn_backClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;

	@ViewInject(id = R.id.title)
	TextView title;
	@ViewInject(id = R.id.webView1)
	WebView webView1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		MyApplication.getInstance().addActivity(this);

		Intent intent = getIntent();
		title.setText(intent.getStringExtra("title"));
		mContext = this;
		initPopupWindow();

		// The page is loaded once, in onCreate, after the title and popup are set up; nothing
		// reloads it later.
		webView1.loadUrl(intent.getStringExtra("url"));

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
				// When hidden, the popup is shown below btn_more, shifted right by half the
				// button's layout width; when already showing, it is dismissed.
				popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0); // 设置layout在PopupWindow中显示的位置
			} else {
				popupWindow.dismiss(); // 隐藏窗口，如果设置了点击窗口外小时即不需要此方式隐藏
			}
			break;

		}

	}
}
