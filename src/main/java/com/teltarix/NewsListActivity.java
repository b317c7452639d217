/*
 * Shows a paged, pull-to-refresh article list whose query comes from the launching Intent's code,
 * title, type, typename and bdlb extras. The user can switch between three list variants, each
 * started as a new instance of this activity with different extras. onCreate reads the extras,
 * highlights the tab matching typename and derives code_news, then wires the listeners and adapter
 * and loads page 1 through BindData. BindData appends server rows to list, which backs the
 * SimpleAdapter; pageIndex and pageTotal are shared by the refresh, end-of-list and failure paths.
 * Another tab opens TypeActivity, and tapping a row opens NewsShowActivity.
 */
package com.teltarix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MotionEvent;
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

public class NewsListActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	private PullToRefreshListView pinnedListView;
	/**
	 * Page most recently requested; starts at 1 to match the BindData(1) call that ends onCreate.
	 */
	private int pageIndex = 1;
	/**
	 * Page count from the server; starts at 1, so hitting the list end before any reply only shows
	 * the no-more-data toast.
	 */
	private int pageTotal = 1;
	FinalBitmap fb;
	String type;
	String title;
	/**
	 * Code from the launching Intent, passed on unchanged to every tab's next activity.
	 */
	String code;
	/**
	 * Code actually sent in the query; onCreate empties it for the 资讯 variant and keeps code
	 * otherwise.
	 */
	String code_news;
	/**
	 * Copied from the Intent and sent unchanged as the bdlb query parameter.
	 */
	String bdlb;

	@ViewInject(id = R.id.btn_more, click = "btnClick")
	ImageView btn_more;
	@ViewInject(id = R.id.btn_back, click = "btn_backClick")
	ImageView btn_back;
	/**
	 * Rows backing the adapter; the id key is not shown and is read only when a row is tapped.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	SimpleAdapter listItemsAdapter;

	/**
	 * Tab labels; onCreate colours the active variant's label with #ffb400 and the others black.
	 */
	@ViewInject(id = R.id.imageViewBangdan, click = "imageViewBangdanClick")
	TextView imageViewBangdan;

	@ViewInject(id = R.id.imageViewZixun, click = "imageViewZixunClick")
	TextView imageViewZixun;
	@ViewInject(id = R.id.imageViewHongbang, click = "imageViewHongbangClick")
	TextView imageViewHongbang;
	@ViewInject(id = R.id.imageViewHeibang, click = "imageViewHeibangClick")
	TextView imageViewHeibang;
	@ViewInject(id = R.id.title)
	TextView textView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);

		MyApplication.getInstance().addActivity(this); // 添加Activity方法
		mContext = this;

		// Must run before btnClick can use the inherited popupWindow.
		initPopupWindow();
		fb = FinalBitmap.create(this);

		Intent intent0 = getIntent();
		code = intent0.getStringExtra("code");
		code_news = code;
		title = intent0.getStringExtra("title");
		type = intent0.getStringExtra("type");
		String typename = intent0.getStringExtra("typename");
		// typename must be supplied, because getStringExtra returns null for a missing extra and
		// equals would then throw. A value matching none of the three branches keeps code_news
		// equal to code and leaves the tab colours as laid out.
		if (typename.equals("资讯")) {
			code_news = "";
			imageViewZixun.setTextColor(Color.parseColor("#ffb400"));
			imageViewHongbang.setTextColor(Color.parseColor("#000000"));
			imageViewHeibang.setTextColor(Color.parseColor("#000000"));
		} else if (typename.equals("红榜")) {
			code_news = code;
			imageViewZixun.setTextColor(Color.parseColor("#000000"));
			imageViewHongbang.setTextColor(Color.parseColor("#ffb400"));
			imageViewHeibang.setTextColor(Color.parseColor("#000000"));
		} else if (typename.equals("黑榜")) {
			code_news = code;
			imageViewZixun.setTextColor(Color.parseColor("#000000"));
			imageViewHongbang.setTextColor(Color.parseColor("#000000"));
			imageViewHeibang.setTextColor(Color.parseColor("#ffb400"));
		}
		bdlb = intent0.getStringExtra("bdlb");
		// The header joins title and typename with no separator.
		textView1.setText(title + typename);

		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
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

						// Do work to refresh the list here.
						list.clear();
						// Clearing and notifying first removes stale rows at once, because
						// BindData only appends.
						listItemsAdapter.notifyDataSetChanged();
						pageIndex = 1;
						BindData(1);
					}
				});

		pinnedListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Incremented before the check: pageTotal 2 with pageIndex 2 becomes 3 and
						// shows a toast instead of requesting page 3.
						pageIndex++;
						if (pageIndex > pageTotal)
							Toast.makeText(NewsListActivity.this, "没有更多数据了",
									Toast.LENGTH_SHORT).show();
						else
							BindData(pageIndex);
					}
				});

		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				// positions are offset by one for the list header
				String id = list.get(arg2 - 1).get("id").toString();

				Intent intent = new Intent(NewsListActivity.this,
						NewsShowActivity.class);
				intent.putExtra("code", id);
				startActivity(intent);
			}
		});

		ListView actualListView = pinnedListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// litpic is bound to an ImageView, so its value passes through the setViewImage override;
		// the other two keys fill text views.
		listItemsAdapter = new SimpleAdapter(this, list,
				R.layout.activity_list_item, new String[] { "litpic", "title",
						"description" },
				new int[] { R.id.item_pic, R.id.item_title, R.id.item_desc }) {
			@Override
			public void setViewImage(ImageView v, String value) {
				if (v.getId() == R.id.item_pic) {
					// Empty litpic, stored by BindData when the server gives no picture, shows the
					// bundled drawable; any other value is a full URL loaded by FinalBitmap.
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

	// 绑定数据
	private void BindData(final int page) {
		FinalHttp fh = new FinalHttp();
		// String concatenation turns a missing type or bdlb extra into the text null, and an empty
		// code_news sends an empty code parameter.
		String url = DOMAIN + "/app/list.ashx?type=" + type + "&city=" + city
				+ "&code=" + code_news + "&bdlb=" + bdlb + "&page=" + page;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray
								.opt(i); // 直接根据数组的下标取得指定位置的 JSONObject
						HashMap<String, Object> item = new HashMap<String, Object>();

						// A non-empty relative path is prefixed with DOMAIN so the adapter gets a
						// full URL.
						if (jsonObject2.getString("litpic").equals("")) {
							item.put("litpic", "");
						} else {
							item.put("litpic", DOMAIN
									+ jsonObject2.getString("litpic"));
						}

						item.put("id", jsonObject2.getString("article_code"));
						item.put("title",
								jsonObject2.getString("article_title"));
						item.put("description",
								jsonObject2.getString("article_summary"));

					
						// Each row repeats the page count and the last row's value is kept; an
						// empty array leaves pageTotal as it was.
						pageTotal = jsonObject2.getInt("pagecount");
						
						list.add(item);

					}
					listItemsAdapter.notifyDataSetChanged();
					// Stopping the refresh indicator on both success and parse error lets the user
					// pull again.
					pinnedListView.onRefreshComplete();
				} catch (JSONException e) {
					pinnedListView.onRefreshComplete();
					Toast.makeText(NewsListActivity.this, "数据返回错误，请稍后再试...",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Reverses the increment done by onLastItemVisible, so the next scroll to the end
				// retries the same page.
				pageIndex--;
				pinnedListView.onRefreshComplete();
				Toast.makeText(NewsListActivity.this, "网络错误，请稍后再试...",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void imageViewBangdanClick(View v) {
		Intent intent = new Intent(NewsListActivity.this, TypeActivity.class);
		intent.putExtra("code", code);
		// Line breaks in title are removed before it is passed on.
		intent.putExtra("title", title.replace("\n", ""));
		startActivity(intent);
	}

	public void imageViewZixunClick(View v) {
		// Starts the 资讯 variant. bdlb receives the code value, and the new instance's onCreate
		// empties code_news, so its query filters only by type, city and bdlb.
		Intent intent = new Intent(NewsListActivity.this, NewsListActivity.class);
		intent.putExtra("code", code);
		intent.putExtra("bdlb", code);
		intent.putExtra("title", title.replace("\n", ""));
		intent.putExtra("type", "zixun");
		intent.putExtra("typename", "资讯");
		startActivity(intent);
	}

	public void imageViewHongbangClick(View v) {
		
		Intent intent = new Intent(NewsListActivity.this, NewsListActivity.class);
		intent.putExtra("code", code);
		// A fixed bdlb value together with type hongheibang selects the 红榜 list; typename 红榜 makes
		// the new instance keep code in its query.
		intent.putExtra("bdlb", "wzlb1000000");
		intent.putExtra("title", title.replace("\n", ""));
		intent.putExtra("type", "hongheibang");
		intent.putExtra("typename", "红榜");
		startActivity(intent);
	}

	public void imageViewHeibangClick(View v) {
		Intent intent = new Intent(NewsListActivity.this, NewsListActivity.class);
		intent.putExtra("code", code);
		// Same as the 红榜 tab, with a different fixed bdlb value and typename 黑榜.
		intent.putExtra("bdlb", "wzlb1000001");
		intent.putExtra("title", title.replace("\n", ""));
		intent.putExtra("type", "hongheibang");
		intent.putExtra("typename", "黑榜");
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	public void btn_backClick(View v) {
		finish();
	}

	public void btn_myClick(View v) {
		String result = this.getSharedPreferences("userInfo", MODE_PRIVATE).getString(
				"userjson", "");
		// Any stored userjson text counts as logged in; this method never resets isLogin to false.
		if (result.length() > 0) {
			isLogin = true;
		}
		Intent intent;
		if (!isLogin) {
			intent = new Intent(this, LoginActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
			// Opens MainActivity with tab extra 2 when logged in; otherwise LoginActivity is
			// started.
			intent.putExtra("tab", 2);
		}
		startActivity(intent);
	}

	public void btnClick(View v) {
		// The fade plays on the tapped view before the switch on its id.
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_more:
			if (!popupWindow.isShowing()) {
				// Shows the popup below btn_more, offset right by half its layout width; tapping
				// again while it shows dismisses it.
				popupWindow.showAsDropDown(btn_more,
						btn_more.getLayoutParams().width / 2, 0);
			} else {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}
}
