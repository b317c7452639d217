/*
 * Shows the user's referral QR code and a second fixed image, both loaded through FinalBitmap from
 * remote addresses once the layout is set. Its back and more buttons work as in the other screens:
 * back closes it and more toggles the shared popup.
 */
package com.teltarix;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的推荐码
 */
public class MyTuiJianActivity extends BaseActivity {

	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;
	ImageView ewm;
	ImageView down;
	private FinalBitmap fb;

	/**
	 * 我的推介码
	 * 
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tui_jian);
		fb = FinalBitmap.create(this);

		ewm = (ImageView) findViewById(R.id.imageView1);
		down = (ImageView) findViewById(R.id.down);
		// 创建了Activity
		MyApplication.getInstance().addActivity(this);
		mContext = MyTuiJianActivity.this;

		initPopupWindow();
		// The QR image is generated by a handler under DOMAIN. Its CodeText parameter is a
		// registration address with user_code appended as the tjr value, so each user gets their
		// own code.
		fb.display(
				ewm,
				DOMAIN + "/HttpHandlers/GetQRCode.ashx?CodeText="
						+ "http://www.shop-portal.example/Views/app_reg.aspx?tjr="
						+ user_code);
		fb.display(down, "http://www.shop-portal.example/yyb.jpg");
	}

	/**
	 * Menu参数设置
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_more:
			if (popupWindow.isShowing() == false) {
				// Shows the popup below btn_more, offset right by half its layout width, or hides
				// it if already shown.
				popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0);
			} else {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

}
