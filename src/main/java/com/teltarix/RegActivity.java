/*
 * Registers a new account from the form and then logs straight in with the same credentials.
 * btnClick validates the input, posts the registration and reads the reply code. On success it
 * posts a login request and stores the returned user JSON in FinalDb and in SharedPreferences. It
 * copies the user fields into inherited state, sets isLogin, and opens either the enterprise named
 * by Return or MainActivity.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.cache.DataCacheModel;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends BaseActivity {
	@ViewInject(click = "btnClick",id = R.id.btn_login)  Button btn_login;
	/**
	 * CheckBox01 and checkBox2 act as a pair in which checking one unchecks the other; CheckBox01
	 * checked sends usertype "U", and any other state, including neither checked, sends "E".
	 */
	@ViewInject(click = "btnClick",id = R.id.CheckBox01)CheckBox CheckBox01;
	@ViewInject(click = "btnClick",id = R.id.textXieyi)TextView textXieyi;
	@ViewInject(id = R.id.xieyi)CheckBox xieyi;
    @ViewInject(id = R.id.textUid)EditText textUid;
    @ViewInject(id = R.id.textNick)EditText textNick;
    @ViewInject(id = R.id.textPass)EditText textPass;
    @ViewInject(id = R.id.textPass1)EditText textPass1;
    @ViewInject(id = R.id.textEmail)EditText textEmail;
	@ViewInject(click = "btn_backClick",id = R.id.btn_back) ImageButton btn_back;
	@ViewInject(click = "btnClick",id = R.id.checkBox2) CheckBox checkBox2;
	/**
	 * Holds the cached login row (DataCacheModel with type 'login').
	 */
	protected FinalDb  db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		db = FinalDb.create(this);
		MyApplication.getInstance().addActivity(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}
	public void btn_backClick(View v)
	{
		finish();
	}
	public void btnClick(View v) {
		Anim_Alpha=AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		// The other box is cleared only when the clicked box becomes checked; unchecking leaves
		// both boxes unchecked.
		case R.id.CheckBox01:
			if(CheckBox01.isChecked())
				checkBox2.setChecked(false);
			break;
		case R.id.checkBox2:
			if(checkBox2.isChecked())
				CheckBox01.setChecked(false);
			break;
		case R.id.textXieyi:
			Intent intent = new Intent(this, XieyiActivity.class);
			
			startActivity(intent);
			break;
			
		case R.id.btn_login:
			// Agreement to the member terms is checked before any field validation.
			if (!xieyi.isChecked()) {
				Toast.makeText(this, "请点击同意百业榜会员协议!", Toast.LENGTH_SHORT).show();
				return ;
				}
			
			AjaxParams params=new AjaxParams();
			// Only an empty field is rejected; whitespace-only input passes.
			if(textUid.getText().toString().equals("")||textUid.getText().toString().length()<=0)
			{
				Toast.makeText(RegActivity.this, "请输入用户名！", Toast.LENGTH_SHORT).show();
				return ;
			}
			if(textPass.getText().toString().equals("")||textPass.getText().toString().length()<=0)
			{
				Toast.makeText(RegActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
				return ;
			}
			// The confirmation must match exactly; nick and email are sent without checks.
			if(!textPass.getText().toString().equals(textPass1.getText().toString()))
			{
				Toast.makeText(RegActivity.this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
				return ;
			}
			// The dialog is shown only after every early return, so a validation failure never
			// leaves it open.
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();
			params.put("user", textUid.getText().toString());
			params.put("nick", textNick.getText().toString());
			params.put("pass", textPass.getText().toString());
			params.put("city_id", city);
			params.put("tjr", "");
			params.put("email", textEmail.getText().toString());
			if(CheckBox01.isChecked())
				params.put("usertype", "U");
			else
				params.put("usertype", "E");
			// Declared final so the registration callback can reuse the same client for the
			// follow-up login.
			final FinalHttp fh=new FinalHttp();
			fh.post(DOMAIN+"/app/user.ashx?type=reg",params, new AjaxCallBack<String>() {
				 
				@Override
				public void onSuccess(String t) {
				// Reply codes: "1" means registered, "2" means the user name is taken, and any
				// other text is shown inside the failure toast.
				if(t.equals("1"))
				{
					Toast.makeText(RegActivity.this,"注册成功！", Toast.LENGTH_SHORT).show();
					AjaxParams loginParams = new AjaxParams();
					loginParams.put("uid", textUid.getText().toString());
					loginParams.put("pwd", textPass.getText().toString());
					// Login uses the keys uid and pwd, unlike the user and pass keys of the
					// registration request.
					fh.post(DOMAIN+"/app/user.ashx?type=login", loginParams, new AjaxCallBack<String>() {
						 
						@Override
						public void onSuccess(String t) {
							try { 
								// "0" means the credentials were rejected; any other reply is
								// treated as a JSON array of user records.
								if(t.equals("0"))
								{
									dialogLoading.dismiss();
									Toast.makeText(RegActivity.this,"登录失败,错误的用户名或密码！", Toast.LENGTH_SHORT).show();
									
								}
								else
								{
									// Deleting before saving keeps a single 'login' row. The raw
									// reply is cached before parsing, so a reply that is not valid
									// JSON is still stored and then reaches the catch.
									db.deleteByWhere(DataCacheModel.class, "type='login'");
									DataCacheModel dataCache=new DataCacheModel();
									dataCache.setType("login");
									dataCache.setValue(t);
									db.save(dataCache);
									getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString("userjson", t).commit();
								JSONArray jsonArray = new JSONArray(t);
								// Each element overwrites the same inherited user fields, so the
								// last record wins.
								for (int i = 0; i < jsonArray.length(); i++) {

									JSONObject jsonObject2=(JSONObject) jsonArray.opt(i);
									Map<String,String> map=new HashMap<String,String>();
									user_name=jsonObject2.getString("user_name").replace("null", "");
									diancai=jsonObject2.getString("diancai").replace("null", "");
									user_points=jsonObject2.getString("user_points").replace("null", "");
									user_code=jsonObject2.getString("user_code").replace("null", "");
									enterpris_code=jsonObject2.getString("enterpris_code").replace("null", "");
									spread_category_code=jsonObject2.getString("spread_category_code").replace("null", "");
									user_nick_name=jsonObject2.getString("user_nick_name").replace("null", "");
									user_real_name=jsonObject2.getString("user_real_name").replace("null", "");
									user_sex=jsonObject2.getString("user_sex").replace("null", "");
									user_idcard=jsonObject2.getString("user_IDcode").replace("null", "");
									user_address=jsonObject2.getString("user_address").replace("null", "");
									user_card_number=jsonObject2.getString("user_card_number").replace("null", "");
									user_qq=jsonObject2.getString("user_qq").replace("null", "");
									user_url=jsonObject2.getString("user_url").replace("null", "");
									user_introduction=jsonObject2.getString("user_introduction").replace("null", "");
									user_postCode=jsonObject2.getString("user_post_code").replace("null", "");
									user_mobile=jsonObject2.getString("user_mobile").replace("null", "");
									// user_type is also trimmed, which removes surrounding spaces
									// from values such as " U".
									user_type=jsonObject2.getString("user_type").replace("null", "").trim();
									user_is_check=jsonObject2.getString("user_is_check").replace("null", "");
								}
								 dialogLoading.dismiss();
									isLogin=true;
									// Return carries an enterprise code to open after login; it is
									// reset to "" before the activity starts, so a later pass
									// through this branch goes to MainActivity.
									if(Return!=""){
									Intent intent=new Intent(RegActivity.this,QiYeShowActivity.class);
									intent.putExtra("code", Return);
									Return="";
									startActivity(intent);
									}
									else{
										Intent intent = new Intent(RegActivity.this,MainActivity.class);
										startActivity(intent);
									}
								}
								
								
							} catch (JSONException e) {
								// A parse failure is reported with the same message as rejected
								// credentials.
								dialogLoading.dismiss();
								e.printStackTrace();
								Toast.makeText(RegActivity.this,"登录失败,错误的用户名或密码！", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							// A failed login request only closes the dialog; the account is
							// already registered at this point.
							dialogLoading.dismiss();
						}
					});
				}
				else if(t.equals("2")){
					dialogLoading.dismiss();
					
					Toast.makeText(RegActivity.this, "用户名已存在！", Toast.LENGTH_SHORT).show();
				}
				else
				{
				dialogLoading.dismiss();
				dialogLoading.dismiss();
					Toast.makeText(RegActivity.this,"注册失败,"+t+"！", Toast.LENGTH_SHORT).show();
				}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed registration request closes the dialog without a message.
				dialogLoading.dismiss();
				}
			});
			break;

		default:
			break;
		}
	}

}
