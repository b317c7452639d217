/*
 * Shows a recorded consumption read-only and lets an enterprise user act on it. onCreate copies
 * Intent extras into the views without recomputing any amounts. It then chooses which of
 * btn_jiesuan and btn_fjf to show from user_type, is_rebate and is_fandian. btn_jiesuan confirms
 * the consumption on the server; on success it swaps itself for btn_fjf and messages the ordering
 * user. btn_fjf opens FanJiFenActivity with id, sfk and fjf, values captured in onCreate, so
 * btnClick depends on onCreate having run.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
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

public class MyConsumeShowActivity extends BaseActivity  {

	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.btn_jiesuan)
	Button btn_jiesuan;
	@ViewInject(click = "btnClick", id = R.id.btn_fjf)
	Button btn_fjf;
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
	 * id keys both the confirm request and the FanJiFenActivity extras; m_user_code is the
	 * recipient of the confirmation message.
	 */
	String id;
	String code;
	String m_user_code;
	int user_money;

	private FinalBitmap fb;
	/**
	 * Kept as fields because btnClick forwards them to FanJiFenActivity.
	 */
	String sfk;
	String fjf;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_consume_show);
		MyApplication.getInstance().addActivity(this); // 加入Activity

		fb = FinalBitmap.create(this);

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		id = intent.getStringExtra("id");
		m_user_code = intent.getStringExtra("user_code");
		code = intent.getStringExtra("enterpris_code");
		String tel = intent.getStringExtra("tel");
		String shijian = intent.getStringExtra("shijian");
		String bangbi = intent.getStringExtra("bangbi");
		String enterpris_V_discount = intent
				.getStringExtra("enterpris_B_discount");
		String enterpris_name = intent.getStringExtra("enterpris_name");
		String bxfz = intent.getStringExtra("bxfz");
		String order_id = intent.getStringExtra("order_id");
		String jiazhi = intent.getStringExtra("jiazhi");		
		sfk = intent.getStringExtra("sfk");
		 fjf = intent.getStringExtra("fjf");
		 String is_rebate = intent.getStringExtra("is_rebate");
		 String is_fandian = intent.getStringExtra("is_fandian");

		String roomNo = "无";

		 fb.display(pic, intent.getStringExtra("litpic"));

		// 如果订单号为0就没有房间号
		if (!order_id.equals("0")) {
			tel = intent.getStringExtra("tel1");
			roomNo = intent.getStringExtra("roomNo");
			name = intent.getStringExtra("name1");
		}

		// Both buttons are hidden here for non-E users. The checks below never re-show btn_jiesuan
		// for them and show btn_fjf only when user_type is "E", so these users end with no
		// actions.
		if(!user_type.equals("E")){
			btn_jiesuan.setVisibility(View.GONE);
			btn_fjf.setVisibility(View.GONE);
		}
		
		//判断是否已经返点:1表示已经返点
		if (is_rebate.equals("1")) {
			btn_jiesuan.setVisibility(View.GONE);
			if (is_fandian.equals("1")) {
				btn_fjf.setVisibility(View.GONE);
			}else{
				if (user_type.equals("E")) {
					btn_fjf.setVisibility(View.VISIBLE);
				} else {
					btn_fjf.setVisibility(View.GONE);
				}
			}
			
		} else {
			if (user_type.equals("E")) {
				btn_jiesuan.setVisibility(View.VISIBLE);
				btn_fjf.setVisibility(View.GONE);
			}
		}


		// All three amount fields are display-only here; their texts come straight from the sfk,
		// jiazhi and bangbi extras.
		setEditTextReadOnly(zfje);
		setEditTextReadOnly(dkjf);
		setEditTextReadOnly(ddje);
		
		zfje.setText(sfk);
		ddje.setText(jiazhi);
		dkjf.setText(bangbi);
		

		username.setText(name);
		tel_txt.setText(tel);
		shijian_jy.setText("预定交易时间:" + shijian);		
		money_txt.setText("订单金额:" + jiazhi);
		zhekou.setText("星联汇会员" + enterpris_V_discount + " 折  付现返 "
				+ bxfz + " %积分");
		goodsname.setText(enterpris_name);
		rooms.setText("预定房间号：" + roomNo);
		yfk.setText("应付款：" + sfk);


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Only EditText views are made unfocusable; other TextViews are left unchanged.
	 */
	public void setEditTextReadOnly(TextView view) {
		if (view instanceof EditText) {
			view.setCursorVisible(false);
			view.setFocusable(false);
			view.setFocusableInTouchMode(false);
		}
	}

	/**
	 * Every click animates the clicked view first; the id then selects back, opening
	 * FanJiFenActivity, or confirming.
	 */
	public void btnClick(View v) {

		final FinalHttp fh = new FinalHttp();

		Anim_Alpha = AnimationUtils.loadAnimation(MyConsumeShowActivity.this,
				R.anim.alpha_action);

		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {

		case R.id.btn_back:

			finish();

			break;
		case R.id.btn_fjf:
			
			Intent intent=new Intent(MyConsumeShowActivity.this,
					FanJiFenActivity.class);			
			intent.putExtra("id", id);
			intent.putExtra("sfk", sfk);
			intent.putExtra("fjf", fjf);			
			startActivity(intent);
			
			break;

		case R.id.btn_jiesuan:

			dialogLoading = new HkDialogLoading(MyConsumeShowActivity.this);
			dialogLoading.show();

			// id is placed into the query string exactly as received.
			fh.get(DOMAIN + "/app/user.ashx?type=QRConsume&id=" + id,
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {

							dialogLoading.dismiss();

							// Only a body of exactly "1" counts as confirmed; anything else shows
							// a failure toast and leaves the buttons unchanged.
							if (!t.equals("1")) {
								Toast.makeText(MyConsumeShowActivity.this,
										"确认订单失败！", Toast.LENGTH_SHORT).show();
								return;
							}

							Toast.makeText(MyConsumeShowActivity.this,
									"确认订单成功！", Toast.LENGTH_SHORT).show();

							// The swap matches what onCreate shows for a confirmed record whose
							// is_fandian is not "1", so btn_fjf becomes available without
							// reopening the screen.
							btn_fjf.setVisibility(View.VISIBLE);
							btn_jiesuan.setVisibility(View.GONE);

							sendMsg("", "您的订单商家已经确认，订单", m_user_code, "order",
									id);

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {

							dialogLoading.dismiss();

							Toast.makeText(MyConsumeShowActivity.this,
									"确认订单失败！", Toast.LENGTH_SHORT).show();

							// Unlike a rejected reply, a network failure also closes the screen.
							finish();

						}
					});

			break;

		default:
			break;
		}

	}

}
