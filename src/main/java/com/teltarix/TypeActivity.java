/*
 * Shows a paged, pull-to-refresh list of entries for one category, chosen by the "code" and
 * "title" extras of the launching intent. onCreate wires the list listeners and a SimpleAdapter
 * over the shared list field, then loads page 1. BindData fetches one page from the server's list
 * endpoint, parses the JSON array into row maps appended to list, and updates pageTotal from the
 * rows. A pull clears list and restarts at page 1, reaching the last row advances pageIndex, and a
 * failed request steps it back. Tapping a row opens ZheKouActivity with that row's fields, and the
 * other click handlers open further screens, passing the category code and title to
 * NewsListActivity.
 */
package com.teltarix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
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

public class TypeActivity extends BaseActivity {

	/**
	 * The afinal library binds each annotated field to the view with the given id and calls the
	 * named method on click.
	 */
	@ViewInject(click="imageViewZixunClick", id = R.id.imageViewZixun)
	TextView imageViewZixun;
	@ViewInject(click="imageViewHongbangClick", id = R.id.imageViewHongbang)
	TextView imageViewHongbang;
	@ViewInject(click="imageViewHeibangClick", id = R.id.imageViewHeibang)
	TextView imageViewHeibang;
	@ViewInject(click="btnClick", id = R.id.btn_more)
	ImageView btn_more;
	@ViewInject(id = R.id.imageViewBangdan)
	TextView imageViewBangdan;
	@ViewInject(click="btn_backClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(id = R.id.title)
	TextView textViewName;
	@ViewInject(click="btn_searchClick", id = R.id.btn_search)
	ImageView btn_search;
	
	/**
	 * Loads row images, showing the news tab drawable while an image loads.
	 */
	FinalBitmap imageLoader;
    SimpleAdapter listItemsAdapter;
    private PullToRefreshListView pinnedListView;
    /**
     * pageIndex is the last page requested. pageTotal is the page count the server reported, and
     * it starts at 1, so scrolling to the end before any data arrives only shows the no-more-data
     * toast.
     */
    private int pageIndex = 1;
	private int pageTotal = 1;
	
	String title;
	String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type);
		MyApplication.getInstance().addActivity(this);

		Intent intent = this.getIntent();
		// code selects the category in the list request and is forwarded to NewsListActivity.
		// title is shown here and forwarded with its newlines stripped.
		code = intent.getStringExtra("code");
		title = intent.getStringExtra("title");
		textViewName.setText(title);
		
		mContext = TypeActivity.this;
        initPopupWindow();

        imageLoader =FinalBitmap.create(TypeActivity.this);
        imageLoader.configLoadingImage(R.drawable.biz_navigation_tab_news);
		
		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
		pinnedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Clearing list and notifying before the request keeps rows from earlier pages
                // from staying on screen. Resetting pageIndex makes later end-of-list loads
                // continue from page 2.
                list.clear();
                listItemsAdapter.notifyDataSetChanged();
                pageIndex = 1;
                BindData(1);
            }
        });
		
		//滚动到底自动加载...
		pinnedListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The increment happens before the check. For example, with pageTotal 3 and
				// pageIndex 3, it becomes 4, which is greater than 3, so only the toast shows and
				// no request is sent.
				pageIndex++;
				if(pageIndex>pageTotal){
					Toast.makeText(TypeActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}else{
					BindData(pageIndex);
				}
			}
		});
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The view's positions are one ahead of the indexes in list, so arg2-1 is the
				// tapped row's index, and position 1 maps to list item 0.
				String id = list.get(arg2-1).get("id").toString();
				String title = list.get(arg2-1).get("title").toString();
				
				Intent intent = new Intent(TypeActivity.this, ZheKouActivity.class);  
				intent.putExtra("code", id);
				intent.putExtra("title", title);
				intent.putExtra("user_real_name", list.get(arg2-1).get("user_real_name").toString());
				intent.putExtra("list_create_time", list.get(arg2-1).get("list_create_time").toString());
				startActivity(intent);
			}
		});
		
		final ListView actualListView = pinnedListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// list is the adapter's own backing list, so appending to it and calling
		// notifyDataSetChanged shows new rows. Each key feeds the view at the same place in the id
		// array.
		listItemsAdapter = new SimpleAdapter(TypeActivity.this, list, R.layout.activity_list_item, new String[]{"litpic", "title", "description"}, new int[]{R.id.item_pic, R.id.item_title, R.id.item_desc}){
			@Override
			public void setViewImage(ImageView v, String value) {
				// An empty litpic shows the placeholder directly. Any other value is loaded as a
				// URL by FinalBitmap, with the same drawable used while loading and on failure.
				if(v.getId() == R.id.item_pic){
					if(value.equals("")){
						v.setImageResource(R.drawable.biz_navigation_tab_news);
					}else{
						imageLoader.display(v, value,R.drawable.biz_navigation_tab_news,R.drawable.biz_navigation_tab_news);
					}
				}else{
					super.setViewImage(v, value);
				}
			}
		};
		actualListView.setAdapter(listItemsAdapter);
		BindData(1);
	}
	
	private void BindData(int page)
    {
        FinalHttp fh = new FinalHttp();
		// For example, page 2 of the current code and city ends the URL with "&page=2".
		String url = DOMAIN +"/app/list.ashx?type=list&city="+city+"&code=" + code + "&page=" + page;
		fh.get(url, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Undoes the increment made in onLastItemVisible, so the next scroll to
						// the end requests the same page again. onRefreshComplete stops the
						// refresh indicator.
						pageIndex--;
						pinnedListView.onRefreshComplete();
						Toast.makeText(TypeActivity.this, "网络错误，请稍后再试...", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(String t) {
						JSONArray jsonArray;
						try {
							// The response must be a JSON array of row objects. A parse error or a
							// missing key makes getString or getInt throw JSONException, which
							// ends in the "no list" toast. Rows added before that point stay in
							// list.
							jsonArray = new JSONArray(t);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray
										.opt(i);
								HashMap<String, Object> item = new HashMap<String, Object>();
								// An empty litpic is stored as "" so that setViewImage shows the
								// placeholder. Any other value is a server path and gets DOMAIN
								// prepended.
								if(jsonObject2.getString("litpic") != null && !jsonObject2.getString("litpic").equals(""))
									item.put("litpic", DOMAIN + jsonObject2.getString("litpic"));
								else
									item.put("litpic", "");
								item.put("id", jsonObject2.getString("list_code"));
								// With org.json, getString on a JSON null yields the text "null",
								// and replace clears it. Note that replace also removes "null"
								// anywhere inside a real value.
								item.put("user_real_name", jsonObject2.getString("user_real_name").replace("null", ""));
								item.put("list_create_time", jsonObject2.getString("list_create_time").replace("null", ""));
								item.put("title", jsonObject2.getString("list_name").replace("null", ""));
								// pagecount is read from every row, so the last row's value wins.
								// An empty array leaves pageTotal unchanged.
								pageTotal = jsonObject2.getInt("pagecount");
								
								// Joins the enterprise name and summary with "-". For example,
								// name "A" with a null summary gives "A-".
								item.put("description", jsonObject2.getString("enterpris_name").replace("null", "")
										+ "-" + jsonObject2.getString("enterpris_summary").replace("null", ""));
								
								list.add(item);
							}
							listItemsAdapter.notifyDataSetChanged();
	            	    	pinnedListView.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(TypeActivity.this, "暂无榜单", Toast.LENGTH_SHORT).show();
							pinnedListView.onRefreshComplete();
						}
					}
				});
    }
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	public void btn_backClick(View view)
	{
		this.finish();
	}
	/*
	 * 当前城市
	 * */
	public void btn_bendiClick(View view){
    	Intent intent = new Intent(this, SelectCityActivity.class);  
		startActivity(intent);
    }
	/*
	 * 招聘
	 * */
	public void btn_zhaopinClick(View view)
    {
        Intent intent = new Intent(this, JobActivity.class);
        startActivity(intent);
    }
    /*
     * 个人中心
     * */
    public void btn_myClick(View view)
    {
    	// A non-empty "userjson" in the "userInfo" preferences counts as logged in. This method
    	// only ever sets isLogin to true. Logged-in users go to MainActivity with tab extra 2, and
    	// everyone else goes to LoginActivity.
    	SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
    	String userjson = settings.getString("userjson", "");
		if(userjson.length()>0)
			isLogin = true;
		Intent intent;
		if(!isLogin){
			intent = new Intent(this, LoginActivity.class);
		}else{
	        intent = new Intent(this, MainActivity.class);
	        intent.putExtra("tab", 2);
		}
        
        startActivity(intent);
    }
    /*
     * 周边
     * */
    public void btn_zhoubianClick(View view)
    {
    	Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
    }
    /*
     * 搜索
     * */
    public void btn_searchClick(View view)
    {
    	Intent intent = new Intent(this, SearchActivity.class);  
		startActivity(intent);
    }
    /*
     * 资讯
     * */
    public void imageViewZixunClick(View view)
    {
    	Intent intent = new Intent(this, NewsListActivity.class);
		intent.putExtra("code", code);
		// Here bdlb carries the category code itself, while the red and black list handlers below
		// pass fixed bdlb values.
		intent.putExtra("bdlb", code);
		intent.putExtra("title", title.replace("\n", ""));
		intent.putExtra("type", "zixun");
		intent.putExtra("typename", "资讯");
		startActivity(intent);
    }
    /*
     * 红榜
     * */
    public void imageViewHongbangClick(View view)
    {
    	Intent intent = new Intent(this, NewsListActivity.class);
		intent.putExtra("code", code);
		// The red list and black list both use type "hongheibang" and differ only in bdlb and
		// typename.
		intent.putExtra("bdlb", "wzlb1000000");
		intent.putExtra("title", title.replace("\n", ""));
		intent.putExtra("type", "hongheibang");
		intent.putExtra("typename", "红榜");
		startActivity(intent);
    }
    /*
     * 黑榜
     * */
    public void imageViewHeibangClick(View view)
    {
    	Intent intent = new Intent(this, NewsListActivity.class);
		intent.putExtra("code", code);
		intent.putExtra("bdlb", "wzlb1000001");
		intent.putExtra("title", title.replace("\n", ""));
		intent.putExtra("type", "hongheibang");
		intent.putExtra("typename", "黑榜");
		startActivity(intent);
    }
    /*
     * 更多
     * */
    public void btnClick(View view)
    {
    	// Plays the alpha animation on the tapped view before acting on it.
    	Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
        view.startAnimation(Anim_Alpha);
    	Intent intent = new Intent(this, ShangBangActivity.class);
        switch(view.getId())
        {
            case R.id.btn_more:
                // Toggles the popup: it is shown below btn_more, offset by half that button's
                // layout width, or dismissed if it is already showing.
                if(!popupWindow.isShowing())
                {
            		popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width/2, 0);
                }
                else
                {
                	popupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }
}
