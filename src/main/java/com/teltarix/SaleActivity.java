/*
 * Records a purchase at one enterprise, letting the user spend points, sent as bangbi, against an
 * amount. onCreate sends two independent GETs. The user-info reply sets user_money and the balance
 * text and shows the submit button. The enterprise reply sets the name and the jifen cap, prefills
 * the points field and enables submitting. The shared watcher recomputes the payable amount
 * whenever either input changes. button_up posts the fields to AddConsume and closes the screen
 * when the reply is 1.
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

import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleActivity extends BaseActivity {
	
	@ViewInject(id = R.id.btn_back, click = "btnClick")
	ImageView btn_back;
	@ViewInject(id = R.id.btn_more, click = "btnClick")
	ImageView btn_more;
	
	@ViewInject(id = R.id.button_up, click = "btnClick")
	Button button_up;
	
	@ViewInject(id = R.id.EditText01)
	EditText editText1;
	@ViewInject(id = R.id.editText2)
	EditText editText2;
	@ViewInject(id = R.id.EditText03)
	EditText editText3;

	@ViewInject(id = R.id.zhekou)
	TextView zhekou;
	@ViewInject(id = R.id.sjmc)
	TextView sjmc;
	@ViewInject(id = R.id.totaljifen)
	TextView totaljifen;
	
	
	/**
	 * Points balance from the user-info reply; 0 until that reply arrives, so an earlier
	 * enterprise reply prefills 0 points.
	 */
	int user_money;
	
	String code;
	String name;
	/**
	 * Set to an empty string when the intent has no orderId, so the post sends a value either way.
	 */
	String orderId;
	/**
	 * Points cap for this enterprise; stays 200 when the reply's jifen cannot be parsed as an
	 * integer.
	 */
	int jifen=200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale);
		
		MyApplication.getInstance().addActivity(this);
		mContext = SaleActivity.this;
		
		initPopupWindow();
		// editText3 only shows the computed payable amount, so it takes no focus or cursor.
		setEditTextReadOnly(editText3);
		FinalHttp fh = new FinalHttp();
		String url = DOMAIN + "/app/user.ashx?type=userinfo&userCode="+user_code;
        fh.get(url, new AjaxCallBack<String>(){
			
        	@Override
        	public void onSuccess(String t) {
        		try {
					JSONArray jsonArray = new JSONArray(t);

					for (int i=0; i<jsonArray.length(); i++){
		                 JSONObject  jsonObject2 = (JSONObject) jsonArray.opt(i);
		                 user_money=Integer.parseInt(jsonObject2.getString("user_money"));
		                 totaljifen.setText(jsonObject2.getString("user_money"));
		                 button_up.setVisibility(View.VISIBLE);
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
			}
			});	
		
		Intent intent = getIntent();
		code = intent.getStringExtra("code");
		if(intent.getStringExtra("orderId")!=null)
		{
			orderId =intent.getStringExtra("orderId");
		}
		else
		{
			orderId ="";
		}
		// Stays disabled until the enterprise reply enables it.
		button_up.setEnabled(false);
		// Both inputs share one watcher, so editing either recomputes editText3.
		editText2.addTextChangedListener(watcher);  
		editText1.addTextChangedListener(watcher);
		
        dialogLoading = new HkDialogLoading(this);
        dialogLoading.show();
		
		fh.get(DOMAIN +
				"/app/list.ashx?type=enterpris_info&city="+city+"&code="+code, new AjaxCallBack<String>(){
					
		        	@Override
		        	public void onSuccess(String t) {
		        		try {
							JSONArray jsonArray = new JSONArray(t);

							for (int i=0; i<jsonArray.length(); i++){
				                 JSONObject  jsonObject2 = (JSONObject) jsonArray.opt(i);
				                 HashMap<String, Object> map = new HashMap<String, Object>();
                
				                 sjmc.setText(jsonObject2.getString("enterpris_name"));
				                 button_up.setEnabled(true);
				                 try{
				                	 // A literal null becomes an empty string, parseInt throws,
				                	 // and the empty catch keeps the previous jifen.
				                	 jifen=Integer.parseInt(jsonObject2.getString("jifen").replace("null", ""));
				                 }catch(Exception ex){}
				                 
				                 // Prefills the smaller of balance and cap: balance 150 and cap
				                 // 200 give 150; equal values take user_money.
				                 if(user_money>jifen)
				                 {
				                	 editText1.setText(String.valueOf(jifen));
				                 }
				                 else
				                 {
				                	 editText1.setText(String.valueOf(user_money));
				                 }
				                 // Ten points count as one unit of money: 150 points give 15.0.
				                 Double bili1 = Double.parseDouble(editText1.getText().toString())/10;
				                 zhekou.setText("使用"+editText1.getText().toString()+"抵扣"+bili1+"元");
				                 
							}
							dialogLoading.dismiss();
						} catch (JSONException e) {

							e.printStackTrace();
							dialogLoading.dismiss();
						}
		        	}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						dialogLoading.dismiss();
						Toast.makeText(SaleActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
					}
					});	
	}
	
	/**
	 * Recomputes the payable amount after each edit of either input, using only afterTextChanged.
	 */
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
			if (editText1.getText().toString().length() > 0 && editText2.getText().toString().length() > 0) {
				// Typing 300 with jifen 200 resets the field to 200. That setText fires the
				// watcher again, which then passes this check.
				if( Integer.parseInt(editText1.getText().toString())>jifen)
				{
					editText1.setText(String.valueOf(jifen));
				}
				Double bili1 = Double.parseDouble(editText1.getText().toString())/10;
                // Amount 50 with 200 points gives 50 − 20 = 30.0. Amount 10 with 200 points gives
                // −10, clamped to 0.0.
                Double bili = Double.parseDouble(editText2.getText().toString())-bili1;
                if(bili<0)
                bili=0.0;
                
				editText3.setText(bili.toString());
			} else {
				// With either input empty, the payable amount is the raw amount text, which is
				// empty when the amount is empty.
				editText3.setText(editText2.getText().toString());
			}
		}

	};   
	/**
	 * Only EditText instances are changed; other TextViews pass through untouched.
	 */
	public void setEditTextReadOnly(TextView view) {  
	    if(view instanceof EditText){  
	        view.setCursorVisible(false);  
	        view.setFocusable(false);  
	        view.setFocusableInTouchMode(false);  
	    }  
	}  


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void  btnClick(View v){
		Anim_Alpha = AnimationUtils.loadAnimation(SaleActivity.this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId())
		{
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_more:
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0);
				} else {
					popupWindow.dismiss();
				}
				break;
			case R.id.touxiang:
				showPaizhaoDialog();
				break;
			case R.id.button_up:
				
				// A new dialog replaces the field's reference, so the callbacks below dismiss this
				// one.
				dialogLoading = new HkDialogLoading(this);
		        dialogLoading.show();
		        
		        FinalHttp fh = new FinalHttp();
		        
		        AjaxParams params = new AjaxParams();
		        params.put("userCode", user_code);
		        params.put("enterprisCode", code);
		        params.put("orderId", orderId);
		        params.put("cityId", city);
		        params.put("money", editText2.getText().toString());
		        params.put("bangbi", editText1.getText().toString());
		        // money1 is the computed payable amount taken from editText3.
		        params.put("money1", editText3.getText().toString());
		        
		        fh.post(DOMAIN+"/app/user.ashx?type=AddConsume", params, new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String t) {
					// Only an exact reply of 1 counts as success; any other body is shown inside
					// the failure toast.
					if (t.equals("1")) {
						Toast.makeText(SaleActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
						dialogLoading.dismiss();
						finish();
					} else {
						dialogLoading.dismiss();
						Toast.makeText(SaleActivity.this, "操作失败,"+t+"！", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(SaleActivity.this, "操作失败！",
							Toast.LENGTH_SHORT).show();
					dialogLoading.dismiss();

				}
			});	
				
				
				
				break;
			
		}
		
	}

}
