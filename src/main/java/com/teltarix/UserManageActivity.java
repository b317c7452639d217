/*
 * Lists the users of the current enterprise code in a pull-to-refresh list, loaded page by page
 * from the server, and lets a tapped user be edited or deleted. onCreate wires the list listeners
 * and a SimpleAdapter over the shared list, then loads page 1 through BindData. BindData appends
 * the parsed rows to that list and refreshes the adapter. Tapping a row records its id and opens a
 * context menu, and onContextItemSelected then uses that id to open UserAddActivity or to send a
 * delete request and reload page 1.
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

public class UserManageActivity extends BaseActivity {

	@ViewInject(id = R.id.title)
	TextView title;

	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;
	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.tjsp)
	TextView tjsp;

	/**
	 * Last page requested by scrolling; it is compared against pageTotal to decide whether another
	 * request is made.
	 */
	private int pageIndex = 1;
	private int pageTotal = 1;
	/**
	 * Id of the most recently tapped user, written by the item click and long-press handlers and read by
	 * onContextItemSelected, so a menu choice acts on that row.
	 */
	String id;
	String code;
	String gtype;
	SimpleAdapter listItemsAdapter;// 适配器
	private PullToRefreshListView pinnedListView;
	/**
	 * Backing rows for listItemsAdapter; every load appends to it, so a full reload must clear it
	 * first, as refresh and delete both do.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	FinalBitmap fb;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manage);

		mContext = this;
		initPopupWindow();
		fb = FinalBitmap.create(this);
		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
		pinnedListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Cleared before requesting page 1 so the reloaded rows replace the old
						// ones instead of following them.
						list.clear();
						listItemsAdapter.notifyDataSetChanged();
						pageIndex = 1;
						BindData(1);
					}

				});
		pinnedListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The page number is advanced before the check: with pageIndex 1 and pageTotal 1
				// it becomes 2, exceeds the total, and only a toast is shown with no request.
				pageIndex++;
				if (pageIndex > pageTotal) {
					Toast.makeText(UserManageActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				} else {
					BindData(pageIndex);
				}
			}
		});
		pinnedListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu conMenu, View view, ContextMenu.ContextMenuInfo info) {
				conMenu.setHeaderTitle("操作");
				conMenu.add(0, 0, 0, "修改密码");
				conMenu.add(0, 1, 1, "删除");
			}
		});
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The click position is shifted down by one before indexing list, so position 1
				// reads list element 0.
				id = list.get(arg2 - 1).get("id").toString();
				arg1.showContextMenu();
			}
		});
		ListView actualListView = pinnedListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 长按同样弹出菜单：先记下所按的用户
				id = list.get(arg2 - 1).get("id").toString();
				return false;
			}
		});
		listItemsAdapter = new SimpleAdapter(this, list, R.layout.activity_my_goods_list_item, new String[] { "litpic",
				"username", "item_desc", "item_shijian" }, new int[] { R.id.item_pic, R.id.item_title,
				R.id.item_desc, R.id.item_shijian }) {

			@Override
			public void setViewImage(ImageView v, String value) {
				// Only the picture view is handled here: an empty value shows the bundled
				// placeholder drawable, and any other value is handed to FinalBitmap as the image
				// source; other ImageViews keep SimpleAdapter's default binding.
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
		BindData(1);

	}

	/**
	 * Requests one page of users for enterpris_code and appends them to list; callers wanting a
	 * full reload clear list first. The reply must be a JSON array of objects, each with id and
	 * username plus pagecount. A missing key throws JSONException, which stops parsing, keeps the rows already
	 * appended and shows an error toast.
	 */
	private void BindData(int page) {
		FinalHttp fh = new FinalHttp();
		String url = DOMAIN + "/app/user.ashx?type=userlist&page=" + page + "&code=" + enterpris_code;
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("id", jsonObject2.getString("id"));
						item.put("username", jsonObject2.getString("username"));
						pageTotal = jsonObject2.getInt("pagecount");
						list.add(item);
					}
					// Notifying after the loop redraws all appended rows at once, and
					// onRefreshComplete hides the pull-to-refresh indicator.
					listItemsAdapter.notifyDataSetChanged();
					pinnedListView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					pinnedListView.onRefreshComplete();
					Toast.makeText(UserManageActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				pinnedListView.onRefreshComplete();
				pageIndex = page - 1;// 下次加载仍取这一页
				Toast.makeText(UserManageActivity.this, "加载失败", Toast.LENGTH_SHORT).show();

			}
		});

	}

	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_more:
			// 显示窗口
			if (!popupWindow.isShowing()) {
				// Toggles the shared popup, anchoring it below btn_more and shifting it right by
				// half the button's layout width.
				popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0); // 设置layout在PopupWindow中显示的位置
			} else {
				popupWindow.dismiss(); // 隐藏窗口，如果设置了点击窗口外小时即不需要此方式隐藏
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.tjsp:
			// Opens UserAddActivity without a code extra, unlike the edit menu item, which passes
			// the selected id.
			Intent intent = new Intent(this, UserAddActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		FinalHttp fh = new FinalHttp();

		switch (aItem.getItemId()) {
		case 0:
			Intent intent = new Intent(this, UserAddActivity.class);
			intent.putExtra("code", id);
			startActivity(intent);
			break;
		case 1:

			// The loading dialog is dismissed in both callbacks; on success the list is cleared
			// and page 1 is fetched again so the deleted user drops out.
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();
			fh.get(DOMAIN + "/app/user.ashx?type=deluser&id=" + id, new AjaxCallBack<String>() {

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

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
