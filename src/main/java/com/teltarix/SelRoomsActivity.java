/*
 * Shows the rooms of one venue, grouped by floor, for a chosen booking time, and books a room when
 * a vacant one is tapped. onCreate reads the booking details from the intent, builds a
 * pull-to-refresh list whose rows each hold a grid of rooms, and calls BindData to fetch the
 * floors. Each floor's "fh" string is split into room maps when its row is drawn. A tap on a
 * vacant room starts a chain of requests: save the order, rebuild the local ShopCart rows for that
 * order id, load the goods categories, then open DainCaiActivity. Every request in the chain
 * starts from the previous one's success callback.
 */
package com.teltarix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.model.ShopCart;
import com.teltarix.view.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data, adapter and login state flow from onCreate into BindData and ItemClickListener; the
 * booking fields below are read once from the intent and sent unchanged with the order.
 */
public class SelRoomsActivity extends BaseActivity {
	@ViewInject(id = R.id.title)
	TextView title;
	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;
	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;

	/**
	 * One map per floor, with "lc" as the row title and "fh" as the packed room list. The outer
	 * adapter reads it by position, and refresh clears it.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private PullToRefreshListView pinnedListView;

	SimpleAdapter listItemsAdapter;

	/**
	 * Local FinalDb store holding the ShopCart rows that are rebuilt after an order is saved.
	 */
	protected FinalDb db;
	@ViewInject(click = "btnClick", id = R.id.paidui)
	Button paidui;
	Boolean flag = true;
	FinalBitmap fb;

	/**
	 * Booking details copied from intent extras with the same names. shijian must not be null,
	 * because BindData calls replace on it.
	 */
	String code;
	String type_code;
	String enterpris_code;
	String money;
	String e_user_code;
	String name;
	String num;
	String tel;
	String roomNo;
	String shijian;
	String remark;
	String user_code;
	String goodsID;
	String goodsClientId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_rooms);
		MyApplication.getInstance().addActivity(this);

		mContext = this;

		db = FinalDb.create(this);

		initPopupWindow();
		Intent intent = getIntent();
		code = intent.getStringExtra("code");
		type_code = intent.getStringExtra("type_code");
		money = intent.getStringExtra("money");
		title.setText(intent.getStringExtra("title"));
		e_user_code = intent.getStringExtra("e_user_code");
		name = intent.getStringExtra("name");
		num = intent.getStringExtra("num");
		tel = intent.getStringExtra("tel");
		roomNo = intent.getStringExtra("roomNo");
		shijian = intent.getStringExtra("shijian");
		remark = intent.getStringExtra("remark");
		user_code = intent.getStringExtra("user_code");

		enterpris_code = intent.getStringExtra("enterpris_code");
		goodsID = intent.getStringExtra("goodsID");
		goodsClientId = intent.getStringExtra("goodsClientId");
		paidui.setVisibility(View.GONE);
		fb = FinalBitmap.create(this);

		// The row layout's "gridView1" is looked up as MyGridView, so sbz_room_item must contain
		// that view.
		pinnedListView = (PullToRefreshListView) this
				.findViewById(R.id.pinnedListView);

		pinnedListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Clearing before BindData is required, because onSuccess only appends.
						// Without it, each pull would add the floors a second time.
						list.clear();
						listItemsAdapter.notifyDataSetChanged();
						BindData(1);
					}
				});

		pinnedListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {			
					}
				});

		pinnedListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 of the pull-to-refresh list is treated as a header row, so the
				// clicked position is shifted down by one to index list.
				String id = list.get(arg2 - 1).get("id").toString();

			}

		});

		ListView actualListView = pinnedListView.getRefreshableView();

		registerForContextMenu(actualListView);

		// Only "lc" is bound automatically. The room grid inside each row is built by hand in
		// getView.
		listItemsAdapter = new SimpleAdapter(this, list,
				R.layout.sbz_room_item, new String[] { "lc" },
				new int[] { R.id.title }) {
			@Override
			public void setViewImage(ImageView v, String value) {
				// For item_pic, an empty string shows the default drawable and any other value is
				// loaded by FinalBitmap as an image address.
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

			// Builds a fresh grid adapter for every row bind, because each floor has its own set
			// of rooms. Recycled row views get their grid replaced too.
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				final int p = position;
				String fh = list.get(p).get("fh").toString();
				View view = super.getView(position, convertView, parent);
				MyGridView gridview = (MyGridView) view
						.findViewById(R.id.gridView1);

				// each "@"-separated entry: name, id, ..., status, ..., client id
				ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
				// Every comma-separated entry must have at least twelve "@" fields, or indexing
				// [11] throws. For example, "A1@7@..@..@空台@...@c9" gives ItemText "A1", id "7",
				// status "空台" and fhclientId "c9".
				String[] vals = fh.split(",");
				for (int i = 0; i < vals.length; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemText", vals[i].split("@")[0]);
					map.put("id", vals[i].split("@")[1]);
					map.put("status", vals[i].split("@")[4]);
					map.put("fhclientId", vals[i].split("@")[11]);
					lstImageItem.add(map);
				}

				SimpleAdapter saImageItems = new SimpleAdapter(
						SelRoomsActivity.this, lstImageItem, R.layout.room_item,
						new String[] { "ItemText" }, new int[] { R.id.ItemText }) {
					// Colours each room cell by status. super.getView rebinds ItemText from the
					// map first, so text set here never accumulates on recycled cells.
					public View getView(int position, View convertView,
							ViewGroup parent) {

						final int p = position;
						// ajax
						View view = super.getView(position, convertView, parent);
						TextView welcome = (TextView) view
								.findViewById(R.id.ItemText);
						// A status of exactly "空台" gets a dark green cell with white text. Any
						// other status is shown in red.
						if (lstImageItem.get(p).get("status").toString()
								.equals("空台")) {
							welcome.setBackgroundColor(Color
									.parseColor("#166616"));
							welcome.setTextColor(Color.WHITE);
							TextView itemText = (TextView) view
									.findViewById(R.id.ItemText);

							welcome.setText(itemText.getText() + "");
						} else {
							welcome.setBackgroundColor(Color.RED);

							welcome.setTextColor(Color.WHITE);
							// The suffix is added to the room name for every non-vacant room.
							// ItemClickListener blocks those rooms on the same status test.
							welcome.setText(welcome.getText() + "不可预订");
						}
						return view;
					}

				};
				gridview.setAdapter(saImageItems);
				// Each grid gets its own listener instance. The listener reads the tapped room
				// through the AdapterView it receives, not through list.
				gridview.setOnItemClickListener(new ItemClickListener());
				return view;
			}

		};

		actualListView.setAdapter(listItemsAdapter);

		// The first load happens only after the adapter is attached, so the notifyDataSetChanged
		// call in onSuccess reaches a live adapter.
		BindData(1);

	}

	/**
	 * Fetches the floors for type_code and code at the chosen time and appends one map per JSON
	 * object to list. The page argument is not used in the URL.
	 */
	private void BindData(final int page) {

		FinalHttp fh = new FinalHttp();
		// Spaces in shijian are sent as "@". For example, "10:00 12:00" becomes "10:00@12:00".
		String url = DOMAIN + "/app/list.ashx?type=enterpris_rooms&gtype=1&type_code="
				+ type_code + "&code=" + code + "&shijian="+shijian.replace(" ", "@");

		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						HashMap<String, Object> item = new HashMap<String, Object>();
						// getString throws when "lc" or "fh" is missing. The whole parse then goes
						// to the catch branch, and only the objects added before the failure stay
						// in list.
						item.put("lc", jsonObject2.getString("lc"));

						item.put("fh", jsonObject2.getString("fh"));

						list.add(item);
					}

					// The adapter refresh and onRefreshComplete run only after a full, successful
					// parse.
					listItemsAdapter.notifyDataSetChanged();
					pinnedListView.onRefreshComplete();

					if (flag) {
					}
				} catch (JSONException e) {

					e.printStackTrace();

					Toast.makeText(SelRoomsActivity.this, "数据返回错误，请稍后再试...",
							Toast.LENGTH_SHORT).show();

				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				t.printStackTrace();
				Toast.makeText(SelRoomsActivity.this, "数据返回错误，请稍后再试...",
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Every click plays the alpha animation. After that, btn_more toggles the popup drop-down and
	 * btn_back closes the screen.
	 */
	public void btnClick(View v) {

		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);

		switch (v.getId()) {
		case R.id.btn_more:
			if (!popupWindow.isShowing()) {
				// The popup is anchored under btn_more, shifted right by half of the button's
				// layout width.
				popupWindow.showAsDropDown(btn_more,
						btn_more.getLayoutParams().width / 2, 0);
			} else {
				popupWindow.dismiss();
			}
			break;

		case R.id.btn_back:

			finish();

			break;
		default:
			break;
		}

	}

	/**
	 * Handles a tap on a room cell. Login counts as done when the stored "userjson" is non-empty.
	 * Without login, the user is sent to MainActivity on tab 2.
	 */
	class ItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			SharedPreferences sp = SelRoomsActivity.this.getSharedPreferences(
					"userInfo", Context.MODE_PRIVATE);
			String userjson = sp.getString("userjson", "");
			boolean login = false;
			if (userjson.length() > 0) {
				login = true;
			}

			if (login) {

				// The grid's own adapter returns the room map built in getView, which holds
				// ItemText, id, status and fhclientId.
				final HashMap<String, Object> item = (HashMap<String, Object>) arg0
						.getItemAtPosition(arg2);

				if (!item.get("status").toString().equals("空台")) {
					Toast.makeText(SelRoomsActivity.this, "该台号不可预订！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				final FinalHttp fh = new FinalHttp();
				final HkDialogLoading dialogLoading = new HkDialogLoading(
						SelRoomsActivity.this);
				dialogLoading.show();
				// The order is built from the intent fields plus the tapped room's name, id and
				// client id. user_code comes from BaseActivity, not from this activity's field of
				// the same name.
				AjaxParams params = new AjaxParams();
				params.put("name", name);
				params.put("tel", tel);
				params.put("roomNo", (String) item.get("ItemText"));
				params.put("money", money);
				params.put("shijian", shijian);
				params.put("num", num);
				params.put("remark", remark);
				params.put("user_code", BaseActivity.user_code);
				params.put("enterpris_code", enterpris_code);
				params.put("goodsID", (String) item.get("id"));
				params.put("goodsClientId", (String) item.get("fhclientId"));

				fh.post(BaseActivity.DOMAIN + "/app/user.ashx?type=saveorder",
						params, new AjaxCallBack<String>() {

							@Override
							public void onSuccess(String t) {
								// The response is kept as oid because the nested callbacks reuse
								// the name t for their own responses.
								final String oid = t;
								// A reply of "0", or one longer than ten characters, counts as a
								// failure and is shown to the user. For example, "0" fails while
								// "12345" is taken as the new order id.
								if (t.equals("0") || t.length() > 10) {

									dialogLoading.dismiss();

									Toast.makeText(SelRoomsActivity.this,
											"预订信息提交失败," + t + "！",
											Toast.LENGTH_SHORT).show();
								} else {

									dialogLoading.dismiss();

									final String roomID = (String) item.get("id");
									// Removes any cart rows already stored for this order id
									// before the server's cart list is re-imported. The id is
									// escaped with sqlEscapeString.
									db.deleteByWhere(ShopCart.class,
											"orderId=" + DatabaseUtils.sqlEscapeString(t));
									fh.get(BaseActivity.DOMAIN
											+ "/app/user.ashx?type=GetCartList&orderId="
											+ t, new AjaxCallBack<String>() {

										@Override
										public void onSuccess(String t) {

											try {

												JSONArray jsonArray = new JSONArray(
														t);

												// buyNum is set to the number of cart entries
												// returned, counted before any duplicates are merged
												// below.
												DainCaiActivity.buyNum = jsonArray.length();

												for (int i = 0; i < jsonArray
														.length(); i++) {

													JSONObject jsonObject2 = (JSONObject) jsonArray
															.opt(i);

													ShopCart model = new ShopCart();

													// Looks up an existing local row by the server's
													// cart id. If one is found, its count goes up by
													// one; otherwise a new row is filled from the JSON.
													List<ShopCart> list = db
															.findAllByWhere(
																	ShopCart.class,
																	" id="
																			+ DatabaseUtils.sqlEscapeString(jsonObject2
																					.getString("id"))
																			+ " ");

													if (list.size() > 0) {
														model = list.get(0);
														model.setNum(model
																.getNum() + 1);
														db.update(model);
													} else {

														model.setId(jsonObject2
																.getString("id"));
														model.setNum(Integer
																.valueOf(jsonObject2
																		.getString("num")));
														model.setGoodId(jsonObject2
																.getString("good_id"));
														// A literal "null" price becomes "0" before parsing,
														// so "null" gives 0.0. Any other non-numeric text
														// makes parseDouble throw.
														model.setPrice(Double
																.parseDouble(jsonObject2
																		.getString(
																				"price")
																		.replace(
																				"null",
																				"0")));
														model.setTitle(jsonObject2
																.getString(
																		"title")
																.replace(
																		"null",
																		""));
														// The store code comes from DainCaiActivity's static
														// field, and the order id is the saved order's oid.
														model.setCode(DainCaiActivity.enterpris_code);
														model.setOrderId(oid);
														model.setLitpic(BaseActivity.DOMAIN
																+ jsonObject2
																		.getString(
																				"litpic")
																		.replace(
																				"null",
																				""));
														model.setDescription("");

														db.save(model);
													}

												}

												List<ShopCart> users = db.findAllByWhere(
														ShopCart.class,
														" orderId=" + DatabaseUtils.sqlEscapeString(oid));

												// 商品分类
												final String url = DOMAIN
														+ "/app/list.ashx?type=goods_type&user_code="
														+ e_user_code
														+ "&gtype=2";

												// Loads the goods categories for e_user_code. Only a
												// non-empty list opens DainCaiActivity.
												fh.get(url,
														new AjaxCallBack<String>() {

															@Override
															public void onSuccess(
																	String t) {

																try {

																	JSONArray jsonArray = new JSONArray(
																			t);

																	// catalogs and catalogIds are parallel arrays: index
																	// i holds the name and code of the same category.
																	String[] catalogs = new String[jsonArray
																			.length()];
																	String[] catalogIds = new String[jsonArray
																			.length()];

																	for (int i = 0; i < jsonArray
																			.length(); i++) {

																		JSONObject jsonObject2 = (JSONObject) jsonArray
																				.opt(i);

																		catalogs[i] = jsonObject2
																				.getString("category_name");
																		catalogIds[i] = jsonObject2
																				.getString("category_code");

																	}

																	if (jsonArray
																			.length() > 0) {
																		// DainCaiActivity receives the order id as
																		// "yudingId", the tapped room id as "roomID", and
																		// both category arrays.
																		Intent intent = new Intent(
																				SelRoomsActivity.this,
																				DainCaiActivity.class);

																		intent.putExtra(
																				"gtype",
																				"1");
																		intent.putExtra(
																				"catalogs",
																				catalogs);
																		intent.putExtra(
																				"yudingId",
																				oid);
																		intent.putExtra(
																				"roomID",
																				roomID);
																		intent.putExtra(
																				"user_code",
																				e_user_code);
																		intent.putExtra(
																				"enterpris_code",
																				enterpris_code);

																		intent.putExtra(
																				"catalogIds",
																				catalogIds);

																		startActivity(intent);
																	} else {
																		Toast.makeText(
																				SelRoomsActivity.this,
																				"该商家未添加菜品信息！",
																				Toast.LENGTH_SHORT)
																				.show();
																	}

																	dialogLoading
																			.dismiss();

																} catch (JSONException e) {
																	dialogLoading
																			.dismiss();
																	e.printStackTrace();
																}

															}

															@Override
															public void onFailure(
																	Throwable t,
																	int errorNo,
																	String strMsg) {
																dialogLoading
																		.dismiss();
															}

														});

											} catch (JSONException e) {
												e.printStackTrace();
												Toast.makeText(
														SelRoomsActivity.this,
														"数据返回错误，请稍后再试...",
														Toast.LENGTH_SHORT)
														.show();

											}

										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {

											Toast.makeText(
													SelRoomsActivity.this,
													"数据返回错误，请稍后再试...",
													Toast.LENGTH_SHORT).show();
										}

									});

								}

							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {

								dialogLoading.dismiss();

							}

						});

			} else {

				Intent intent = new Intent(SelRoomsActivity.this,
						MainActivity.class);
				intent.putExtra("tab", 2);
				startActivity(intent);
			}

		}

	}

}
