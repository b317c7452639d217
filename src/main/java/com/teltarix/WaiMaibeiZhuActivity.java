/*
 * Edits a free-text order remark. Each preset phrase view adds its phrase to the content field.
 * The submit button returns the field's text to the calling activity as the content extra with
 * RESULT_OK and then finishes, while the back button finishes without setting a result.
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
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

public class WaiMaibeiZhuActivity extends BaseActivity {
	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;
	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;

	@ViewInject(id = R.id.content)
	EditText content;

	@ViewInject(click = "btnClick", id = R.id.textView19)
	TextView textView19;

	@ViewInject(click = "btnClick", id = R.id.textView20)
	TextView textView20;

	@ViewInject(click = "btnClick", id = R.id.textView21)
	TextView textView21;

	@ViewInject(click = "btnClick", id = R.id.textView22)
	TextView textView22;

	@ViewInject(click = "btnClick", id = R.id.textView23)
	TextView textView23;
	@ViewInject(click = "btnClick", id = R.id.tijiao)
	Button tijiao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wai_maibei_zhu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tijiao:
			// The result intent carries the field text exactly as it stands, including the
			// trailing spaces left by the preset phrases.
			Intent intent = new Intent();
			intent.putExtra("content", content.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.textView19:
			// Any earlier copy of the phrase, including its two trailing spaces, is removed before
			// the phrase is appended, so a phrase never appears twice and a repeated tap moves it
			// to the end: "不吃辣  请提供餐具  " tapped on textView20 becomes "请提供餐具  不吃辣  ".
			content.setText(content.getText().toString().replace("请提供餐具  ", "") + "请提供餐具  ");
			break;
		case R.id.textView20:
			content.setText(content.getText().toString().replace("不吃辣  ", "") + "不吃辣  ");
			break;
		case R.id.textView21:
			content.setText(content.getText().toString().replace("辣一点  ", "") + "辣一点  ");
			break;
		case R.id.textView22:
			content.setText(content.getText().toString().replace("米饭多点  ", "") + "米饭多点  ");
			break;
		case R.id.textView23:
			content.setText(content.getText().toString().replace("没零钱  ", "") + "没零钱  ");
			break;

		default:
			break;
		}
	}
}
