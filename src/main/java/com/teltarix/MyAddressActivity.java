/*
 * Lists the user's saved addresses page by page and reloads from page 1 each time the screen
 * resumes, so changes made on the edit screen show on return. Pulling down restarts at page 1 and
 * reaching the last row loads the next page until pageTotal is passed. Tapping a row opens
 * MyAddressAddActivity with that row's fields, and the add button opens the same screen with no
 * extras. BindData fills the shared list from the server's JSON and sets pageTotal from the rows.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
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

public class MyAddressActivity extends BaseActivity {
	@ViewInject(id = R.id.btn_back, click = "btnClick")
	ImageView btn_back;
	@ViewInject(id = R.id.btn_add, click = "btnClick")
	Button btn_add;

	FinalBitmap fb;
	String code;

	private PullToRefreshListView pinnedListView;
	SimpleAdapter listItemsAdapter;
	/**
	 * pageIndex is the last page requested; pageTotal starts at 1 until a response supplies
	 * pagecount.
	 */
	private int pageIndex = 1;
	private int pageTotal = 1;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		initPopupWindow();

		fb = FinalBitmap.create(this);

		code = this.getIntent().getStringExtra("code");

		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
		// 下拉监听
		pinnedListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// The list is cleared first because BindData appends, so page 1 would
						// otherwise follow the stale rows.
						list.clear();
						listItemsAdapter.notifyDataSetChanged();
						pageIndex = 1;
						BindData(1);
					}
				});

		// 上拉加载
		pinnedListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						pageIndex++;
						// With pageTotal 2, the event after page 2 raises pageIndex to 3 and only
						// shows the toast.
						if (pageIndex > pageTotal) {
							Toast.makeText(MyAddressActivity.this, "没有更多数据了",
									Toast.LENGTH_SHORT).show();
						} else {
							BindData(pageIndex);
						}
					}
				});
		// 点击事件
		pinnedListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						// Click positions are one higher than list indexes, hence position - 1.
						String id = list.get(position - 1).get("id").toString();
						String address = list.get(position - 1).get("address")
								.toString();
						String menpai = list.get(position - 1).get("menpai")
								.toString();
						String name = list.get(position - 1).get("name")
								.toString();
						String mobile = list.get(position - 1).get("mobile")
								.toString();
						String sex = list.get(position - 1).get("sex")
								.toString();

						Intent intent = new Intent(MyAddressActivity.this,
								MyAddressAddActivity.class);
						// The row id is passed under the key "code", the same key the add button
						// leaves unset.
						intent.putExtra("code", id);
						intent.putExtra("address", address);
						intent.putExtra("menpai", menpai);
						intent.putExtra("name", name);
						intent.putExtra("mobile", mobile);
						intent.putExtra("sex", sex);
						startActivity(intent);
					}
				});
		final ListView actualListView = pinnedListView.getRefreshableView();
		this.registerForContextMenu(actualListView);
		// Only description and shijian are bound to text views; for the item_pic view,
		// setViewImage shows a default drawable when the value is empty and otherwise loads the
		// value with FinalBitmap.
		listItemsAdapter = new SimpleAdapter(this, list,
				R.layout.activity_comment_list_item, new String[] {
						"description", "shijian" }, new int[] {
						R.id.item_desc, R.id.item_shijian }) {
			@Override
			public void setViewImage(ImageView v, String value) {
				if (v.getId() == R.id.item_pic) {
					if (value.equals("")) {
						v.setImageResource(R.drawable.biz_navigation_tab_news);
					} else {
						fb.display(v, value);
					}
				} else
					super.setViewImage(v, value);
			}
		};
		// No load happens here; onResume, which follows onCreate, performs the first BindData.
		actualListView.setAdapter(listItemsAdapter);
	}

	private void BindData(int page) {

		FinalHttp fh = new FinalHttp();
		fh.get(DOMAIN + "/app/user.ashx?type=addressList&code=" + user_code
				+ "&page=" + page, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) (jsonArray.opt(i));
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("id", jsonObject2.getString("id"));// id

						item.put("address", jsonObject2.getString("address"));
						item.put("menpai", jsonObject2.getString("menpai"));
						item.put("name", jsonObject2.getString("name"));
						item.put("mobile", jsonObject2.getString("mobile"));
						item.put("sex", jsonObject2.getString("sex"));

						// The second line is address and menpai joined by three spaces, with
						// "null" removed: address "Main St" and menpai null give "Main St   ".
						item.put("shijian",
								jsonObject2.getString("address").replace("null",
										"")
										+ "   "
										+ jsonObject2.getString("menpai")
												.replace("null", ""));

						// Each row repeats pagecount and the last one wins; an empty page leaves
						// pageTotal as it was.
						MyAddressActivity.this.pageTotal = jsonObject2.getInt("pagecount");
						// The first line is name and mobile separated by ten spaces, with "null"
						// text removed from each.
						item.put(
								"description",
								jsonObject2.getString("name").replace("null",
										"")
										+ "          "
										+ jsonObject2.getString("mobile")
												.replace("null", ""));
						MyAddressActivity.this.list.add(item);
					}
					MyAddressActivity.this.listItemsAdapter
							.notifyDataSetChanged();
					pinnedListView.onRefreshComplete();// 通知加载完成
				} catch (JSONException e) {
					e.printStackTrace();
					pinnedListView.onRefreshComplete();
					Toast.makeText(MyAddressActivity.this, "数据返回错误，请稍后再试...",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The page is marked as not loaded, so the next last-item event requests it again.
				pageIndex = page - 1;// 该页未加载，下次滑到底部时重新加载
				pinnedListView.onRefreshComplete();
				Toast.makeText(MyAddressActivity.this, "网络错误，请稍后再试...",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first display and on every return from the add or edit screen, replacing the
		// list with page 1.
		this.list.clear();
		pageIndex = 1;
		listItemsAdapter.notifyDataSetChanged();
		BindData(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add:

			// Started with no extras, so the add screen receives no code and no prefilled fields.
			Intent intent = new Intent(this, MyAddressAddActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
