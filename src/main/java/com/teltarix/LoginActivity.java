/*
 * Login screen: it checks that the account and password are filled in, posts them to the login
 * endpoint and treats a body of "0" as a rejection. Any other body is a JSON array of user
 * records. It is saved to SharedPreferences userInfo/userjson, which MainActivity reads on startup
 * to restore the login, and to the local database as the cached 'login' row. Its fields are then
 * copied into BaseActivity's static user fields before the screen moves on to a pending enterprise
 * page or to MainActivity.
 */
package com.teltarix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teltarix.cache.DataCacheModel;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity  extends BaseActivity implements View.OnClickListener{
	ImageButton		btn_back;//返回按钮
	Button			btn_login;//登录
	Button			btn_reg;//注册
	Button			button1;//找回密码
	EditText		uid,pwd;//帐号 密码
	FinalBitmap fb;
	HkDialogLoading dialogLoading;//信息提示框
	protected FinalDb db;//本地数据
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elogin);
		MyApplication.getInstance().addActivity(this);
		fb=FinalBitmap.create(this);
		db = FinalDb.create(this);
		btn_back	= (ImageButton)	findViewById(R.id.btn_back);
		btn_login	= (Button)	findViewById(R.id.btn_login_1);
		btn_reg	= (Button)	findViewById(R.id.btn_reg);
		button1	= (Button)	findViewById(R.id.button1);
		uid	= (EditText)	findViewById(R.id.uid);
		pwd = (EditText)	findViewById(R.id.pwd);
		btn_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		button1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click plays the alpha animation on the pressed view before it is handled.
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
	    v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_login_1:
			// An empty account or password only shows a toast, and no request is sent.
			if(uid.getText().toString().equals("")||!(uid.getText().toString().length()>0)){
				Toast.makeText(this, "请输入用户名！",Toast.LENGTH_SHORT).show();
			}else if(pwd.getText().toString().equals("")||!(pwd.getText().toString().length()>0)){
				Toast.makeText(this, "请输入密码！",Toast.LENGTH_SHORT).show();
			}else{
				// The loading dialog is dismissed on every exit path: rejection, success, parse
				// error and network failure.
				dialogLoading=new HkDialogLoading(this);
				dialogLoading.show();
				FinalHttp fh = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("uid", uid.getText().toString());
				params.put("pwd", pwd.getText().toString());
				fh.post(DOMAIN  + "/app/user.ashx?type=elogin", params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						try {
							// The server signals wrong credentials with the literal body "0".
							if(t.equals("0")){
								dialogLoading.dismiss();
								Toast.makeText(LoginActivity.this, "登录失败,错误的用户名或密码！",Toast.LENGTH_SHORT).show();
							}else{
								SharedPreferences sharedPreferences= getSharedPreferences("userInfo",Context.MODE_PRIVATE); 
								SharedPreferences.Editor  editor =sharedPreferences.edit();//获取编辑器
								editor.putString("userjson", t);
								editor.commit();//提交修改 
								// Earlier login rows are deleted before the save, so only the
								// newest response stays cached.
								db.deleteByWhere(DataCacheModel.class, "type='login'");
								DataCacheModel dcm	=  new DataCacheModel();
								dcm.setType("login");
								dcm.setValue(t);
								db.save(dcm);
								JSONArray jsonArray = new JSONArray(t);
								// With several records, the last one's values win. An empty array
								// sets no fields but still marks the user as logged in.
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
									Map<String,String> map=new HashMap<String,String>();
									// getString returns the text "null" for a JSON null, and
									// replace turns it into an empty string. A missing key throws
									// JSONException and lands in the catch below.
									user_name	=jsonObject2.getString("user_name").replace("null", "");//账户名称
									diancai	=jsonObject2.getString("diancai").replace("null", "");
									user_points	=jsonObject2.getString("user_points").replace("null", "");//积分
									user_code   =jsonObject2.getString("user_code").replace("null", "");//用户编号
									enterpris_code   =jsonObject2.getString("enterpris_code").replace("null", "");//企业编号
									spread_category_code   =jsonObject2.getString("spread_category_code").replace("null", "");//行业编号
									user_nick_name   =jsonObject2.getString("user_nick_name").replace("null", "");//用户昵称
									user_real_name   =jsonObject2.getString("user_real_name").replace("null", "");//用户真实姓名
									user_sex   =jsonObject2.getString("user_sex").replace("null", "");//用户性别
									// The server key user_IDcode fills user_idcard, and further
									// down user_post_code fills user_postCode.
									user_idcard   =jsonObject2.getString("user_IDcode").replace("null", "");//身份证
									user_address   =jsonObject2.getString("user_address").replace("null", "");//地址
									user_card_number  =jsonObject2.getString("user_card_number").replace("null", "");//银行帐号
									user_qq =jsonObject2.getString("user_qq").replace("null", "");//QQ号
									user_url  =jsonObject2.getString("user_url").replace("null", "");//个人或企业主页
									user_introduction =jsonObject2.getString("user_introduction").replace("null", "");//个人说明
									user_postCode   =jsonObject2.getString("user_post_code").replace("null", "");//邮编
									user_mobile   =jsonObject2.getString("user_mobile").replace("null", "");//手机号码
									// Only user_type is also trimmed of surrounding whitespace.
									user_type=jsonObject2.getString("user_type").replace("null", "").trim();//用户类型
									user_is_check   =jsonObject2.getString("user_is_check").replace("null", "");
								}
								dialogLoading.dismiss();
								isLogin=true;
								// A pending code in Return opens QiYeShowActivity with that code
								// as "code". Return is cleared so that later logins go to
								// MainActivity.
								if(Return!=""){
									Intent intent=new Intent(LoginActivity.this,QiYeShowActivity.class);
									intent.putExtra("code", Return);
									Return="";
									startActivity(intent);
								}else{
									Intent intent=new Intent(LoginActivity.this,MainActivity.class);
									startActivity(intent);		
								}
							}
						} catch (JSONException e) {
							
							// A parse failure shows the same message as wrong credentials.
							dialogLoading.dismiss();
							e.printStackTrace();
							Toast.makeText(LoginActivity.this, "登录失败,错误的用户名或密码！",Toast.LENGTH_SHORT).show();
						}
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					// A network failure also reports a wrong username or password.
					Toast.makeText(LoginActivity.this, "登录失败,错误的用户名或密码！",Toast.LENGTH_SHORT).show();
					dialogLoading.dismiss();
				}
			});
			}
			break;
		case R.id.btn_reg:
			// Registration and password recovery open their own screens and leave this one on the
			// back stack.
			Intent intent=new Intent(LoginActivity.this,RegActivity.class);
			startActivity(intent);
			break;
		case R.id.button1:
			Intent intent1=new Intent(LoginActivity.this,FindPwdActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

}
