/*
 * Shows one job posting, requested by the "code" extra for the current city. The response fills
 * the title, salary, requirements, contact fields and company name, and loads the HTML description
 * into a WebView. The posting's enterprise code is kept in qycode, so tapping the company row
 * opens the enterprise screen for it. The bottom buttons navigate as in the job list screen, and
 * the "my" button chooses login or the main screen's tab 2 by isLogin.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobShowActivity extends BaseActivity {
	@ViewInject(id = R.id.btn_bendi, click = "btn_bendiClick")
	ImageButton btn_bendi;
	@ViewInject(id = R.id.btn_zhaopin, click = "btn_zhaopinClick")
	ImageButton btn_zhaopin;
	@ViewInject(id = R.id.btn_my, click = "btn_myClick")
	ImageButton btn_my;
	@ViewInject(id = R.id.btn_zhoubian, click = "btn_zhoubianClick")
	ImageButton btn_zhoubian;
	@ViewInject(id = R.id.zpdw, click = "btn_zpdwClick")
	LinearLayout zpdw;
	@ViewInject(id = R.id.webView1)
	WebView webView1;
	@ViewInject(id = R.id.textViewTitle)
	TextView textViewTitle;
	@ViewInject(id = R.id.textViewBianji)
	TextView textViewBianji;
	@ViewInject(id = R.id.textViewZuozhe)
	TextView textViewZuozhe;
	@ViewInject(id = R.id.textViewShijian)
	TextView textViewShijian;
	@ViewInject(id = R.id.txtXueli)
	TextView txtXueli;
	@ViewInject(id = R.id.txtGzjy)
	TextView txtGzjy;
	@ViewInject(id = R.id.txtSex)
	TextView txtSex;
	@ViewInject(id = R.id.txtAge)
	TextView txtAge;
	@ViewInject(id = R.id.txtLxr)
	TextView txtLxr;
	@ViewInject(id = R.id.txtTel)
	TextView txtTel;
	@ViewInject(id = R.id.txtEmail)
	TextView txtEmail;
	@ViewInject(id = R.id.txtDep)
	TextView txtDep;

	String code;
	/**
	 * Null until the response arrives. btn_zpdwClick passes whatever value is set at click time.
	 */
	String qycode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_show);
		MyApplication.getInstance().addActivity(this);
		code = getIntent().getStringExtra("code");
		// Draws the WebView in software with a fully transparent background (color 0).
		webView1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView1.setBackgroundColor(0);
		FinalHttp fh = new FinalHttp();
		fh.get(DOMAIN + "/app/list.ashx?type=" + "jobinfo" + "&city=" + city
				+ "&code=" + code, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {

				try {
					JSONArray jsonArray = new JSONArray(t);
					// Each element writes the same views, so if the array holds several postings
					// the last one is displayed.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj1 = (JSONObject) jsonArray.opt(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						textViewTitle.setText(obj1.getString("title"));
						textViewZuozhe.setText("招聘人数："
								+ obj1.getString("need_num"));
						textViewBianji.setText("月薪："
								+ obj1.getString("price"));
						txtXueli.setText("" + obj1.getString("degree"));
						txtGzjy.setText("" + obj1.getString("work_years"));
						txtSex.setText("" + obj1.getString("sex"));
						txtAge.setText("" + obj1.getString("age_min"));
						txtLxr.setText("" + obj1.getString("gjoblianxiren"));
						txtTel.setText("" + obj1.getString("tel"));
						txtEmail.setText("" + obj1.getString("email"));
						txtDep.setText("" + obj1.getString("enterpris_name"));
						qycode=obj1.getString("enterpris_code");
						String shijian = obj1.getString("addtime");
						textViewShijian.setText("发布时间：" + shijian);

						// JavaScript and UTF-8 are set before loading. The description HTML uses
						// DOMAIN as its base URL, so relative image and link paths resolve against
						// the server. The four appended breaks add blank space below the text.
						webView1.getSettings().setJavaScriptEnabled(true);
						webView1.getSettings().setDefaultTextEncodingName(
								"utf-8");
						WebSettings settings = webView1.getSettings();
						settings.setTextSize(WebSettings.TextSize.NORMAL);
						webView1.loadDataWithBaseURL(
								BaseActivity.DOMAIN,
								obj1.getString("description")
										+ "<br/><br/><br/><br/>", "text/html",
								"utf-8", null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(JobShowActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT)
							.show();
				}
			}

			// Failures are ignored, and the views keep their layout defaults.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void btn_bendiClick(View v) {
		Intent intent = new Intent(this, SelectCityActivity.class);
		startActivity(intent);
	}

	public void btn_zhaopinClick(View v) {
		Intent intent = new Intent(this, JobActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the enterprise screen with qycode from the loaded posting.
	 */
	public void btn_zpdwClick(View v) {
		Intent intent = new Intent(this, QiYeShowActivity.class);
		intent.putExtra("code", qycode);
		startActivity(intent);
	}

	public void btn_myClick(View v) {
		Intent intent;
		if (!isLogin)// 登陆成功以后，显示个人中心.true为已经登陆，false为没有登陆
		{
			intent = new Intent(this, LoginActivity.class);// 登陆或注册
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", 2);
		}
		startActivity(intent);
	}

	public void btn_zhoubianClick(View v) {
		Intent intent = new Intent(this, MapActivity.class);// 周边地图
		startActivity(intent);
	}

}
