/*
 * Collects a star rating and a text review for an order and posts them to the server. onCreate
 * copies the order's picture, title, address and sfk text from intent extras into the header views
 * and registers the activity as the rating listener. Each rating change stores the bar's progress
 * as a string in xingji. Tapping tijiao posts the review, and the screen closes only when the
 * server answers "S".
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class OrderPingjiaActivity extends BaseActivity implements
		RatingBar.OnRatingBarChangeListener {
	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;
	@ViewInject(id = R.id.ratingBar)
	RatingBar ratingBar;
	@ViewInject(id = R.id.checkBox1)
	CheckBox checkBox1;
	@ViewInject(click = "btnClick", id = R.id.tijiao)
	Button tijiao;
	/**
	 * ftnr and content are bound to the same view id; the submit step reads ftnr.
	 */
	@ViewInject(id = R.id.content)
	EditText ftnr;
	@ViewInject(id = R.id.item_pic)
	ImageView item_pic;
	@ViewInject(id = R.id.sbztitle)
	TextView sbztitle1;
	@ViewInject(id = R.id.address)
	TextView address;
	@ViewInject(id = R.id.sfk)
	TextView sfk;
	@ViewInject(id = R.id.content)
	EditText content;
	FinalBitmap fb;
	String id;
	String litpic;
	String sbztitle;
	String sbzaddress;
	String code;
	String sbzsfk;
	/**
	 * Starts at "0", so a review sent without touching the bar carries zero.
	 */
	String xingji="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pingjia);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		initPopupWindow();
		fb=FinalBitmap.create(this);
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		litpic=intent.getStringExtra("litpic");
		sbztitle=intent.getStringExtra("title");
		sbzaddress=intent.getStringExtra("address");
		// The "enterpris_code" extra is stored here and later sent as articleCode.
		code=intent.getStringExtra("enterpris_code");
		sbzsfk=intent.getStringExtra("sfk");
		// FinalBitmap loads the litpic image into item_pic.
		fb.display(item_pic, litpic);
		sbztitle1.setText(sbztitle);
		address.setText(sbzaddress);
		sfk.setText(sbzsfk);
		ratingBar.setOnRatingBarChangeListener(this);
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Reads the bar's integer progress rather than the float rating, e.g. a progress of 4 is
		// stored as "4".
		int progress = ratingBar.getProgress();
		xingji=progress+"";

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
				popupWindow
						.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0);
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.tijiao:
			// The loading dialog stays up until the request ends in success or failure.
			dialogLoading=new HkDialogLoading(this);
			dialogLoading.show();
			FinalHttp fh=new FinalHttp();
			AjaxParams params=new AjaxParams();
			params.put("content", ftnr.getText().toString());
			params.put("articleCode", code);
			params.put("xingji", xingji);
			params.put("userCode", user_code);
			params.put("orderCode", id);
			if (checkBox1.isChecked()) {
				params.put("anonymity", "1");
			} else {
				params.put("anonymity", "0");
			}

			// On an "S" reply the activity finishes. Any other reply or a network failure shows a
			// toast and keeps the screen open, so the form is still filled in for another try.
			fh.post(DOMAIN + "/app/user.ashx?type=savecomment", params,
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							if (!t.equals("S")) {
								dialogLoading.dismiss();
								Toast.makeText(OrderPingjiaActivity.this,
										"评价提交失败！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(OrderPingjiaActivity.this,
										"评价提交成功！", Toast.LENGTH_SHORT).show();
								dialogLoading.dismiss();
								finish();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							Toast.makeText(OrderPingjiaActivity.this,
									"评价提交失败！", Toast.LENGTH_SHORT).show();
							dialogLoading.dismiss();
						}
					});

			break;

		default:
			break;
		}

	}
}
