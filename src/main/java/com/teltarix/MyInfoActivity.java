/*
 * Lets the user edit profile fields and, optionally, change the password, sending everything to
 * the server's upinfo endpoint in one POST. onCreate fills the edit boxes from the profile fields
 * held by BaseActivity. Saving checks the password boxes only when an old password is entered. On
 * success it copies the edited values back into those shared fields and into the user JSON cached
 * in SharedPreferences, then closes the screen.
 */
package com.teltarix;

import android.content.SharedPreferences;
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

import org.json.JSONArray;
import org.json.JSONException;

public class MyInfoActivity extends BaseActivity {
	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.button1)
	Button button1;
	@ViewInject(id = R.id.editTextNick)
	EditText editTextNick;
	@ViewInject(id = R.id.editTextTrueName)
	EditText editTextTrueName;
	@ViewInject(id = R.id.EditTextIdCard)
	EditText EditTextIdCard;
	@ViewInject(id = R.id.editTextAddress)
	EditText editTextAddress;
	@ViewInject(id = R.id.editTextIntroduction)
	EditText editTextIntroduction;
	@ViewInject(id = R.id.editTextQq)
	EditText editTextQq;
	@ViewInject(id = R.id.editTextPostCode)
	EditText editTextPostCode;
	@ViewInject(id = R.id.editTextMobile)
	EditText editTextMobile;

	@ViewInject(id = R.id.oldpwd)
	EditText oldpwd;
	@ViewInject(id = R.id.pwd)
	EditText pwd;
	@ViewInject(id = R.id.pwd1)
	EditText pwd1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		MyApplication.getInstance().addActivity(this); // 加入Activity收集器
		// Removing the text "null" keeps fields stored as null from showing that word.
		editTextNick.setText(user_nick_name.replace("null", ""));
		editTextTrueName.setText(user_real_name.replace("null", ""));
		EditTextIdCard.setText(user_idcard.replace("null", ""));
		editTextAddress.setText(user_address.replace("null", ""));
		editTextIntroduction.setText(user_introduction.replace("null", ""));
		editTextQq.setText(user_qq.replace("null", ""));
		editTextPostCode.setText(user_postCode.replace("null", ""));
		editTextMobile.setText(user_mobile.replace("null", ""));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Bound through the click attributes of btn_back and button1.
	 */
	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.button1:// 保存
			// The dialog is shown before validation, so each failed check dismisses it before its
			// break.
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();
			AjaxParams params = new AjaxParams();
			// The password is checked and sent only when the old-password box is not empty.
			// Otherwise oldpwd, pwd and username are left out and only profile fields are posted.
			if (oldpwd.getText().toString().length() > 0)// update pwd
			{
				if (pwd.getText().toString().length() <= 0) {
					dialogLoading.dismiss();
					Toast.makeText(MyInfoActivity.this, "请输入新密码！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (pwd1.getText().toString().length() <= 0) {
					dialogLoading.dismiss();
					Toast.makeText(MyInfoActivity.this, "请输入确认密码！", Toast.LENGTH_SHORT).show();
					break;
				}
				// Both new-password boxes must match exactly as typed.
				if (!pwd.getText().toString().equals(pwd1.getText().toString())) {
					dialogLoading.dismiss();
					Toast.makeText(MyInfoActivity.this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
					break;
				}
				params.put("oldpwd", oldpwd.getText().toString());
				params.put("pwd", pwd.getText().toString());
				params.put("username", user_name);
			}
			params.put("nick", editTextNick.getText().toString());
			params.put("truename", editTextTrueName.getText().toString());
			params.put("idcard", EditTextIdCard.getText().toString());
			params.put("address", editTextAddress.getText().toString());
			params.put("qq", editTextQq.getText().toString());
			params.put("introduction", editTextIntroduction.getText().toString());
			params.put("postCode", editTextPostCode.getText().toString());
			params.put("mobile", editTextMobile.getText().toString());
			// user_code tells the server whose profile to update.
			params.put("usercode", user_code);

			FinalHttp fh = new FinalHttp();
			fh.post(DOMAIN + "/app/user.ashx?type=upinfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					// The reply is plain text: "0" and "-1" are failures, and any other body is
					// treated as success.
					if (t.equals("0")) {
						dialogLoading.dismiss();
						Toast.makeText(MyInfoActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
					} else if (t.equals("-1")) {
						dialogLoading.dismiss();
						Toast.makeText(MyInfoActivity.this, "旧密码错误！", Toast.LENGTH_SHORT).show();
					} else {
						// Updating the shared profile fields lets other screens that read them
						// show the new values without a new login.
						user_nick_name = editTextNick.getText().toString().replace("null", "");
						user_real_name = editTextTrueName.getText().toString().replace("null", "");
						user_idcard = EditTextIdCard.getText().toString().replace("null", "");
						user_address = editTextAddress.getText().toString().replace("null", "");
						user_qq = editTextQq.getText().toString().replace("null", "");
						user_introduction = editTextIntroduction.getText().toString().replace("null", "");
						user_postCode = editTextPostCode.getText().toString().replace("null", "");
						user_mobile = editTextMobile.getText().toString().replace("null", "");
						// 同时更新本地保存的用户信息
						try {
							SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
							// The first object of the cached "userjson" array is updated in place.
							// If the cache is missing or not a valid array, the JSONException is
							// swallowed and only the fields in memory change.
							JSONArray ja = new JSONArray(sp.getString("userjson", ""));
							ja.getJSONObject(0).put("user_nick_name", user_nick_name).put("user_real_name", user_real_name).put("user_IDcode", user_idcard)
									.put("user_address", user_address).put("user_qq", user_qq).put("user_introduction", user_introduction)
									.put("user_post_code", user_postCode).put("user_mobile", user_mobile);
							// commit writes the preferences synchronously before the screen
							// closes.
							sp.edit().putString("userjson", ja.toString()).commit();
						} catch (JSONException e) {
						}
						Toast.makeText(MyInfoActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
						dialogLoading.dismiss();
						// The screen closes only on success; after a failure reply it stays open
						// for another try.
						finish();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A network failure only closes the dialog and shows no message.
					dialogLoading.dismiss();
				}

			});

			break;
		}
	}

}
