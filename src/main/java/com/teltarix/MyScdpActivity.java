/*
 * Lists the user's type-2 favorites as paged JSON results, filtered by one of four category tabs.
 * onCreate wires pull-down refresh, load-at-bottom and row taps, then loads page 1. BindData
 * builds its request from the current e_type and appends rows to the shared list. Tapping a filter
 * tab in btnClick recolours the tabs, swaps e_type, empties the list and restarts at page 1, so
 * every later page request uses the new filter. Tapping a row opens QiYeShowActivity with that
 * row's code.
 */
package com.teltarix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收藏的企业（favorite_type=2），按分类筛选
 */
public class MyScdpActivity extends BaseActivity {
	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;
	/**
	 * Each filter tab is bound by id. The click attribute routes it to btnClick by method name,
	 * and btnClick tells the views apart by view id.
	 */
	@ViewInject(click = "btnClick", id = R.id.btn_meishi)
	TextView btn_meishi;
	@ViewInject(click = "btnClick", id = R.id.btn_zhusu)
	TextView btn_zhusu;
	@ViewInject(click = "btnClick", id = R.id.btn_xiuxian)
	TextView btn_xiuxian;
	@ViewInject(click = "btnClick", id = R.id.btn_gouwu)
	TextView btn_gouwu;
	/**
	 * The scroll listener, onRefresh, the filter tabs and the failure callback all read or write
	 * pageIndex. pageTotal only changes when a non-empty page is parsed.
	 */
	private int pageIndex = 1;

	private int pageTotal = 1;

	private PullToRefreshListView pinnedListView;
	SimpleAdapter listItemsAdapter;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	String title, code;
	/**
	 * Sent as the e_type query parameter. The initial value matches the one set by btn_meishi,
	 * which makes the first load agree with that tab's filter.
	 */
	String e_type = "qylb146";
	FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_scdp);
		// 创建了Activity
		MyApplication.getInstance().addActivity(this);
		mContext = MyScdpActivity.this;

		initPopupWindow();

		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.biz_navigation_tab_news);

		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);

		pinnedListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// 更新最后刷新时间的标签
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Empties the screen immediately; the success callback appends page 1 for
						// the current e_type.
						list.clear();
						listItemsAdapter.notifyDataSetChanged();
						pageIndex = 1;
						BindData(1);
					}
				});
		// 设置下拉到底加载数据
		pinnedListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Incremented first: with pageTotal 3 and pageIndex 3, it becomes 4, which
						// exceeds 3, so only a toast appears.
						pageIndex++;
						if (pageIndex > pageTotal) {
							Toast.makeText(MyScdpActivity.this, "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86", Toast.LENGTH_SHORT)
									.show();
						} else {
							BindData(pageIndex);
						}

					}
				});
		// 点击事件
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position 从1开始，0为下拉刷新的头部
				String enterprisCode = list.get(position - 1)
						.get("enterprisCode").toString();
				Intent intent = new Intent(MyScdpActivity.this,
						QiYeShowActivity.class);
				intent.putExtra("code", enterprisCode);
				startActivity(intent);
			}
		});

		ListView actualListView = pinnedListView.getRefreshableView();
		this.registerForContextMenu(actualListView);
		// Maps litpic, title and description to the row views. BindData fills description from
		// enterpris_summary.
		listItemsAdapter = new SimpleAdapter(MyScdpActivity.this, list,
				R.layout.activity_list_item, new String[] { "litpic",
						"title", "description" }, new int[] {
						R.id.item_pic, R.id.item_title, R.id.item_desc }) {

			@Override
			public void setViewImage(ImageView v, String value) {
				// The litpic string arrives here. An empty string gets the placeholder, and a full
				// address is loaded asynchronously by FinalBitmap.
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
		};
		actualListView.setAdapter(listItemsAdapter);
		BindData(1);
	}

	private void BindData(int page) {
		FinalHttp fh = new FinalHttp();
		// The URL carries favorite_type 2 plus the current e_type, so a page fetched after a tab
		// switch uses the new filter.
		fh.get(DOMAIN + "/app/user.ashx?type=MyFav&favorite_type=2" + "&e_type="
				+ e_type + "&userCode=" + user_code + "&page=" + page,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String content) {
						try {
							JSONArray jsonArray = new JSONArray(content);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray
										.opt(i);
								HashMap<String, Object> item = new HashMap<String, Object>();

								// Relative picture paths become full addresses by prefixing
								// DOMAIN. Empty ones are stored as "" for the placeholder branch.
								if (jsonObject.getString("litpic") != null
										&& !jsonObject.getString("litpic")
												.equals("")) {
									item.put(
											"litpic",
											DOMAIN
													+ jsonObject
															.getString("litpic"));
								} else {
									item.put("litpic", "");
								}
								item.put("id",
										jsonObject.getString("favorite_code"));
								item.put("enterprisCode",
										jsonObject.getString("enterprisCode"));
								item.put("title",
										jsonObject.getString("favorite_name"));

								item.put(
										"description",
										jsonObject
												.getString("enterpris_summary"));

								// Every row carries pagecount and each overwrites pageTotal; an
								// empty array leaves the previous total.
								pageTotal = jsonObject.getInt("pagecount");
								list.add(item);
							}

							listItemsAdapter.notifyDataSetChanged();
							// Stops the refresh header. The failure paths below call it as well.
							pinnedListView.onRefreshComplete();

						} catch (JSONException e) {
							e.printStackTrace();
							pinnedListView.onRefreshComplete();
							Toast.makeText(MyScdpActivity.this, "\u6570\u636e\u8fd4\u56de\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5...",
									0).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Rolls back so the next bottom reach retries this page: if page 2 fails,
						// pageIndex becomes 1 and the next increment asks for 2 again.
						pageIndex = page - 1;// 该页未加载，下次滑到底部时重新加载
						pinnedListView.onRefreshComplete();
						Toast.makeText(MyScdpActivity.this, "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5...",
								0).show();
					}

				});

	}

	/**
	 * Menu参数设置
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	/**
	 * 按钮事件
	 * 
	 * @param v
	 */
	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_more:
			if (popupWindow.isShowing() == false) {
				popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0);
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.btn_meishi:
			// Each tab case colours its own tab with the highlight colour and the other three
			// black, so exactly one tab appears selected.
			btn_meishi.setTextColor(Color.parseColor("#ffb400"));
			btn_zhusu.setTextColor(Color.parseColor("#000000"));
			btn_xiuxian.setTextColor(Color.parseColor("#000000"));
			btn_gouwu.setTextColor(Color.parseColor("#000000"));
			e_type = "qylb146";
			// Clearing, resetting pageIndex and loading page 1 restarts paging. e_type is already
			// set by the time BindData reads it, whichever order the case uses.
			list.clear();
			listItemsAdapter.notifyDataSetChanged();
			pageIndex = 1;
			BindData(1);
			break;
		case R.id.btn_zhusu:
			btn_meishi.setTextColor(Color.parseColor("#000000"));
			btn_zhusu.setTextColor(Color.parseColor("#ffb400"));
			btn_xiuxian.setTextColor(Color.parseColor("#000000"));
			btn_gouwu.setTextColor(Color.parseColor("#000000"));
			e_type = "qylb5";
			list.clear();
			listItemsAdapter.notifyDataSetChanged();
			pageIndex = 1;
			BindData(1);
			break;
		case R.id.btn_xiuxian:
			btn_meishi.setTextColor(Color.parseColor("#000000"));
			btn_zhusu.setTextColor(Color.parseColor("#000000"));
			btn_xiuxian.setTextColor(Color.parseColor("#ffb400"));
			btn_gouwu.setTextColor(Color.parseColor("#000000"));
			list.clear();
			listItemsAdapter.notifyDataSetChanged();
			e_type = "qylb29";
			pageIndex = 1;
			BindData(1);
			break;
		case R.id.btn_gouwu:
			btn_meishi.setTextColor(Color.parseColor("#000000"));
			btn_zhusu.setTextColor(Color.parseColor("#000000"));
			btn_xiuxian.setTextColor(Color.parseColor("#000000"));
			btn_gouwu.setTextColor(Color.parseColor("#ffb400"));
			list.clear();
			listItemsAdapter.notifyDataSetChanged();
			e_type = "qylb30";
			pageIndex = 1;
			BindData(1);
			break;
		default:
			break;
		}
	}
}
