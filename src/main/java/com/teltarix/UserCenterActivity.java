/*
 * A support-library Fragment that shows the signed-in user's account center and routes each menu
 * row to another screen. jifen() first restores BaseActivity's static user fields from the
 * "userjson" preference, then asks the server for fresh points and review status. onCreateView
 * reads those statics to choose which merchant rows to show, and starts async requests for the
 * avatar and the favorite/footprint counts. onClick dispatches every registered view by id.
 * Merchant-only rows check the instance field user_is_check, which only the userinfo response
 * sets. Logout clears the preference, the login cache rows and the statics together.
 */
package com.teltarix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.cache.DataCacheModel;
import com.teltarix.util.ImageDownloader;
import com.teltarix.view.CircleImageView;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves every clickable row, so adding a row means registering it in onCreateView
 * and adding a matching case in onClick.
 */
public class UserCenterActivity extends Fragment implements View.OnClickListener {

	TextView TextViewNickName;
	/**
	 * Clickable menu rows. The goods, goods-type, dish, dish-type, chufang_set and user-management
	 * rows are meant for user_type "E"; the visibility block in onCreateView hides them for
	 * everyone else.
	 */
	LinearLayout line_chufang_set, line_user, line_dingdan ,line_diancai, line_gouwuche, line_jifen,
			line_xiaoxi, line_huika, line_qianbao11, line_pinglun, line_tuijian,
			line_yijian, line_logout, line_goods, line_goods_type, line_caipins_type, line_caipins, line_address,
			line_sbz, line_scbd,line_scdp,line_msg;
	
	/**
	 * Favorite-board, favorite-shop and footprint counters, filled from the user_tj response.
	 */
	TextView num_sc, num_sc_dp, num_zuji;
	
	AlertDialog alertDialog;
	AlertDialog.Builder builder;
	HkDialogLoading dialogLoading;
	ImageView btn_MyInfo, ewm, img;
	TextView my_textView_authorName, jifen, textSbz;

 	protected FinalDb db;
 	
	CircleImageView touxiang;
	private FinalBitmap fb;
	ImageDownloader imageLoader;
	
	/**
	 * Starts empty and only becomes "Y" when a userinfo response says so. Until then every
	 * review-gated row in onClick shows the pending-review dialog instead of opening its screen.
	 */
	String user_is_check = "";
	
	
	/**
	 * Host activity, cached so the async callbacks, dialogs and startActivityForResult calls have
	 * a Context.
	 */
	FragmentActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		activity = getActivity();
		
			// Runs before onCreateView so the static user fields are already restored from
			// preferences when the visibility checks and name labels read them.
			jifen();
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			View parentView = inflater.inflate(R.layout.activity_user_center,
				container, false);
	
		activity = getActivity();
	
		// These helpers are created on each view creation. db is used only by logout, and
		// imageLoader only by the avatar callback.
		fb = FinalBitmap.create(activity); // 初始化FinalBitmap模块
		db = FinalDb.create(activity);
		imageLoader = new ImageDownloader(activity);
		
		line_chufang_set = (LinearLayout) parentView.findViewById(R.id.line_chufang_set);
		line_user = (LinearLayout) parentView.findViewById(R.id.line_user);
		line_dingdan = (LinearLayout) parentView.findViewById(R.id.line_dingdan);
		
		line_gouwuche = (LinearLayout) parentView.findViewById(R.id.line_gouwuche);
		line_jifen = (LinearLayout) parentView.findViewById(R.id.line_jifen);
		line_huika = (LinearLayout) parentView.findViewById(R.id.line_huika);
		line_xiaoxi = (LinearLayout) parentView.findViewById(R.id.line_xiaoxi);
		line_qianbao11 = (LinearLayout) parentView.findViewById(R.id.line_qianbao11);
		line_pinglun = (LinearLayout) parentView.findViewById(R.id.line_pinglun);
		line_sbz = (LinearLayout) parentView.findViewById(R.id.line_sbz);
		line_tuijian = (LinearLayout) parentView.findViewById(R.id.line_tuijian);
		line_yijian = (LinearLayout) parentView.findViewById(R.id.line_yijian);
		line_logout = (LinearLayout) parentView.findViewById(R.id.line_logout);
		line_goods = (LinearLayout) parentView.findViewById(R.id.line_goods);
		line_goods_type = (LinearLayout) parentView.findViewById(R.id.line_goods_type);
		line_diancai = (LinearLayout) parentView.findViewById(R.id.line_diancai);
		line_address = (LinearLayout) parentView.findViewById(R.id.line_address);
		line_caipins = (LinearLayout) parentView.findViewById(R.id.line_caipins);
		line_caipins_type = (LinearLayout) parentView.findViewById(R.id.line_caipins_type);
		line_scbd = (LinearLayout) parentView.findViewById(R.id.line_scbd);
		line_scdp = (LinearLayout) parentView.findViewById(R.id.line_scdp);
		line_msg = (LinearLayout) parentView.findViewById(R.id.line_msg);
		num_sc = (TextView) parentView.findViewById(R.id.num_sc);
		num_sc_dp = (TextView) parentView.findViewById(R.id.num_sc_dp);
		num_zuji = (TextView) parentView.findViewById(R.id.num_zuji);
		textSbz = (TextView) parentView.findViewById(R.id.textSbz);
		
		
		line_scbd.setOnClickListener(this);
		line_scdp.setOnClickListener(this);
		line_msg.setOnClickListener(this);
		
		ewm = (ImageView) parentView.findViewById(R.id.ewm);

		touxiang = (CircleImageView) parentView.findViewById(R.id.touxiang);
		my_textView_authorName = (TextView) parentView.findViewById(R.id.yonghuming);
		TextViewNickName = (TextView) parentView.findViewById(R.id.nick);
		jifen = (TextView) parentView.findViewById(R.id.jifen);
		btn_MyInfo = (ImageView) parentView.findViewById(R.id.btn_MyInfo);
		
		
		line_dingdan.setOnClickListener(this);
		line_gouwuche.setOnClickListener(this);
		line_jifen.setOnClickListener(this);
		line_address.setOnClickListener(this);
		line_huika.setOnClickListener(this);
		line_xiaoxi.setOnClickListener(this);
		line_goods.setOnClickListener(this);
		line_qianbao11.setOnClickListener(this);
		line_pinglun.setOnClickListener(this);
		line_sbz.setOnClickListener(this);
		line_tuijian.setOnClickListener(this);
		line_yijian.setOnClickListener(this);

		ewm.setOnClickListener(this);
		touxiang.setOnClickListener(this);
		btn_MyInfo.setOnClickListener(this);
		line_logout.setOnClickListener(this);
		
		line_goods_type.setOnClickListener(this);
		line_caipins_type.setOnClickListener(this);
		line_caipins.setOnClickListener(this);
		line_diancai.setOnClickListener(this);
		line_chufang_set.setOnClickListener(this);
		line_user.setOnClickListener(this);
		
		// Example: user_type "E" with diancai "1" shows the goods rows, then hides them again, and
		// relabels textSbz. The dish and chufang rows keep their layout visibility. Any other type
		// hides all six merchant rows.
		if (BaseActivity.user_type.equals("E")) {
			line_goods.setVisibility(View.VISIBLE);
			line_goods_type.setVisibility(View.VISIBLE);
			
			textSbz.setText("店铺信息");
			
			if(BaseActivity.diancai.equals("1")){
				line_goods.setVisibility(View.GONE);
				line_goods_type.setVisibility(View.GONE);
			}
			
		} else {
			line_goods.setVisibility(View.GONE);
			line_goods_type.setVisibility(View.GONE);
			line_caipins.setVisibility(View.GONE);
			line_caipins_type.setVisibility(View.GONE);
			line_chufang_set.setVisibility(View.GONE);
			line_user.setVisibility(View.GONE);
		}

		// replace removes every "null" substring, not just a whole-value "null", so a name
		// containing those letters is shortened too.
		my_textView_authorName.setText(BaseActivity.user_name.replace("null", ""));
		TextViewNickName.setText( BaseActivity.user_nick_name.replace("null", "")); 
		jifen();
		// 获取头像
		FinalHttp fh = new FinalHttp();
		// The response body is treated as a server-relative path: it is appended to DOMAIN and the
		// image is loaded into the round avatar view. A failed request toasts the library's
		// message.
		fh.get(BaseActivity.DOMAIN + "/app/user.ashx?type=touxiang&code=" + BaseActivity.user_code,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						imageLoader.download(BaseActivity.DOMAIN + t, touxiang);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
					}
				});
		
		// 获取收藏， 足迹
		fh.get(BaseActivity.DOMAIN + "/app/user.ashx?type=user_tj&userCode=" + BaseActivity.user_code,
				new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				// The response is a JSON array. Each element overwrites all three counters, so the
				// last element wins and an empty array leaves the previous text. A parse error
				// only prints the stack trace.
				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						num_sc.setText(jsonObject2.getString("list_num"));
						num_sc_dp.setText(jsonObject2.getString("ent_num"));
						num_zuji.setText(jsonObject2.getString("msg_num"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
			}
		});

		return parentView;
	}

	@Override
	public void onResume() {
		// Refreshes the cached user fields and points each time the fragment returns to the
		// foreground.
		jifen();
		super.onResume();
	}


	/**
	 * Step one is synchronous: if "userjson" is non-empty, each array element's fields are copied
	 * into BaseActivity statics, with the last element winning. A missing key throws
	 * JSONException, which is swallowed, so fields assigned before it keep their new values and
	 * later ones keep their old ones. Step two then sends the userinfo request, keyed by whatever
	 * user_code is now.
	 */
	private void jifen() {

		// 从本地读取保存的用户信息
		SharedPreferences sp = activity
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String userjson = sp.getString("userjson", "");
		if (userjson.length() > 0) {
			try {
				JSONArray jsonArray = new JSONArray(userjson);

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);

					BaseActivity.user_name = jsonObject2.getString("user_name").replace("null", "");
					BaseActivity.user_points = jsonObject2.getString("user_points").replace("null", "");
					BaseActivity.user_code = jsonObject2.getString("user_code").replace("null", "");
					BaseActivity.user_nick_name = jsonObject2.getString("user_nick_name").replace("null", "");
					BaseActivity.user_real_name = jsonObject2.getString("user_real_name").replace("null", "");
					BaseActivity.user_sex = jsonObject2.getString("user_sex").replace("null", "");
					BaseActivity.user_idcard = jsonObject2.getString("user_IDcode").replace("null", "");
					BaseActivity.user_address = jsonObject2.getString("user_address").replace("null", "");
					BaseActivity.user_card_number = jsonObject2.getString("user_card_number").replace("null", "");
					BaseActivity.user_qq = jsonObject2.getString("user_qq").replace("null", "");
					BaseActivity.user_url = jsonObject2.getString("user_url").replace("null", "");
					BaseActivity.user_introduction = jsonObject2.getString("user_introduction").replace("null", "");
					BaseActivity.user_postCode = jsonObject2.getString("user_post_code").replace("null", "");
					BaseActivity.user_mobile = jsonObject2.getString("user_mobile").replace("null", "");
					// Trimmed because user_type is compared with equals("E") in onCreateView and
					// onClick, where padding would break the match.
					BaseActivity.user_type = jsonObject2.getString("user_type").replace("null", "").trim();
					BaseActivity.user_is_check = jsonObject2.getString("user_is_check").replace("null", "");
					BaseActivity.enterpris_code = jsonObject2.getString("enterpris_code").replace("null", "");
					BaseActivity.spread_category_code = jsonObject2.getString("spread_category_code").replace("null", "");
					BaseActivity.diancai = jsonObject2.getString("diancai").replace("null", "");
				}
			} catch (JSONException e) {
			}
		}
		
		// Must come after the restore above, since the URL uses the just-restored user_code. On a
		// logged-out state that value is "". Failures are ignored, so user_is_check keeps its last
		// value.
		FinalHttp fh = new FinalHttp();
		fh.get(BaseActivity.DOMAIN + "/app/user.ashx?type=userinfo&userCode=" + BaseActivity.user_code,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {

						try {
							JSONArray jsonArray = new JSONArray(t);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray
										.opt(i);
								
								// This writes the fragment's own review flag, not
								// BaseActivity.user_is_check. The idcard value comes from key
								// "user_idcard" here, while the cached JSON uses "user_IDcode".
								user_is_check = jsonObject2.getString("user_is_check").replace("null", "");
								BaseActivity.user_mobile = jsonObject2.getString("user_mobile").replace("null", "");
								BaseActivity.user_real_name = jsonObject2.getString("user_real_name").replace("null", "");
								BaseActivity.user_idcard = jsonObject2.getString("user_idcard").replace("null", "");

								// Points are shown as the server sent them, without the "null"
								// stripping applied to other fields.
								jifen.setText("积分：" + jsonObject2.getString("user_points"));

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {

					}
				});
	}


	@Override
	public void onClick(View v) {
		// Every click plays the alpha animation on the tapped view before the id dispatch.
		Animation Anim_Alpha = AnimationUtils.loadAnimation(activity, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);

		switch (v.getId()) {

		case R.id.btn_MyInfo:
			// 启动详细个人信息页面
			Intent intent = new Intent(activity, MyInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);

			break;

		case R.id.touxiang:
			showPaizhaoDialog();

			break;
		case R.id.ewm:
			
			MyDialog dialog = null;
			
			// Enterprise users get a QR image for their enterpris_code and everyone else for their
			// user_code. The image URL is passed to MyDialog to display.
			if (BaseActivity.user_type.equals("E")) {
				dialog = new MyDialog(activity, R.style.mystyle,
						R.layout.msg_dialog_layout, "", BaseActivity.DOMAIN
								+ "/HttpHandlers/GetQRCode.ashx?CodeText=" + BaseActivity.enterpris_code,
						"我的二维码");
			}else{
				dialog = new MyDialog(activity, R.style.mystyle,
						R.layout.msg_dialog_layout, "", BaseActivity.DOMAIN
								+ "/HttpHandlers/GetQRCode.ashx?CodeText=" + BaseActivity.user_code,
						"我的二维码");
			}

			dialog.show();
			
			
			break;

		case R.id.line_scbd:
			//我的收藏版块
			Intent intent_scbd = new Intent(activity, MyScbdActivity.class); 
			startActivity(intent_scbd);
			break;
			
		case R.id.line_scdp:
			//我的收藏店铺
			Intent intent_dp = new Intent(activity, MyScdpActivity.class); 
			startActivity(intent_dp);
			break;
			
		case R.id.line_msg:
			//我的足迹
			Intent intent_msg = new Intent(activity, MsgActivity.class); 
			startActivity(intent_msg);
			break;
			
		case R.id.line_dingdan:

			// 启动消费记录
			intent = new Intent(activity, MyConsumeActivity.class); // 启动
			startActivity(intent);

			break;
			
		case R.id.line_gouwuche:
			
			// 启动我的订单
			intent = new Intent(activity, MyOrderActivity.class); // 启动
			startActivity(intent);
			
			break;
			
		case R.id.line_address:
			// 启动我的地址
			intent = new Intent(activity, MyAddressActivity.class); // 启动
			startActivity(intent);
			
			break;

		case R.id.line_jifen:

			// 启动积分超市
			intent = new Intent(activity, MyBuyBangBiActivity.class); // 启动
			intent.putExtra("user", BaseActivity.user_code);
			startActivity(intent);
			break;

			
		case R.id.line_tuijian:

			// 启动我的推荐
			intent = new Intent(activity, MyTuiJianActivity.class); // 启动
			startActivity(intent);
			break;


		case R.id.line_qianbao11:
			// 启动扫码
			Intent intent11 = new Intent(activity, CaptureActivity.class);
			// Started through the host activity with request code 11, so the scan result arrives
			// in the activity's onActivityResult, not in this fragment.
			activity.startActivityForResult(intent11, 11);
			break;
			
		case R.id.line_goods:
			
			String msg = "用户您好，您的资料还未通过审核，暂时不能操作，我们将在1-3个工作日对您的资料进行审核，审核通过后，将以电子邮件的形式通知您，祝您生活愉快!";
			
			// Only an exact "Y" passes. The early return skips the launch, and the same check
			// guards every review-gated case below.
			if(!this.user_is_check.equals("Y")){
				dialog = new MyDialog(activity, R.style.mystyle, R.layout.msg_dialog_layout, msg, "", "提示信息");
				dialog.show();
				return;
			}
			
			// 启动商品管理
			intent = new Intent(activity, MyGoodsActivity.class); // 启动
			// MyGoodsActivity and MyGoodsTypeActivity are shared screens, told apart by gtype:
			// goods rows send "1", dish rows "2" and chufang_set "3".
			intent.putExtra("gtype", "1");
			startActivity(intent);

			break;
			
		case R.id.line_goods_type:
			
			msg = "用户您好，您的资料还未通过审核，暂时不能操作，我们将在1-3个工作日对您的资料进行审核，审核通过后，将以电子邮件的形式通知您，祝您生活愉快!";
			
			if(!this.user_is_check.equals("Y")){
				dialog = new MyDialog(activity, R.style.mystyle, R.layout.msg_dialog_layout, msg, "", "提示信息");
				dialog.show();
				return;
			}
			
			// 启动分类型管理
			intent = new Intent(activity, MyGoodsTypeActivity.class); // 启动
			intent.putExtra("gtype", "1");
			startActivity(intent);

			break;
		
		case R.id.line_caipins:

			msg = "用户您好，您的资料还未通过审核，暂时不能操作，我们将在1-3个工作日对您的资料进行审核，审核通过后，将以电子邮件的形式通知您，祝您生活愉快!";
			
			if(!this.user_is_check.equals("Y")){
				dialog = new MyDialog(activity, R.style.mystyle, R.layout.msg_dialog_layout, msg, "", "提示信息");
				dialog.show();
				return;
			}
			
			// 启动管理菜品
			intent = new Intent(activity, MyGoodsActivity.class); // 启动
			intent.putExtra("gtype", "2");
			startActivity(intent);

			break;

		case R.id.line_caipins_type:
			msg = "用户您好，您的资料还未通过审核，暂时不能操作，我们将在1-3个工作日对您的资料进行审核，审核通过后，将以电子邮件的形式通知您，祝您生活愉快!";
			
			if(!this.user_is_check.equals("Y")){
				dialog = new MyDialog(activity, R.style.mystyle, R.layout.msg_dialog_layout, msg, "", "提示信息");
				dialog.show();
				return;
			}
			
			// 启动分类型管理
			intent = new Intent(activity, MyGoodsTypeActivity.class); // 启动
			intent.putExtra("gtype", "2");
			startActivity(intent);

			break;
			
		case R.id.line_chufang_set:
			
			msg = "用户您好，您的资料还未通过审核，暂时不能操作，我们将在1-3个工作日对您的资料进行审核，审核通过后，将以电子邮件的形式通知您，祝您生活愉快!";
			
			if(!this.user_is_check.equals("Y")){
				dialog = new MyDialog(activity, R.style.mystyle, R.layout.msg_dialog_layout, msg, "", "提示信息");
				dialog.show();
				return;
			}
			
			// 启动分类型管理
			intent = new Intent(activity, MyGoodsTypeActivity.class); // 启动
			intent.putExtra("gtype", "3");
			startActivity(intent);

			break;

		case R.id.line_user:

			// 启动后台用户管理页面
			intent = new Intent(activity, UserManageActivity.class); 
			startActivity(intent);

			break;
			
		case R.id.line_huika:
			// 启动我的关注
			intent = new Intent(activity, MyGuanzhuActivity.class); // 启动
			startActivity(intent);
			break;

		case R.id.line_xiaoxi:
			// 启动站内消息
			intent = new Intent(activity, MsgActivity.class); // 启动
			startActivity(intent);
			break;

		case R.id.line_pinglun:
			// 启动我的评论
			intent = new Intent(activity, MyCommentActivity.class); // 启动
			startActivity(intent);
			break;

		case R.id.line_sbz:

			// Only the wording differs by user type, telling an enterprise user they can't apply
			// for a shop and others they can't publish. The gate itself is the same user_is_check
			// test.
			msg = "用户您好，您的资料还未通过审核，暂时不能申请店铺，我们将在1-3个工作日对您的资料进行审核，审核通过后，将以电子邮件的形式通知您，祝您生活愉快!";
			
			if(!BaseActivity.user_type.equals("E")){
				msg = "用户您好，您的资料还未通过审核，暂时不能发布上榜者，我们将在1-3个工作日对您的资料进行审核，审核通过后，将以电子邮件的形式通知您，祝您生活愉快!";
			}
			
			
			if(!this.user_is_check.equals("Y")){
				dialog = new MyDialog(activity, R.style.mystyle, R.layout.msg_dialog_layout, msg, "", "提示信息");
				dialog.show();
				return;
			}

			if (BaseActivity.user_type.equals("E")) {
				
				intent = new Intent(activity, EnterprisesAddActivity.class); // 启动
				// The id extra is sent only when the enterprise code is non-blank; otherwise
				// EnterprisesAddActivity is opened without one.
				if (BaseActivity.enterpris_code.trim().length() > 0) {
					intent.putExtra("id", BaseActivity.enterpris_code);
				}

				startActivity(intent);
			} else {
				// 启动我的上榜者
				intent = new Intent(activity, MySbzActivity.class); // 启动
				startActivity(intent);
			}

			break;

		// Despite the row's name, this case opens the password-change screen.
		case R.id.line_diancai:
			// 修改密码
			startActivity(new Intent(activity, MyChangePwdActivity.class));
			break;

		case R.id.line_yijian:
			
			// 启动意见反馈
			  intent = new Intent(activity, YijianActivity.class);
			  startActivity(intent);
			break;
			
		case R.id.line_logout:
			
			// Emptying "userjson" first means a later jifen() skips the local restore instead of
			// bringing the old account back.
			SharedPreferences sharedPreferences = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
			editor.putString("userjson", "");
			editor.commit();// 提交修改

			// Removes the cached login records stored through FinalDb under type 'login'.
			db.deleteByWhere(DataCacheModel.class, "type='login' ");

			BaseActivity.isLogin = false;

			// 清空用户信息
			BaseActivity.user_type ="";
			// Chained assignment sets every listed static to "", so the user_type equals("E")
			// checks now fail and all user-based URLs get an empty code.
			BaseActivity.user_code = BaseActivity.user_name = BaseActivity.user_nick_name = BaseActivity.user_points = BaseActivity.user_real_name = BaseActivity.user_sex = "";
			BaseActivity.user_idcard = BaseActivity.user_address = BaseActivity.user_card_number = BaseActivity.user_qq = BaseActivity.user_url = BaseActivity.user_introduction = "";
			BaseActivity.user_postCode = BaseActivity.user_mobile = BaseActivity.user_is_check = BaseActivity.enterpris_code = BaseActivity.spread_category_code = BaseActivity.diancai = "";

			// 返回主页
			intent = new Intent(activity, MainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The list items come from BaseActivity.items. Choice 0 opens a gallery picker with request
	 * code 0, choice 1 opens the camera with request code 1, and any other index does nothing.
	 * Both are started on the host activity, so results are handled there.
	 */
	public void showPaizhaoDialog() {
		new AlertDialog.Builder(activity)
				.setTitle("照片")
				.setItems(BaseActivity.items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							activity.startActivityForResult(intentFromGallery,
									0);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);

							// 判断存储卡是否可用，存储照片文件
							if (BaseActivity.ExistSDCard()) {
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"faceImage.jpg")));
							}

							activity.startActivityForResult(
									intentFromCapture, 1);
							break;
						}
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel only closes the dialog and starts nothing.
								dialog.dismiss();
							}
						}).show();
	}
}
