/*
 * Change-password form. button_upClick requires three non-empty fields and a matching
 * confirmation, then shows a blocking progress dialog and posts the old and new password with
 * user_code. The response body picks the outcome: "1" succeeds and closes the screen, "-1" reports
 * a wrong old password, and anything else reports failure. A network failure only dismisses the
 * dialog.
 */
package com.teltarix;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

// 修改密码
public class MyChangePwdActivity extends BaseActivity {
	@ViewInject(id = R.id.uid)
	EditText oldpwd;// 旧密码

	@ViewInject(id = R.id.pwd)
	EditText pwd;// 新密码

	@ViewInject(id = R.id.pwd1)
	EditText pwd1;// 确认密码

	@ViewInject(id = R.id.button_up, click = "button_upClick")
	Button button_up;// 提交

	/**
	 * A new dialog is created on each submit, and each callback branch dismisses it.
	 */
	public ProgressDialog myDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_change_pwd);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void button_upClick(View v) {

		// Fields are checked in order old, new, confirm. The first empty one shows its toast and
		// stops the submit.
		if (oldpwd.getText().toString().equals("")
				|| oldpwd.getText().toString().length() <= 0) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u539f\u5bc6\u7801\uff01", Toast.LENGTH_SHORT).show();
		} else if (pwd.getText().toString().equals("")
				|| pwd.getText().toString().length() <= 0) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801\uff01", Toast.LENGTH_SHORT).show();
		} else if (pwd1.getText().toString().equals("")
				|| pwd1.getText().toString().length() <= 0) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u786e\u8ba4\u5bc6\u7801\uff01", Toast.LENGTH_SHORT).show();
		} else if (!pwd.getText().toString().equals(pwd1.getText().toString())) {
			Toast.makeText(this, "\u4e24\u6b21\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4\uff01", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Created before the request starts so the callbacks always have a dialog to dismiss.
			myDialog = ProgressDialog.show(this, "\u6b63\u5728\u63d0\u4ea4\u4e2d", "\u8bf7\u7a0d\u540e...", true);
			AjaxParams params = new AjaxParams();
			params.put("oldpwd", oldpwd.getText().toString());
			params.put("pwd", pwd.getText().toString());
			params.put("user_code", BaseActivity.user_code);
			FinalHttp fh = new FinalHttp();
			fh.post(DOMAIN + "/app/user.ashx?type=chpwd", params,
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							// "0" and any unrecognised body both show the generic failure toast.
							// Only "1" finishes the activity.
							if (t.equals("0")) {
								myDialog.dismiss();
								Toast.makeText(MyChangePwdActivity.this,
										"\u4fee\u6539\u5bc6\u7801\u5931\u8d25\uff01", Toast.LENGTH_SHORT)
										.show();
							} else if (t.equals("1")) {
								Toast.makeText(MyChangePwdActivity.this,
										"\u4fee\u6539\u5bc6\u7801\u6210\u529f\uff01", Toast.LENGTH_SHORT)
										.show();
								myDialog.dismiss();
								finish();
							} else if (t.equals("-1")) {
								Toast.makeText(MyChangePwdActivity.this,
										"\u65e7\u5bc6\u7801\u9519\u8bef\uff01", Toast.LENGTH_SHORT).show();
								myDialog.dismiss();
							}else{
								Toast.makeText(MyChangePwdActivity.this,
										"\u4fee\u6539\u5bc6\u7801\u5931\u8d25\uff01", Toast.LENGTH_SHORT)
										.show();
								myDialog.dismiss();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// No message is shown here, so the user sees the dialog close with the
							// form unchanged.
							myDialog.dismiss();
						}
					});
		}

	}
}
