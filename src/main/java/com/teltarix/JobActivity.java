/*
 * Shows a paged list of job postings for the current city, fetched as JSON from the server, inside
 * an XListView that supports pull-to-refresh and load-more. BindData requests one page and appends
 * its rows to the shared list, which the SimpleAdapter built in initListView renders. pageIndex
 * and pageTotal track the last requested page and the page count the server reports. onRefresh
 * clears the rows and restarts at page 1, and onLoadMore requests the next page only while
 * pageIndex is below pageTotal. Tapping a row opens the detail screen with that row's id, and the
 * bottom buttons open other screens.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.teltarix.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, View.OnTouchListener {
	XListView news_list;
	@ViewInject(id = R.id.btn_back, click = "btn_backClick")
	ImageView btn_back;
	@ViewInject(id = R.id.btn_bendi, click = "btn_bendiClick")
	ImageButton btn_bendi;
	@ViewInject(id = R.id.btn_zhaopin, click = "btn_zhaopinClick")
	ImageButton btn_zhaopin;
	@ViewInject(id = R.id.btn_my, click = "btn_myClick")
	ImageButton btn_my;
	@ViewInject(id = R.id.btn_zhoubian, click = "btn_zhoubianClick")
	ImageButton btn_zhoubian;
	private FinalBitmap fb;
	private Handler mHandler;
	/**
	 * pageIndex starts at 1 because onCreate requests page 1. pageTotal starts at 1, so load-more
	 * does nothing until a response reports a larger page count.
	 */
	private int pageIndex = 1;
	private int pageTotal = 1;
	/**
	 * Rows shared by the adapter and the network callbacks. Each map holds litpic, id, title,
	 * yuexin and description; the adapter binds four of these keys, and id is read only when a row
	 * is clicked.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job);
		MyApplication.getInstance().addActivity(this);
		news_list = (XListView) findViewById(R.id.news_list);
		findViewById(R.id.btn_myjob).setOnClickListener(this);
		fb = FinalBitmap.create(this);
		mHandler = new Handler();
		// The first page is requested here, and its rows are appended in the callback and shown
		// through the adapter built by initListView.
		BindData(1);
		initListView();

	}

	private void initListView() {
		listItemsAdapter = new SimpleAdapter(this, list,
				R.layout.activity_job_list_item, new String[] { "litpic",
						"title", "description", "yuexin" }, new int[] {
						R.id.item_pic, R.id.item_title, R.id.item_desc,
						R.id.yuexin }) {
			@Override
			public void setViewImage(ImageView v, String value) {
				switch (v.getId()) {
				case R.id.item_pic:
					if (value.equals("")) {
						v.setImageResource(R.drawable.biz_navigation_tab_news);
					} else {
						fb.display(v, value);
					}

					break;
				default:
					super.setViewImage(v, value);
					break;
				}
			}
		};
		// Enabling pull-load makes the list call onLoadMore; the same listener also receives
		// onRefresh.
		news_list.setPullLoadEnable(true);
		news_list.setAdapter(listItemsAdapter);
		news_list.setXListViewListener(this);
	}

	/**
	 * Builds the request URL from DOMAIN, the city and the page. For example, page 3 requests
	 * /app/list.ashx?type=job&city=<city>&page=3 and appends that page's rows after those already
	 * in the list.
	 */
	private void BindData(int page) {
		FinalHttp fh = new FinalHttp();
		fh.get(DOMAIN + "/app/list.ashx?type=" + "job" + "&city=" + city
				+ "&page=" + page, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {

				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj1 = (JSONObject) jsonArray.opt(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Relative picture paths are prefixed with DOMAIN so FinalBitmap gets a
						// full URL. An empty path stays empty so setViewImage shows the
						// placeholder.
						if (obj1.getString("litpic").equals("")) {
							map.put("litpic", "");
						} else {
							map.put("litpic", DOMAIN + obj1.getString("litpic"));
						}
						// pagecount is read from every item, so the last item's value wins; an
						// empty array leaves pageTotal unchanged.
						pageTotal = obj1.getInt("pagecount");
						map.put("id", obj1.getString("id"));
						map.put("title", obj1.getString("title"));
						map.put("yuexin", "职位月薪：" + obj1.getString("price"));
						map.put("description",
								"招聘人数：" + obj1.getString("need_num"));
						list.add(map);
					}
					// Notified once, after the whole page has been appended.
					listItemsAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(JobActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				pageIndex = page - 1;// 下次加载仍取这一页
				Toast.makeText(JobActivity.this, "加载失败", Toast.LENGTH_SHORT).show();

			}

		});
		// The listener is replaced on every BindData call, with the same behaviour each time.
		news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表第一行为下拉刷新头部
				HashMap map = list.get(position - 1);
				String code = map.get("id").toString();
				Intent intent = new Intent(JobActivity.this,
						JobShowActivity.class);
				intent.putExtra("code", code);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void btn_backClick(View v) {
		finish();
	}

	public void btn_bendiClick(View v) {
		Intent intent = new Intent(this, SelectCityActivity.class);
		startActivity(intent);
	}
	public void btn_zhaopinClick(View v) {
		Intent intent = new Intent(this, JobActivity.class);
		startActivity(intent);
	}
	public void btn_myClick(View v) {
		Intent intent;
		if (!isLogin)// 登陆成功以后，显示个人中心.true为已经登陆，false为没有登陆
		{
			intent = new Intent(this, LoginActivity.class);// 登陆或注册
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", 2);
		}
		startActivity(intent);
	}

	public void btn_zhoubianClick(View v) {
		Intent intent = new Intent(this, MapActivity.class);// 周边地图
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// This listener is registered only on btn_myjob in onCreate, so any click arriving here
		// comes from that button.
		startActivity(new Intent(this, MyJobActivity.class));// 我的招聘

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch event unconsumed, so other handlers still receive it.
		return false;
	}

	/**
	 * Stops both the header and footer indicators and stamps the header with updateTime. Callers
	 * run this right after BindData starts the request, not when the response arrives.
	 */
	private void onLoad() {
		news_list.stopRefresh();
		news_list.stopLoadMore();
		news_list.setRefreshTime(updateTime);
	}

	public void onRefresh() {
		// After a 2000 ms delay, clears the rows, rebuilds the adapter, resets to page 1, stores
		// the refresh time from getDataNow, and stops the indicators.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				list.clear();
				initListView();
				pageIndex = 1;
				BindData(pageIndex);
				updateTime = getDataNow(); // 刷新完成后，存储刷新时间
				onLoad();
			}
		}, 2000);
	}

	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with pageTotal 3, the list loads pages 2 and then 3; at pageIndex 3
				// only the indicators stop. If a page fails, onFailure steps pageIndex back one,
				// so the next load-more retries that same page.
				if (pageTotal > pageIndex) {
					listItemsAdapter.notifyDataSetChanged();
					pageIndex++;
					BindData(pageIndex);
					onLoad();
				} else {
					news_list.stopRefresh();
					news_list.stopLoadMore();
				}
			}
		}, 2000);
	}
}
