/*
 * Lets a user record a consumption against an order. onCreate fills the views from Intent extras,
 * computes the discounted amount into ddje, and asks the server for the user's user_money to
 * prefill dkjf. A single TextWatcher on ddje and dkjf recomputes zfje whenever either field
 * changes, which keeps the three fields linked. btnClick then posts the three field values with
 * the order and enterprise codes. It closes the screen once the server replies with anything other
 * than "0". The fields id and code are set in onCreate and must be filled before a submit sends
 * them.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyConsumeAddActivity extends BaseActivity  {

	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.btn_jiesuan)
	Button btn_jiesuan;
	@ViewInject(id = R.id.zhekou)
	TextView zhekou;
	@ViewInject(id = R.id.username)
	TextView username;
	@ViewInject(id = R.id.pic)
	ImageView pic;
	@ViewInject(id = R.id.tel_txt)
	TextView tel_txt;
	@ViewInject(id = R.id.shijian_jy)
	TextView shijian_jy;
	@ViewInject(id = R.id.money_txt)
	TextView money_txt;
	@ViewInject(id = R.id.yfk)
	TextView yfk;
	@ViewInject(id = R.id.zfje)
	EditText zfje;
	@ViewInject(id = R.id.goodsname)
	TextView goodsname;
	@ViewInject(id = R.id.rooms)
	TextView rooms;
	@ViewInject(id = R.id.dkje)
	TextView dkje;
	@ViewInject(id = R.id.ddje)
	EditText ddje;
	@ViewInject(id = R.id.dkjf)
	EditText dkjf;

	/**
	 * Order id and enterprise code taken from the Intent and kept for the AddConsume post.
	 */
	String id;
	String code;
	/**
	 * Last user_money parsed from the userinfo reply; it is used only to choose the dkjf prefill.
	 */
	int user_money;

	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_consume_add);
		MyApplication.getInstance().addActivity(this); // 加入Activity

		fb = FinalBitmap.create(this);

		final FinalHttp fh = new FinalHttp();

		// The request is asynchronous, so its reply may arrive after the watcher is attached
		// further down; setting dkjf then fires the watcher, which recomputes dkje and zfje.
		fh.get(DOMAIN + "/app/user.ashx?type=userinfo&userCode=" + user_code,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {

						try {
							JSONArray jsonArray = new JSONArray(t);
							// Each array element overwrites user_money and dkjf, so the last
							// element wins; an empty array leaves dkjf untouched and user_money at
							// 0.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray
										.opt(i);

								user_money = Integer.parseInt(jsonObject
										.getString("user_money"));

								// 最多抵扣200积分
								if (user_money > 200) {
									// For example, user_money 350 prefills 200, while 120 prefills
									// "120" exactly as the server sent it.
									dkjf.setText("200");
								} else {
									dkjf.setText(jsonObject
											.getString("user_money"));
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
					}
				});

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		id = intent.getStringExtra("id");
		code = intent.getStringExtra("enterpris_code");
		String litpic = intent.getStringExtra("litpic");
		String tel = intent.getStringExtra("tel");
		String shijian = intent.getStringExtra("shijian");
		String enterpris_V_discount = intent
				.getStringExtra("enterpris_B_discount");
		String money = intent.getStringExtra("money");
		String roomNo = intent.getStringExtra("roomNo");
		String enterpris_name = intent.getStringExtra("enterpris_name");
		String bxfz = intent.getStringExtra("bxfz");
		String status = intent.getStringExtra("status");

		// zfje is only ever written by the watcher, so typing into it is blocked.
		setEditTextReadOnly(zfje);


		fb.display(pic, litpic);

		username.setText(name);
		tel_txt.setText(tel);
		shijian_jy.setText("预定交易时间:" + shijian);
		money_txt.setText("订单金额:￥" + money);
		zhekou.setText("星联汇会员" + enterpris_V_discount + "折  付现返" + bxfz
				+ "%积分");
		goodsname.setText(enterpris_name);
		rooms.setText("预定房间号：" + roomNo);
		// Appending "E-1" scales the discount by a tenth during parsing: "8.8" becomes 8.8E-1 =
		// 0.88, so money "100" gives 88.0. If money or the discount is missing or not a number,
		// the exception is swallowed and yfk and ddje stay empty.
		try {

			yfk.setText("应付款：￥"
					+ Double.valueOf(money)
					* Double.parseDouble(enterpris_V_discount + "E-1"));// 折扣的十分之一，如8.8折为0.88
			Double ssje = Double.valueOf(money)
					* Double.parseDouble(enterpris_V_discount + "E-1");
			ddje.setText(ssje.toString());

		} catch (Exception e) {
		}
		

		// One watcher serves both fields; on every change it reads both fields rather than the
		// Editable it is handed.
		ddje.addTextChangedListener(watcher);
		dkjf.addTextChangedListener(watcher);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Only EditText instances are changed; any other TextView passed in is left as it is.
	 */
	public void setEditTextReadOnly(TextView view) {
		if (view instanceof EditText) {
			view.setCursorVisible(false);
			view.setFocusable(false);
			view.setFocusableInTouchMode(false);
		}
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Computes only when dkjf is non-empty and ddje holds at least one digit; otherwise
			// zfje simply mirrors ddje.
			if (dkjf.getText().toString().length() > 0
					&& ddje.getText().toString().matches(".*\\d.*")) {// 单独的小数点还不是金额

				// Setting dkjf to "200" re-enters afterTextChanged with the new text before this
				// call continues, so both runs then work on 200.
				if (Integer.parseInt(dkjf.getText().toString()) > 200) {
					dkjf.setText("200");
				}

				// 10积分抵1元
				Double bili = Double.parseDouble(dkjf.getText().toString()) / 10;

				dkje.setText("抵￥" + bili + "元");

				Double ddjes = Double.parseDouble(ddje.getText().toString());
				// With ddje 88.0 and bili 15.0, zfje becomes 73.0; with ddje 10.0 and bili 20.0 it
				// would be -10.0, which is clamped to 0.0 below.
				Double zfjes = ddjes - bili;

				if (zfjes < 0) {
					zfjes = 0.0;
				}

				zfje.setText(zfjes.toString());

			} else {
				zfje.setText(ddje.getText().toString());

			}

		}

	};

	/**
	 * Plays the alpha animation on whichever view was clicked, then branches by id: back closes
	 * the screen and btn_jiesuan submits.
	 */
	public void btnClick(View v) {

		final FinalHttp fh = new FinalHttp();

		Anim_Alpha = AnimationUtils.loadAnimation(MyConsumeAddActivity.this,
				R.anim.alpha_action);

		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {

		case R.id.btn_back:

			finish();

			break;
		case R.id.btn_jiesuan:

			dialogLoading = new HkDialogLoading(MyConsumeAddActivity.this);
			dialogLoading.show();

			AjaxParams params = new AjaxParams();

			params.put("userCode", user_code);
			params.put("enterprisCode", code);
			params.put("orderId", id);
			params.put("cityId", city);
			// The posted amounts are the field texts as currently displayed, not recomputed here,
			// so they reflect the last watcher run.
			params.put("money", ddje.getText().toString());
			params.put("bangbi", dkjf.getText().toString());
			params.put("money1", zfje.getText().toString());

			fh.post(DOMAIN + "/app/user.ashx?type=AddConsume", params,
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {

							// Only a reply of exactly "0" counts as failure; any other body is
							// treated as success and closes the screen.
							if (t.equals("0")) {
								dialogLoading.dismiss();

								Toast.makeText(MyConsumeAddActivity.this,
										"消费信息提交失败！",
										Toast.LENGTH_SHORT).show();

							} else {

								Toast.makeText(MyConsumeAddActivity.this,
										"消费信息提交成功！", Toast.LENGTH_SHORT).show();

								dialogLoading.dismiss();

								finish();

							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// A network failure keeps the screen open, so the user can submit
							// again.
							Toast.makeText(MyConsumeAddActivity.this, "操作失败！",
									Toast.LENGTH_SHORT).show();
							dialogLoading.dismiss();
						}
					});

			break;

		default:
			break;
		}

	}

}
