/*
 * Shows the signed-in user's name prefixed with "No.", a back button, and a popup that btn_more
 * toggles.
 */
package com.teltarix;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyGuanzhuActivity extends BaseActivity {
	@ViewInject(id = R.id.textView1)
	TextView textView1;
	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_guanzhu);
		MyApplication.getInstance().addActivity(this); // 加入Activity收集器
		mContext = this;
		initPopupWindow();
		// Removes every occurrence of the text "null", so a null name shows as just "No.".
		textView1.setText("No." + user_name.replace("null", ""));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_more:
			if (!popupWindow.isShowing()) {
				// Shows the popup under btn_more, shifted by half the button's width; a second tap
				// dismisses it.
				popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0);
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
