/*
 * Shows one order's details, which come from the launching Intent's extras, and then fetches that
 * order's cart lines from the server into a ListView. The payable amount is derived from the money
 * and discount extras. Merchants (user_type "E") can confirm an order while its status is still a
 * reservation. Other users can tap the payable amount to open a settlement screen, which receives
 * the same extras. All clicks go to btnClick through the ViewInject click bindings.
 */
package com.teltarix;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderShowActivity extends BaseActivity {

	@ViewInject(id = R.id.username)
	TextView username;

	@ViewInject(id = R.id.remark)
	TextView remark;

	@ViewInject(click = "btnClick", id = R.id.tel_txt)
	TextView tel_txt;

	@ViewInject(id = R.id.rooms)
	TextView rooms;

	@ViewInject(id = R.id.money_txt)
	TextView money_txt;

	@ViewInject(id = R.id.zhekou)
	TextView zhekou;

	@ViewInject(id = R.id.yfk)
	TextView yfk;

	@ViewInject(id = R.id.shijian_jy)
	TextView shijian_jy;

	@ViewInject(id = R.id.goodsname)
	TextView goodsname;

	@ViewInject(id = R.id.pic)
	ImageView pic;

	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;

	@ViewInject(click = "btnClick", id = R.id.btn_queren)
	Button btn_queren;

	/**
	 * Created in onCreate before any display call; used for the header picture and for adapter
	 * images.
	 */
	private FinalBitmap fb;
	private ListView pinnedListView;

	SimpleAdapter listItemsAdapter;

	/**
	 * Backing rows for listItemsAdapter; filled only by the GetCart callback, which then notifies
	 * the adapter.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Order id from the extras, reused by both the cart request and the confirm request.
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_show);
		fb = FinalBitmap.create(this);

		MyApplication.getInstance().addActivity(this);

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		id = intent.getStringExtra("id");
		String tel = intent.getStringExtra("tel");
		String shijian = intent.getStringExtra("shijian");
		String enterpris_V_discount = intent
				.getStringExtra("enterpris_B_discount");
		String money = intent.getStringExtra("money");
		String roomNo = intent.getStringExtra("roomNo");
		String enterpris_name = intent.getStringExtra("enterpris_name");
		String bxfz = intent.getStringExtra("bxfz");
		String status=intent.getStringExtra("status");

		String litpic = intent.getStringExtra("litpic");
		// FinalBitmap loads the litpic URL into the header image asynchronously.
		fb.display(pic, litpic);

		// 商家才有权限操作确认
		btn_queren.setVisibility(View.GONE);
		
		// The "status" extra must be present, since equals is called on it. The confirm button
		// becomes visible only when the status is one of the two reservation spellings and the
		// user type is "E"; every other case leaves it hidden.
		if(!status.equals("预定中")&&!status.equals("预订中")){
			btn_queren.setVisibility(View.GONE);
		}else if (user_type.equals("E")){
			btn_queren.setVisibility(View.VISIBLE);
		}

		// An unparsable or missing discount extra leaves discount at 0.0, which makes the payable
		// amount 0.
		Double discount = 0.0;
		try {
			discount = Double.valueOf(enterpris_V_discount);
		} catch (Exception e) {
		}

		username.setText(name);
		remark.setText(intent.getStringExtra("remark"));
		tel_txt.setText(tel);

		// The "roomNo" extra must be non-null. The 外卖 value switches the labels to delivery time
		// and shows the room text bare.
		if (roomNo.equals("外卖")) {
			shijian_jy.setText("送餐时间:" + shijian);
			rooms.setText(roomNo);
		} else {
			shijian_jy.setText("预订时间:" + shijian);
			rooms.setText("预定房间号：" + roomNo);
		}
		money_txt.setText("订单金额:￥" + money);
		zhekou.setText("百业榜会员" + discount + "折  付现返" + bxfz + "%积分");

		goodsname.setText(enterpris_name);

		Double yf = 0.0;
		// Double.toString yields text such as "8.5", so this branch scales the discount by a
		// tenth. For example, money "100" with discount 8.5 gives 100 * 0.85 = 85.0.
		if (discount.toString().indexOf(".") > 0) {
			yf = Double.valueOf(money) * (discount / 10);
		} else {
			// Reached only when the discount text has no dot after its first character; it then
			// appends the discount as decimal digits after "0.".
			yf = Double.valueOf(money) * Double.parseDouble("0." + discount);
		}

		DecimalFormat df = new DecimalFormat("##.00");// 格式化小数，不足的补0
		String s_yf = df.format(yf);// 返回的是String类型
		// Formatting to two places and then parsing back drops trailing zeros. For example, 85.0
		// becomes "85.00" and is shown as 85.0, and 0.5 formats as ".50" and is shown as 0.5.
		yfk.setText("应付款：￥" + Double.parseDouble(s_yf));
		// Non-merchants open the settlement screen, which receives every extra of this Intent
		// unchanged.
		if (!user_type.equals("E")) yfk.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { startActivity(new Intent(OrderShowActivity.this, MyConsumeAddActivity.class).putExtras(getIntent())); } });// 结算：积分抵扣

		pinnedListView = (ListView) findViewById(R.id.pinnedListView);
		// Binds each row's title, price, count and money keys to the four TextViews in the cart
		// item layout.
		listItemsAdapter = new SimpleAdapter(this, list,
				R.layout.activity_list_caidan_item, new String[] { "item_title",
						"item_price", "item_num", "item_money" }, new int[] {
						R.id.item_title, R.id.item_price, R.id.item_num,
						R.id.item_money }) {
			public void setViewImage(ImageView v, String value) {
				if (v.getId() == R.id.item_pic) {
					if (value.equals("")) {
						v.setImageResource(R.drawable.biz_navigation_tab_news);
					} else {
						fb.display(v, value);
					}
				} else {
					super.setViewImage(v, value);
				}
			}

			// 绑定背景
			public View getView(int position, View convertView, ViewGroup parent) {
				// Calls super first so the normal bindings are applied before the row is restyled.
				View view = super.getView(position, convertView, parent);

				String num = list.get(position).get("item_num").toString();

				LinearLayout item_tine = (LinearLayout) view
						.findViewById(R.id.item_tine);
				TextView item_title = (TextView) view
						.findViewById(R.id.item_title);
				TextView item_num = (TextView) view.findViewById(R.id.item_num);
				TextView item_money = (TextView) view
						.findViewById(R.id.item_money);
				TextView item_price = (TextView) view
						.findViewById(R.id.item_price);

				// Rows with an empty or "0" count are treated as category header rows. They get a
				// header background and a larger grey title, and their price, count and money
				// cells are blanked.
				if (num.length() <= 0 || num.equals("0")) {
					item_tine
							.setBackgroundResource(R.drawable.caipin_list_top_bg);// 换底色
					item_title.setTextColor(Color.rgb(99, 98, 90));// 换字体颜色
					item_title.setTextSize(16);// 换字体大小

					// 清空
					item_price.setText("");
					item_money.setText("");
					item_num.setText("");

				}

				return view;
			}
		};

		pinnedListView.setAdapter(listItemsAdapter);

		// 加载订单菜品列表
		final FinalHttp fh = new FinalHttp();
		// The response is expected to be a JSON array of cart lines. Each line becomes one map in
		// list, and afterwards the adapter is refreshed and the list height is recomputed.
		fh.get(DOMAIN + "/app/user.ashx?type=GetCart&orderId=" + id,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						try {

							JSONArray jsonArray = new JSONArray(t);
							for (int i = 0; i < jsonArray.length(); i++) {

								JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

								HashMap<String, Object> item = new HashMap<String, Object>();

								item.put("id", jsonObject.getString("id").replace(
										"0", ""));
								// A literal "null" from the server is turned into empty text so
								// that header rows show blank cells.
								item.put("item_title",
										jsonObject.getString("title").replace("null",
												""));
								item.put("item_num",
										jsonObject.getString("num").replace("null",
												""));
								item.put("item_price",
										jsonObject.getString("price").replace(
												"null", ""));
								// optInt and optDouble fall back to 0 for empty values, so header
								// rows produce a line total of 0.
								int num = jsonObject.optInt("num");// 分类行的数量、价格为空，按0计
								double price = jsonObject.optDouble("price", 0);

								DecimalFormat df = new DecimalFormat("##.00");// 格式化小数，不足的补0
								String s_price = df.format(num * price);// 返回的是String类型

								// The line total is stored only when it is positive. For example,
								// num 3 at price 12.5 gives "37.50", which is stored as 37.5. A
								// zero total is stored as an empty string.
								if (Double.parseDouble(s_price) > 0) {
									item.put("item_money",
											Double.parseDouble(s_price));
								} else {
									item.put("item_money", "");
								}

								list.add(item);

							}

							// The height must be recomputed after the rows are added, because it
							// is measured from the adapter's current rows.
							listItemsAdapter.notifyDataSetChanged();
							setListViewHeight(pinnedListView, listItemsAdapter,
									list.size());

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(OrderShowActivity.this, "数据返回错误，请稍后再试...",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Toast.makeText(OrderShowActivity.this, "数据返回错误，请稍后再试...",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的时候
	 * 
	 * @param listView
	 */
	private void setListViewHeight(ListView listView, SimpleAdapter listItemsAdapter,
			int size) {
		int totalHeight = 0;
		// Inflates each row through the adapter with no recycled view, so every row is measured as
		// freshly bound.
		for (int i = 0, len = size; i < len; i++) {
			View listItem = listItemsAdapter.getView(i, null, listView);
			// Zero measure specs are UNSPECIFIED, so each row reports its natural height.
			listItem.measure(0, 0); // 计算子项View
			// 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider height is added per row. For example, 3 rows of 60px with a 1px divider give
		// 183px.
		params.height = totalHeight + (listView.getDividerHeight() * (size));
		listView.setLayoutParams(params);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are added, but returning true still lets the menu be shown.
		return true;
	}

	/**
	 * Every view bound with click "btnClick" lands here, and each one plays the alpha animation
	 * before it is handled.
	 */
	public void btnClick(View v) {
		final FinalHttp fh = new FinalHttp();
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_queren:

			// The loading dialog is stored in the inherited field and is dismissed on both success
			// and failure.
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();

			fh.get(DOMAIN + "/app/user.ashx?type=order_queren&id=" + id,
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							dialogLoading.dismiss();
							// Only the exact body "1" counts as a successful confirmation.
							if (!t.equals("1")) {
								Toast.makeText(OrderShowActivity.this, "确定失败！",
										Toast.LENGTH_SHORT).show();
								return;
							}
							Toast.makeText(OrderShowActivity.this, "确定成功！",
									Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							dialogLoading.dismiss();
							Toast.makeText(OrderShowActivity.this, "确定失败！",
									Toast.LENGTH_SHORT).show();

						}

					});

			break;

		case R.id.tel_txt:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.CALL");
			// Strips the label prefix so that only the number is dialled. ACTION_CALL dials
			// directly and needs the CALL_PHONE permission.
			String tel = tel_txt.getText().toString().replace("联系电话：", "");
			intent.setData(Uri.parse("tel:" + tel));
			startActivity(intent);
			break;

		default:

			break;
		}
	}

}
