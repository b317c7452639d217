/*
 * An activity form for adding or editing a staff account with a username and a password. Launched
 * with a "code" extra, it loads the existing username, locks that field and keeps saving disabled
 * until the load succeeds. btnClick checks that both fields are filled, then posts them with the
 * enterprise code. A reply of "1" returns to UserManageActivity, "2" reports a duplicate username,
 * and any other reply reports failure.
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
import android.widget.Toast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAddActivity extends BaseActivity {
	/**
	 * Views are bound by the ViewInject annotations; click = "btnClick" routes taps on those views
	 * to btnClick.
	 */
	@ViewInject(id = R.id.pwd)EditText pwd;
	@ViewInject(id = R.id.gonghao)EditText gonghao;
	@ViewInject(click = "btnClick",id = R.id.button1)Button button1;
	@ViewInject(click = "btnClick",id = R.id.btn_back)ImageView btn_back;
	@ViewInject(click = "btnClick",id = R.id.btn_more)ImageView btn_more;
	String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_add);
		Intent intent = getIntent();
		FinalHttp fh = new FinalHttp();
		// Edit mode: the code extra names the existing account.
		if(intent.getStringExtra("code")!=null){
			code = intent.getStringExtra("code");
			
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();
			// Only the successful parse re-enables saving, so after a failed or unparsable load
			// the button stays disabled.
			button1.setEnabled(false);
			
			
			fh.get(DOMAIN+"/app/user.ashx?type=yuangonginfo&code="+code, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {

					try {

						JSONArray jsonArray = new JSONArray(t);
							// Each element overwrites the username, so the last one is shown; the
							// field is locked so the username cannot be changed while editing.
							for (int i=0; i<jsonArray.length(); i++){
								JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
								gonghao.setText(jsonObject.getString("username").replace("null", ""));
								gonghao.setEnabled(false);
				        }
	
					dialogLoading.dismiss();
					button1.setEnabled(true);
					} catch (JSONException e) {
						e.printStackTrace();
						dialogLoading.dismiss();
						Toast.makeText(UserAddActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					dialogLoading.dismiss();
				
				} 
			});
			
		}
		
	}

	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.button1:
	
			
			if(gonghao.getText().toString().equals("") || gonghao.getText().toString().length()<=0){
				Toast.makeText(this, "请输入工号！", Toast.LENGTH_SHORT).show();
			
						
			}else if (pwd.getText().toString().equals("") || pwd.getText().toString().length()<=0){
				Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
			}else{
				dialogLoading = new HkDialogLoading(this);
				dialogLoading.show();
				AjaxParams params = new AjaxParams();
				params.put("username", gonghao.getText().toString());
				params.put("pwd", pwd.getText().toString());
				// enterpris_code is inherited from BaseActivity.
				params.put("enterpris_code", enterpris_code);
				
				if(getIntent().getStringExtra("code")!=null){
					// The code is sent only in edit mode.
					params.put("code", code);
				}
				
				
				FinalHttp fh = new FinalHttp();
				fh.post(DOMAIN+"/app/user.ashx?type=useradd", params,new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) { 
						// The server replies "1" for saved and "2" for an existing username;
						// anything else is treated as a failure.
						if(t.equals("1")){
							
							Toast.makeText(UserAddActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
							dialogLoading.dismiss();
							finish();
							Intent user = new Intent(UserAddActivity.this, UserManageActivity.class);
							// CLEAR_TOP returns to an existing UserManageActivity in the task and
							// removes the activities above it, rather than stacking a new one.
							user.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(user);
						}
					
						else if(t.equals("2")){
							dialogLoading.dismiss();
							Toast.makeText(UserAddActivity.this, "员工编号已存在！", Toast.LENGTH_SHORT).show();
						}else{
							dialogLoading.dismiss();
							Toast.makeText(UserAddActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Toast.makeText(UserAddActivity.this, "保存失败,服务器错误！", Toast.LENGTH_SHORT).show();
						dialogLoading.dismiss();
					
					} 
				});			
			
			}
			
			
		default:
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so no menu items are added.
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
}
