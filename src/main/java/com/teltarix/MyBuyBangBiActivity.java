/*
 * Lets a user pick a gift and spend points on it. onCreate loads the user's point balance into
 * userpoint. Tapping lpxx fetches the gift list, and the dialog choice fills vtitle, vid, vnum and
 * vjifen. The TextWatcher on shuliang then sets jifenzhi to quantity times per-gift points,
 * limited by the remaining count. button_up checks that value against the balance and posts the
 * exchange. The class also holds payment order helpers and a Handler that shows results posted to
 * it as toasts.
 */
package com.teltarix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.pay.Result;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 积分兑换礼品
@SuppressLint("HandlerLeak")
public class MyBuyBangBiActivity extends BaseActivity {
	@ViewInject(id = R.id.username)
	TextView username;// 用户名
	@ViewInject(id = R.id.userpoint)
	TextView userpoint;// 用户积分
	@ViewInject(id = R.id.shuliang)
	EditText shuliang;// 数量
	@ViewInject(id = R.id.lpxx, click = "btnClick")
	EditText lpxx;// 礼品信息
	@ViewInject(id = R.id.jifen)
	TextView jifen;// 所需积分
	@ViewInject(id = R.id.synum)
	TextView synum;// 剩余数量
	@ViewInject(id = R.id.jifenzhi)
	EditText jifenzhi;// 需要兑掉的积分值

	@ViewInject(id = R.id.button_up, click = "btnClick")
	Button button_up;// 提交

	@ViewInject(id = R.id.btn_back, click = "btnClick")
	ImageView btn_back;// 返回
	@ViewInject(id = R.id.btn_more, click = "btnClick")
	ImageView btn_more;// 更多

	/**
	 * Selection state for the chosen gift. The gift dialog fills it, and both the watcher and the
	 * submit step read it. All values are strings taken from the server JSON, and they stay empty
	 * until a gift is picked.
	 */
	String user = "";
	String vtitle = "";
	String vid = "";
	String vnum = "";
	String vjifen = "";

	/**
	 * 支付宝支付业务
	 */
	public static final String TAG = "alipay-sdk";
	/**
	 * Values of Message.what used to tell mHandler's two message kinds apart. Both kinds end in a
	 * toast.
	 */
	private static final int RQF_PAY = 1;

	private static final int RQF_LOGIN = 2;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj is expected to be a String. It is wrapped in Result, and getResult() is what
			// the user sees.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				Toast.makeText(MyBuyBangBiActivity.this, result.getResult(),
						Toast.LENGTH_SHORT).show();
				break;
			case RQF_LOGIN:
				Toast.makeText(MyBuyBangBiActivity.this, result.getResult(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Takes a 10-character MMddHHmmss stamp, appends a random int and keeps the first 15
	 * characters. For example, "0314093005" plus -123456789 becomes "0314093005-1234". A negative
	 * int therefore puts a '-' in the number.
	 */
	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		Log.d(TAG, "outTradeNo: " + key);
		return key;
	}

	/**
	 * Returns an already-quoted key="value" fragment so it can be joined onto the order string.
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo(String out_trade_no) {
		// Builds key="value" pairs joined by &. Each value is wrapped in double quotes, and
		// total_fee is taken from the per-gift points text in jifen. The URLs are URL-encoded
		// first so their ':' and '/' do not break the pair format.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append("YOUR_PARTNER_ID");
		sb.append("\"&out_trade_no=\"");
		sb.append(out_trade_no);
		sb.append("\"&subject=\"");
		sb.append("\u8d2d\u4e70\u699c\u5e01");
		sb.append("\"&body=\"");
		sb.append("\u8d2d\u4e70\u699c\u5e01");
		sb.append("\"&total_fee=\"");
		sb.append(jifen.getText().toString());
		sb.append("\"&notify_url=\"");
		// 网址需要做URL编码
		sb.append(URLEncoder.encode("http://pay.example/AlipayMb/notify_url.aspx"));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder
				.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append("seller@mail.example");
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");
		return new String(sb);
	}

	// 按兑换数量计算所需积分，数量超过剩余数量时提示
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// An empty or non-numeric quantity, or empty vnum/vjifen before a gift is chosen,
				// makes parsing throw. The empty catch swallows this, so jifenzhi keeps its last
				// value. Example: quantity 3, vnum "10" and vjifen "50" give "150". A quantity of
				// 12 clears the field and shows a toast.
				int amount = Integer.valueOf(s.toString());
				int remain = Integer.valueOf(vnum);
				if (amount > remain) {
					// Clearing jifenzhi here makes button_up's empty-points check refuse the
					// submission.
					jifenzhi.setText("");
					Toast.makeText(MyBuyBangBiActivity.this,
							"\u9886\u53d6\u7684\u793c\u54c1\u6570\u91cf\u4e0d\u80fd\u5927\u4e8e\u5269\u4f59\u6570\u91cf\uff01", Toast.LENGTH_SHORT).show();
				} else {
					int points = Integer.parseInt(vjifen);
					jifenzhi.setText(String.valueOf(amount * points));
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_buy_bang_bi);
		MyApplication.getInstance().addActivity(this);
		BaseActivity.mContext = this;
		// Prepares the popupWindow that the btn_more case toggles.
		initPopupWindow();
		FinalHttp fh = new FinalHttp();
		user = getIntent().getStringExtra("user");
		username.setText(user);
		// TYPE_NULL stops the keyboard, so these two fields are filled only by code. lpxx still
		// receives clicks and opens the gift list.
		jifenzhi.setInputType(InputType.TYPE_NULL);// 不弹出输入键盘
		jifenzhi.setTextColor(Color.GRAY);// 不能修改，文本显示灰色
		lpxx.setInputType(InputType.TYPE_NULL);// 不弹出输入键盘
		lpxx.setTextColor(Color.GRAY);// 不能修改，文本显示灰色
		// 查询用户积分信息
		String url = DOMAIN + "/app/user.ashx?type=userinfoByLoginName&userCode="
				+ user;
		// The user id's prefix chooses which lookup the server uses. A null user keeps the
		// login-name URL.
		if (user != null && user.startsWith("yh")) {// 用户名以yh开头时改用userinfo接口查询
			url = DOMAIN + "/app/user.ashx?type=userinfo&userCode=" + user;
		}
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONArray jsonArray = new JSONArray(t);
					// Each element overwrites userpoint, so the last element's user_points is
					// shown. An empty array leaves the text unchanged.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						userpoint.setText(jsonObject.getString("user_points"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
		shuliang.addTextChangedListener(watcher);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void btnClick(View v) {
		FinalHttp fh = new FinalHttp();
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);// 按钮点击效果
		v.startAnimation(Anim_Alpha);

		switch (v.getId()) {
		case R.id.btn_more:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(btn_more,
						btn_more.getLayoutParams().width / 2, 0);
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.lpxx:// 选择兑换的礼品
			Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);// 按钮点击效果
			v.startAnimation(Anim_Alpha);
			fh.get(DOMAIN + "/app/user.ashx?type=gift&code="
					+ BaseActivity.enterpris_code, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					try {
						JSONArray jsonArray = new JSONArray(t);
						String vals = "";
						String ids = "";
						String nums = "";
						String jifens = "";
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray
									.opt(i);
							// The four lists are built in the same order, so after splitting,
							// index "which" points to the same gift in each array. A literal
							// "null" inside a value is removed.
							vals += jsonObject.getString("title").replace(
									"null", "")
									+ ",";
							ids += jsonObject.getString("id").replace("null",
									"")
									+ ",";
							nums += jsonObject.getString("num").replace("null",
									"")
									+ ",";
							jifens += jsonObject.getString("jifen").replace(
									"null", "")
									+ ",";
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MyBuyBangBiActivity.this);
						// Only vals has its trailing comma trimmed. String.split drops trailing
						// empty strings anyway, so the other arrays still line up. An empty list
						// gives a single empty title.
						if (vals.length() > 0) {
							vals = vals.substring(0, vals.length() - 1);
						}
						final String[] titles = vals.split(",");
						final String[] idArr = ids.split(",");
						final String[] numArr = nums.split(",");
						final String[] jifenArr = jifens.split(",");
						builder.setItems(titles,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										vtitle = titles[which];
										vnum = numArr[which];
										vid = idArr[which];
										vjifen = jifenArr[which];
										lpxx.setText(vtitle);
										jifen.setText(vjifen);
										synum.setText(vnum);
										// This defaults to one gift's points. shuliang is not
										// touched, so the watcher recomputes only once the user
										// edits the quantity.
										jifenzhi.setText(vjifen);// 默认按一个礼品所需积分
									}
								});
						builder.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				}
			});

			break;

		case R.id.button_up:// 提交
			// Checks run in this order: points non-empty and not "0", then a gift is chosen, then
			// points do not exceed the balance shown in userpoint.
			if (jifenzhi.getText().toString().length() <= 0
					|| jifenzhi.getText().toString().equals("0")) {
				Toast.makeText(this, "\u8bf7\u8f93\u5165\u5151\u6362\u7684\u79ef\u5206\u503c\uff01", Toast.LENGTH_SHORT).show();
			} else if (lpxx.getText().toString().length() <= 0
					|| lpxx.getText().toString().equals("0")) {
				Toast.makeText(this, "\u8bf7\u8f93\u5165\u5151\u6362\u793c\u54c1\u4fe1\u606f\uff01", Toast.LENGTH_SHORT).show();
			} else if (Integer.parseInt(jifenzhi.getText().toString()) > Integer
					.parseInt(userpoint.getText().toString())) {
				Toast.makeText(this, "\u79ef\u5206\u4e0d\u80fd\u5927\u4e8e\u7528\u6237\u79ef\u5206\u4f59\u989d\uff01", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					dialogLoading = new HkDialogLoading(this);
					dialogLoading.show();
					AjaxParams params = new AjaxParams();
					params.put("username", user);
					params.put("giftname", vtitle);
					// "num" is the raw quantity text, while "point" is the computed total in
					// jifenzhi.
					params.put("num", shuliang.getText().toString());
					params.put("giftid", vid);
					params.put("userCode", BaseActivity.user_code);
					params.put("enterpris_code", BaseActivity.enterpris_code);
					params.put("point", jifenzhi.getText().toString());
					params.put("desc", vtitle);
					fh.post(DOMAIN + "/app/user.ashx?type=duihuanpoint", params,
							new AjaxCallBack<String>() {
								@Override
								public void onSuccess(String t) {
									// Here only "0" means failure. Every other body counts as
									// success and closes the screen.
									if(t.equals("0")){
										dialogLoading.dismiss();
										Toast.makeText(MyBuyBangBiActivity.this,
												"\u79ef\u5206\u5151\u6362\u5931\u8d25\uff01",
												Toast.LENGTH_SHORT).show();
									}else {
									Toast.makeText(MyBuyBangBiActivity.this,
											"\u79ef\u5206\u5151\u6362\u6210\u529f\uff01",
											Toast.LENGTH_SHORT).show();
									finish();
									dialogLoading.dismiss();
									}
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									Toast.makeText(MyBuyBangBiActivity.this,
											"\u63d0\u4ea4\u5931\u8d25," + strMsg + "\uff01",
											Toast.LENGTH_SHORT).show();
									dialogLoading.dismiss();
								}
							});

				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(this, R.string.remote_call_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.touxiang:
			showPaizhaoDialog();
			break;
		default:
			break;
		}

	}

}
