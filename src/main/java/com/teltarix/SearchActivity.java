/*
 * Shows a paged list of search results fetched from a server, in one of three search types chosen
 * by the shi, qu and sq tabs. BindData sends the text in mClearEditText, the current searchtype, a
 * page number and city as a GET request, parses the JSON array reply into maps and appends them to
 * list, which the SimpleAdapter renders. Pull-to-refresh, the search button and each tab clear
 * list and reload page 1, while reaching the last item loads the next page until pageIndex passes
 * pageTotal. Tapping a row opens a detail screen picked by searchtype and, for type 3, by the
 * row's enterpris_is_spread flag.
 */
package com.teltarix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	
	private ClearEditText mClearEditText;
	private PullToRefreshListView pinnedListView;
	/**
	 * One-based number of the last page requested; raised before a load-more and lowered again
	 * when a request fails.
	 */
	private int pageIndex = 1;
	/**
	 * Page count reported by the server, taken from the pagecount of each parsed row; it starts at
	 * 1, so load-more stops after page 1 until a reply says otherwise.
	 */
	private int pageTotal = 1;
	/**
	 * Rows shown by listItemsAdapter; each map holds litpic, id, title, description and
	 * enterpris_is_spread, as built in BindData.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemsAdapter;
	FinalBitmap imageLoader;

	/**
	 * Sent as the searchtype query parameter and used to route item clicks; "3" is the default,
	 * matching the sq tab.
	 */
	String searchtype = "3";
	
	
	@ViewInject(id = R.id.shi, click = "btn_Click")
	TextView shi;
	@ViewInject(id = R.id.qu, click = "btn_Click")
	TextView qu;
	@ViewInject(id = R.id.sq, click = "btn_Click")
	TextView sq;
	@ViewInject(id = R.id.btn_back, click = "btn_Click")
	ImageView btn_back;
	@ViewInject(id = R.id.btn_search, click = "btn_Click")
	Button btn_search;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		MyApplication.getInstance().addActivity(this);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		imageLoader = FinalBitmap.create(this);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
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

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Clears the old rows before reloading page 1, since BindData only
						// appends.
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
				// Advances first, then checks: with pageTotal 3 and pageIndex 3, pageIndex becomes
				// 4 and only a toast is shown, and later scrolls keep toasting until a reset to
				// page 1.
				pageIndex++;
				if (pageIndex > pageTotal) {
					Toast.makeText(SearchActivity.this, "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86", Toast.LENGTH_SHORT).show();
				} else {
					BindData(pageIndex);
				}
			}
		});
		
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// position is offset by one for the pull-to-refresh header
				String id = list.get(arg2 - 1).get("id").toString();
				String title = list.get(arg2 - 1).get("title").toString();
				String enterpris_is_spread = list.get(arg2 - 1).get("enterpris_is_spread").toString();
				// The position minus one maps to list because the header takes position 0; type 1
				// opens ZheKouActivity with code and title, type 2 opens NewsShowActivity, and
				// type 3 picks QiYeShowActivity or QiYeShowNormalActivity by whether
				// enterpris_is_spread is Y.
				if (searchtype.equals("1")) {
					Intent intent = new Intent(SearchActivity.this,
							ZheKouActivity.class);
					intent.putExtra("code", id);
					intent.putExtra("title", title);
					startActivity(intent);
				}
				if (searchtype.equals("2")) {
					Intent intent = new Intent(SearchActivity.this,
							NewsShowActivity.class);
					intent.putExtra("code", id);
					startActivity(intent);
				}
				if (searchtype.equals("3")) {
					if (enterpris_is_spread.equals("Y")) {
						Intent intent = new Intent(SearchActivity.this,
								QiYeShowActivity.class);
						intent.putExtra("code", id);
						startActivity(intent);
					} else {
						Intent intent = new Intent(SearchActivity.this,
								QiYeShowNormalActivity.class);
						intent.putExtra("code", id);
						startActivity(intent);
					}
				}
			}
		});
		
		
		ListView actualListView = pinnedListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// Binds the litpic, title and description keys to the item's picture, title and
		// description views.
		listItemsAdapter = new SimpleAdapter(
				this,
				list,
				R.layout.activity_search_list_item,
				new String[] { "litpic", "title",
						"description"},
				new int[] { R.id.item_pic, R.id.item_title, R.id.item_desc }) {

			@Override
			public void setViewImage(ImageView v, String value) {
				// An empty litpic, which BindData stores when the server gives no picture, shows a
				// placeholder drawable; otherwise FinalBitmap loads the image from the URL.
				if (v.getId() == R.id.item_pic) {
					if (value.equals("")) {
						v.setImageResource(R.drawable.biz_navigation_tab_news);
					} else {
						imageLoader.display(v, value);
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
     * Requests one page and appends its rows to list; callers that want fresh results must clear
     * list first, as every page-1 caller does.
     */
    private void BindData(int page) {
		FinalHttp fh = new FinalHttp();
		String condition = mClearEditText.getText().toString();
		try {
			// Encodes the typed text so spaces and non-ASCII characters survive in the query
			// string; if encoding fails, the raw text is sent.
			condition = URLEncoder.encode(condition, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		fh.get(DOMAIN + "/app/list.ashx?type=search&searchtype=" + searchtype
				+ "&condition=" + condition + "&page=" + page + "&city=" + city,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						try {
							JSONArray jsonArray = new JSONArray(t);

							// Each element must be an object with list_code, list_name,
							// enterpris_name, enterpris_is_spread and pagecount, or getString or
							// getInt throws into the catch below; rows already added by then stay
							// in list.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray
										.opt(i);
								HashMap<String, Object> item = new HashMap<String, Object>();
								// An empty or literal "null" litpic becomes an empty string, which
								// setViewImage treats as no picture; otherwise the relative path
								// is prefixed with DOMAIN.
								if (jsonObject2.getString("litpic") != null
										&& !jsonObject2.getString("litpic")
												.equals("")
										&& !jsonObject2.getString("litpic")
												.equals("null")) {
									item.put("litpic", DOMAIN
											+ jsonObject2.getString("litpic"));
								} else {
									item.put("litpic", "");
								}
								item.put("id",
										jsonObject2.getString("list_code"));
								item.put("title",
										jsonObject2.getString("list_name"));
								item.put("description",
										jsonObject2.getString("enterpris_name"));
								item.put("enterpris_is_spread",
										jsonObject2.getString("enterpris_is_spread"));
								// Every row carries the total, so the last row's value wins; an
								// empty array leaves pageTotal unchanged.
								pageTotal = jsonObject2.getInt("pagecount");
								list.add(item);
							}
							listItemsAdapter.notifyDataSetChanged();
							pinnedListView.onRefreshComplete();

						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that does not parse as the expected JSON lands here; the
							// toast tells the user, and the refresh indicator is stopped so it
							// does not spin forever.
							Toast.makeText(SearchActivity.this, "\u65e0\u7b26\u5408\u8be5\u6761\u4ef6\u4fe1\u606f", Toast.LENGTH_SHORT).show();
							pinnedListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Steps pageIndex back so the next last-item scroll asks for the same page
						// again.
						pageIndex--;
						pinnedListView.onRefreshComplete();
						Toast.makeText(SearchActivity.this,
								"\u6570\u636e\u8fd4\u56de\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5...", Toast.LENGTH_SHORT).show();
					}
				});
	}

	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}
	
	
	/**
	 * Click handler named by the ViewInject annotations for all five injected views; every click
	 * plays the alpha animation before acting.
	 */
	public void btn_Click(View v) {
		
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		
		switch (v.getId()) {
		//返回按钮
		case R.id.btn_back:
			finish();
			break;

		case R.id.shi:
			shi.setTextColor(Color.parseColor("#ffb400"));
			qu.setTextColor(getResources().getColor(R.color.core_black));
			sq.setTextColor(getResources().getColor(R.color.core_black));
			// Each tab highlights itself, resets the other two to black, switches searchtype and
			// reloads page 1 from an empty list.
			searchtype="1";
			pageIndex = 1;
			list.clear();
			listItemsAdapter.notifyDataSetChanged();
			BindData(pageIndex);
			
			break;
		case R.id.qu:
			qu.setTextColor(Color.parseColor("#ffb400"));
			shi.setTextColor(getResources().getColor(R.color.core_black));
			sq.setTextColor(getResources().getColor(R.color.core_black));
			searchtype="2";
			pageIndex = 1;
			list.clear();
			listItemsAdapter.notifyDataSetChanged();
			BindData(pageIndex);
			break;
		case R.id.sq:
			sq.setTextColor(Color.parseColor("#ffb400"));
			qu.setTextColor(getResources().getColor(R.color.core_black));
			shi.setTextColor(getResources().getColor(R.color.core_black));
			searchtype="3";
			pageIndex = 1;
			list.clear();
			listItemsAdapter.notifyDataSetChanged();
			BindData(pageIndex);
			break;
		case R.id.btn_search:
			
			// Re-runs the search from page 1 for the current tab and the current text.
			pageIndex = 1;
			list.clear();
			listItemsAdapter.notifyDataSetChanged();
			BindData(pageIndex);
			break;
		default:
			break;
		}

	}
	
	
}
