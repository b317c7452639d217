/*
 * Shows a paged, pull-to-refresh list of comments for the item whose code arrives in the launching
 * intent. onCreate reads the extras, wires the refresh, end-of-list and click listeners, binds a
 * SimpleAdapter over the shared list of maps, then calls BindData for page one. BindData sends an
 * asynchronous GET and, on success, appends one map per JSON object to that list, updates
 * pageTotal and notifies the adapter. pageIndex holds the last requested page: scrolling advances
 * it, refreshing resets it and a network failure rolls it back. The remaining handlers open other
 * screens or toggle the popup menu.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {

	FinalBitmap imageLoader;
	/**
	 * Selects the endpoint in BindData: the comment query is used while this is "sbz" and any
	 * other value switches to the artComment query. It keeps "sbz" when the intent carries no type
	 * extra.
	 */
	String type = "sbz";	
	//分页加载更多数据 **********/
	private PullToRefreshListView pinnedListView;	
	private int order=1;
	String title;
	private int pageIndex = 1;
	/**
	 * Starting at 1 means that before any response arrives, reaching the end of the list bumps
	 * pageIndex to 2 and shows the no-more-data toast without sending a request.
	 */
	private int pageTotal = 1;
	
	/**
	 * Backing data shared with listItemsAdapter. Each map holds "id", "description" and "shijian",
	 * and every change must be followed by notifyDataSetChanged for the list view to show it.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemsAdapter;

	String code;
	@ViewInject(id = R.id.textViewTitle)
	TextView textViewTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_comment);
		MyApplication.getInstance().addActivity(this);
		mContext = this;			
		//加载菜单	
		initPopupWindow();
		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
		Intent t = getIntent();
		code = t.getStringExtra("code");
		title = t.getStringExtra("title");
		imageLoader = FinalBitmap.create(this);
		textViewTitle.setText(title);
		
		if (t.getStringExtra("type") != null) {
			type = t.getStringExtra("type");
		}		
		pinnedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);

				// Clearing and notifying before the request empties the view at once. Resetting
				// pageIndex lets later end-of-list scrolling continue from page 2.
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
						// The increment comes before the comparison: with pageTotal 3 and
						// pageIndex 3, reaching the end makes it 4, which exceeds the total, so a
						// toast is shown instead of a request.
						pageIndex++;
						if (pageIndex > pageTotal) {
							Toast.makeText(CommentActivity.this,
									"没有更多数据了", Toast.LENGTH_SHORT).show();
						} else {
							BindData(pageIndex);
						}
						// 加载更多数据...
					}
				});
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// The position is reduced by one to index list, because the refreshable list
				// counts a header row before the data rows.
				String id = list.get(arg2 - 1).get("id").toString();
				
			}
		});
	
	
		ListView actualListView = pinnedListView.getRefreshableView();
		registerForContextMenu(actualListView);

		// Only description and shijian are bound, into item_desc and item_shijian of each row
		// layout.
		listItemsAdapter = new SimpleAdapter(CommentActivity.this, list,
				R.layout.activity_comment_list_item, new String[] { 
						"description",
						"shijian" }, new int[] { R.id.item_desc,
						R.id.item_shijian }) {
			@Override
			public void setViewImage(ImageView v, String value) {
				// For the item_pic view, an empty value shows a built-in drawable and any other
				// value is loaded through imageLoader. Every other image view falls back to the
				// adapter's default handling.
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

	// 绑定数据
	private void BindData(int page) {
		// Requests one page of comments for code and appends it to list. Callers must set
		// pageIndex themselves, since this method uses page only to build the query. Both
		// callbacks end the refresh indicator, so the pull gesture is released on success, on a
		// parse error and on a network failure.
		FinalHttp fh = new FinalHttp();
		String url="/app/user.ashx?type=comment&code="+code+"&page="+page;
		if(!type.equals("sbz"))
			url= "/app/user.ashx?type=artComment&code="+code+"&page="+page;
		
		fh.get(DOMAIN + url,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						try {
							JSONArray jsonArray = new JSONArray(t);
							// Each array element becomes one row map. An empty array adds nothing
							// and leaves pageTotal unchanged.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2;
								jsonObject2 = (JSONObject) jsonArray.opt(i);
								HashMap<String, Object> item = new HashMap<String, Object>();
								item.put("id", jsonObject2.getString("comment_id"));
								
								item.put("shijian","评论人："+ jsonObject2.getString("user_real_name")+"  "+"评论时间："+jsonObject2.getString("comment_create_time"));
								// Every object carries the page count, so pageTotal ends up as the
								// last object's value.
								pageTotal = jsonObject2.getInt("pagecount");
								
								// The div wrapper tags are stripped so that only the inner text
								// appears in the row.
								item.put("description", jsonObject2.getString("comment_content").replace("<div class=\"dec\">", "")
								.replace("</div>", ""));
								list.add(item);
							}						
							listItemsAdapter.notifyDataSetChanged();
							pinnedListView.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(CommentActivity.this,
									"数据返回错误，请稍后再试...", Toast.LENGTH_SHORT)
									.show();
							pinnedListView.onRefreshComplete();
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Undoes the increment made when scrolling, so the next end-of-list event
						// asks for the same page again; for example, a failed page 2 leaves
						// pageIndex at 1.
						pageIndex--;
						pinnedListView.onRefreshComplete();
						Toast.makeText(CommentActivity.this,
								"网络错误，请稍后再试...", Toast.LENGTH_SHORT).show();
					}
				});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	//返回
	public void btn_backClick(View v) {
		finish();
	}
	public void btn_bendiClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		Intent intent = new Intent(CommentActivity.this, SelectCityActivity.class);
		startActivity(intent);

	}
	public void btn_zhaopinClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		Intent intent = new Intent(CommentActivity.this, JobActivity.class);
		startActivity(intent);

	}
	public void btn_myClick(View v){
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		Intent intent;						
		// isLogin comes from BaseActivity. Logged-in users go to MainActivity with tab extra 2,
		// and all others go to the login screen.
		if(!isLogin){
			intent = new Intent(CommentActivity.this, LoginActivity.class);
		}else{
			intent = new Intent(CommentActivity.this, MainActivity.class);
			intent.putExtra("tab", 2);
		}						
		startActivity(intent);		
	}	
	//周边
	public void btn_zhoubianClick(View v){
		Intent intent = new Intent(CommentActivity.this, MapActivity.class);
		startActivity(intent);	
	}
	//搜索
	public void btn_searchClick(View v){
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		Intent intent = new Intent(CommentActivity.this, SearchActivity.class);
		startActivity(intent);
	}
	public void btnClick(View v){
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_more:
			// Toggles the popup created by initPopupWindow, anchored under btn_more and shifted
			// right by half its layout width, so a width of 80 gives an offset of 40.
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(btn_more, btn_more
						.getLayoutParams().width /2, 0);
			} else {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}	
	}
	
	/**
	 * afinal finds each click attribute by method name, so renaming a handler method detaches its
	 * button.
	 */
	@ViewInject(id=R.id.btn_back,click="btn_backClick")
	ImageView btn_back;
	@ViewInject(id=R.id.btn_more,click="btnClick")
	ImageView btn_more;
	@ViewInject(id=R.id.btn_zhoubian,click="btn_zhoubianClick")
	ImageButton btn_zhoubian;
	@ViewInject(id=R.id.btn_search,click="btn_searchClick")
	ImageView btn_search;
	 
	@ViewInject(id=R.id.btn_my,click="btn_myClick")
	ImageButton btn_my;
	@ViewInject(id=R.id.btn_bendi,click="btn_bendiClick")
	ImageButton btn_bendi;
	@ViewInject(id=R.id.btn_zhaopin,click="btn_zhaopinClick")
	ImageButton btn_zhaopin;
}
