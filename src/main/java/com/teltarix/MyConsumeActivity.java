/*
 * Shows a paged, pull-to-refresh list of consumption orders for the current user, fetched from the
 * server and shown through a SimpleAdapter that reads from a shared list of maps. onCreate sets up
 * the list, the adapter and the listeners, then loads page 1. BindData appends each page's rows to
 * that list and updates pageTotal from the response, and the last-item listener moves pageIndex
 * forward until it passes pageTotal. Each row's buttons and image depend on whether user_type is
 * "E" and on the row's is_rebate, is_fandian and is_pinglun flags. The two tab buttons switch type
 * between 0 and 1 and reload from page 1.
 */
package com.teltarix;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyConsumeActivity extends BaseActivity {

	/**
	 * Pull-to-refresh wrapper; the adapter and context menu are attached to the ListView it wraps,
	 * not to the wrapper itself.
	 */
	private PullToRefreshListView pinnedListView;

	/**
	 * pageIndex is the last page requested. pageTotal is overwritten with the pagecount field of
	 * every row BindData parses, so it stays 1 until a non-empty page arrives.
	 */
	private int pageIndex = 1;
	private int pageTotal = 1;

	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.btn_jobadd)
	TextView btn_jobadd;
	@ViewInject(click = "btnClick", id = R.id.ywc)
	TextView ywc;
	@ViewInject(click = "btnClick", id = R.id.wwc)
	TextView wwc;
	@ViewInject(id = R.id.line_tongji)
	LinearLayout line_tongji;
	@ViewInject(id = R.id.textCjjf)
	TextView textCjjf;
	@ViewInject(id = R.id.zongshu)
	TextView zongshu;
	@ViewInject(id = R.id.huiyuan)
	TextView huiyuan;
	FinalBitmap fb;

	/**
	 * Rows backing the adapter. Each map holds the seven keys bound to row views plus extra keys
	 * read by the click handlers. Reloads clear it first, because BindData only appends.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemsAdapter;
	/**
	 * id, rebate and fandian are copied from the tapped row by the item-click listener just before
	 * its context menu opens.
	 */
	String id = "";
	/** 是否返款 **/
	String rebate = "";
	/** 是否返点 **/
	String fandian = "";

	/**
	 * Sent to the server as typelist; the ywc tab sets 0 and the wwc tab sets 1.
	 */
	private int type = 0;// 0为已完成 1 为未完成

	protected static final int CONTEXTMENU_DELETEITEM = 0;
	protected static final int CONTEXTMENU_EDITITEM = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_consume);
		MyApplication.getInstance().addActivity(this);

		// For user_type "E" a summary header is shown and filled from a separate request; for any
		// other type it is hidden.
		if (user_type.equals("E")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			line_tongji.setVisibility(View.VISIBLE);
			// The label is today's date as yyyy-MM-dd followed by the word for turnover.
			textCjjf.setText(df.format(new Date()) + "营业额");
			FinalHttp fh = new FinalHttp();
			fh.get(DOMAIN + "/app/user.ashx?type=moneytody&code="
					+ enterpris_code, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					try {
						// Element 0 fills zongshu, and every later element overwrites huiyuan, so
						// with three elements huiyuan ends up showing the third. replace turns any
						// "null" substring into "0", so a literal null amount shows as ￥0.
						JSONArray jsonArray = new JSONArray(t);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(i);
							if (i == 0) {
								zongshu.setText("￥"
										+ jsonObject2.getString("num1")
												.replace("null", "0"));
							} else {
								huiyuan.setText("￥"
										+ jsonObject2.getString("num1")
												.replace("null", "0"));
							}
						}
					} catch (JSONException e) {
						// On a parse error the header keeps whatever text it already had.
						e.printStackTrace();
					}
				}

				// A failed header request is ignored; the amounts simply stay unfilled.
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				}
			});

		} else {
			line_tongji.setVisibility(View.GONE);
		}
		// Used by getView to load row images asynchronously into item_pic.
		fb = FinalBitmap.create(this);
		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
		pinnedListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The label records when the pull happened, shown by the library's loading
						// layout.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Clearing and notifying empties the view at once, and resetting pageIndex
						// restarts paging. Without the clear, BindData(1) would append page 1
						// again after the old rows.
						list.clear();
						listItemsAdapter.notifyDataSetChanged();
						pageIndex = 1;
						BindData(1);
					}
				});
		pinnedListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// pageIndex is increased before the check. With pageTotal 3 and pageIndex 3,
				// reaching the end makes it 4, so only a toast appears and no request is sent.
				// Each further trigger keeps increasing it.
				pageIndex++;
				if (pageIndex > pageTotal) {
					Toast.makeText(MyConsumeActivity.this, "没有更多数据了",
							Toast.LENGTH_SHORT).show();
				} else {
					BindData(pageIndex);
				}
			}
		});

		pinnedListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int index, long id) {
						// The code treats the clicked position as one ahead of the list index, so
						// position 1 reads list element 0.
						MyConsumeActivity.this.id = list.get(index - 1)
								.get("id").toString();
						rebate = list.get(index - 1).get("is_rebate")
								.toString();
						fandian = list.get(index - 1).get("is_fandian")
								.toString();
						// The menu opens only because the inner ListView is registered for context
						// menus below.
						view.showContextMenu();
					}
				});
		ListView actualListView = pinnedListView.getRefreshableView();

		registerForContextMenu(actualListView);

		// The seven from-keys map in order onto the seven view ids. getView then adds listeners
		// and button states on top of this plain binding.
		listItemsAdapter = new SimpleAdapter(MyConsumeActivity.this, list,
				R.layout.order_item, new String[] { "litpic", "title",
						"address", "sfk", "fjf", "user_mobile", "consume_date" },
				new int[] { R.id.item_pic, R.id.title, R.id.address, R.id.sfk,
						R.id.fjf, R.id.tel, R.id.shijian }) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// The row's values are copied into finals so the click listeners created below can
				// use them after getView returns.
				final int p = position;
				final FinalHttp fh = new FinalHttp();
				final String id = list.get(p).get("id").toString();
				final String litpic = list.get(p).get("litpic").toString();
				final String title = list.get(p).get("title").toString();
				final String address = list.get(p).get("address").toString();
				final String sfk = list.get(p).get("sfk").toString();
				final String fjf_val = list.get(p).get("fjf").toString();
				final String enterpris_code = list.get(p).get("enterpris_code")
						.toString();
				final String is_rebate = list.get(p).get("is_rebate")
						.toString();
				final String user_code = list.get(p).get("user_code")
						.toString();
				final String is_fandian = list.get(p).get("is_fandian")
						.toString();
				final String is_pinglun = list.get(p).get("is_pinglun")
						.toString();

				// super.getView fills the mapped texts and may hand back a recycled view. That is
				// why all four buttons are hidden again further down before this row's rules are
				// applied.
				View view = super.getView(position, convertView, parent);
				final TextView userinfo = (TextView) view
						.findViewById(R.id.tel);
				// The dial uses whatever text the phone view currently shows. ACTION_CALL needs
				// the CALL_PHONE permission.
				userinfo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String mobileText = userinfo.getText().toString();
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + mobileText));
						startActivity(intent);
					}
				});
				final Button del = (Button) view.findViewById(R.id.del);
				final Button fjf = (Button) view.findViewById(R.id.fjfbtn);
				final Button queren = (Button) view.findViewById(R.id.queren);
				final Button pingjia = (Button) view.findViewById(R.id.pingjia);
				final ImageView item_pic = (ImageView) view
						.findViewById(R.id.item_pic);

				// For "E", every bind of a row fetches the member's avatar path by user_code and
				// shows DOMAIN plus the response. Other users see litpic, which BindData has
				// already prefixed with DOMAIN.
				if (user_type.equals("E")) {
					fh.get(DOMAIN + "/app/user.ashx?type=touxiang&code="
							+ user_code, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							fb.display(item_pic, DOMAIN + t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							Toast.makeText(MyConsumeActivity.this, strMsg,
									Toast.LENGTH_SHORT).show();
						}
					});
				} else { // 会员订单 商家图像
					fb.display(item_pic, list.get(p).get("litpic").toString());
				}
				RelativeLayout item_top = (RelativeLayout) view
						.findViewById(R.id.item_top);

				// This reset must come before the rules below. Without it, a recycled view could
				// keep a button that was visible for another row.
				del.setVisibility(View.GONE);
				fjf.setVisibility(View.GONE);
				queren.setVisibility(View.GONE);
				pingjia.setVisibility(View.GONE);

				// Tapping the top area opens the detail screen with this row's fields. A "null"
				// text becomes empty, and the booking-time prefix is stripped from consume_date.
				item_top.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String id = list.get(p).get("id").toString();
						String order_id = list.get(p).get("order_id")
								.toString();

						Intent intent = new Intent(MyConsumeActivity.this,
								MyConsumeShowActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("name", list.get(p).get("user_real_name")
										.toString().replace("null", ""));
						intent.putExtra("tel",list.get(p).get("user_mobile").toString().replace("null", ""));

						intent.putExtra("shijian", list.get(p)
								.get("consume_date").toString().replace("null", "")
								.replace("预定时间：", ""));
						intent.putExtra("enterpris_V_discount", list.get(p)
								.get("enterpris_V_discount").toString());
						intent.putExtra("enterpris_B_discount", list.get(p)
								.get("enterpris_B_discount").toString());
						intent.putExtra("bxfz", list.get(p).get("bxfz")
								.toString().replace("null", ""));
						intent.putExtra("bangbi", list.get(p).get("bangbi")
								.toString().replace("null", ""));
						intent.putExtra("order_id", order_id);
						intent.putExtra("enterpris_name",
								list.get(p).get("title").toString()
										.replace("null", ""));
						intent.putExtra("jiazhi", list.get(p).get("jiazhi")
								.toString().replace("null", ""));
						intent.putExtra("sfk", list.get(p).get("sfk").toString()
								.replace("null", ""));
						intent.putExtra("is_rebate",
								list.get(p).get("is_rebate").toString()
										.replace("null", ""));
						intent.putExtra("is_fandian",
								list.get(p).get("is_fandian").toString()
										.replace("null", ""));
						intent.putExtra("litpic", list.get(p).get("litpic")
								.toString().replace("null", ""));
						intent.putExtra("fjf", list.get(p).get("fjf")
								.toString().replace("null", ""));

						intent.putExtra("roomNo", list.get(p).get("roomNo")
								.toString().replace("null", ""));
						intent.putExtra("name1", list.get(p).get("name")
								.toString().replace("null", ""));
						intent.putExtra("tel1", list.get(p).get("tel")
								.toString().replace("null", ""));
						intent.putExtra("user_code", user_code);// 确认后通知该会员
						startActivity(intent);

					}
				});
				// 判断是否确认
				if (is_rebate.equals("0") && user_type.equals("E")) {
					// Example: an "E" row with is_rebate "1" and is_fandian "0" shows only fjf. A
					// non-"E" row with is_fandian "1" shows pingjia unless its is_pinglun is "1".
					queren.setVisibility(View.VISIBLE);
				}
				// 判断是否返点
				if (is_fandian.equals("0") && is_rebate.equals("1")
						&& user_type.equals("E")) {
					fjf.setVisibility(View.VISIBLE);
				}
				// 判断是否有已返点，未评价
				if (is_fandian.equals("1") && !user_type.equals("E")) {
					pingjia.setVisibility(View.VISIBLE);
				}
				// 已评价则隐藏评价按钮
				if (is_pinglun.equals("1") && !user_type.equals("E")) {
					// This check runs after the one above, so a row that is already reviewed hides
					// pingjia again.
					pingjia.setVisibility(View.GONE);
				}
				// The review screen gets the values captured at bind time, not values read from
				// the list when tapped.
				pingjia.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳到评价页面
						Intent intent = new Intent(MyConsumeActivity.this,
								OrderPingjiaActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("litpic", litpic);
						intent.putExtra("title", title);
						intent.putExtra("enterpris_code", enterpris_code);
						intent.putExtra("address", address);
						intent.putExtra("sfk", sfk);
						startActivity(intent);
					}
				});

				// Shows a loading dialog that is dismissed on both success and failure. On success
				// the list is cleared and page 1 reloaded for the current type.
				del.setOnClickListener(new View.OnClickListener() {// 删除未支付的订单

							@Override
							public void onClick(View v) {
								dialogLoading = new HkDialogLoading(
										MyConsumeActivity.this);
								dialogLoading.show();
								fh.get(DOMAIN
										+ "/app/user.ashx?type=consume_del&id="
										+ id, new AjaxCallBack<String>() {
									@Override
									public void onSuccess(String t) {
										list.clear();
										listItemsAdapter.notifyDataSetChanged();
										BindData(1);
										dialogLoading.dismiss();
									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										dialogLoading.dismiss();
									}
								});

							}
						});
				// The points screen gets the consume id, the paid amount and the points value as
				// they were at bind time.
				fjf.setOnClickListener(new View.OnClickListener() {// 跳到返积分页面

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyConsumeActivity.this,
								FanJiFenActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("sfk", sfk);
						intent.putExtra("fjf", fjf_val);
						startActivity(intent);

					}
				});

				// Builds much the same extras as the top-area click, with two differences. An
				// empty name falls back to user_code and an empty mobile falls back to "无".
				// user_code is put twice, and the later value, read from the row with "null"
				// stripped, replaces the first.
				queren.setOnClickListener(new View.OnClickListener() {// 跳到确认消费页面

							@Override
							public void onClick(View v) {
								String id = list.get(p).get("id").toString();
								String order_id = list.get(p).get("order_id")
										.toString();
								Intent intent = new Intent(
										MyConsumeActivity.this,
										MyConsumeShowActivity.class);
								intent.putExtra("id", id);
								intent.putExtra("user_code", user_code);
								if (list.get(p).get("user_real_name")
										.toString().replace("null", "")
										.length() > 0) {
									intent.putExtra("name",
											list.get(p).get("user_real_name")
													.toString()
													.replace("null", ""));
								} else {
									intent.putExtra("name",
											list.get(p).get("user_code")
													.toString()
													.replace("null", ""));
								}
								if (list.get(p).get("user_mobile").toString().replace("null", "")
										.length() > 0) {
									intent.putExtra("tel", list.get(p).get("user_mobile").toString().replace("null", ""));
								} else {
									intent.putExtra("tel", "无");
								}
								intent.putExtra("shijian",
										list.get(p).get("consume_date")
												.toString().replace("null", "")
												.replace("预定时间：", ""));
								intent.putExtra("enterpris_V_discount",
										list.get(p).get("enterpris_V_discount")
												.toString());
								intent.putExtra("enterpris_B_discount",
										list.get(p).get("enterpris_B_discount")
												.toString());
								intent.putExtra("bxfz", list.get(p).get("bxfz")
										.toString().replace("null", ""));
								intent.putExtra("user_code",
										list.get(p).get("user_code").toString()
												.replace("null", ""));
								intent.putExtra("order_id", order_id);
								intent.putExtra("enterpris_name",
										list.get(p).get("title").toString()
												.replace("null", ""));
								intent.putExtra("jiazhi",
										list.get(p).get("jiazhi").toString()
												.replace("null", ""));
								intent.putExtra("sfk",
										list.get(p).get("sfk").toString()
												.replace("null", ""));
								intent.putExtra("is_rebate",
										list.get(p).get("is_rebate").toString()
												.replace("null", ""));
								intent.putExtra("is_fandian",
										list.get(p).get("is_fandian").toString()
												.replace("null", ""));
								intent.putExtra("litpic",
										list.get(p).get("litpic").toString()
												.replace("null", ""));
								intent.putExtra("fjf", list.get(p).get("fjf")
										.toString().replace("null", ""));

								intent.putExtra("roomNo",
										list.get(p).get("roomNo").toString()
												.replace("null", ""));
								intent.putExtra("name1", list.get(p).get("name")
										.toString().replace("null", ""));
								intent.putExtra("tel1", list.get(p).get("tel")
										.toString().replace("null", ""));
								intent.putExtra("bangbi", list.get(p).get("bangbi")
										.toString().replace("null", ""));
								startActivity(intent);
							}
						});
				return view;
			}

		};
		// The adapter goes on the inner ListView that the wrapper scrolls.
		actualListView.setAdapter(listItemsAdapter);

		// First load uses the type default 0, the ywc tab.
		BindData(1);
	}

	/**
	 * 绑定数据
	 * 
	 * @param page
	 */
	private void BindData(int page) {
		// Requests one page for this user, page, trimmed user_type and type. Each array element
		// becomes one map appended to list; nothing is cleared here.
		FinalHttp fh = new FinalHttp();
		String url = DOMAIN + "/app/user.ashx?type=MyConsume&userCode="
				+ user_code + "&page=" + page + "&usertype=" + user_type.trim()
				+ "&typelist=" + type;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						HashMap<String, Object> item = new HashMap<String, Object>();

						item.put("enterpris_code", jsonObject2
								.getString("enterpris_code"));
						// The name falls back from user_real_name to name to user_name, skipping
						// values that are empty once "null" is removed. Example: user_real_name
						// "null" and name "abc" give "abc". A name taken from name is stored
						// without stripping.
						if (jsonObject2.getString("user_real_name")
								.replace("null", "").length() > 0) {
							item.put("user_real_name", jsonObject2
									.getString("user_real_name").replace(
											"null", ""));
						} else if (jsonObject2.getString("name")
								.replace("null", "").length() > 0) {

							item.put("user_real_name",
									jsonObject2.getString("name"));
						} else {
							item.put("user_real_name", jsonObject2.getString(
									"user_name").replace("null", ""));
						}
						// The mobile falls back from user_mobile to tel, or becomes empty. The
						// chosen value is stored unstripped.
						if (jsonObject2.getString("user_mobile")
								.replace("null", "").length() > 0) {
							item.put("user_mobile",
									jsonObject2.getString("user_mobile"));
						} else if (jsonObject2.getString("tel")
								.replace("null", "").length() > 0) {
							item.put("user_mobile",
									jsonObject2.getString("tel"));
						} else {
							item.put("user_mobile", "");
						}

						// For "E" the row shows the member: the title is the chosen name, and the
						// address is roomNo, or "空" when it is exactly "null". Other users see the
						// enterprise name and roomNo with "null" removed.
						if (user_type.equals("E")) { // 商家
							if (jsonObject2.getString("litpic") != null
									&& !jsonObject2.getString("litpic")
											.replace("null", "").equals("")) {
								// A non-empty litpic is a path, so DOMAIN is prefixed here;
								// getView then passes it to FinalBitmap as a full URL.
								item.put("litpic", DOMAIN
										+ jsonObject2.getString("litpic"));
							} else {
								item.put("litpic", "");
							}

							item.put("title", item.get("user_real_name") + "");
							if (!jsonObject2.getString("roomNo").equals("null")) {
								item.put("address", jsonObject2
										.getString("roomNo") + "");
							} else {
								item.put("address", "空");
							}
						} else {
							if (jsonObject2.getString("litpic") != null
									&& !jsonObject2.getString("litpic")
											.replace("null", "").equals("")) {
								item.put("litpic", DOMAIN
										+ jsonObject2.getString("litpic"));
							} else {
								item.put("litpic", "");
							}
							item.put("title", jsonObject2.getString(
									"enterpris_name").replace("null", ""));
							item.put("address", jsonObject2.getString("roomNo")
									.replace("null", ""));
						}

						item.put("user_code", jsonObject2.getString("user_code"));
						item.put("consume_date",
								jsonObject2.getString("consume_date"));
						item.put("order_id", jsonObject2.getString("order_id"));
						item.put("enterpris_V_discount",
								jsonObject2.getString("enterpris_V_discount"));
						item.put("enterpris_B_discount",
								jsonObject2.getString("enterpris_B_discount"));
						item.put("id", jsonObject2.getString("consume_id"));
						item.put("is_rebate",
								jsonObject2.getString("is_rebate"));
						item.put("is_fandian",
								jsonObject2.getString("is_fandian"));
						item.put("is_pinglun",
								jsonObject2.getString("is_pinglun"));
						item.put("bxfz", jsonObject2.getString("bxfz"));
						item.put("roomNo", jsonObject2.getString("roomNo"));
						item.put("tel", jsonObject2.getString("tel"));
						item.put("name", jsonObject2.getString("name"));
						item.put("bangbi", jsonObject2.getString("bangbi"));
						// Each element carries pagecount, so the last one parsed wins. An empty
						// array leaves pageTotal unchanged.
						pageTotal = jsonObject2.getInt("pagecount");

						// jiazhi and sfk are stored with a leading ￥, so the extras built from
						// them carry that sign too.
						item.put("jiazhi","￥" + jsonObject2.getString("consume_money"));
						item.put("sfk","￥" + jsonObject2.getString("consume_money1"));
						item.put("fjf", jsonObject2.getString("bxfz_bb"));
						String is_rebate = jsonObject2.getString("is_rebate");
						String is_fandian = jsonObject2.getString("is_fandian");
						// Only "1" counts as confirmed or rebated; any other value gets the "not
						// yet" wording.
						if (is_rebate.equals("1")) {
							is_rebate = "已确认";
						} else {
							is_rebate = "未确认";
						}
						if (is_fandian.equals("1")) {
							is_fandian = "已返榜币";
						} else {
							is_fandian = "未返榜币";
						}
						item.put("description", "消费金额："
								+ jsonObject2.getString("consume_money")
								+ "元   返榜币：" + jsonObject2.getString("bxfz_bb")
								+ " " + is_rebate + "  " + is_fandian);
						list.add(item);
					}
					// The adapter is notified once after the whole page is added.
					// onRefreshComplete ends the pull indicator in every outcome, including
					// errors.
					listItemsAdapter.notifyDataSetChanged();
					pinnedListView.onRefreshComplete();
				} catch (JSONException e) {
					// A missing key throws partway through the loop. Rows parsed before that
					// element stay in list, but the adapter is not notified here.
					e.printStackTrace();
					pinnedListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				pinnedListView.onRefreshComplete();
			}
		});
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
	 * Called through the click attribute of the injected views. Every tap plays the alpha
	 * animation first. ywc and wwc highlight themselves, grey the other tab, clear the rows and
	 * reload page 1 with type 0 or 1. btn_jobadd falls to default and only animates.
	 */
	public void btnClick(View view) {
		Anim_Alpha = AnimationUtils
				.loadAnimation(MyConsumeActivity.this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ywc:
			ywc.setTextColor(Color.parseColor("#ffb400"));
			wwc.setTextColor(Color.parseColor("#000000"));
			list.clear();
			type = 0;
			listItemsAdapter.notifyDataSetChanged();
			pageIndex = 1;
			BindData(1);
			break;
		case R.id.wwc:
			wwc.setTextColor(Color.parseColor("#ffb400"));
			ywc.setTextColor(Color.parseColor("#000000"));
			list.clear();
			listItemsAdapter.notifyDataSetChanged();
			type = 1;
			pageIndex = 1;
			BindData(1);
			break;

		default:
			break;
		}
	}
}
