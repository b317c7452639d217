/*
 * Shows the user's type-1 favorites as a paged list fetched as JSON, with pull-down refresh and
 * loading on reaching the bottom. onCreate wires the list listeners and a SimpleAdapter over the
 * shared list field, then requests page 1. BindData appends parsed rows to list and notifies the
 * adapter. pageIndex and pageTotal, shared by the scroll listener and the callbacks, decide
 * whether another page is requested. Tapping a row opens ZheKouActivity with that row's code,
 * title, user name and creation time.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
 * 
 * 我的收藏（favorite_type=1）
 */
public class MyScbdActivity extends BaseActivity {

	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;
	/**
	 * Last page requested. It starts at 1 because onCreate loads page 1 first; pageTotal stays 1
	 * until a non-empty page arrives.
	 */
	private int pageIndex = 1;
	private int pageTotal = 1;
	private PullToRefreshListView pinnedListView;
	SimpleAdapter listItemsAdapter;
	/**
	 * The adapter holds this same instance, so rows are cleared and appended in place and the
	 * field is never reassigned.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	String title, code;

	FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_scbd);
		// 创建了Activity
		MyApplication.getInstance().addActivity(this);
		mContext = MyScbdActivity.this;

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

						// Clearing and notifying before the request empties the screen at once;
						// page 1's rows are then appended by BindData's success callback.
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
						// Incremented before the check: with pageTotal 2 and pageIndex 2, it
						// becomes 3, which exceeds 2, so a toast is shown and no request is made.
						pageIndex++;
						if (pageIndex > pageTotal) {
							Toast.makeText(MyScbdActivity.this, "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86", Toast.LENGTH_SHORT)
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
				Intent intent = new Intent(MyScbdActivity.this,
						ZheKouActivity.class);
				intent.putExtra("code", enterprisCode);
				intent.putExtra("title",
						list.get(position - 1).get("title").toString());
				intent.putExtra("user_real_name",
						list.get(position - 1).get("user_real_name")
								.toString());
				intent.putExtra("list_create_time",
						list.get(position - 1).get("list_create_time")
								.toString());
				startActivity(intent);
			}
		});

		ListView actualListView = pinnedListView.getRefreshableView();
		this.registerForContextMenu(actualListView);
		// BindData never puts a description key, so item_desc gets no text from this data.
		listItemsAdapter = new SimpleAdapter(MyScbdActivity.this, list,
				R.layout.activity_list_item, new String[] { "litpic",
						"title", "description" }, new int[] {
						R.id.item_pic, R.id.item_title, R.id.item_desc }) {

			@Override
			public void setViewImage(ImageView v, String value) {
				// An empty value, which BindData stores for rows without a picture, shows the
				// placeholder drawable. Anything else is a full address that FinalBitmap loads
				// asynchronously, using the same drawable while loading and on failure.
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
		BindData(pageIndex);
	}

	/**
	 * Requests one page and appends its rows to list. Callers that start over reset list and
	 * pageIndex first. The body must be a JSON array of objects.
	 */
	private void BindData(int page) {

		FinalHttp fh = new FinalHttp();
		fh.get(DOMAIN + "/app/user.ashx?type=MyFav&favorite_type=1&userCode="
				+ user_code + "&page=" + page, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String content) {
				try {
					JSONArray jsonArray = new JSONArray(content);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						HashMap<String, Object> item = new HashMap<String, Object>();

						// A relative path is prefixed with DOMAIN. An empty one is stored as "" so
						// setViewImage falls back to the placeholder.
						if (jsonObject.getString("litpic") != null
								&& !jsonObject.getString("litpic").equals("")) {
							item.put(
									"litpic",
									DOMAIN
											+ jsonObject.getString("litpic"));
						} else {
							item.put("litpic", "");
						}
						item.put("id",
								jsonObject.getString("favorite_code"));
						item.put("enterprisCode",
								jsonObject.getString("enterprisCode"));
						item.put("title",
								jsonObject.getString("favorite_name"));
						item.put("list_create_time",
								jsonObject.getString("list_create_time"));
						item.put("user_real_name",
								jsonObject.getString("user_real_name"));

						// Each row overwrites pageTotal, so the last row's value wins; an empty
						// array leaves it unchanged.
						pageTotal = jsonObject.getInt("pagecount");
						list.add(item);
					}
					listItemsAdapter.notifyDataSetChanged();
					// Called on every callback path so the refresh header stops spinning.
					pinnedListView.onRefreshComplete();
				} catch (JSONException e) {
					// A missing key or malformed body stops the loop, and rows parsed before it
					// stay in list.
					e.printStackTrace();
					pinnedListView.onRefreshComplete();
					Toast.makeText(MyScbdActivity.this, "\u6570\u636e\u8fd4\u56de\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5...", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Rolling back lets the next bottom reach retry the same page: if page 3 fails,
				// pageIndex becomes 2 and the next increment requests 3 again.
				pageIndex = page - 1;// 该页未加载，下次滑到底部时重新加载
				pinnedListView.onRefreshComplete();
				Toast.makeText(MyScbdActivity.this, "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5...", Toast.LENGTH_SHORT)
						.show();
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
		// 定义一个渐变动画
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		// 给当前点击的View添加动画效果
		v.startAnimation(Anim_Alpha);
		@SuppressWarnings("unused")
		Intent intent = new Intent(this, ShangBangActivity.class);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_more:
			if (popupWindow.isShowing() == false) {
				// Toggles the popup below btn_more, shifted right by half its layout width; a
				// width of 80 gives an x offset of 40.
				popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0);
			} else {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}
}
