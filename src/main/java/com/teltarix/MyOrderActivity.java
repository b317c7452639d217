/*
 * Shows the user's restaurant bookings in a paged pull-to-refresh list and lets each row act on
 * its booking. BindData fetches one page of orders as JSON, flattens each order into a HashMap,
 * appends it to the shared list and notifies the SimpleAdapter. Pulling down clears the list and
 * reloads page 1, and reaching the last row loads the next page until pageTotal is passed. The
 * adapter's getView derives each row's status text, deposit amount and visible buttons from status
 * and pay_status, and wires buttons that cancel or delete the order, open its detail screen, dial
 * a number, call for table service or start adding dishes. Actions that change an order reload the
 * list from page 1 when they succeed.
 */
package com.teltarix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.model.ShopCart;
import com.teltarix.util.ImageDownloader;
import com.teltarix.view.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity {

	@ViewInject(id = R.id.btn_back, click = "btnClick")
	ImageView btn_back;
	protected static final int CONTEXTMENU_DELETEITEM = 0;
	protected static final int CONTEXTMENU_EDITITEM = 1;
	/**
	 * Local afinal database; the add-dishes button clears this order's ShopCart rows through it.
	 */
	protected FinalDb db;

	private PullToRefreshListView pinnedListView;
	SimpleAdapter listItemsAdapter;
	/**
	 * Page most recently requested. It starts at 1, and a refresh or any action that reloads the
	 * list sets it back to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Page count from the server, copied from each parsed order's pagecount field; it stays 1
	 * until the first response arrives.
	 */
	private int pageTotal = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		MyApplication.getInstance().addActivity(this);
		
		fb = FinalBitmap.create(this);// 初始化FinalBitmap模块
		db = FinalDb.create(this);
		req = new PayReq();
		sb = new StringBuffer();
		imageLoader=new ImageDownloader(this);
		// Registers the app id with the WeChat API object that msgApi creates when the activity is
		// constructed.
		msgApi.registerApp("WECHAT_APP_ID");
		
		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
		pinnedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// BindData only appends, so the list has to be emptied and the adapter told before
				// page 1 is requested; otherwise page 1 would land after the rows already shown.
				list.clear();
				listItemsAdapter.notifyDataSetChanged();
				pageIndex = 1;
				BindData(1);
			}
		});
		pinnedListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Example with pageTotal 3: at pageIndex 3, scrolling to the end raises it
						// to 4, which is above 3, so only the toast appears. Each later scroll
						// raises it again until a refresh sets it back to 1.
						pageIndex++;
						if (pageIndex > pageTotal) {
							Toast.makeText(MyOrderActivity.this, "没有更多数据了",
									Toast.LENGTH_SHORT).show();
						} else {
							BindData(pageIndex);
						}
					}
				});
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

			}
		});
		ListView actualListView = pinnedListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// Maps each HashMap key to the view of the same position: litpic to item_pic, title,
		// userinfo, content and status to their views, and addtime to the shijian view.
		listItemsAdapter = new SimpleAdapter(this, list,
				R.layout.yuding_item, new String[] { "litpic", "title",
						"userinfo", "content", "status", "addtime" },
				new int[] { R.id.item_pic, R.id.title, R.id.userinfo,
						R.id.content, R.id.status, R.id.shijian }) {
			@Override
			public void setViewImage(ImageView v, String value) {
				// SimpleAdapter hands every ImageView target its string value. Here an empty
				// litpic, which BindData stores when the server has no picture, shows the
				// placeholder, and any other value is loaded by FinalBitmap with the same
				// placeholder for loading and error.
				if (v.getId() == R.id.item_pic) {
					if (value.equals("")) {
						v.setImageResource(R.drawable.biz_navigation_tab_news);
					} else {
						fb.display(v, value, R.drawable.biz_navigation_tab_news,
								R.drawable.biz_navigation_tab_news);
					}
				} else {
					super.setViewImage(v, value);
				}
			}

			// 自定义SimpleAdatper数据绑定
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {


				// Every field is read from the row's map by key. Each key used here must have been
				// put by BindData, or toString is called on null.
				final int p=position;
				final FinalHttp fh = new FinalHttp();
				// Rewrites every 定 to 订, so 预定成功 becomes 预订成功 and matches the status comparisons
				// below.
				final String status = list.get(p).get("status").toString()
						.replace("定", "订");
				final String id = list.get(p).get("id").toString();
				final String money = list.get(p).get("money").toString();
				final String pay_status = list.get(p).get("pay_status").toString().trim();
				String zfbl=list.get(p).get("zfbl").toString();
				String litpic=list.get(p).get("litpic").toString();
				final String enterpris_name=list.get(p).get("enterpris_name").toString();
				final String enterpris_contact=list.get(p).get("enterpris_contact").toString();
				final String sale_user=list.get(p).get("sale_user").toString();
				String shijian=list.get(p).get("shijian").toString();
				final String goodsClientId=list.get(p).get("goodsClientId").toString();
		 
				// super.getView fills the mapped fields and may reuse convertView. The code below
				// then overrides texts and visibility for this particular order.
				View view = super.getView(position, convertView, parent);
				Button del = (Button) view.findViewById(R.id.del);
				Button btn_pay = (Button) view.findViewById(R.id.btn_pay);
				final RelativeLayout item_top = (RelativeLayout) view.findViewById(R.id.item_top);
				final Button cancel = (Button) view.findViewById(R.id.cancel);
				final TextView welcome = (TextView) view.findViewById(R.id.welcome);
				final TextView tstatus = (TextView) view.findViewById(R.id.status);
				final TextView tpaystatus = (TextView) view.findViewById(R.id.pay_status);
				final TextView shuaxin = (TextView) view.findViewById(R.id.shuaxin);
				TextView shijian1 = (TextView) view.findViewById(R.id.shijian1);
				shijian1.setText("到店:"+shijian);
				TextView content = (TextView) view.findViewById(R.id.content);
				Button queren = (Button) view.findViewById(R.id.queren);
				Button diancai1 = (Button) view.findViewById(R.id.diancai);
				LinearLayout oper = (LinearLayout)view.findViewById(R.id.oper);
				LinearLayout msg = (LinearLayout)view.findViewById(R.id.msg);
				LinearLayout help = (LinearLayout)view.findViewById(R.id.help);
				TextView ename = (TextView)view.findViewById(R.id.ename);
				Button tishi = (Button)view.findViewById(R.id.tishi);
				Button btn_caican = (Button)view.findViewById(R.id.btn_caican);
				Button btn_lianxi = (Button)view.findViewById(R.id.btn_lianxi);
				CircleImageView touxiang=(CircleImageView)view.findViewById(R.id.touxiang);
				TextView title = (TextView) view.findViewById(R.id.title);
				LinearLayout operservice = (LinearLayout)view.findViewById(R.id.operservice);
				Button daoshui = (Button)view.findViewById(R.id.daoshui);
				Button zhijin = (Button)view.findViewById(R.id.zhijin);
				Button jiacai = (Button)view.findViewById(R.id.jiacai);
				Button cuicai = (Button)view.findViewById(R.id.cuicai);
				Button jiezhang = (Button)view.findViewById(R.id.jiezhang);
				Button fuwuyuan = (Button)view.findViewById(R.id.fuwuyuan);
				Button yfk = (Button)view.findViewById(R.id.yfk);
				
				ename.setText(enterpris_name);
				// BindData stores an empty string when there is no picture, so length 0 selects
				// the placeholder avatar.
				if(litpic.length()>0){
					imageLoader.download(litpic, touxiang);
				}
				else{
					touxiang.setImageResource(R.drawable.biz_navigation_tab_news);
				}
				// Shows a fixed notice about ordering, deposits, cancellation fees and refunds.
				// The close button needs no body because AlertDialog buttons dismiss the dialog
				// themselves.
				tishi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					
						AlertDialog.Builder builder =  new AlertDialog.Builder(MyOrderActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						builder.setTitle("重要提示");
						
						final TextView la=new TextView(MyOrderActivity.this);
						la.setPadding(10, 10, 10, 10);
						la.setTextColor(MyOrderActivity.this.getResources().getColor(R.color.btn_bkg_gray));
						la.setText("1、请适度点菜、按时就餐。已点菜提前20分钟下单厨房，下单后不退定金，敬请理解。\n2、加菜及服务：到店开台后，在预订消息界面，点“加菜”等。\n3、如不能正常接收预订信息，请设置手机；或找APP右下“我的”→预订；或下拉刷新获取即时消息。\n4、如预订失败，3个工作日全额退还定金。\n5、如取消预订，须在预订时间20分钟之前，发送退订信息，成功受理后，收取点餐总金额5%手续费，余款3个工作日退还。\n6、请填写正确手机号，以备联系。逾期未收到退款，请发预订截图、支付宝或微信账户至微信公众号“示例服务号”。\n");

						builder.setView(la);
						builder.setNegativeButton("关闭",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {

							}
						});
						builder.create().show();
					}
				});
		
				// Acts by status, and the labels set further down match these branches. 已退订 or 已消费
				// deletes the record, 预订成功 asks the server to cancel the booking, and every other
				// status opens the order detail screen.
				btn_caican.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(status.equals("已退订")||status.equals("已消费")){
							dialogLoading = new HkDialogLoading(MyOrderActivity.this);
							dialogLoading.show();
							// Deletion is a GET with the id in the query. Any successful response
							// reloads the list from page 1, whatever the body says.
							fh.get(DOMAIN+"/app/user.ashx?type=order_del&id="+id, new AjaxCallBack<String>() {
									@Override
									public void onSuccess(String t) {
										list.clear();
										listItemsAdapter.notifyDataSetChanged();
										pageIndex = 1;
										BindData(1);
										dialogLoading.dismiss();
									}
									@Override
									public void onFailure(Throwable t, int errorNo,String strMsg) {
										dialogLoading.dismiss();
									}
								});
						}
						else if(status.equals("预订成功")){

							dialogLoading = new HkDialogLoading(MyOrderActivity.this);
							dialogLoading.show();
							AjaxParams params = new AjaxParams();
							params.put("id", id);
							fh.post(DOMAIN + "/app/user.ashx?type=order_tuiding", params, new AjaxCallBack<String>() {
											@Override
											public void onSuccess(String t) {
												// For order_tuiding, "1" means accepted, so the list
												// reloads; "-1" means the order is already placed
												// and can no longer be cancelled; any other body
												// counts as failure.
												if (t.equals("1")) {
													list.clear();
													listItemsAdapter.notifyDataSetChanged();
													pageIndex = 1;
													BindData(1);
													Toast.makeText(MyOrderActivity.this,	"提交成功！", Toast.LENGTH_SHORT).show();
													dialogLoading.dismiss();
												} else if(t.equals("-1")) {
													dialogLoading.dismiss();
													Toast.makeText(MyOrderActivity.this,"已下单无法退订！", Toast.LENGTH_SHORT).show();
													
												}
												else{
													dialogLoading.dismiss();
													Toast.makeText(MyOrderActivity.this,	"提交失败！", Toast.LENGTH_SHORT).show();
												}
											}

											@Override
											public void onFailure(Throwable t, int errorNo,String strMsg) {
												Toast.makeText(MyOrderActivity.this,"提交失败,服务器错误！", Toast.LENGTH_SHORT).show();
												dialogLoading.dismiss();
											}
										});
						} else{
							// The detail screen gets the order fields with any "null" text
							// removed. zfbl falls back to "100", meaning the full amount is due as
							// deposit.
							Intent intent = new Intent(MyOrderActivity.this,OrderShowActivity.class);
							intent.putExtra("orderId", id);
							intent.putExtra("id", id);
							intent.putExtra("name",list.get(p).get("title").toString().replace("null", ""));
							intent.putExtra("pay_status", list.get(p).get("pay_status").toString().replace("null", ""));
							intent.putExtra("tel", list.get(p).get("userinfo").toString().replace("null", ""));
							// Also strips the 预定时间： prefix, in case the time text carries it.
							intent.putExtra("shijian", list.get(p).get("shijian").toString().replace("null", "").replace("预定时间：", ""));
							intent.putExtra("enterpris_V_discount", list.get(p).get("enterpris_V_discount").toString());
							intent.putExtra("enterpris_B_discount", list.get(p).get("enterpris_B_discount").toString());
							intent.putExtra("enterpris_contact", list.get(p).get("enterpris_contact").toString());
							intent.putExtra("roomNo", list.get(p).get("roomNo").toString().replace("null", ""));
							intent.putExtra("bxfz", list.get(p).get("bxfz").toString().replace("null", ""));
							intent.putExtra("remark", list.get(p).get("remark").toString().replace("null", ""));
							intent.putExtra("status",status);
							intent.putExtra("enterpris_name",list.get(p).get("enterpris_name").toString().replace("null", ""));
							intent.putExtra("enterpris_code",list.get(p).get("enterpris_code").toString().replace("null", ""));
							intent.putExtra("litpic",list.get(p).get("litpic").toString().replace("null", ""));
							intent.putExtra("zfbl",list.get(p).get("zfbl").toString().replace("null", "100"));
							intent.putExtra("money", list.get(p).get("money").toString());
							startActivity(intent);
						}
					}
				});
				
				btn_lianxi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						/* 指定intent的action为ACTION_CALL */
						intent.setAction(Intent.ACTION_CALL);
						// ACTION_CALL dials the merchant contact directly instead of opening the
						// dialer, which needs the CALL_PHONE permission.
						intent.setData(Uri.parse("tel:" + enterpris_contact));
						/* 开始执行intent */
						startActivity(intent);
					
					}
				});
				
				TextView userinfo = (TextView) view.findViewById(R.id.userinfo);
				
				tstatus.setText(status);
				tpaystatus.setText(pay_status.replace("null", ""));
				// Rows are recycled through convertView, so every optional panel is hidden first.
				// Otherwise a row could keep the buttons of the order it showed before; only
				// operservice and btn_pay are shown again below.
				del.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				queren.setVisibility(View.GONE);
				diancai1.setVisibility(View.GONE);
				operservice.setVisibility(View.GONE);
				oper.setVisibility(View.GONE);
				yfk.setVisibility(View.GONE);
				help.setVisibility(View.GONE);
				msg.setVisibility(View.GONE);
				
				DecimalFormat df = new DecimalFormat("0.00");//格式化小数
				// Deposit is money times zfbl percent. With money "200" and zfbl "30" it is 200 ×
				// 0.30 = 60.00. With zfbl stored as "100", because the server sent null, it is the
				// whole amount. Non-numeric text here would throw NumberFormatException.
				Double vals= Double.valueOf(money)*(Double.valueOf(zfbl)/100);
				// pay_money is an activity field, so each row overwrites it; it holds the current
				// row's value only while this getView runs.
				pay_money=""+df.format(vals); 
			
				// Unpaid orders show "去支付" only while the status is 已下单. Paid orders show "我要退订"
				// unless the status is 已取消, 已消费 or 已退订.
				if(pay_status.equals("未支付")){
					if(tstatus.getText().equals("已下单")){
						tstatus.setText("已点菜 请付定金￥"+pay_money);
					}
					if(status.equals("已下单")){
						btn_pay.setText("去支付");
						btn_pay.setVisibility(View.VISIBLE);
					}
					else{
						btn_pay.setVisibility(View.GONE);
					}
				}
				else{
					if(status.equals("已下单")){
						tstatus.setText("已提交！ 定金￥"+pay_money);
						help.setVisibility(View.GONE);
					}
					// The table-service buttons appear only for paid orders in 已开台 status, and
					// only when user_type is not "E".
					if(!user_type.equals("E")&&status.equals("已开台")){
						operservice.setVisibility(View.VISIBLE);
					}
				
					if(status.equals("已取消")||status.equals("已消费")||status.equals("已退订")){
						btn_pay.setVisibility(View.GONE);
					}else{
						btn_pay.setVisibility(View.VISIBLE);
						btn_pay.setText("我要退订");
					}
					shuaxin.setText("不能收信息请刷新↓");
				}
				btn_pay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the "我要退订" label sends a cancel request. "去支付" delegates to
						// btn_caican; for example, an unpaid 已下单 order falls through to the branch
						// that opens the detail screen.
						if (!btn_pay.getText().toString().equals("我要退订")) {
							btn_caican.performClick();// 去支付：打开订单，在应付款处结算
							return;
						}
						dialogLoading = new HkDialogLoading(MyOrderActivity.this);
						dialogLoading.show();
						AjaxParams params = new AjaxParams();
						params.put("id", id);
						// Same order_tuiding request and result codes as btn_caican, but the
						// loading dialog is dismissed once, before the body is checked.
						fh.post(DOMAIN + "/app/user.ashx?type=order_tuiding", params, new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								dialogLoading.dismiss();
								if (t.equals("1")) {
									list.clear();
									listItemsAdapter.notifyDataSetChanged();
									pageIndex = 1;
									BindData(1);
									Toast.makeText(MyOrderActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
								} else if (t.equals("-1")) {
									Toast.makeText(MyOrderActivity.this, "已下单无法退订！", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MyOrderActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								Toast.makeText(MyOrderActivity.this, "提交失败,服务器错误！", Toast.LENGTH_SHORT).show();
								dialogLoading.dismiss();
							}
						});
					}
				});
				
				// Sets the status line and btn_caican's label. "删除记录" and "我要退订" must stay paired
				// with the statuses btn_caican deletes or cancels. For unlisted statuses the
				// status text set earlier is kept and only the label changes.
				if(status.equals("已取消")){
					tstatus.setText("商家未接受预订！ 定金￥"+pay_money);
					btn_caican.setText("我的菜单");
				}	else if(status.equals("预订成功")){
					tstatus.setText(status+" 定金￥"+pay_money+"元");
					btn_caican.setText("我要退订");
				}	else if(status.equals("退订中")){
					tstatus.setText("退订中！ 定金￥"+pay_money+"元");
					btn_caican.setText("我的菜单");
				} else if(status.equals("已退订")){
					tstatus.setText("已退订！ 定金￥"+pay_money+"元");
					btn_caican.setText("删除记录");
				} else if(status.equals("已消费")){
					tstatus.setText("已消费");
					btn_caican.setText("删除记录");
				} else{
					btn_caican.setText("我的菜单");
				}
				
				// Opens the same detail screen as btn_caican. It reads id and status from the list
				// again when clicked, so the status passed here is the raw value, without the 定→订
				// rewrite.
				item_top.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String id=list.get(p).get("id").toString();
						String status=list.get(p).get("status").toString();
						Intent intent = new Intent(MyOrderActivity.this,OrderShowActivity.class);
						intent.putExtra("orderId", id);
						intent.putExtra("id", id);
						intent.putExtra("name",list.get(p).get("title").toString().replace("null", ""));
						intent.putExtra("pay_status", list.get(p).get("pay_status").toString().replace("null", ""));
						intent.putExtra("tel", list.get(p).get("userinfo").toString().replace("null", ""));
						intent.putExtra("shijian", list.get(p).get("shijian").toString().replace("null", "").replace("预定时间：", ""));
						intent.putExtra("enterpris_V_discount", list.get(p).get("enterpris_V_discount").toString());
						intent.putExtra("enterpris_B_discount", list.get(p).get("enterpris_B_discount").toString());
						intent.putExtra("enterpris_contact", list.get(p).get("enterpris_contact").toString());
						intent.putExtra("zfbl",list.get(p).get("zfbl").toString().replace("null", "100"));
						intent.putExtra("money", list.get(p).get("money").toString());
						intent.putExtra("roomNo", list.get(p).get("roomNo").toString().replace("null", ""));
						intent.putExtra("bxfz", list.get(p).get("bxfz").toString().replace("null", ""));
						intent.putExtra("remark", list.get(p).get("remark").toString().replace("null", ""));
						intent.putExtra("status",status);
						intent.putExtra("enterpris_name",list.get(p).get("enterpris_name").toString().replace("null", ""));
						intent.putExtra("enterpris_code",list.get(p).get("enterpris_code").toString().replace("null", ""));
						intent.putExtra("litpic",list.get(p).get("litpic").toString().replace("null", ""));
						startActivity(intent);
					}
				});


				userinfo.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// Dials whatever the userinfo view shows, which SimpleAdapter filled from
						// the order's tel field.
						String mobileText = userinfo.getText().toString();
						Intent intent = new Intent();
						  /* 指定intent的action为ACTION_CALL */
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"+ mobileText));
						  /* 开始执行intent */
						startActivity(intent);
						
					}
				});
		 
				// Calls a waiter through HuJiao. user_code carries the order's sale_user and
				// usercode carries the signed-in user, plus the order id and goodsClientId. Both
				// "1" and "-1" are reported as sent; any other body is shown to the user as
				// returned.
				fuwuyuan.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
				dialogLoading = new HkDialogLoading(MyOrderActivity.this);
				dialogLoading.show();
				AjaxParams params = new AjaxParams();
				params.put("ServiceType", "服务员");
				params.put("OrderId",id);
				params.put("user_code",sale_user);
				params.put("usercode",user_code);
				params.put("GoodsClientId",goodsClientId);
				fh.post(DOMAIN+"/app/user.ashx?type=HuJiao", params, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
								if (t.equals("1")) {
									Toast.makeText(MyOrderActivity.this, "已发送,请稍等！", Toast.LENGTH_SHORT).show();
									dialogLoading.dismiss();
								} else if(t.equals("-1")){
									dialogLoading.dismiss();
									Toast.makeText(MyOrderActivity.this, "已发送,请稍等！", Toast.LENGTH_SHORT).show();
								}	else{
									dialogLoading.dismiss();
									Toast.makeText(MyOrderActivity.this, t,	Toast.LENGTH_SHORT).show();
								}
						}
						@Override
						public void onFailure(Throwable t, int errorNo,String strMsg) {
							Toast.makeText(MyOrderActivity.this,"提交失败,服务器错误！",Toast.LENGTH_SHORT).show();
							dialogLoading.dismiss();
						}
					    });
					}
				});
				
				// Same HuJiao request with ServiceType 倒水. Unlike the waiter call, an unexpected
				// body shows a generic failure message.
				daoshui.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogLoading = new HkDialogLoading(MyOrderActivity.this);
						dialogLoading.show();
						AjaxParams params = new AjaxParams();
						params.put("ServiceType", "倒水");
						params.put("OrderId",id);
						params.put("user_code",sale_user);
						params.put("usercode",user_code);
						params.put("GoodsClientId",goodsClientId);
						fh.post(DOMAIN+"/app/user.ashx?type=HuJiao", params,
								new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								if (t.equals("1")) {
									Toast.makeText(MyOrderActivity.this,
											"已发送,请稍等！",
											Toast.LENGTH_SHORT).show();
									dialogLoading.dismiss();
								} else if(t.equals("-1")){
									dialogLoading.dismiss();
									Toast.makeText(
											MyOrderActivity.this,"已发送,请稍等！",
											Toast.LENGTH_SHORT).show();
								}	else{
									dialogLoading.dismiss();
									Toast.makeText(MyOrderActivity.this, "提交失败！",Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,String strMsg) {
								Toast.makeText(MyOrderActivity.this,"提交失败,服务器错误！",Toast.LENGTH_SHORT).show();
								dialogLoading.dismiss();
							}
						});
					}
				});
				
				// Same HuJiao request with ServiceType 纸巾.
				zhijin.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogLoading = new HkDialogLoading(MyOrderActivity.this);
						dialogLoading.show();
						AjaxParams params = new AjaxParams();
						params.put("ServiceType", "纸巾");
						params.put("OrderId",id);
						params.put("user_code",sale_user);
						params.put("usercode",user_code);
						params.put("GoodsClientId",goodsClientId);
						fh.post(DOMAIN+"/app/user.ashx?type=HuJiao", params,
								new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								if (t.equals("1")) {
									Toast.makeText(MyOrderActivity.this,
											"已发送,请稍等！",
											Toast.LENGTH_SHORT).show();
									dialogLoading.dismiss();
								} else if( t.equals("-1")){
									dialogLoading.dismiss();
									Toast.makeText(
											MyOrderActivity.this,"已发送,请稍等！",
											Toast.LENGTH_SHORT).show();
								}	else{
									dialogLoading.dismiss();
									Toast.makeText(MyOrderActivity.this, "提交失败！",	Toast.LENGTH_SHORT).show();
								}
							}
							@Override
							public void onFailure(Throwable t, int errorNo,String strMsg) {
								Toast.makeText(MyOrderActivity.this,"提交失败,服务器错误！",Toast.LENGTH_SHORT).show();
								dialogLoading.dismiss();
							}
						});
					}
				});

				// Starts adding dishes to an order that has already been seated. It fetches the
				// merchant's dish categories and opens DainCaiActivity with them, this order's id
				// as yudingId, and the order's room and merchant codes.
				jiacai.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogLoading = new HkDialogLoading(MyOrderActivity.this);
						dialogLoading.show();
						String e_user_code = list.get(p).get("sale_user").toString().replace("null", "");
						String roomID = list.get(p).get("roomID").toString().replace("null", "");
						String enterpris_code = list.get(p).get("enterpris_code").toString().replace("null", "");
						// sqlEscapeString quotes the id and doubles any quote inside it, so id 12
						// becomes '12' and ab'c becomes 'ab''c' in the where clause.
						db.deleteByWhere(ShopCart.class, "orderId=" + DatabaseUtils.sqlEscapeString(id));// 加菜前清空该订单的购物车
						
						// Categories are requested with gtype=2, while the intent below passes
						// gtype "1" to the dish screen.
						fh.get(DOMAIN+"/app/list.ashx?type=goods_type&user_code="+e_user_code+"&gtype=2", new AjaxCallBack<String>() {

							public void onSuccess(String t) {
								try {
									JSONArray jsonArray = new JSONArray(t);
									String[] catalogs = new String[jsonArray.length()];
									String[] catalogIds = new String[jsonArray.length()];
									// catalogs and catalogIds are parallel arrays: index i holds
									// the name and the code of the same category.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject2 = (JSONObject) jsonArray
												.opt(i);
										catalogs[i] = jsonObject2.getString("category_name");
										catalogIds[i] = jsonObject2.getString("category_code");
									}
									// An empty array means the merchant has no dishes listed, so a
									// toast is shown instead of opening the screen.
									if(jsonArray.length()>0){
										Intent intent = new Intent(MyOrderActivity.this,DainCaiActivity.class);
										intent.putExtra("gtype","1");
										intent.putExtra("catalogs", catalogs);
										intent.putExtra("yudingId", id);
										intent.putExtra("serviceType", "加菜");
										intent.putExtra("roomID", roomID);
										intent.putExtra("user_code", e_user_code);
										intent.putExtra("enterpris_code", enterpris_code);
										intent.putExtra("catalogIds", catalogIds);
										startActivity(intent);
									}else{
										Toast.makeText(MyOrderActivity.this,"该商家未添加菜品信息！",Toast.LENGTH_SHORT).show();
									}
									dialogLoading.dismiss();
								} catch (JSONException e) {
									dialogLoading.dismiss();
									e.printStackTrace();
								}
							}

							public void onFailure(Throwable t, int errorNo,String strMsg) {
								dialogLoading.dismiss();
							}
						});
					}});
				
				// Same HuJiao request with ServiceType 催菜.
				cuicai.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogLoading = new HkDialogLoading(MyOrderActivity.this);
						dialogLoading.show();
						AjaxParams params = new AjaxParams();
						params.put("ServiceType", "催菜");
						params.put("OrderId",id);
						params.put("usercode",user_code);
						params.put("user_code",sale_user);
						params.put("GoodsClientId",goodsClientId);
						fh.post(DOMAIN+"/app/user.ashx?type=HuJiao", params,
								new AjaxCallBack<String>() {
									@Override
									public void onSuccess(String t) {
										if (t.equals("1")) {
											Toast.makeText(MyOrderActivity.this,
													"已发送,请稍等！",
													Toast.LENGTH_SHORT).show();
											dialogLoading.dismiss();
										} else if(t.equals("-1")){
											dialogLoading.dismiss();
											Toast.makeText(
													MyOrderActivity.this,
													"已发送,请稍等！",
													Toast.LENGTH_SHORT).show();
										}	else{
											dialogLoading.dismiss();
											Toast.makeText(MyOrderActivity.this,
													"提交失败！",
													Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										Toast.makeText(MyOrderActivity.this,
												"提交失败,服务器错误！",
												Toast.LENGTH_SHORT).show();
										dialogLoading.dismiss();
									}
								});
					}
				});
				
				// Same HuJiao request with ServiceType 结账.
				jiezhang.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogLoading = new HkDialogLoading(MyOrderActivity.this);
						dialogLoading.show();
						AjaxParams params = new AjaxParams();
						params.put("ServiceType", "结账");
						params.put("OrderId",id);
						params.put("usercode",user_code);
						params.put("user_code",sale_user);
						params.put("GoodsClientId",goodsClientId);
						fh.post(DOMAIN+"/app/user.ashx?type=HuJiao", params,
								new AjaxCallBack<String>() {
									@Override
									public void onSuccess(String t) {
										if (t.equals("1")) {
											Toast.makeText(MyOrderActivity.this,
													"已发送,请稍等！",
													Toast.LENGTH_SHORT).show();
											dialogLoading.dismiss();
										} else if(t.equals("-1")){
											dialogLoading.dismiss();
											Toast.makeText(
													MyOrderActivity.this,
													"已发送,请稍等！",
													Toast.LENGTH_SHORT).show();
										}	else{
											dialogLoading.dismiss();
											Toast.makeText(MyOrderActivity.this,"提交失败！",Toast.LENGTH_SHORT).show();
										}
									}
									@Override
									public void onFailure(Throwable t,int errorNo, String strMsg) {
										Toast.makeText(MyOrderActivity.this,"提交失败,服务器错误！",Toast.LENGTH_SHORT).show();
										dialogLoading.dismiss();
									}
								});
					}
				});
				// A queued order asks the server for the number now being served. The request is
				// sent again every time this row is bound.
				if(status.equals("排队中")){
					String sort_type=list.get(p).get("sort_type").toString();
					String sort_num=list.get(p).get("sort_num").toString();
					String enterpris_code=list.get(p).get("enterpris_code").toString().replace("null", "");
					fh.get(DOMAIN+"/app/user.ashx?type=paiduihao&code="+enterpris_code+"&sort_type="+sort_type, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							// Example: sort_type "A", sort_num "15" and response "9" give
							// 您的排队号是A15号,当前第A9号。
							welcome.setText("您的排队号是" + sort_type + sort_num+ "号,当前第" + sort_type + t + "号。");
						}

						@Override
						public void onFailure(Throwable t, int errorNo,String strMsg) {
						
						}
					});
					
					
				}
				return view;

			}
		};
		// The adapter goes on the inner ListView returned by getRefreshableView, not on the
		// pull-to-refresh wrapper.
		actualListView.setAdapter(listItemsAdapter);
		list.clear();
		listItemsAdapter.notifyDataSetChanged();
		BindData(1);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Requests one page of the user's orders, identified by user_code and the trimmed user_type.
	 * Parsed rows are appended to list, so callers clear the list first when they want a fresh
	 * load.
	 */
	private void BindData(int page) {
		FinalHttp fh = new FinalHttp();
		String url=DOMAIN+"/app/user.ashx?type=order&code="+
				user_code+"&page="+page+"&usertype="+user_type.trim();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						HashMap<String, Object> item = new HashMap<String, Object>();
						// On Android, org.json returns a JSON null as the text "null", so both
						// "null" and "" count as no picture. A real path gets DOMAIN prefixed to
						// form the image URL.
						if (jsonObject2.getString("litpic") != null
								&& !jsonObject2.getString("litpic")
										.replace("null", "").equals("")) {
							item.put("litpic", DOMAIN	+ jsonObject2.getString("litpic"));
						} else {
							item.put("litpic","");
						}
						item.put("id", jsonObject2.getString("id"));
						item.put("status", jsonObject2.getString("status"));
						item.put("pay_status", jsonObject2.getString("pay_status"));
						item.put("enterpris_code", jsonObject2.getString("enterpris_code"));
						item.put("enterpris_contact", jsonObject2.getString("enterpris_contact"));
						item.put("user_code", jsonObject2.getString("user_code"));
						item.put("sale_user", jsonObject2.getString("sale_user"));
						item.put("sort_type", jsonObject2.getString("sort_type"));
						item.put("sort_num", jsonObject2.getString("sort_num"));
						item.put("diancaiStatus", jsonObject2.getString("diancaiStatus"));
						item.put("remark",jsonObject2.getString("remark"));
						item.put("enterpris_name",jsonObject2.getString("enterpris_name"));
						item.put("title", jsonObject2.getString("name"));
						// A missing payment ratio becomes "100", and getView turns that into a
						// deposit equal to the whole amount.
						item.put("zfbl",jsonObject2.getString("zfbl").replace("null", "100"));
						item.put("userinfo", "" + jsonObject2.getString("tel"));
						
						item.put("goodsClientId",jsonObject2.getString("goodsClientId"));
						
						
						// Shows the actual table (taihao) once one is assigned, and otherwise the
						// booked room (roomNo).
						if(jsonObject2.getString("taihao").replace("null", "").length()>0){
							item.put("content", "实际位子："+ jsonObject2.getString("taihao"));
						}
						else{
							item.put("content", "预订位子："+ jsonObject2.getString("roomNo"));
						}
				
						item.put("shijian", "就餐时间："+ jsonObject2.getString("shijian"));

						item.put("enterpris_V_discount",jsonObject2.getString("enterpris_V_discount"));
						item.put("enterpris_B_discount",jsonObject2.getString("enterpris_B_discount"));
						// The regex matches only an empty string or exactly "null", so "" and
						// "null" become "0" while "120" or "null5" pass through unchanged.
						item.put("money",jsonObject2.getString("money").replaceAll("^(null)?$", "0"));// 没有金额按0计
						item.put("addtime",jsonObject2.getString("addtime"));
						item.put("roomNo", jsonObject2.getString("roomNo").replace("null", ""));
						item.put("taihao", jsonObject2.getString("taihao").replace("null", ""));
						item.put("bxfz", jsonObject2.getString("bxfz"));
						item.put("diancai", jsonObject2.getString("diancai"));
						item.put("roomID", jsonObject2.getString("goodsID"));
						// Replaces the 就餐时间： prefixed value written above, so the row and the
						// detail screen both get the raw time.
						item.put("shijian", jsonObject2.getString("shijian"));
						// Every order carries the page count, so the value from the last order
						// parsed wins.
						pageTotal = jsonObject2.getInt("pagecount");
						
						list.add(item);
					}
					listItemsAdapter.notifyDataSetChanged();
					pinnedListView.onRefreshComplete();
				} catch (JSONException e) {
					// The refresh indicator is stopped even when parsing fails. Orders already
					// appended before the bad item stay in list.
					pinnedListView.onRefreshComplete();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				pinnedListView.onRefreshComplete();
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	private static final String TAG = "MicroMsg.SDKSample.PayActivity";
	public static String pay_orderId ="";
    PayReq req ;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	Map<String,String> resultunifiedorder;
	StringBuffer sb;
	String id="";
	/**
	 * Deposit text written by getView for the row it is binding; see the computation there.
	 */
	String pay_money="";
	String status="";
	TextView show;
	/**
	 * Shared backing list for the SimpleAdapter. BindData appends to it, refreshes and order
	 * actions clear it, and getView reads rows from it by position.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	FinalBitmap fb;
	ImageDownloader imageLoader;

}
