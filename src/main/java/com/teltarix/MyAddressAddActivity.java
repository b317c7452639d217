/*
 * Creates a new address record or edits an existing one, and can also delete it. The mode depends
 * only on whether the launching Intent carries a "code" extra. With the extra, onCreate fills the
 * form and shows the delete button, and btnClick adds that code to the save request. Without it,
 * the form starts blank and delete stays hidden. Every click is routed to btnClick through the
 * ViewInject click attributes. The sex field is shared between onCreate, the radio clicks and the
 * save request.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

// 新建和编辑地址
public class MyAddressAddActivity extends BaseActivity {
	@ViewInject(id = R.id.name)
	EditText name;// 姓名
	@ViewInject(id = R.id.menpai)
	EditText menpai;// 门牌号
	@ViewInject(id = R.id.mobile)
	EditText mobile;// 手机号
	@ViewInject(id = R.id.address, click = "btnClick")
	EditText address;// 详细地址
	@ViewInject(id = R.id.nan, click = "btnClick")
	RadioButton nan;// 先生
	@ViewInject(id = R.id.nv, click = "btnClick")
	RadioButton nv;// 女士
	@ViewInject(id = R.id.btn_del, click = "btnClick")
	Button btn_del;// 删除,只有编辑地址的时候才显示
	@ViewInject(id = R.id.btn_back, click = "btnClick")
	ImageView btn_back;// 返回
	@ViewInject(id = R.id.btn_save, click = "btnClick")
	Button btn_save;// 保存

	/**
	 * Value sent as the "sex" parameter. It is set from the Intent when editing, or by the nan/nv
	 * clicks. On a new address it stays empty until a radio is tapped, and the empty value is
	 * posted as is.
	 */
	String sex = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address_add);
		MyApplication.getInstance().addActivity(this);

		Intent intent = getIntent();
		// The "code" extra is the only switch between edit and new mode. btnClick reads the same
		// extra again, so both places depend on it.
		if (intent.getStringExtra("code") != null) {// 修改地址
			menpai.setText(intent.getStringExtra("menpai"));
			name.setText(intent.getStringExtra("name"));
			mobile.setText(intent.getStringExtra("mobile"));
			address.setText(intent.getStringExtra("address"));
			sex = intent.getStringExtra("sex");
			// Only an exact match with the literal that the nan click stores checks nan. Any other
			// value checks nv.
			if (sex.equals("\u5148\u751f")) {
				nan.setChecked(true);
				nv.setChecked(false);
			} else {
				nv.setChecked(true);
				nan.setChecked(false);
			}
			btn_del.setVisibility(View.VISIBLE);
		} else {// 新建地址
			btn_del.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_my_address_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void btnClick(View v) {
		Intent intent = this.getIntent();// 判断是编辑还是新建地址
		FinalHttp fh = new FinalHttp();
		// The fade is loaded and played before the switch, so every routed click gets it, back
		// included.
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);// 按钮点击效果
		v.startAnimation(Anim_Alpha);

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// The two radio buttons are kept exclusive by hand, and sex is updated in the same step so
		// the saved value matches the checked button.
		case R.id.nan:
			nan.setChecked(true);
			nv.setChecked(false);
			sex = "\u5148\u751f";
			break;
		case R.id.nv:
			nv.setChecked(true);
			nan.setChecked(false);
			sex = "\u5973\u58eb";
			break;
		case R.id.btn_save:// 保存
			// Fields are checked in the order name, door number, mobile, address. The first empty
			// one shows its toast and nothing is sent.
			if (name.getText().toString().equals("")
					|| name.getText().toString().length() <= 0) {
				Toast.makeText(this, "\u8bf7\u8f93\u5165\u59d3\u540d\uff01", Toast.LENGTH_SHORT).show();
			} else if (menpai.getText().toString().equals("")
					|| menpai.getText().toString().length() <= 0) {
				Toast.makeText(this, "\u8bf7\u8f93\u5165\u95e8\u724c\u53f7\uff01", Toast.LENGTH_SHORT).show();
			} else if (mobile.getText().toString().equals("")
					|| mobile.getText().toString().length() <= 0) {
				Toast.makeText(this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\uff01", Toast.LENGTH_SHORT).show();
			} else if (address.getText().toString().equals("")
					|| address.getText().toString().length() <= 0) {
				Toast.makeText(this, "\u8bf7\u8f93\u5165\u8be6\u7ec6\u5730\u5740\uff01", Toast.LENGTH_SHORT).show();
			} else {
				// The loading dialog is kept in the inherited dialogLoading field so the
				// asynchronous callbacks can dismiss it on every outcome.
				dialogLoading = new HkDialogLoading(this);
				dialogLoading.show();
				AjaxParams params = new AjaxParams();
				params.put("name", name.getText().toString());
				params.put("menpai", menpai.getText().toString());
				params.put("mobile", mobile.getText().toString());
				params.put("address", address.getText().toString());
				params.put("user_code", user_code);
				params.put("sex", sex);
				// Sending "code" only in edit mode is all that tells an edit request apart from an
				// add on this endpoint.
				if (intent.getStringExtra("code") != null) {
					params.put("code", intent.getStringExtra("code"));
				}
				fh.post(DOMAIN + "/app/user.ashx?type=addressAdd", params,
						new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								// Only the exact body "1" counts as success and closes the screen.
								// Any other body leaves the form filled so the user can retry.
								if (t.equals("1")) {
									Toast.makeText(MyAddressAddActivity.this,
											"\u4fdd\u5b58\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
									dialogLoading.dismiss();
									finish();
								} else {
									dialogLoading.dismiss();
									Toast.makeText(MyAddressAddActivity.this,
											"\u4fdd\u5b58\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Toast.makeText(MyAddressAddActivity.this,
										"\u4fdd\u5b58\u5931\u8d25,\u670d\u52a1\u5668\u9519\u8bef\uff01", Toast.LENGTH_SHORT).show();
								dialogLoading.dismiss();
							}
						});
			}
			break;
		// The record id travels in the query string, and no body params are sent. The button is
		// visible only in edit mode, so the "code" extra is present when this runs.
		case R.id.btn_del:
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();
			fh.post(
					DOMAIN + "/app/user.ashx?type=delAddress&id="
							+ intent.getStringExtra("code"),
					null, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							if (t.equals("1")) {
								Toast.makeText(MyAddressAddActivity.this,
										"\u5220\u9664\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
								dialogLoading.dismiss();
								finish();
							} else {
								dialogLoading.dismiss();
								Toast.makeText(MyAddressAddActivity.this,
										"\u5220\u9664\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							Toast.makeText(MyAddressAddActivity.this,
									"\u5220\u9664\u5931\u8d25,\u670d\u52a1\u5668\u9519\u8bef\uff01", Toast.LENGTH_SHORT).show();
							dialogLoading.dismiss();
						}
					});
			break;
		default:
			break;
		}

	}
}
