/*
 * Shows the two amounts passed in the launching intent, then fetches the user's record to display
 * the points total and the balance left after subtracting fjf. A click on btn_fjf sends an
 * FxConsume request for the intent's id under a loading dialog and then returns to
 * MyConsumeActivity, while btn_back just closes the screen.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FanJiFenActivity extends BaseActivity {

	/**
	 * Read from the intent in onCreate and later sent as the record id in the FxConsume request.
	 */
	String id;
	@ViewInject(id=R.id.shouru)TextView shouru;
	@ViewInject(id=R.id.zhichu)TextView zhichu;
	@ViewInject(id=R.id.myjifen)TextView myjifen;
	@ViewInject(id=R.id.yue)TextView yue;
	@ViewInject(id=R.id.btn_fjf,click="btnClick") Button btn_fjf; 		//返积分
	 @ViewInject(id =R.id.btn_back,click="btnClick") ImageView btn_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fan_ji_fen);
		Intent intent1=getIntent();
		id=intent1.getStringExtra("id");
		// The intent must carry sfk and fjf, since replace runs on them directly; stripping the
		// yuan sign lets fjf parse as an integer, e.g. "￥30" becomes "30".
		final String sfk=intent1.getStringExtra("sfk").replace("￥", "");
		final String fjf=intent1.getStringExtra("fjf").replace("￥", "");
		shouru.setText("+"+sfk);
		zhichu.setText(fjf);
		FinalHttp fh=new FinalHttp();
		fh.get(DOMAIN+"/app/user.ashx?type=userinfo&userCode="+user_code,new AjaxCallBack<String>(){

			@Override
			public void onSuccess(String t) {
				try {
					JSONArray jsonArray=new JSONArray(t);
					// Each element overwrites the same two views, so with several records the last
					// one's values stay shown.
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						myjifen.setText("积分总额 ："+jsonObject2.getString("user_money"));
						// For user_money 100 and fjf 30 this gives 70; fjf 130 gives -30, which
						// shows the toast and still displays the negative balance.
						int jifen=Integer.parseInt(jsonObject2.getString("user_money"))-Integer.parseInt(fjf);
						if(jifen<0){
							Toast.makeText(FanJiFenActivity.this, "您的积分不足，请先购买积分！", Toast.LENGTH_SHORT).show();
						}
						yue.setText("返还后积分余额："+jifen);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	//-----------------------button点击事件-------------------------------
		public void btnClick(View v){
			FinalHttp fh=new FinalHttp();
			Anim_Alpha= AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		    v.startAnimation(Anim_Alpha);
			switch(v.getId()){
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_fjf:
				dialogLoading	= new HkDialogLoading(this);
				dialogLoading.show();
				fh.get(DOMAIN+"/app/user.ashx?type=FxConsume&id="+id+"&userCode="+user_code+"&usertype="+user_type.trim(), new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// The body is a status code: -1 for too few points, 1 for success, and
						// anything else is echoed in the failure toast.
						if(t.equals("-1")){
							Toast.makeText(FanJiFenActivity.this, "您的积分不足，请先购买积分！", Toast.LENGTH_SHORT).show();
						}else if(t.equals("1")){
							Toast.makeText(FanJiFenActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(FanJiFenActivity.this, "操作失败，请稍后再试," + t + "！", Toast.LENGTH_SHORT).show();
						}
						// Whatever the status, the button is disabled and the screen hands back to
						// MyConsumeActivity with FLAG_ACTIVITY_BROUGHT_TO_FRONT set.
						btn_fjf.setEnabled(false);
						Intent intent=new Intent(FanJiFenActivity.this,MyConsumeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intent);
						finish();
						dialogLoading.dismiss();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						dialogLoading.dismiss();
					}
				});
				break;
			}
		}
}
