/*
 * Queue-joining screen for a shop. Its identifiers come from the launching Intent's extras. In
 * onCreate, two independent GET requests fill in the shop's header and its current queue lengths,
 * and the queue views show zero until the queue request answers. The queue button asks for
 * confirmation and then posts the Intent's order details as a queue entry. On success it opens the
 * order list.
 */
package com.teltarix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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

/**
 * Layout actions go to btnClick through the ViewInject click bindings, and the popup and loading
 * dialog are inherited fields.
 */
public class PaiDuiActivity extends BaseActivity {
	String code;
	String name;
	String num;
	String tel;
	String roomNo;
	String shijian;
	String remark;
	String user_code;
	String enterpris_code;
	String goodsID;
	String goodsClientId;
	String spread_category_code, diancai; // the viewed shop's, not the signed-in merchant's (BaseActivity statics)

	@ViewInject(id = R.id.dizhi)
	TextView dizhi;

	@ViewInject(id = R.id.bangdan)
	TextView bangdan;

	@ViewInject(id = R.id.renqi)
	TextView renqi;//人气

	@ViewInject(id = R.id.num4)
	TextView num4;
	@ViewInject(id = R.id.num4time)
	TextView num4time;
	@ViewInject(id = R.id.num10)
	TextView num10;
	@ViewInject(id = R.id.num10time)
	TextView num10time;
	
	@ViewInject(id = R.id.textViewTitle)
	TextView textViewTitle;

	@ViewInject(id = R.id.textViewBianji)
	TextView textViewBianji;

	@ViewInject(id = R.id.sbzzp)
	ImageView sbzzp;

	FinalBitmap fb;

	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;

	@ViewInject(click = "btnClick", id = R.id.paidui)
	Button paidui;

	@ViewInject(click = "btnClick", id = R.id.btn_share)
	ImageView btn_share;

	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;

	/**
	 * Stay 0.0 unless the shop info carries numeric coordinates.
	 */
	Double lat = 0.0;
	Double lng = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pai_dui);

		Intent intent = getIntent();

		// 参数
		code = intent.getStringExtra("code");
		name = intent.getStringExtra("name");
		num = intent.getStringExtra("num");
		tel = intent.getStringExtra("tel");
		roomNo = intent.getStringExtra("roomNo");
		shijian = intent.getStringExtra("shijian");
		remark = intent.getStringExtra("remark");
		user_code = intent.getStringExtra("user_code");
		enterpris_code = intent.getStringExtra("enterpris_code");
		goodsID = intent.getStringExtra("goodsID");
		goodsClientId = intent.getStringExtra("goodsClientId");

		fb = FinalBitmap.create(this);

		final FinalHttp fh = new FinalHttp();
		mContext = this;

		
		//设置默认值
		num4.setText("0桌");
		num4time.setText("0分钟");
		num10.setText("0桌");
		num10time.setText("0分钟");
		
		
		

		// popupWindow 窗口
		initPopupWindow();

		// 动态加载商家信息
		fh.get(DOMAIN + "/app/list.ashx?type=enterpris_info&city=" + city
				+ "&code=" + code, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {

				try {

					JSONArray jsonArray = new JSONArray(t);
					// Every element overwrites the same views, so if the array holds several shops
					// the last one is shown.
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

						textViewTitle.setText(jsonObject
								.getString("enterpris_name"));
						bangdan.setText(jsonObject.getString("list_name"));
						renqi.setText("人气："+jsonObject.getString("enterpris_appraise_count"));

						try {

							// position_y maps to latitude and position_x to longitude. If either
							// fails, a value already assigned is kept.
							lat = jsonObject.getDouble("position_y");
							lng = jsonObject.getDouble("position_x");

						} catch (Exception e) {

						}

						spread_category_code = jsonObject
								.getString("spread_category_code");

						diancai = jsonObject.getString("diancai");// 是否点菜

						
						
						// An empty litpic shows the bundled logo; otherwise the path is resolved
						// against DOMAIN.
						if (jsonObject.getString("litpic").equals("")) {

							sbzzp.setImageResource(R.drawable.login_logo);
						} else {

							fb.display(sbzzp,
									DOMAIN + jsonObject.getString("litpic"));
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(PaiDuiActivity.this, "数据返回错误，请稍后再试...",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}

		});
		
		
		//获取排队信息
		fh.get(DOMAIN + "/app/user.ashx?type=clientpaiduiinfo&enterpris_code="+code, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				
				try {
					String[] arr = t.split("\\|");
					num4.setText(arr[0]+"桌");
					num10.setText(arr[1]+"桌");
					// The wait is estimated at 5 minutes per table. For example, "3|7" shows
					// 3桌/15分钟 and 7桌/35分钟.
					num4time.setText(Integer.parseInt(arr[0])*5+"分钟");
					num10time.setText(Integer.parseInt(arr[1])*5+"分钟");
				}catch(Exception e){
					// A malformed reply resets only the two counts; the wait times keep whatever
					// was last set.
					num4.setText("0桌");
					num10.setText("0桌");
				}
				
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
			}
		});
				
	}
	

	public void btnClick(View v) {
		final FinalHttp fh = new FinalHttp();
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {

		case R.id.btn_more:
			// Toggles the popup, anchoring it under btn_share with a horizontal offset of half
			// that view's layout width.
			if (!popupWindow.isShowing()) {
				// 将pop显示在图片的下方
				// 设置pop显示的位置,此处是位于图片的中部下方
				popupWindow.showAsDropDown(btn_share, btn_share
						.getLayoutParams().width / 2, 0);

			} else {
				popupWindow.dismiss();
			}

			break;

		case R.id.btn_back:
			this.finish();
			break;
		case R.id.paidui:

			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setTitle("确定吗?");
			builder.setPositiveButton("提交排队信息",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							FinalHttp fh = new FinalHttp();
							final HkDialogLoading dialogLoading = new HkDialogLoading(
									PaiDuiActivity.this);
							dialogLoading.show();
							AjaxParams params = new AjaxParams();
							params.put("name", name);
							params.put("tel", tel);
							// Queue entries are sent as orders with room "-1" and money "0".
							params.put("roomNo", "-1");
							params.put("money", "0");
							params.put("shijian", shijian);
							params.put("num", num);
							params.put("remark", remark);// 特殊备注
							// Uses the static signed-in account rather than the user_code extra
							// held in this activity's field.
							params.put("user_code", BaseActivity.user_code);// 当前帐号
							params.put("enterpris_code", enterpris_code);// 当前商点
							params.put("goodsID", goodsID);// 商品ID
							params.put("goodsClientId", goodsClientId);

							fh.post(DOMAIN + "/app/user.ashx?type=saveorder",
									params, new AjaxCallBack<String>() {
										@Override 
										public void onSuccess(String t) {

											// Only the exact body "1" is treated as success. Any
											// other body is shown inside the failure toast, and a
											// network failure just closes the dialog.
											if (t.equals("1")) {

												Toast.makeText(
														PaiDuiActivity.this,
														"排队信息提交成功！",
														Toast.LENGTH_SHORT)
														.show();

												Intent intent = new Intent(
														PaiDuiActivity.this,
														MyOrderActivity.class);
												startActivity(intent);

												dialogLoading.dismiss();

											} else {
												dialogLoading.dismiss();
												Toast.makeText(
														PaiDuiActivity.this,
														"排队失败," + t + "！",
														Toast.LENGTH_SHORT)
														.show();
											}

										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											dialogLoading.dismiss();
										}

									});

						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			builder.create().show();
			break;

		
		default:

			break;
		}
	}
}
