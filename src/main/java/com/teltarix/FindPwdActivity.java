/*
 * Resets a password through a phone verification flow. Clicking btn_yzm generates a four-digit
 * code, stores it in ymz and asks the server to text it to the entered number, then starts a
 * 60-second countdown that locks the button. Clicking btn_findpwd checks that all fields are
 * filled and that the typed code matches ymz before posting the reset.
 */
package com.teltarix;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.security.SecureRandom;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FindPwdActivity extends BaseActivity {
	@ViewInject(id =R.id.btn_back ,click="btnClick")  ImageButton btn_back;
	@ViewInject(id =R.id.btn_yzm ,click="btnClick")  Button  btn_yzm;
	@ViewInject(id =R.id.btn_findpwd ,click="btnClick")  Button btn_findpwd;
	@ViewInject(id = R.id.sjh)EditText sjh;
	@ViewInject(id = R.id.yzm)EditText yzm;
	@ViewInject(id = R.id.password)EditText password;
	/**
	 * Set each time a code is generated, before the send request goes out; it stays null until
	 * then, so the reset check rejects every entry.
	 */
	String ymz;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
	}
//-----------------------button点击事件-------------------------------
	public void btnClick(View v){
		Anim_Alpha= AnimationUtils.loadAnimation(this, R.anim.alpha_action);
	    FinalHttp fh = new FinalHttp();
		v.startAnimation(Anim_Alpha);
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_yzm:
			// The first test alone already catches an empty field, and whitespace-only input
			// passes both.
			if(sjh.getText().toString().equals("")||!(sjh.getText().toString().length()>0)){
				Toast.makeText(this, "请输入手机号！",Toast.LENGTH_SHORT).show();
			}else{
				// four-digit verification code in 1000..9999
				long  Temp  =  new SecureRandom().nextInt(9000)+1000;
				// Each press replaces ymz, so only the most recently generated code is accepted at
				// reset.
				ymz= Temp + "";
				dialogLoading	= new HkDialogLoading(this);
				dialogLoading.show();
				fh.get(DOMAIN  + "/app/user.ashx?type=sendmsg&types=pwd&mobile="+sjh.getText().toString()+"&yzm="+ymz, new AjaxCallBack<String>() {
					
					@Override
					public void onSuccess(String t) {
						// The countdown starts on any server reply, including the 404 status for a
						// rejected number, but not when the request itself fails.
						timer.start();
						dialogLoading.dismiss();
						if(t.equals("404")){
							Toast.makeText(FindPwdActivity.this, "手机号输入错误！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(FindPwdActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Toast.makeText(FindPwdActivity.this, "验证码发送失败！", Toast.LENGTH_SHORT).show();
						 dialogLoading.dismiss();
					}
				});
			}
			break;  
		// Checks run in order and the first empty field stops with its own toast; the code
		// comparison happens only once all three fields are filled.
		case R.id.btn_findpwd:
			if(sjh.getText().toString().equals("")||!(sjh.getText().toString().length()>0)){
				Toast.makeText(this, "请输入手机号！",Toast.LENGTH_SHORT).show();
			}else if(yzm.getText().toString().equals("")||!(yzm.getText().toString().length()>0)){
				Toast.makeText(this, "请输入验证码！",Toast.LENGTH_SHORT).show();
			}else if(password.getText().toString().equals("")||!(password.getText().toString().length()>0)){
				Toast.makeText(this, "请输入新密码！",Toast.LENGTH_SHORT).show();
			}else if(!yzm.getText().toString().equals(ymz)){
				Toast.makeText(this, "验证码错误！",Toast.LENGTH_SHORT).show();
			}else{
				dialogLoading	= new HkDialogLoading(this);
				dialogLoading.show();
				AjaxParams params = new AjaxParams();
				params.put("username", sjh.getText().toString());
				params.put("pwd",password.getText().toString());
				params.put("yzm", yzm.getText().toString());
				// The phone number doubles as the username; the server replies 0 on failure and
				// any other body counts as success.
				fh.post(DOMAIN+"/app/user.ashx?type=resetpwd",params, new AjaxCallBack<String>(){

					@Override
					public void onSuccess(String t) {
						if(t.equals("0")){
							dialogLoading.dismiss();
							Toast.makeText(FindPwdActivity.this, "找回密码失败！", Toast.LENGTH_SHORT).show();
						}else{
							dialogLoading.dismiss();
							Toast.makeText(FindPwdActivity.this, "找回密码成功！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Toast.makeText(FindPwdActivity.this, "找回密码失败,服务器错误！", Toast.LENGTH_SHORT).show();
						dialogLoading.dismiss();
					}
				});
			}
			break;   
		}
	}
	/**
	 * Runs for 60 s, ticking each second: onTick disables the button and shows the whole seconds
	 * left, counting down from about 60, and onFinish re-enables it with the original label. Being
	 * a field initializer, it exists before any click can start it.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {  

        @Override  
        public void onTick(long millisUntilFinished) { 
        	btn_yzm.setEnabled(false);
        	btn_yzm.setText(millisUntilFinished / 1000+"秒后可重发");  
        }  

        @Override  
        public void onFinish() {
        	btn_yzm.setEnabled(true);
        	btn_yzm.setText("获取验证码"); 
        }  
    };  
}
