/*
 * Shows a paged list of entries of type renqi for the current city in a pull-to-refresh list, and
 * opens ZheKouActivity for a tapped row. onCreate wires the refresh, last-item and item-click
 * listeners, builds a SimpleAdapter over the shared list field and loads page 1. BindData fetches
 * one page asynchronously, appends its items to that list and records the page count. The
 * listeners reset or advance pageIndex before calling it.
 */
package com.teltarix;

import android.content.Intent;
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

public class RenqiBangActivity extends BaseActivity implements View.OnClickListener ,View.OnTouchListener{
	
	@ViewInject(id = R.id.btn_back, click = "btn_backClick")
	ImageView btn_back;
	@ViewInject(id = R.id.btn_more, click = "btnClick")
	ImageView btn_more;
	
	SimpleAdapter listItemsAdapter;
	FinalBitmap fb;

	
	private PullToRefreshListView pinnedListView;
	/**
	 * Last page requested; onFailure decrements it so that the next scroll to the end requests the
	 * same page again.
	 */
	private int pageIndex=1;
	/**
	 * Overwritten by the pagecount of each parsed item. Until a response sets it, the value is 1,
	 * so reaching the list end only shows the no-more-data toast.
	 */
	private int pageTotal=1;

	/**
	 * Backing data for listItemsAdapter. Each map holds the litpic, id, user_real_name,
	 * list_create_time, title and description keys filled in BindData.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renqi_bang);
	
		MyApplication.getInstance().addActivity(this);
		mContext = RenqiBangActivity.this;
		
		initPopupWindow();
		fb = FinalBitmap.create(this);
		pinnedListView=(PullToRefreshListView) findViewById(R.id.pinnedListView);
		pinnedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {				
				// Last-updated label with the abbreviated current date and time.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing the list and resetting pageIndex before reloading page 1 keeps
				// refreshed rows from being appended after the old ones.
				list.clear();
				listItemsAdapter.notifyDataSetChanged();
				pageIndex = 1;
				BindData(1);

			}
		});
		pinnedListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Incremented before the check: with pageTotal 3 and pageIndex 3 it becomes 4, and
				// only the toast shows without any request.
				pageIndex++;
				if(pageIndex>pageTotal)
				{
					Toast.makeText(RenqiBangActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
				else
				{
					BindData(pageIndex);
				}
			}
		});
		
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,
                    long id) 
			{
				 // positions include the pull-to-refresh header row
				 String id1 = list.get(position-1).get("id").toString();
				 String title = list.get(position-1).get("title").toString();
				 Intent intent = new Intent(RenqiBangActivity.this, ZheKouActivity.class);
				 intent.putExtra("code", id1);
				 intent.putExtra("title", title);
				 intent.putExtra("user_real_name", list.get(position-1).get("user_real_name").toString());
				 intent.putExtra("list_create_time", list.get(position-1).get("list_create_time").toString());
				 startActivity(intent);
			}
			
		});

		
		ListView actualListView = pinnedListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// The litpic, title and description keys fill item_pic, item_title and item_desc in each
		// row.
		listItemsAdapter = new SimpleAdapter(RenqiBangActivity.this, list, R.layout.activity_list_item,
				new String[] { "litpic", "title", "description" }, new int[] {
						R.id.item_pic, R.id.item_title, R.id.item_desc }) {
			// An empty litpic shows the placeholder drawable. Otherwise FinalBitmap loads the URL,
			// using the same drawable while loading and on failure. Other image views use the
			// default behaviour.
			public void setViewImage(ImageView v, String value) {
				switch (v.getId()) {
				case R.id.item_pic:
					if (value.equals("")) {
						v.setImageResource(R.drawable.biz_navigation_tab_news);
					} else {
						fb.display(v, value, R.drawable.biz_navigation_tab_news,R.drawable.biz_navigation_tab_news);
					}

					break;
				default:
					super.setViewImage(v, value);
				}
			}
		};

		actualListView.setAdapter(listItemsAdapter);
		
		// Runs after the adapter exists, because onSuccess calls notifyDataSetChanged on
		// listItemsAdapter.
		BindData(1);
	}
	
	
	private void BindData(int page) {

		FinalHttp fh = new FinalHttp();
		// DOMAIN and city are inherited fields; the page number is appended as a query parameter.
		String url = DOMAIN + "/app/list.ashx?type=renqi&city="+city+"&page="+page ;
        fh.get(url, new AjaxCallBack<String>(){
			
        	@Override
        	public void onSuccess(String t) {
        		try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i=0; i<jsonArray.length(); i++){
		                 JSONObject  jsonObject2 = (JSONObject) jsonArray.opt(i);
		                 HashMap<String, Object> item = new HashMap<String, Object>();
		                 // The DOMAIN prefix is added only to a non-empty litpic, so the adapter's
		                 // empty check can choose the placeholder.
		                 if(jsonObject2.getString("litpic")!=null&&!jsonObject2.getString("litpic").equals(""))
		                 {
		                	 item.put("litpic", DOMAIN + jsonObject2.getString("litpic"));
		                 }
		                 else
		                 {
		                	 item.put("litpic", "");
		                 }
		                 item.put("id", jsonObject2.getString("list_code"));
		                 item.put("user_real_name", jsonObject2.getString("user_real_name"));
		                 item.put("list_create_time", jsonObject2.getString("list_create_time"));
		                 
		                 item.put("title", jsonObject2.getString("list_name"));
		                 // Read from every item, so the last item's value wins; an empty array
		                 // leaves pageTotal unchanged.
		                 pageTotal = jsonObject2.getInt("pagecount");
		                 // Description is the enterprise name and summary joined by a hyphen.
		                 item.put("description", jsonObject2.getString("enterpris_name")+"-"+jsonObject2.getString("enterpris_summary"));
		                 list.add(item);
					}
				
					listItemsAdapter.notifyDataSetChanged();
					// onRefreshComplete hides the refresh indicator on both the success and the
					// parse-error paths.
					pinnedListView.onRefreshComplete();
				} catch (JSONException e) {
					
					pinnedListView.onRefreshComplete();
					Toast.makeText(RenqiBangActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
				}
        	}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
				// After a failed refresh of page 1, pageIndex drops to 0, and the next last-item
				// event raises it back to 1 and reloads page 1.
				pageIndex--;
				pinnedListView.onRefreshComplete();
				Toast.makeText(RenqiBangActivity.this, "网络错误，请稍后再试...", Toast.LENGTH_SHORT).show();
			}
			});	
	} 
	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		return false;
	}	
	@Override
	public void onClick(View v) {
		
	}
	
	public void btn_backClick(View view) {   
		finish();
    }

	/**
	 * A non-empty userjson in the userInfo preferences sets the inherited isLogin flag; nothing
	 * here clears it. Opens LoginActivity when not logged in, otherwise MainActivity with tab 2.
	 */
	public void btn_myClick(View view) {  
		String json = getSharedPreferences("userInfo", MODE_PRIVATE).getString("userjson", "");
		if(json.length()>0)
		{
			isLogin=true;
		}
		Intent intent = null;
		if (!isLogin) 
		{
			intent = new Intent(RenqiBangActivity.this, LoginActivity.class);
		}
		else
		{
			intent = new Intent(RenqiBangActivity.this, MainActivity.class);
			intent.putExtra("tab", 2);
		}
		startActivity(intent);
		
    }
	
	/**
	 * Plays the alpha animation on the tapped view, then toggles the inherited popup below
	 * btn_more, offset by half its layout width.
	 */
	public void  btnClick(View v){
		Anim_Alpha = AnimationUtils.loadAnimation(RenqiBangActivity.this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) 
		{
			case R.id.btn_more:
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0);
				} else {
					popupWindow.dismiss();
				}
				break;
		}
		
	}

}
