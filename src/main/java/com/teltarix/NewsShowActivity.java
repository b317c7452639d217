/*
 * Shows one article fetched by its code, shows the first comment on it, and lets a logged-in user
 * post a new comment. onCreate reads the "code" extra and requests the article as a JSON array. It
 * fills the title, editor and time views, loads the HTML body into the WebView, and then calls
 * BindData(1) to fetch comments. btnClick toggles the popup menu, posts a comment, or opens
 * CommentActivity for the full list. After a successful post it calls BindData(1) again, so the
 * shown comment is refreshed. The code field is set once in onCreate, and every request reads it.
 */
package com.teltarix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.content.SharedPreferences;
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

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsShowActivity extends BaseActivity {

	@ViewInject(click = "btn_backClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;
	@ViewInject(id = R.id.checkBox1)
	CheckBox checkBox1;
	@ViewInject(click = "btnClick", id = R.id.imageView1)
	Button imageView1;
	@ViewInject(id = R.id.textViewTitle)
	TextView textViewTitle;
	@ViewInject(id = R.id.textViewZuozhe)
	TextView textViewZuozhe;
	@ViewInject(id = R.id.textViewShijian)
	TextView textViewShijian;
	@ViewInject(id = R.id.textViewBianji)
	TextView textViewBianji;
	@ViewInject(id = R.id.webView1)
	WebView webView1;

	@ViewInject(id = R.id.plnr)
	TextView plnr;
	@ViewInject(id = R.id.plr)
	TextView plr;
	@ViewInject(id = R.id.ftnr)
	EditText ftnr;
	@ViewInject(click = "btnClick", id = R.id.zkqb)
	ImageView zkqb;

	/**
	 * Article code taken from the launching intent; the article URL, the comment URL, the posted
	 * comment and the CommentActivity extra all read it.
	 */
	String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_show);
		MyApplication.getInstance().addActivity(this);
		code = getIntent().getStringExtra("code");
		mContext = this;
		initPopupWindow();
		webView1.setBackgroundColor(Color.TRANSPARENT);

		FinalHttp fh = new FinalHttp();
		fh.get(DOMAIN + "/app/list.ashx?type=newsShow&city=" + city + "&code="
				+ code, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				try {
					// A malformed body or a missing key throws JSONException, which is caught
					// below and shown as an error toast. Each element writes to the same views, so
					// the values from the last element stay visible.
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						HashMap<String, Object> map = new HashMap<String, Object>();

						textViewTitle.setText(jsonObject
								.getString("article_title"));
						textViewBianji
								.setText("编辑："
										+ jsonObject.getString("user_real_name"));
						String shijian = jsonObject
								.getString("article_create_time");
						textViewShijian.setText(shijian);
						webView1.getSettings().setJavaScriptEnabled(true);
						webView1.getSettings().setDefaultTextEncodingName(
								"utf-8");
						webView1.getSettings().setTextSize(WebSettings.TextSize.SMALLER);

						String mimeType = "text/html";
						String encoding = "utf-8";

						webView1.getSettings().setJavaScriptEnabled(true);

						// 支持缩放，默认为true。
						webView1.getSettings().setSupportZoom(true);
						webView1.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
						// This replaces the SMALLER size set above, so the page is drawn at NORMAL
						// text size.
						webView1.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
						// 设置是否使用其内置的变焦机制，该机制集合屏幕缩放控件使用，默认是false，不使用内置变焦机制。
						webView1.getSettings().setBuiltInZoomControls(true);

						WebSettings webSettings = webView1.getSettings();
						// SINGLE_COLUMN lays the content out in one column no wider than the view.
						webSettings
								.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

						// DOMAIN is the base URL, so relative links and image paths in
						// article_content resolve against the server; the history URL is null.
						webView1.loadDataWithBaseURL(DOMAIN, ""
								+ jsonObject.getString("article_content"),
								mimeType, encoding, null);

						// The comment request starts only after an article element has been parsed
						// and shown.
						BindData(1);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NewsShowActivity.this, "数据返回错误，请稍后再试...",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	/**
	 * Requests one page of comments for the current code; the page number goes straight into the
	 * query string, and every call shown uses page 1.
	 */
	private void BindData(int page) {
		FinalHttp fh = new FinalHttp();
		fh.get(DOMAIN + "/app/user.ashx?type=artComment&code=" + code
				+ "&page=" + page, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						// Only the first comment of the page is shown and later entries are
						// ignored. Its wrapper is stripped, e.g. '<div class="dec">Nice</div>'
						// becomes 'Nice'.
						if (i == 0) {
							plnr.setText(jsonObject.getString("comment_content")
									.replace("<div class=\"dec\">", "")
									.replace("</div>", ""));
							plr.setText("评论人："
									+ jsonObject.getString("user_real_name")
									+ "  评论时间："
									+ jsonObject.getString("comment_create_time"));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NewsShowActivity.this, "数据返回错误，请稍后再试...",
							Toast.LENGTH_SHORT).show();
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

	public void btn_bendiClick(View v) {
		Intent intent = new Intent(this, SelectCityActivity.class);
		startActivity(intent);
	}

	public void btn_zhaopinClick(View v) {
		Intent intent = new Intent(this, JobActivity.class);
		startActivity(intent);
	}

	/**
	 * A non-empty stored "userjson" sets isLogin to true. An empty or missing value leaves the
	 * flag as it was, so an earlier true still counts.
	 */
	public void btn_myClick(View v) {
		SharedPreferences userInfo = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String userjson = userInfo.getString("userjson", "");
		if (userjson.length() > 0) {
			BaseActivity.isLogin = true;
		}
		Intent intent;
		if (!isLogin) {
			intent = new Intent(this, LoginActivity.class);

		} else {
			// Logged-in users open MainActivity on tab 2; everyone else goes to LoginActivity.
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", 2);
		}
		startActivity(intent);
	}

	public void btn_zhoubianClick(View v) {
		Intent intent = new Intent(this, MapActivity.class);
		startActivity(intent);
	}

	public void btn_backClick(View v) {
		finish();
	}

	public void btnClick(View v) {
		// Each handled tap first plays the alpha animation on the tapped view.
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		Intent intent = new Intent(this, ShangBangActivity.class);
		switch (v.getId()) {
		case R.id.btn_more:
			if (!popupWindow.isShowing()) {
				// The popup drops below btn_more, shifted right by half the button's layout width.
				popupWindow
						.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0);
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.imageView1:
			// Posting needs the inherited login flag; without it only a toast is shown and no
			// request is sent.
			if (!isLogin) {
				Toast.makeText(this, "请登陆后再发布评论！", Toast.LENGTH_SHORT).show();
			} else {
				dialogLoading = new HkDialogLoading(this);
				dialogLoading.show();

				FinalHttp fh = new FinalHttp();
				AjaxParams params = new AjaxParams();
				// The anonymity flag is sent as "1" when the box is checked and "0" otherwise.
				if (checkBox1.isChecked()) {
					params.put("anonymity", "1");
				} else {
					params.put("anonymity", "0");
				}
				params.put("content", ftnr.getText().toString());
				params.put("articleCode", code);
				params.put("userCode", user_code);

				fh.post(DOMAIN + "/app/user.ashx?type=saveArtcomment", params,
						new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								// The server reports success only with a body of exactly "S"; any
								// other body counts as failure. The loading dialog is dismissed on
								// every path.
								if (!t.equals("S")) {
									dialogLoading.dismiss();
									Toast.makeText(NewsShowActivity.this,
											"评论提交失败！", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(NewsShowActivity.this,
											"评论提交成功！", Toast.LENGTH_SHORT).show();
									dialogLoading.dismiss();
									// Reloading page 1 lets the displayed first comment change
									// after a successful post.
									BindData(1);
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Toast.makeText(NewsShowActivity.this,
										"评论提交失败！", Toast.LENGTH_SHORT).show();
								dialogLoading.dismiss();
							}
						});
			}
			break;
		case R.id.zkqb:
			Intent commentIntent = new Intent(this, CommentActivity.class);
			commentIntent.putExtra("code", code);
			commentIntent.putExtra("type", "art");
			// The title is passed as the TextView's CharSequence, not as a String.
			commentIntent.putExtra("title", textViewTitle.getText());

			startActivity(commentIntent);
			break;
		default:
			break;
		}

	}

}
