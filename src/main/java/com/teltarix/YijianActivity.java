/*
 * Collects feedback text and submits it, together with the inherited user_code, as a form POST to
 * the fankui endpoint, closing the screen once the server confirms. The back button finishes the
 * screen and the more button toggles the shared popup.
 */
package com.teltarix;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class YijianActivity extends BaseActivity {

	@ViewInject(id = R.id.content)
	EditText content;

	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;
	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.tijiao)
	Button tijiao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijian);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		initPopupWindow();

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
			// 显示窗口
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0); // 设置layout在PopupWindow中显示的位置
			} else {
				popupWindow.dismiss(); // 隐藏窗口，如果设置了点击窗口外小时即不需要此方式隐藏
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.tijiao:
			// Empty input is rejected with a toast before any dialog or request, so the loading
			// dialog appears only for a real submission.
			if (content.getText().toString().equals("") || content.getText().toString().length() <= 0) {
				Toast.makeText(this, "请输入反馈内容！", Toast.LENGTH_SHORT).show();
				return;
			}
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();
			AjaxParams params = new AjaxParams();
			params.put("fankui_content", content.getText().toString());
			params.put("user_code", user_code);
			FinalHttp fh = new FinalHttp();
			fh.post(DOMAIN + "/app/user.ashx?type=fankui", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					// Only the exact reply "1" counts as saved; any other body is shown inside the
					// failure toast, and the screen stays open for another attempt.
					if (t.equals("1")) {
						Toast.makeText(YijianActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
						// The dialog is dismissed before finish so it is not left attached to the
						// closing activity.
						dialogLoading.dismiss();
						finish();
					} else {
						dialogLoading.dismiss();
						Toast.makeText(YijianActivity.this, "保存失败，" + t + "！", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A network or HTTP failure also dismisses the dialog but keeps the typed text
					// in place.
					Toast.makeText(YijianActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
					dialogLoading.dismiss();
				}
			});

			break;

		}
	}
}
