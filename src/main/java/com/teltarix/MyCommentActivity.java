/*
 * Shows the user's own comments as a paged pull-to-refresh list fetched from the server's
 * user.ashx endpoint. onCreate wires the list view, its adapter and two listeners, then loads page
 * 1. BindData fetches one page, appends its rows to the shared list and updates pageTotal. Pulling
 * down clears the list and restarts at page 1, while reaching the last item requests the next page
 * until pageTotal is passed.
 */
package com.teltarix;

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

public class MyCommentActivity  extends BaseActivity {
	/**
	 * The click attribute makes the injection framework call btnClick for this view and for
	 * btn_more.
	 */
	@ViewInject(id = R.id.btn_back, click = "btnClick")
	ImageView btn_back;

	@ViewInject(id = R.id.btn_more, click = "btnClick")
	ImageView btn_more;
	/**
	 * pageIndex is the last page requested; pageTotal starts at 1, so only page 1 is fetched until
	 * a response reports its pagecount.
	 */
	private int pageIndex = 1;
	private int pageTotal = 1;
	String code;
	private PullToRefreshListView pinnedListView;
	SimpleAdapter listItemsAdapter;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
        MyApplication.getInstance().addActivity(this);
	    mContext=this;
	    // 初始化顶部菜单
	    initPopupWindow();
		fb = FinalBitmap.create(this);
		 
		// BindData builds its request from the inherited user_code, not from this value.
		code= getIntent().getStringExtra("code");
		 
	    
		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
		pinnedListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// 下拉刷新
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
                        // Clearing the list and notifying the adapter before fetching page 1 keeps
                        // the reloaded rows from being appended after the old ones.
                        list.clear();
						listItemsAdapter.notifyDataSetChanged();
						pageIndex = 1;
						BindData(1);
					}
				});
		pinnedListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Example: with pageTotal 3 and pageIndex 3, reaching the end makes
						// pageIndex 4, which exceeds 3, so only a toast is shown and no request is
						// sent.
						pageIndex++;
						   if(pageIndex>pageTotal){
			        			Toast.makeText(MyCommentActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
			        			return ;
			        		}
						
						BindData(pageIndex);
					}
				});

		pinnedListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
                    
					}
				});

		ListView actualListView = pinnedListView.getRefreshableView();

		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);

		// Each row binds its "description" text to item_desc and its "shijian" text to
		// item_shijian; item_pic is not among the mapped views.
		listItemsAdapter = new SimpleAdapter(this, list,
				R.layout.activity_comment_list_item, new String[] {
						"description", "shijian" }, new int[] {
						R.id.item_desc,R.id.item_shijian }) {
			// For item_pic, an empty value shows the bundled news icon and any other value is
			// loaded through FinalBitmap; other image views keep SimpleAdapter's default handling.
			public void setViewImage(ImageView v, String value) {
				if (v.getId() == R.id.item_pic)
					if (value.equals(""))
						v.setImageResource(R.drawable.biz_navigation_tab_news);
					else
						fb.display(v, value);
				else
				{
					super.setViewImage(v, value);
				}
					
			}
		};

		actualListView.setAdapter(listItemsAdapter);

		BindData(1);

	}

	// 绑定数据
	private void BindData(int page) {
		FinalHttp fh = new FinalHttp();
		
			
		fh.get(DOMAIN+"/app/user.ashx?type=MyComment&code="
				+user_code+"&page="+page, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				JSONObject jsonObject2;

				try {
					// The response must be a JSON array of comment objects; unparsable text or a
					// missing key goes to the catch, which stops the refresh indicator and shows
					// an error toast.
					JSONArray  jsonArray = new JSONArray(t);
					for (int j = 0; j < jsonArray.length(); j++) {
						jsonObject2 = (JSONObject) jsonArray
								.opt(j);

						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("id", jsonObject2.getString("comment_id"));
						item.put("shijian", "评论人："+jsonObject2.getString("user_real_name")+"  评论时间："+jsonObject2.getString("comment_create_time"));
						// Every row carries pagecount, so pageTotal ends as the last row's value;
						// an empty array leaves it unchanged.
						pageTotal=jsonObject2.getInt("pagecount");
						item.put("description",
								jsonObject2
										.getString("comment_content").replace("<div class=\"dec\">", "").replace("</div>", ""));
						list.add(item);
					}

					listItemsAdapter.notifyDataSetChanged();
					
					// Hides the loading indicator for both pull-down refreshes and end-of-list
					// loads.
					pinnedListView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					pinnedListView.onRefreshComplete();
					Toast.makeText(MyCommentActivity.this,
							"数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Example: if page 3 fails, pageIndex drops back to 2, so the next end-of-list
				// event requests page 3 again.
				pageIndex = page - 1;// 该页未加载，下次滑到底部时重新加载
				pinnedListView.onRefreshComplete();
				Toast.makeText(MyCommentActivity.this,
						"网络错误，请稍后再试...", Toast.LENGTH_SHORT).show();
			}
		});
	}

	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the options menu has no entries.
		return true;
	}

	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);

		switch (v.getId()) {
		// The popup opens below btn_more, shifted right by half the button's layout width; tapping
		// again while it shows dismisses it.
		case R.id.btn_more:
			// 显示菜单
			if (!popupWindow.isShowing())
				popupWindow.showAsDropDown(btn_more,
						btn_more.getLayoutParams().width / 2, 0);
			else
				popupWindow.dismiss();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
