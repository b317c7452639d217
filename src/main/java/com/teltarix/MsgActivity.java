/*
 * Shows the signed-in user's messages as a paged list fetched from the server. BindData appends
 * parsed rows to the shared list that the SimpleAdapter displays, and it sets pageTotal from each
 * row's pagecount. Pulling down clears the list and reloads page 1; reaching the last row requests
 * the next page until pageTotal is passed. Tapping a row sends a mark-as-read request, then opens
 * the order list for order messages or shows the text in a dialog for any other type. The back
 * button finishes the screen and the more button toggles the popup window.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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

public class MsgActivity extends BaseActivity {
	@ViewInject(id = R.id.btn_back, click = "btnClick")
	ImageView btn_back;
	@ViewInject(id = R.id.btn_more, click = "btnClick")
	ImageView btn_more;

	FinalBitmap fb;
	String code;

	private PullToRefreshListView pinnedListView;
	SimpleAdapter listItemsAdapter;
	/**
	 * pageIndex is the last page requested and pageTotal the count reported by the server;
	 * pageTotal starts at 1, so before any response only page 1 counts as available.
	 */
	private int pageIndex = 1;
	private int pageTotal = 1;
	/**
	 * Backing store shared by the adapter, BindData and the click handler; each row holds id,
	 * title, description, shijian, is_read, message_leixing and leixing_code as strings.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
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
						// The list is cleared and the adapter notified before reloading, because
						// BindData appends and would otherwise add page 1 after the old rows.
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
						// With pageTotal 3 and page 3 loaded, the next event raises pageIndex to
						// 4, which is greater than 3, so only the toast appears and no request is
						// sent.
						if (pageIndex > pageTotal) {
							Toast.makeText(MsgActivity.this, "没有更多数据了",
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

						// 查看信息时，更新该信息的阅读状态
						String id = list.get(position - 1).get("id").toString();
						// Both callbacks are empty, so the outcome of the read-status update is
						// ignored and the screen does not wait for it.
						FinalHttp fh = new FinalHttp();
						fh.get(DOMAIN + "/app/user.ashx?type=MyMsgReady&id="
								+ id, new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
							}
						});
						String message_content = list.get(position - 1)
								.get("description").toString();
						String message_leixing = list.get(position - 1)
								.get("message_leixing").toString();

						String leixing_code = list.get(position - 1)
								.get("leixing_code").toString();

						// Only the type "order" leads to MyOrderActivity; every other type shows
						// message_content in a dialog titled 详细信息.
						if (message_leixing.equals("order")) {
							// 1、移动到我的订单列表
							Intent intent = new Intent(MsgActivity.this,
									MyOrderActivity.class);
							startActivity(intent);
						} else {
							MyDialog dialog = new MyDialog(MsgActivity.this,
									R.style.mystyle,
									R.layout.msg_dialog_layout,
									message_content, "", "详细信息");
							dialog.show();
						}
					}
				});
		final ListView actualListView = pinnedListView.getRefreshableView();
		this.registerForContextMenu(actualListView);
		// Maps title, description and shijian to the three text views; the getView override only
		// chooses the icon.
		listItemsAdapter = new SimpleAdapter(this, list,
				R.layout.msg_list_item, new String[] { "title", "description",
						"shijian" }, new int[] { R.id.item_title,
						R.id.item_desc, R.id.item_shijian }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FinalHttp fh = new FinalHttp();
				String is_read = list.get(position).get("is_read").toString();
				String title = list.get(position).get("title").toString();

				View view = super.getView(position, convertView, parent);
				ImageView item_pic = (ImageView) view
						.findViewById(R.id.item_pic);
				TextView view1 = (TextView) view.findViewById(R.id.item_desc);

				// The icon depends on the title text; titles that match none of the three fall
				// back to the same icon as 交易信息.
				if (title.equals("时间提醒")) {
					item_pic.setImageResource(R.drawable.msg_tixing);
				} else if (title.equals("交易信息")) {
					item_pic.setImageResource(R.drawable.msg_jiaoyi);
				} else if (title.equals("积分信息")) {
					item_pic.setImageResource(R.drawable.msg_jifen);
				} else {
					item_pic.setImageResource(R.drawable.msg_jiaoyi);
				}

				if (is_read.equals("N")) {
				}

				return view;
			}
		};
		actualListView.setAdapter(listItemsAdapter);
		// The first load runs after the adapter is attached, so notifyDataSetChanged in the
		// callback has an adapter to refresh.
		BindData(1);
	}

	/**
	 * Requests one page for user_code and appends each JSON array element as a row map; the
	 * refresh indicator is stopped on success, parse error and network failure alike.
	 */
	private void BindData(int page) {
		FinalHttp fh = new FinalHttp();
		String url = DOMAIN + "/app/user.ashx?type=MyMsg&page=" + page
				+ "&userCode=" + user_code;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) (jsonArray.opt(i));
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("id", jsonObject2.getString("message_id"));// id
						// Any "null" text, including the string getString returns for a JSON null,
						// is removed so the title shows empty.
						item.put("title",
								jsonObject2.getString("user_real_name")
										.replace("null", ""));// 标题
						// The &nbsp; entities are stripped before the content is passed to
						// delHTMLTag.
						item.put("description", delHTMLTag(jsonObject2
								.getString("message_content")// 内容
								.replace("&nbsp;", "")));
						item.put("shijian",
								jsonObject2.getString("message_create_time"));// 时间
						item.put("is_read",
								jsonObject2.getString("message_is_read"));// 是否已读
						item.put("message_leixing",
								jsonObject2.getString("message_leixing"));// 消息类型
						item.put("leixing_code",
								jsonObject2.getString("leixing_code"));// 类型编码

						// Every row repeats the page count and the last one wins; an empty array
						// leaves pageTotal unchanged.
						MsgActivity.this.pageTotal = jsonObject2.getInt("pagecount");
						MsgActivity.this.list.add(item);
					}
					MsgActivity.this.listItemsAdapter.notifyDataSetChanged();
					pinnedListView.onRefreshComplete();// 通知加载完成
				} catch (JSONException e) {
					e.printStackTrace();
					pinnedListView.onRefreshComplete();
					Toast.makeText(MsgActivity.this, "数据返回错误，请稍后再试...",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Rolling back lets the next last-item event request the same page again: if page
				// 2 fails, pageIndex becomes 1 and the next scroll asks for 2.
				pageIndex = page - 1;// 该页未加载，下次滑到底部时重新加载
				pinnedListView.onRefreshComplete();
				Toast.makeText(MsgActivity.this, "网络错误，请稍后再试...",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}

	public void btnClick(View v) {
		// Each click plays the alpha animation on the pressed view before its action runs.
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_more:
			if (!popupWindow.isShowing()) {
				// The popup drops below btn_more, shifted right by half of the button's layout
				// width; a second press dismisses it.
				popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0);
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
}
