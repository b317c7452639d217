/*
 * Shows a paged, pull-to-refresh list of categories of the kind given by the "gtype" extra,
 * fetched from the server's list endpoint as JSON arrays. onCreate wires the listeners and the
 * adapter and then loads page 1. BindData appends each page's rows to the shared list and records
 * the server's page count, which the last-item listener checks pageIndex against before asking for
 * more. Tapping a row stores its id and opens a context menu: edit starts GoodsTypeAddActivity
 * with that id, and delete calls the server and then reloads from page 1.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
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

//分类
public class MyGoodsTypeActivity extends BaseActivity {
	/**
	 * Its text is chosen from gtype in onCreate; any other gtype value leaves the layout's own
	 * text.
	 */
	@ViewInject(id = R.id.title)
	TextView title;
	String code;
	String gtype;
	/**
	 * Category id of the row last tapped; the item-click listener sets it, and
	 * onContextItemSelected reads it for both edit and delete.
	 */
	String id;
	SimpleAdapter listItemsAdapter;
	FinalBitmap fb;
	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;
	@ViewInject(click = "btnClick", id = R.id.tjsp)
	TextView tjsp;
	private PullToRefreshListView pinnedListView;
	/**
	 * Last page requested. It is reset to 1 on refresh or delete and raised by one on each
	 * last-item event.
	 */
	private int pageIndex = 1;
	/**
	 * Page count reported by the server. It starts at 1, so page 2 is only asked for after a
	 * response raises it.
	 */
	private int pageTotal = 1;
	/**
	 * Each row map holds the keys litpic, id, item_title, item_desc and item_shijian; the adapter
	 * renders straight from this list.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();// 存放数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_goods_type);
		mContext = this;
		// Builds the popup before btnClick can toggle it from btn_more.
		initPopupWindow();
		fb = FinalBitmap.create(this);
		Intent intent = getIntent();
		code = intent.getStringExtra("code");// 特有数据
		gtype = intent.getStringExtra("gtype");// 商品分类 1
												// 菜品分类2，厨房设置3

		if (gtype.equals("1")) {
			title.setText("商品分类");
		} else if (gtype.equals("2")) {
			title.setText("菜品分类");
		} else if (gtype.equals("3")) {
			title.setText("厨房设置");
		}

		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
		// 上拉下拉监听start
		pinnedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新操作

				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				list.clear();
				// Clearing and notifying before the request removes the stale rows at once, and
				// BindData then appends fresh page-1 rows.
				listItemsAdapter.notifyDataSetChanged();
				pageIndex = 1;
				BindData(1);

			}
		});

		pinnedListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 加载操作
				pageIndex++;
				// The index is raised before the check. With pageTotal 3, events ask for pages 2
				// and 3, and the next event makes it 4 and shows the toast; every later event
				// keeps raising it and shows the toast again.
				if (pageIndex > pageTotal) {
					// Toast提示消息
					Toast.makeText(MyGoodsTypeActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				} else {
					BindData(pageIndex);
				}
			}
		});
		pinnedListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu conMenu, View view, ContextMenu.ContextMenuInfo info) {
				conMenu.setHeaderTitle("操作");
				conMenu.add(0, 0, 0, "编辑");
				conMenu.add(0, 1, 1, "删除");
			}
		});

		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				// The first data row arrives here as position 1, so one is subtracted to index
				// into list.
				id = list.get(position - 1).get("id").toString();
				view.showContextMenu();
			}
		});

		// The adapter is set on the inner ListView, and context menus are registered on it too.
		ListView actualListView = pinnedListView.getRefreshableView();

		this.registerForContextMenu(actualListView);

		// The from-keys map in order onto the view ids, so litpic goes to item_pic, item_title to
		// item_title, and so on.
		listItemsAdapter = new SimpleAdapter(this, list, R.layout.activity_my_goods_list_item, new String[] { "litpic",
				"item_title", "item_desc", "item_shijian" }, new int[] { R.id.item_pic, R.id.item_title,
				R.id.item_desc, R.id.item_shijian }) {
			// An empty litpic shows the placeholder drawable. Any other value is treated as an
			// image URL and loaded through FinalBitmap. Other image views keep the default
			// handling.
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
		};

		actualListView.setAdapter(listItemsAdapter);
		// The adapter must already exist here, because the callback notifies it.
		BindData(1);
	}

	/**
	 * Appends one page of rows to list and never clears it, so callers clear first when they want
	 * a fresh list.
	 */
	private void BindData(int page) {
		FinalHttp fh = new FinalHttp();
		String url = DOMAIN + "/app/list.ashx?type=goods_type&page=" + page + "&user_code=" + user_code + "&gtype="
				+ gtype;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						HashMap<String, Object> item = new HashMap<String, Object>();
						// An empty path is kept empty so setViewImage picks the placeholder.
						// Otherwise the relative path is prefixed with DOMAIN to make a full URL.
						if (jsonObject.getString("litpic").equals("")) {
							item.put("litpic", "");
						} else {
							item.put("litpic", DOMAIN + jsonObject.getString("litpic"));
						}
						item.put("id", jsonObject.getString("category_id"));
						item.put("item_title", jsonObject.getString("category_name"));
						// Removes every occurrence of the text "null", so a summary sent as null
						// shows as empty.
						item.put("item_desc", jsonObject.getString("summary").replace("null", ""));
						item.put("item_shijian", "");
						// Every row carries the page count and the last row's value is kept; an
						// empty array leaves pageTotal unchanged.
						pageTotal = jsonObject.getInt("pagecount");
						list.add(item);
					}
					listItemsAdapter.notifyDataSetChanged();
					// Stops the pull-to-refresh indicator. The error path below also stops it.
					pinnedListView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					pinnedListView.onRefreshComplete();
					Toast.makeText(MyGoodsTypeActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				pinnedListView.onRefreshComplete();
				// Example: if page 3 fails, pageIndex goes back to 2, and the next last-item event
				// raises it to 3 again.
				pageIndex = page - 1;// 下次加载仍取这一页
				Toast.makeText(MyGoodsTypeActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no options menu items appear.
		return true;
	}

	/**
	 * Bound through the click attributes of the ViewInject fields.
	 */
	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_more:
			if (!popupWindow.isShowing()) {
				// Shows the popup under btn_more, shifted right by half the button's layout width.
				popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0);
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.tjsp: {
			// Passes only gtype with no "code", unlike the edit path in onContextItemSelected.
			Intent intent = new Intent(MyGoodsTypeActivity.this, GoodsTypeAddActivity.class);
			intent.putExtra("gtype", gtype);
			startActivity(intent);
		}
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {

		// Created on every selection but used only by the delete branch.
		FinalHttp fh = new FinalHttp();
		switch (aItem.getItemId()) {
		case 0: {
			Intent intent = new Intent(MyGoodsTypeActivity.this, GoodsTypeAddActivity.class);
			// The stored row id is sent under the key "code".
			intent.putExtra("code", id);
			intent.putExtra("gtype", gtype);
			startActivity(intent);
			break;
		}
		case 1:
			// 删除
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();

			// The response body is not read: any success reloads the list from page 1, and a
			// failure only closes the dialog.
			fh.get(DOMAIN + "/app/user.ashx?type=del_Good_Category&id=" + id, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					dialogLoading.dismiss();
					list.clear();
					listItemsAdapter.notifyDataSetChanged();
					pageIndex = 1;
					BindData(1);

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					dialogLoading.dismiss();
				}

			});

			break;

		}
		// Returns false for every item.
		return false;
	}
}
