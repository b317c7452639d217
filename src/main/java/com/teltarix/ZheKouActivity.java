/*
 * Shows a paged, sortable list of enterprises for the category code and city, loaded as server
 * JSON into a pull-to-refresh list backed by a SimpleAdapter. onCreate reads the intent extras and
 * wires the refresh, last-item and row-click listeners. It then asks the server whether the
 * category is a favorite, builds the adapter (image loading and a per-row vote button) and loads
 * page 1. BindData appends parsed rows to the shared list and updates pageTotal. Refresh and the
 * three sort tabs clear the list, reset pageIndex to 1 and reload, while scrolling to the end
 * requests the next page. Header and bottom-bar buttons open other screens, and btnClick switches
 * on the view id for sorting, favoriting, adding and the popup menu.
 */
package com.teltarix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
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
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZheKouActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	SimpleAdapter listItemsAdapter;
	FinalBitmap fb;
	/**
	 * Sort mode sent as the order query parameter: 1 is set by the zonghe tab, 2 by mtzs and 3 by
	 * renqi.
	 */
	private int order=1;
	/**
	 * Last page requested. It is reset to 1 on refresh or a sort change, raised by the last-item
	 * listener and lowered again when a request fails.
	 */
	private int pageIndex = 1;
	/**
	 * Overwritten from the pagecount of each parsed row. Starting at 1 means scrolling blocks
	 * further pages until a response says otherwise.
	 */
	private int pageTotal = 1;
	/**
	 * Category code from the intent, used in the list query, the favorite requests and the
	 * add-enterprise intent.
	 */
	String code;
	String title;
	@ViewInject(click = "btn_backClick", id = R.id.btn_back)
	ImageView btn_back;
	// 底部按钮监听
		
	 @ViewInject(click = "btn_bendiClick", id = R.id.btn_bendi)
	 ImageButton btn_bendi;
	@ViewInject(click = "btn_zhaopinClick",id= R.id.btn_zhaopin)
	ImageButton btn_zhaopin;
	@ViewInject(click = "btn_myClick",id= R.id.btn_my)
	ImageButton btn_my;
	@ViewInject(click = "btn_zhoubianClick",id= R.id.btn_zhoubian)
	ImageButton btn_zhoubian;
	
	@ViewInject(click = "btn_searchClick",id= R.id.btn_search)
	ImageView btn_search;
	
	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;
	//标题
	@ViewInject(id = R.id.title)
	TextView textView1;
	
	@ViewInject(id = R.id.textViewTitle)
	 TextView textViewTitle; 
	  @ViewInject(id = R.id.textViewBianji)
	 TextView textViewBianji;
	  @ViewInject(id = R.id.textViewShijian)
	 TextView textViewShijian;
	  @ViewInject(id = R.id.textViewZuozhe)
	 TextView textViewZuozhe;
	  
	  @ViewInject(click = "btnClick",id= R.id.zonghe)
		TextView zonghe;
		@ViewInject(click = "btnClick",id= R.id.renqi)
		TextView renqi;
		@ViewInject(click = "btnClick", id = R.id.mtzs)
		TextView mtzs;
		@ViewInject(click = "btnClick", id = R.id.sc)
		ImageView sc;
		@ViewInject(click = "btnClick", id = R.id.add)
		Button add;
		
	private PullToRefreshListView pinnedListView;
	/**
	 * Rows shown by the adapter, each with the keys litpic, id, title, enterpris_appraise_count,
	 * enterpris_media_count, shijian and description. BindData, getView and the item click all
	 * read this same list.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhe_kou);
		MyApplication.getInstance().addActivity(this);
		mContext = this;

		// popupWindow, which btnClick toggles for btn_more, is used later, so this setup must run
		// before any click can reach it.
		initPopupWindow();
		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
		Intent myintent = getIntent(); // 获取已有的intent对象
		code = myintent.getStringExtra("code");
		title = myintent.getStringExtra("title");
		
		String user_real_name = myintent.getStringExtra("user_real_name");
		String list_create_time = myintent.getStringExtra("list_create_time");
		title = myintent.getStringExtra("title");
		// Image loader used by setViewImage, with a placeholder shown while images load.
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.biz_navigation_tab_news);
		textViewTitle.setText(title);
		textViewBianji.setText(user_real_name);
		textViewShijian.setText(list_create_time);

		// Set a listener to be invoked when the list should be refreshed.

		pinnedListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Clearing and notifying first removes stale rows at once. BindData(1)
						// then appends page 1 to the empty list, because BindData itself never
						// clears.
						list.clear();
						listItemsAdapter.notifyDataSetChanged();
						pageIndex = 1;
						BindData(1);
					}
				});
		// 滑动到底部自动加载数据
		pinnedListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// The index is raised before the check. With pageTotal 3 and pageIndex 3
						// it becomes 4, so a toast appears and no request is sent. Each later
						// scroll raises it further.
						pageIndex++;
						if (pageIndex > pageTotal) {
							Toast.makeText(ZheKouActivity.this, "没有更多数据了", Toast.LENGTH_SHORT)
									.show();
						} else {
							BindData(pageIndex);
						}
					}
				});
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 // The code treats the clicked position as one past the list index, so position 1
				 // opens the enterprise in the first row.
				 String code = list.get(arg2-1).get("id").toString();
				 Intent intent = null;
				 intent= new Intent(ZheKouActivity.this, QiYeShowNormalActivity.class);
				intent.putExtra("code", code);
				startActivity(intent);
			}
		});
		
		// At startup, posts the category name, page URL, code and user_code with type ExitFav. A
		// response of "1" shows the sc_yes image on sc, and any other reply shows the plain sc
		// image. A failure leaves the icon unchanged.
		AjaxParams params = new AjaxParams();
		FinalHttp fh = new FinalHttp();
		params.put("name", textViewTitle.getText().toString());
		params.put("url", "http://www.directory.example/enterprises/" + code + "-"
				+ city + "-1.html ");
		params.put("enterprisCode", code);
		params.put("userCode", user_code);
		params.put("type", "1");
		fh.post(DOMAIN + "/app/user.ashx?type=ExitFav", params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						if (t.equals("1")) {
							sc.setImageResource(R.drawable.sc_yes);
						} else {
							sc.setImageResource(R.drawable.sc);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
					}

				});

		// The inner ListView gets the context menu and the adapter, not the pull-to-refresh
		// wrapper.
		ListView actualListView = pinnedListView.getRefreshableView();
		// Need to use the Actual ListView when registering for Context Menu
		
		registerForContextMenu(actualListView);
		// Maps the four row keys to the four views in activity_sbz_list_item, in matching order.
		listItemsAdapter = new SimpleAdapter(this, list,
				R.layout.activity_sbz_list_item, new String[] { "litpic",
						"title", "description", "shijian" }, new int[] {
						R.id.item_pic, R.id.item_title, R.id.item_desc,
						R.id.item_shijian }) {
			

			@Override
			public void setViewImage(ImageView v, String value) {// 处理listView显示图片的核心代码

				// Only item_pic is handled here. An empty value gets the placeholder at once.
				// Otherwise FinalBitmap loads the URL and uses the same placeholder while loading
				// and on failure.
				if (v.getId() == R.id.item_pic) {
					if (value.equals("")) {
						v.setImageResource(R.drawable.biz_navigation_tab_news);
					} else {
						fb.display(v, value,
								R.drawable.biz_navigation_tab_news,
								R.drawable.biz_navigation_tab_news);
					}
				} else {
					super.setViewImage(v, value);
				}
			};

			// Builds the text shown after a successful vote, with the appraise count plus one. For
			// example, a count of "7" gives a text showing 8. The id and text are captured per
			// position, and the listener is reattached on every call because row views are
			// recycled.
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				int p = position;
				final String id = list.get(p).get("id").toString();
				String enterpris_media_count = list.get(p).get("enterpris_media_count").toString();
				String enterpris_appraise_count= list.get(p).get("enterpris_appraise_count").toString();
				int num = Integer.valueOf(enterpris_appraise_count);
				final String val = " 人气指数:" + (num+1) + "媒体指数："+enterpris_media_count; 
				View view = super.getView(position, convertView, parent);
				ImageView button = (ImageView) view.findViewById(R.id.btn_toupiao);
				
					
				final TextView item_desc = (TextView)view.findViewById(R.id.item_desc);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FinalHttp fh = new FinalHttp();

						fh.get(
								DOMAIN+ "/HttpHandlers/Enterpris/AddVote.ashx?enterprisCode="
										+ id,
								new AjaxCallBack<String>() {

									@Override
									public void onSuccess(String t) {
										// Y means the vote counted and item_desc shows the
										// precomputed count. N means the user already voted, and E
										// means the vote failed. Any other reply is ignored.
										if (t.equals("Y")) {
											Toast.makeText(ZheKouActivity.this, "投票成功，人气指数加1", Toast.LENGTH_SHORT).show();
											item_desc.setText(val);
										} else if (t.equals("N")) {
											Toast.makeText(ZheKouActivity.this, "抱歉！您已投票！请勿重复投票。", Toast.LENGTH_SHORT)
													.show();
										} else if (t.equals("E")) {
											Toast.makeText(ZheKouActivity.this, "抱歉！投票失败！", Toast.LENGTH_SHORT).show();
										}

									}

									@Override
									public void onFailure(Throwable t, int errorNo,
											String strMsg) {
									}

								});

					}

				});
				return view;
			}
		};

		
		actualListView.setAdapter(listItemsAdapter);


		// The first load starts only after the adapter is set, because the BindData callback calls
		// listItemsAdapter.notifyDataSetChanged.
		BindData(1);
	}

	/**
	 * Sends a GET with city, order, code and page, and appends the returned rows to list. Callers
	 * that want a fresh list must clear it and reset pageIndex first.
	 */
	private void BindData(int page) {
		FinalHttp fh = new FinalHttp();

		fh.get(DOMAIN + "/app/list.ashx?type=enterpris&city="
				+ city + "&order=" + order + "&code=" + code + "&page=" + page,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						try {
							JSONArray jsonArray = new JSONArray(t);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray
										.opt(i);

								HashMap<String, Object> item = new HashMap<String, Object>();

								// An empty litpic stays empty so setViewImage shows the
								// placeholder. Otherwise DOMAIN is prefixed to make a full image
								// URL.
								if (jsonObject2.getString("litpic").equals("")) {
									item.put("litpic", "");
								} else {
									item.put("litpic",
											DOMAIN
													+ jsonObject2
															.getString("litpic"));
								}

								item.put("id", jsonObject2
										.getString("enterpris_code"));
								item.put("title", jsonObject2
										.getString("enterpris_name"));
								
								item.put("enterpris_appraise_count",jsonObject2
										.getString("enterpris_appraise_count"));
								item.put("enterpris_media_count",jsonObject2
										.getString("enterpris_media_count"));

								item.put("shijian", "添加时间："
										+ jsonObject2
												.getString("enterpris_create_time"));
								// Set from every row, so the last row's value wins. An empty array
								// leaves pageTotal unchanged.
								pageTotal = jsonObject2.getInt("pagecount");

								item.put("description", "人气指数:"
										+ jsonObject2
												.getString("enterpris_appraise_count") + "  媒体指数："+
												jsonObject2
												.getString("enterpris_media_count"));
								

								list.add(item);
							}
							listItemsAdapter.notifyDataSetChanged();
							// Ends the pull indicator for both a refresh and an appended page.
							pinnedListView.onRefreshComplete();// 下拉刷新结束
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ZheKouActivity.this, "数据返回错误，请稍后再试...",
									Toast.LENGTH_SHORT).show();
							pinnedListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Undoes the increment so the next scroll to the end asks for the same
						// page again. For example, if page 2 fails, pageIndex goes back to 1 and
						// the next scroll requests 2.
						pageIndex--;
						pinnedListView.onRefreshComplete();
						Toast.makeText(ZheKouActivity.this, "网络错误，请稍后再试...",
								Toast.LENGTH_SHORT).show();
					}

				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}

	/**
	 * Clicks are routed to the methods named in the ViewInject annotations, not to this handler.
	 */
	@Override
	public void onClick(View v) {
	}
	// 返回键监听
		public void btn_backClick(View v) {
			this.finish();
		}

		public void btn_bendiClick(View v) {
			Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
			v.startAnimation(Anim_Alpha);
			Intent intent = null;
			intent = new Intent(this, SelectCityActivity.class);
			startActivity(intent);

		}

		public void btn_zhaopinClick(View v) {
			Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
			v.startAnimation(Anim_Alpha);
			Intent intent = null;
			intent = new Intent(this, JobActivity.class);
			startActivity(intent);

		}

		public void btn_myClick(View v) {
			Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
			v.startAnimation(Anim_Alpha);
			Intent intent = null;

			// A non-empty userjson in the userInfo preferences counts as logged in. This method
			// only ever sets isLogin to true.
			SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			String userJosn = sp.getString("userjson", "");
			if (userJosn.length() > 0) {
				isLogin = true;
			}
			if (!isLogin) {
				intent = new Intent(this, LoginActivity.class);
			} else {
				intent = new Intent(this, MainActivity.class);
				// The tab extra asks MainActivity to open on tab 2.
				intent.putExtra("tab", 2);
			}
			startActivity(intent);
		}

		public void btn_zhoubianClick(View v) {


							
			Intent intent = null;
			intent = new Intent(this, MapActivity.class);
			startActivity(intent);

		}

		public void btn_searchClick(View v) {
			Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
			v.startAnimation(Anim_Alpha);
			Intent intent = null;

			intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
		}
		
		/**
		 * Shared click target for btn_more, the three sort tabs, sc and add, told apart by view
		 * id.
		 */
		public void btnClick(View v) {
			Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
			FinalHttp fh = new FinalHttp();

			v.startAnimation(Anim_Alpha);

			switch (v.getId()) {
			case R.id.btn_more:
				// Toggles the popup and anchors it below btn_more, shifted right by half the
				// button's declared layout width.
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(btn_more, btn_more
							.getLayoutParams().width / 2, 0);
				} else {
					popupWindow.dismiss();
				}
				break;
			case R.id.zonghe:
				
					// Strips the ▼ marker from all three tabs and adds it back only to the chosen
					// one, so exactly one tab is marked. The other two tabs are reset to
					// core_black.
					String zonghetext = zonghe.getText().toString().replace("▼", "");
					zonghe.setText(zonghetext + "▼");


					String mtzstext = mtzs.getText().toString().replace("▼", "");
					mtzs.setText(mtzstext);
					
				    String renqitext = renqi.getText().toString().replace("▼", "");
					renqi.setText(renqitext);
				

					zonghe.setTextColor(Color.parseColor("#ffb400"));
					mtzs.setTextColor(getResources().getColor(
							R.color.core_black));
					renqi.setTextColor(getResources().getColor(
							R.color.core_black));
					// Sort mode 1, then the same clear, reset and reload-page-1 sequence used by
					// refresh.
					order = 1;
					list.clear();
					listItemsAdapter.notifyDataSetChanged();
					pageIndex = 1;
					BindData(1);
				
				break;
			case R.id.renqi:
				
					String renqitext3 = renqi.getText().toString().replace("▼", "");
					renqi.setText(renqitext3 + "▼");


					
	
					
					String mtzstext3 = mtzs.getText().toString().replace("▼", "");
					mtzs.setText(mtzstext3);

					String zonghetext3 = zonghe.getText().toString().replace("▼", "");
					zonghe.setText(zonghetext3);
						

					renqi.setTextColor(Color.parseColor("#ffb400"));

					mtzs.setTextColor(getResources().getColor(
							R.color.core_black));
					zonghe.setTextColor(getResources().getColor(
							R.color.core_black));
					// Sort mode 3 for this tab, reloaded from page 1.
					order = 3;
					list.clear();
					listItemsAdapter.notifyDataSetChanged();
					pageIndex = 1;
					BindData(1);
				
				break;
			case R.id.sc:
				
					// Uses the same preference-based login check as btn_myClick, and shows a login
					// toast if no user is stored.
					SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					String userJosn = sp.getString("userjson", "");
					if (userJosn.length() > 0) {
						isLogin = true;
					}
					if (!isLogin) {
						Toast.makeText(ZheKouActivity.this, "请登陆后再收藏！",Toast.LENGTH_SHORT).show();
					} else {
						AjaxParams params = new AjaxParams();
						params.put("name", textViewTitle.getText().toString());
						params.put("url", "http://www.directory.example/enterprises/" + code + "-"
								+ city + "-1.html ");
				params.put("enterprisCode", code);
				params.put("userCode", user_code);
				params.put("favorite_type", "1");
				// AddFavorite replies U when already saved and S on success. Any other text shows
				// the failure toast, and a network failure shows nothing.
				fh.post(DOMAIN + "/app/user.ashx?type=AddFavorite", params,
						new AjaxCallBack<String>() {

							@Override
							public void onSuccess(String t) {
								if (t.equals("U")) {
									Toast.makeText(ZheKouActivity.this, "已经收藏过了哦！",
											Toast.LENGTH_SHORT).show();
								} else if (t.equals("S")) {
									Toast.makeText(ZheKouActivity.this, "收藏成功！",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ZheKouActivity.this,
											"收藏失败，请稍后再试！", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
							}

						});
					}
				break;
				
	
			// Opens the add-enterprise screen with the current category code and type "common".
			case R.id.add:
				
				
				Intent intent = null;
				intent = new Intent(this,
						EnterprisesAddActivity.class);
				intent.putExtra("list_code", code);
				intent.putExtra("type", "common");
				startActivity(intent);
				
				break;
			
		
		case R.id.mtzs:
			
					String mtzstext2 = mtzs.getText().toString().replace("▼", "");
					mtzs.setText(mtzstext2 + "▼");


					String renqitext2 = renqi.getText().toString().replace("▼", "");
					renqi.setText(renqitext2);
    
					String zonghetext2 = zonghe.getText().toString().replace("▼", "");
					zonghe.setText(zonghetext2);
						
				
					mtzs.setTextColor(Color.parseColor("#ffb400"));
					renqi.setTextColor(getResources().getColor(
							R.color.core_black));
					zonghe.setTextColor(getResources().getColor(
							R.color.core_black));
					// Sort mode 2 for this tab, reloaded from page 1.
					order = 2;
					list.clear();
					listItemsAdapter.notifyDataSetChanged();
					pageIndex = 1;
					BindData(1);
				
				break;


			default:
				break;
			
			}
		}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false leaves touch events unconsumed, so normal view handling continues.
		return false;
	}

	
	
}
