/*
 * Shows one enterprise's detail page and lets a logged-in user comment on it. onCreate reads the
 * enterprise "code" from the intent and requests the enterprise record. The response fills the
 * text views, the logo and the HTML description in the WebView, then calls BindData, which
 * requests page 1 of comments and shows its first entry. The response also stores address, contact
 * and other fields that the share action later reads. btnClick handles every clickable view: popup
 * toggle, back, comment posting, the full comment list and sharing.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiYeShowNormalActivity extends BaseActivity {
/**
 * Loads the logo image from DOMAIN plus the record's litpic path into sbzzp.
 */
FinalBitmap fb;
@ViewInject(click = "btnClick",id = R.id.btn_back) ImageView btn_back;
@ViewInject(click = "btnClick",id = R.id.zkqb)ImageView zkqb;

@ViewInject(id=R.id.shuoming)TextView shuoming;
@ViewInject(id=R.id.dizhi)TextView dizhi;
@ViewInject(id=R.id.dianhua)TextView dianhua;
@ViewInject(id=R.id.plnr)TextView plnr;
@ViewInject(id=R.id.plr)TextView plr; 
@ViewInject(id=R.id.fqr)TextView fqr;
@ViewInject(click = "btnClick",id = R.id.imageView1)Button imageView1;
@ViewInject(id=R.id.checkBox1)CheckBox checkBox1;
@ViewInject(id=R.id.ftnr)EditText ftnr;

@ViewInject(id=R.id.textViewBianji)TextView textViewBianji;
@ViewInject(id=R.id.textViewShijian)TextView textViewShijian;
@ViewInject(id=R.id.bangdan)TextView title;
@ViewInject(click = "btnClick",id = R.id.btn_more)ImageView btn_more;
@ViewInject(id=R.id.sbzzp)ImageView sbzzp;
@ViewInject(id=R.id.textViewTitle) TextView textViewTitle;
@ViewInject(click = "btnClick",id = R.id.btn_share)ImageView btn_share;
@ViewInject(id=R.id.webView1)WebView webView1;
/**
 * These start as empty strings, so sharing before the record arrives puts empty text into the
 * message rather than failing.
 */
String enterpris_description="";
String spread_category_code="";
String enterpris_B_discount="";
String enterpris_V_discount="";
String enterpris_address="";
String enterpris_contact="";
String enterpris_is_spread="";
/**
 * Key for the enterprise info request, the comment list, the comment post and the CommentActivity
 * extra.
 */
String code;
/**
 * Filled from position_y and position_x; left null when the record lacks numeric coordinates.
 */
Double lat,lng;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qi_ye_show_normal);
		MyApplication.getInstance().addActivity(this);
		code=this.getIntent().getStringExtra("code");
		fb=FinalBitmap.create(this);
		FinalHttp fh=new FinalHttp();

		mContext=this;
		// Builds the inherited popupWindow that the btn_more case of btnClick shows and dismisses,
		// so it must exist before that button can be clicked.
		initPopupWindow();
		fh.get(DOMAIN+"/app/list.ashx?type=enterpris_info&city="+city+"&code="+code, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try { 
					JSONArray jsonArray = new JSONArray(t);
					// Each element writes to the same views, so with several elements the last one
					// wins; an empty array leaves the layout defaults and never calls BindData.
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObject2=(JSONObject) jsonArray.opt(i);
						Map<String,String> map=new HashMap<String,String>();
						textViewTitle.setText(jsonObject2.getString("enterpris_name"));
						title.setText(jsonObject2.getString("list_name"));
						// replace("null", "") removes every occurrence of that substring, so a
						// JSON null, which getString returns as "null", shows as an empty value,
						// e.g. "说明：null" becomes "说明：".
						shuoming.setText("说明："+jsonObject2.getString("enterpris_summary").replace("null", ""));
						dizhi.setText("地址："+jsonObject2.getString("enterpris_address").replace("null", ""));
						dianhua.setText("电话："+jsonObject2.getString("enterpris_contact").replace("null", ""));
						// Coordinates are parsed in their own try so that a missing or non-numeric
						// position does not abort the rest of the page; getDouble throws in those
						// cases.
						try {
						 lat =  jsonObject2.getDouble("position_y");
						 lng =  jsonObject2.getDouble("position_x");
						}
						catch(Exception ex){}
						// A missing key makes getString throw JSONException, which jumps to the
						// toast below and leaves any views already set unchanged.
						textViewBianji.setText("媒体指数："+jsonObject2.getString("enterpris_media_count")+"   人气指数："+jsonObject2.getString("enterpris_appraise_count"));
						fqr.setText("发起人: "+jsonObject2.getString("enterpris_user_real_name").replace("null", ""));
						textViewShijian.setText("编辑："+jsonObject2.getString("enterpris_check_user").replace("null", "")+"  "+jsonObject2.getString("enterpris_create_time").replace("null", ""));
						
						enterpris_description=jsonObject2.getString("enterpris_description").replace("null", "");
						spread_category_code=jsonObject2.getString("spread_category_code");
						enterpris_B_discount=jsonObject2.getString("enterpris_B_discount");
						enterpris_V_discount=jsonObject2.getString("enterpris_V_discount");
						// Address and contact are kept without the "null" stripping, and the share
						// text uses these raw values.
						enterpris_address=jsonObject2.getString("enterpris_address");
						enterpris_contact=jsonObject2.getString("enterpris_contact");
						enterpris_is_spread=jsonObject2.getString("enterpris_is_spread");
						
						// An empty litpic shows the bundled logo; otherwise the relative path is
						// appended to DOMAIN.
						if(jsonObject2.getString("litpic").equals(""))
							sbzzp.setImageResource(R.drawable.login_logo);
						else
							fb.display(sbzzp, DOMAIN+jsonObject2.getString("litpic"));
						if(spread_category_code.equals("qylb42")){
						}
						// Several settings are applied twice here; the later call takes effect, so
						// the text size ends up NORMAL.
						webView1.getSettings().setJavaScriptEnabled(true);
						webView1.getSettings().setDefaultTextEncodingName("utf-8") ;
						webView1.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
						String mimeType = "text/html";
						String encoding = "utf-8";

						webView1.getSettings().setJavaScriptEnabled(true);
						webView1.getSettings().setSupportZoom(true);
						webView1.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);//设置默认缩放方式尺寸是far
						webView1.getSettings().setTextSize(WebSettings.TextSize.NORMAL);//设置字体尺寸
						webView1.getSettings().setBuiltInZoomControls(true);
						WebSettings webSettings = webView1.getSettings();
						webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						// DOMAIN as the base URL lets relative links and images inside the
						// description resolve against the server.
						webView1.loadDataWithBaseURL(DOMAIN, ""+enterpris_description, mimeType, encoding, null);

						// Runs once per array element, each time requesting comment page 1 again.
						BindData(1);
	
					}
				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(QiYeShowNormalActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
				}

			}
			 
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}

		});
		
	}
	
/**
 * Requests one page of comments for code and shows only the first entry of that page; a JSON error
 * shows a toast and a network failure is ignored.
 */
private void BindData(int page){
		
		FinalHttp fh=new FinalHttp();
		fh.get(DOMAIN+"/app/user.ashx?type=comment&code="+code+"&page="+page, new AjaxCallBack<String>() {
			 
			@Override
			public void onSuccess(String t) {
				try { 
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObject2=(JSONObject) jsonArray.opt(i);
						Map<String,String> map=new HashMap<String,String>();
						if(i==0){
							// The literal wrapper div tags are removed so that only the comment
							// text remains.
							plnr.setText(jsonObject2.getString("comment_content").replace("<div class=\"dec\">", "").replace("</div>", ""));
							plr.setText("评论人："+jsonObject2.getString("user_real_name")+"  评论时间："+jsonObject2.getString("comment_create_time"));
						}

						
					}
				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(QiYeShowNormalActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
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
	public  void btnClick(View v) {
		Anim_Alpha=AnimationUtils.loadAnimation(this, R.anim.alpha_action);			
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_more:
			if (!popupWindow.isShowing()) {
				// The x offset is half the button's declared layout width.
				popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width/2, 0);
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.imageView1:
			// The login check comes before the dialog and request, so a logged-out user gets only
			// the toast.
			if(!isLogin)
			{
				Toast.makeText(QiYeShowNormalActivity.this, "请登陆后再发布评论！", Toast.LENGTH_SHORT).show();
				return ;
			}
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();
			FinalHttp fh=new FinalHttp();
			AjaxParams params=new AjaxParams();
			// A checked box posts the comment anonymously ("1"); otherwise "0" is sent.
			if(checkBox1.isChecked())
				params.put("anonymity", "1");
				else
					params.put("anonymity", "0");
			
			params.put("content", ftnr.getText().toString());
			params.put("articleCode", code);
			params.put("userCode", user_code);
			// The server answers "S" on success; any other body is appended to the failure toast.
			// Every path dismisses the loading dialog.
			fh.post(DOMAIN+"/app/user.ashx?type=savecomment", params, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
			if(!t.equals("S")){
				 dialogLoading.dismiss();
				Toast.makeText(QiYeShowNormalActivity.this, "评论提交失败！"+t, Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(QiYeShowNormalActivity.this, "评论提交成功！", Toast.LENGTH_SHORT).show();
				 dialogLoading.dismiss();
			}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			Toast.makeText(QiYeShowNormalActivity.this, "评论提交失败！", Toast.LENGTH_SHORT).show();
			 dialogLoading.dismiss();

			}
});
			break;
		case R.id.zkqb:
			// Opens the full comment list and passes the code and the title currently displayed.
			Intent intent5 = new Intent(this,CommentActivity.class);
			intent5.putExtra("code",code);
			intent5.putExtra("title",textViewTitle.getText());
			startActivity(intent5);
			break;
		
		 case R.id.btn_share://分享
		      Intent intent = new Intent(Intent.ACTION_SEND);
		      intent.setType("text/plain");
		      intent.putExtra(Intent.EXTRA_SUBJECT,"Share");
		      // The title comes from the view, while address and contact come from the raw fields,
		      // which are still empty if the record has not loaded.
		      intent.putExtra(Intent.EXTRA_TEXT, "商家名称："+textViewTitle.getText()+"   地址："+enterpris_address+"   电话:"+enterpris_contact+" (分享自百业榜)");
		      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      startActivity(Intent.createChooser(intent, "百业榜分享"));

		default:
			break;
		}

	}
}
