/*
 * Lists the user's own job posts in a paged, pull-to-refresh list fetched from the server's Myjob
 * endpoint, under a header showing the user name and nickname. Paging works like the other list
 * screens: refresh clears the list and loads page 1, and each last-item event asks for the next
 * page until pageTotal is passed. Tapping a row stores its id and opens a context menu that either
 * deletes the post and reloads from page 1 or opens JobAddActivity with that id. btn_jobadd opens
 * JobAddActivity with no id.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJobActivity extends BaseActivity {
	@ViewInject(click = "btnClick", id = R.id.btn_jobadd)
	TextView btn_jobadd;

	@ViewInject(id = R.id.my_textView_authorName)
	TextView my_textView_authorName;
	@ViewInject(id = R.id.my_textview_balance)
	TextView my_textview_balance;

	private PullToRefreshListView pinnedListView;
	private int pageIndex = 1;
	private int pageTotal = 1;
	/**
	 * Each row map holds litpic, id, title and description, but only title and litpic are bound to
	 * views.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();// 存放数据
	SimpleAdapter listItemsAdapter;
	/**
	 * Empty until a row is tapped; set by the item-click listener and used by both context menu
	 * actions.
	 */
	String id = "";
	/**
	 * Menu item ids shared by onCreateContextMenu and onContextItemSelected.
	 */
	protected static final int CONTEXTMENU_DELETEITEM = 0;
	protected static final int CONTEXTMENU_EDITITEM = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_job);
		MyApplication.getInstance().addActivity(this); // 加入Activity收集器
		my_textView_authorName.setText(user_name);
		my_textview_balance.setText("昵称：" + user_nick_name);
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
				// Clears the old rows at once so the page-1 response is not appended after them.
				listItemsAdapter.notifyDataSetChanged();
				pageIndex = 1;
				BindData(1);

			}
		});
		pinnedListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu conMenu, View view, ContextMenu.ContextMenuInfo info) {
				conMenu.setHeaderTitle("操作");
				conMenu.add(0, CONTEXTMENU_DELETEITEM, 0, "删除");
				conMenu.add(0, CONTEXTMENU_EDITITEM, 0, "编辑");
			}
		});

		pinnedListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 加载操作
				pageIndex++;
				// With pageTotal 2, the first event asks for page 2; later events push pageIndex
				// past 2 and only show the toast.
				if (pageIndex > pageTotal) {
					// Toast提示消息
					Toast.makeText(MyJobActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				} else {
					BindData(pageIndex);
				}
			}
		});
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener's parameter is named id, so the field is reached through
				// MyJobActivity.this; position minus one indexes list.
				MyJobActivity.this.id = list.get(position - 1).get("id").toString();
				view.showContextMenu();

			}
		});

		ListView actualListView = pinnedListView.getRefreshableView();

		// Context menus are registered on the inner ListView that the adapter feeds.
		this.registerForContextMenu(actualListView);
		// title goes to item_title and litpic to item_desc; here litpic holds the publish-time
		// label.
		listItemsAdapter = new SimpleAdapter(this, list, R.layout.my_job_list_item, new String[] { "title", "litpic" }, new int[] { R.id.item_title, R.id.item_desc });
		actualListView.setAdapter(listItemsAdapter);

		BindData(1);
	}

	/**
	 * Appends one page of the user's posts without clearing, so refresh and delete clear the list
	 * first.
	 */
	private void BindData(int page) {
		FinalHttp fh = new FinalHttp();
		fh.get(DOMAIN + "/app/user.ashx?type=Myjob&userCode=" + user_code + "&page=" + page,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						try {
							JSONArray jsonArray = new JSONArray(t);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
								HashMap<String, Object> item = new HashMap<String, Object>();
								// The publish time is stored under litpic, the key the adapter
								// binds to item_desc.
								item.put("litpic", "发布时间：" + jsonObject.getString("addtime"));
								item.put("id", jsonObject.getString("id"));
								item.put("title", "标题：" + jsonObject.getString("title"));
								item.put("description", jsonObject.getString("description"));
								// Every row carries the page count and the last one wins; an empty
								// page leaves pageTotal as it was.
								pageTotal = jsonObject.getInt("pagecount");
								list.add(item);

							}

							listItemsAdapter.notifyDataSetChanged();
							pinnedListView.onRefreshComplete();
						} catch (JSONException e) {
							// A malformed reply only stops the refresh indicator, with no message.
							pinnedListView.onRefreshComplete();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						pinnedListView.onRefreshComplete();
						// Steps back one so the next last-item event asks for the same page again;
						// for example, a failed page 2 sets 1, and the next event asks for 2.
						pageIndex = page - 1;// 下次加载仍取这一页
						Toast.makeText(MyJobActivity.this, "加载失败", Toast.LENGTH_SHORT).show();

					}
				});
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		// Stays true for both known items and becomes false only for other ids.
		boolean handled = true;
		FinalHttp fh = null;
		switch (aItem.getItemId()) {
		case CONTEXTMENU_DELETEITEM:
			// 删除
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();

			fh = new FinalHttp();
			// The reply body is not checked: any success reloads from page 1, and a failure only
			// closes the dialog.
			fh.get(DOMAIN + "/app/user.ashx?type=job_del&id=" + id, new AjaxCallBack<String>() {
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
		case CONTEXTMENU_EDITITEM:
			Intent intent = new Intent(MyJobActivity.this, JobAddActivity.class);
			// Opens the editor for the stored post id under the extra key "id".
			intent.putExtra("id", id);
			startActivity(intent);
			break;

		default:
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * Bound through the click attribute of btn_jobadd.
	 */
	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_jobadd: {
			// Starts the editor with no extras, for a new post.
			Intent intent = new Intent(MyJobActivity.this, JobAddActivity.class);
			startActivity(intent);
		}
			break;
		}
	}

}
