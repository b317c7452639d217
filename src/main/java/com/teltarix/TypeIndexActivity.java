/*
 * A fragment showing a pull-to-refresh list of category entries, two headline links (a ranking
 * list and a news article), an ad image and a drop-down menu. onCreateView builds the views, wires
 * the listeners and adapter, calls BindData(1,0) and starts a task that repeats every five
 * seconds. BindData fills the list and headlines either from the cached JSON strings bangdan,
 * renqi and zixun or from fresh server requests, which refill those caches. The repeating task
 * compares its city field with BaseActivity.city and rebinds when they differ; onDestroy removes
 * it. onClick opens other activities, passing the ids that BindData stored.
 */
package com.teltarix;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeIndexActivity extends Fragment implements View.OnClickListener {
	/**
	 * Static handle returned by getInstance; this class does not assign it.
	 */
	public static TypeIndexActivity typeIndexActivity;
	public static TypeIndexActivity getInstance() {
		return typeIndexActivity;
	}
	

	
	TextView TextView01,TextView02;
	ImageView btn_more,btn_back,imageView1;
	RelativeLayout lvyou,jiaotong;
	
	
	private PullToRefreshListView pinnedListView;
	/**
	 * The last-item listener advances pageIndex against pageTotal. pageTotal stays 1 here, so the
	 * first scroll to the end makes pageIndex 2, which is greater than 1, and only the toast is
	 * shown.
	 */
	private int pageIndex = 1;
	private int pageTotal = 1;
	
	SimpleAdapter listItemsAdapter;
	/**
	 * Backing rows for the adapter, each keyed by id, item_pic, item_typename, item_title and
	 * item_desc; BindData clears it on every call.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(); 
	

	FinalBitmap fb;
	/**
	 * code holds the ad response body, which also serves as the ad image URL; bangdanid,
	 * user_real_name and list_create_time come from the ranking response and newsid from the news
	 * response; city is the last city the repeating task saw.
	 */
	String id="",newsid="",bangdanid="",user_real_name="",list_create_time="",bangdan="",code="",city="";
	/**
	 * Raw cached response bodies. When bangdan, zixun and renqi are all non-empty, BindData with
	 * type 0 rebuilds from them instead of requesting again.
	 */
	String zixun="",renqi="";
	
	FragmentActivity activity;
	
    protected Context  mContext;
    protected PopupWindow  popupWindow;
    protected View         mPopupWindowView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override  	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) { 
		View parentView = inflater.inflate(R.layout.activity_type_index, container, false);  
		
		activity = getActivity();
		fb = FinalBitmap.create(activity);
		
		// Must be set before initPopupWindow below, which inflates the menu layout through
		// mContext.
		mContext = activity;
		// Snapshot of the current city, so the repeating task can detect a later change.
		city =BaseActivity.city;
		
		//调用布局菜单   
		initPopupWindow();
		
		TextView01 = (TextView)parentView.findViewById(R.id.zhekou_txt);
		TextView02 = (TextView)parentView.findViewById(R.id.TextView02);
		btn_more = (ImageView)parentView.findViewById(R.id.btn_more);
		btn_back = (ImageView)parentView.findViewById(R.id.btn_back);
		imageView1 = (ImageView)parentView.findViewById(R.id.imageView1);
		
		lvyou = (RelativeLayout)parentView.findViewById(R.id.lvyou);
		jiaotong = (RelativeLayout)parentView.findViewById(R.id.jiaotong);
		
		TextView01.setOnClickListener(this);
		TextView02.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		imageView1.setOnClickListener(this);
		lvyou.setOnClickListener(this);
		jiaotong.setOnClickListener(this);
		
		
		FinalHttp fh = new FinalHttp(); 
		
		pinnedListView = (PullToRefreshListView)parentView.findViewById(R.id.pinnedListView); 
		pinnedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						activity.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 下拉刷新
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Clearing first and passing type 1 forces a full network refetch, even when
				// cached responses exist.
				list.clear();
				// 重新绑定数据
				BindData(1, 1);
			}
		});
		// 上拉加载更多
		pinnedListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				pageIndex += 1;// 当加载更多触发时，当前页加1
				if (pageIndex > pageTotal) {
					Toast.makeText(activity, "没有更多数据了",
							Toast.LENGTH_SHORT).show();
				} else {
					BindData(pageIndex, 0);
				}
			}
		});
		
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions are offset by one for the header row the pull-to-refresh list adds, so
				// position 1 maps to list index 0.
				TypeIndexActivity.this.id = list.get(position-1).get("id").toString();
								
				Intent intent = new Intent(activity, TypeActivity.class);
				intent.putExtra("code", TypeIndexActivity.this.id);	
				intent.putExtra("title", list.get(position-1).get("item_typename").toString());		
				startActivity(intent);
			}
		});
		ListView actualListView = pinnedListView.getRefreshableView();
		
		registerForContextMenu(actualListView);// 注册上下文菜单(长安事后触发)
		
		
		// Maps the four row keys onto the item layout's views in the same order; setViewImage is
		// overridden so item_pic is loaded as a URL rather than as a resource id.
		listItemsAdapter = new SimpleAdapter(activity, list,R.layout.type_index_list_item, new String[]{"item_pic","item_typename","item_title","item_desc"},new int[]{R.id.item_pic,R.id.item_typename,R.id.item_title,R.id.item_desc})
		{
				@Override
				public void setViewImage(ImageView v, String value) {
					switch (v.getId()) {
					case R.id.item_pic:
					
						// An empty value shows a built-in drawable; anything else is loaded
						// asynchronously by FinalBitmap.
						if(value.equals("")){
							v.setImageResource(R.drawable.biz_navigation_tab_news);
						}else{
							fb.display(v, value);
						}
						break;
					default:
						super.setViewImage(v, value);
						break;					
					
					}					
				
				}
				
		};	
	
		actualListView.setAdapter(listItemsAdapter);
		
		
		//********************绑定数据***************************** 
		 
		BindData(1,0);
		// Removing pending callbacks before posting keeps a recreated view from starting a second
		// loop of the task; the first check runs 5000 ms later.
		objHandler.removeCallbacks(mTasks);
		objHandler.postDelayed(mTasks, 5000);
		
		return parentView;
	}  
	
	
	/**
	 * type 0 allows the cached path when all three caches are filled, and any other type forces
	 * the server requests. The ad request is sent on every call.
	 */
	public void BindData(int page,int type) {
		FinalHttp fh = new FinalHttp(); 
		
		// The response body is kept in code, which the ad click passes on, and is also displayed
		// as the ad image.
		fh.get(BaseActivity.DOMAIN+"/app/list.ashx?type=ad&code=gg1000079&city="+BaseActivity.city, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				code = t;
				fb.display(imageView1, t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			} 
		});
		
		// Both branches start from an empty, redrawn list before the rows are added back.
		list.clear();
		listItemsAdapter.notifyDataSetChanged();
		// Cached path: the three strings are parsed synchronously, in the same way the network
		// callbacks below parse them.
		if (type==0 && !bangdan.equals("") && !zixun.equals("") && !renqi.equals("")) {

			try {
			// replace("null", "") removes every occurrence of that substring, not only a whole
			// null value; for example "nullable" becomes "able".
			JSONArray jsonArray = new JSONArray(bangdan);
				for (int i=0; i<jsonArray.length(); i++){
					JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
					
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("id", jsonObject.getString("category_code"));
					item.put("item_pic", BaseActivity.DOMAIN+jsonObject.getString("litpic"));  
					item.put("item_typename", jsonObject.getString("column_name").replace("null", ""));
					item.put("item_title",jsonObject.getString("enterpris_name").replace("null", ""));
					item.put("item_desc",jsonObject.getString("enterpris_summary").replace("null", "").trim());
		    		list.add(item);  
		        }
				listItemsAdapter.notifyDataSetChanged();
				// Stops the pull-to-refresh header spinner.
				pinnedListView.onRefreshComplete();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// Each element overwrites the headline and ids, so the last element of the array
				// is the one kept.
				JSONArray jsonArray = new JSONArray(renqi);
					for (int i=0; i<jsonArray.length(); i++){
						JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
						
						HashMap<String, Object> item = new HashMap<String, Object>();
						TextView02.setText(jsonObject.getString("list_name")+">>");
						bangdanid = jsonObject.getString("list_code");
						user_real_name = jsonObject.getString("user_real_name");
						list_create_time = jsonObject.getString("list_create_time");
			        }
	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			try {
				// Every cached element is visited here, so the last article's title and code
				// remain.
				JSONArray jsonArray = new JSONArray(zixun);
					for (int i=0; i<jsonArray.length(); i++){
						JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
						
						HashMap<String, Object> item = new HashMap<String, Object>();
						TextView01.setText(jsonObject.getString("article_title")+">>");
						newsid = jsonObject.getString("article_code");
				        }
	
   
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			
		}else{
			// Network path. The three requests complete in no fixed order; only the typeindex
			// response fills the list.
			fh.get(BaseActivity.DOMAIN+"/app/list.ashx?type=typeindex&city="+BaseActivity.city, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					// The raw body is cached before parsing, so a later type 0 call reuses it even
					// if parsing here throws.
					bangdan = t;
					try {
						JSONArray jsonArray = new JSONArray(t);
							for (int i=0; i<jsonArray.length(); i++){
								JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
								
								HashMap<String, Object> item = new HashMap<String, Object>();
								item.put("id", jsonObject.getString("category_code"));
								item.put("item_pic", BaseActivity.DOMAIN+jsonObject.getString("litpic"));  
								item.put("item_typename", jsonObject.getString("column_name").replace("null", ""));
								item.put("item_title",jsonObject.getString("enterpris_name").replace("null", ""));
								item.put("item_desc",jsonObject.getString("enterpris_summary").replace("null", "").trim());
					    		list.add(item);  
				        }
						listItemsAdapter.notifyDataSetChanged();
						pinnedListView.onRefreshComplete();
	 
						} catch (JSONException e) {
							e.printStackTrace();
							// The spinner is stopped on a parse error and on request failure as
							// well as on success.
							pinnedListView.onRefreshComplete();
						}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					pinnedListView.onRefreshComplete();
				} 
			});	
			// Ranking headline; the last array element wins, as on the cached path.
			fh.get(BaseActivity.DOMAIN+"/app/list.ashx?type=renqi&city="+BaseActivity.city, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					renqi = t;
					try {
						JSONArray jsonArray = new JSONArray(t);
							for (int i=0; i<jsonArray.length(); i++){
								JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
								
								HashMap<String, Object> item = new HashMap<String, Object>();
								TypeIndexActivity.this.TextView02.setText(jsonObject.getString("list_name")+">>");
								TypeIndexActivity.this.bangdanid = jsonObject.getString("list_code");
								TypeIndexActivity.this.user_real_name = jsonObject.getString("user_real_name");
								TypeIndexActivity.this.list_create_time = jsonObject.getString("list_create_time");
				        } 

						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				} 
			});	
					
			// Each response is stored in zixun for later type 0 calls.
			fh.get(BaseActivity.DOMAIN+"/app/list.ashx?type=news&city="+BaseActivity.city, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					zixun = t;
					try {
						JSONArray jsonArray = new JSONArray(t);
							// only the first news item is shown
							for (int i=0; i<Math.min(1, jsonArray.length()); i++){
								JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
								
								HashMap<String, Object> item = new HashMap<String, Object>();
								TypeIndexActivity.this.TextView01.setText(jsonObject.getString("article_title")+">>");
								
								TypeIndexActivity.this.newsid = jsonObject.getString("article_code");
				        }
	
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				} 
			});	
		}
		
	
	
	}
	
    @Override
    public void onResume() {
            super.onResume();        
    }
    
    @Override
    public void onStart() {
            super.onStart();
    }

    @Override
    public void onDestroy() {
            // 销毁时停止每5秒检查城市的任务
            objHandler.removeCallbacks(mTasks);
            super.onDestroy();
    }
	

	@Override
	public void onClick(View v) {
		// Every tapped view plays the alpha animation before the switch routes it.
		Animation Anim_Alpha;
		Anim_Alpha = AnimationUtils.loadAnimation(activity, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha); 
		Intent intent = new Intent(activity, ShangBangActivity.class);
		
		switch (v.getId()) {  
			case R.id.btn_more:
				// Toggles the menu, which is anchored below btn_more and offset by half of its
				// layout width.
				if (!popupWindow.isShowing()) {
					//如果窗口不在显示状态，则显示
					popupWindow.showAsDropDown(btn_more,btn_more.getLayoutParams().width/2,0);
				}else {
					//如果在显示状态，则隐藏窗口
					popupWindow.dismiss();
				}
			break;
			
			case R.id.btn_back:
				// The cast requires the host activity to be a MainActivity; tab 1 is also the tab
				// the menu's home entry selects.
				MainActivity main = (MainActivity) activity;
				main.mTabHost.setCurrentTab(1);
			break;
			
			case R.id.imageView1:
				// The ad opens only after the ad request has stored a non-empty body.
				if(code.length()>0){					
					Intent qiyeshow = new Intent(activity, QiYeShowActivity.class);
					qiyeshow.putExtra("code", code);
					startActivity(qiyeshow);
				}				
			break;
			case R.id.lvyou:
				Intent article = new Intent(activity, NewsBangActivity.class);
				startActivity(article);
			break;
			case R.id.jiaotong:
				Intent article2 = new Intent(activity, RenqiBangActivity.class);
				startActivity(article2);
			break;	
			case R.id.TextView02:				
				Intent article3 = new Intent(activity, ZheKouActivity.class);
				
				// The passed title includes the ">>" suffix added in BindData.
				article3.putExtra("title", this.TextView02.getText());
				article3.putExtra("user_real_name", this.user_real_name);
				article3.putExtra("list_create_time", this.list_create_time);
				article3.putExtra("code", this.bangdanid);
				startActivity(article3);
			break;
			case R.id.zhekou_txt:				
				Intent article33 = new Intent(activity, NewsShowActivity.class);
				// newsid is an empty string until a news response has been parsed.
				article33.putExtra("code", this.newsid);
				startActivity(article33);
			break;
		default:  
			break;
		}  
	}
	
	  /**
	   * Creates the drop-down menu once per onCreateView; onClick toggles it.
	   */
	  public void initPopupWindow() {
	        
	        initPopupWindowView();
	    
	        popupWindow = new PopupWindow(mPopupWindowView, 
	                                                                ViewGroup.LayoutParams.WRAP_CONTENT,
	                                                                ViewGroup.LayoutParams.WRAP_CONTENT);
	        popupWindow.setFocusable(true);
	        popupWindow.setOutsideTouchable(true);
	        // The background drawable, together with setOutsideTouchable, lets a touch outside the
	        // popup dismiss it.
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	        
	        // 强制更新下拉菜单中item  
	        popupWindow.update();
	        
	        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
	            @Override
	            public void onDismiss() {
	                    
	            }
	        });
	    }
	      
	  public void initPopupWindowView() {
	        
	      // Inflated with a null root, so the popup's WRAP_CONTENT size governs its layout.
	      mPopupWindowView = LayoutInflater.from(mContext).inflate(R.layout.popupwindowmenu, null);
	      
	      LinearLayout btn_grzx = (LinearLayout) mPopupWindowView.findViewById(R.id.grzx);
	      btn_grzx.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {                	  
            	  	// Switches the host MainActivity to tab 2, then closes the menu.
            	  	MainActivity main = (MainActivity) activity;
					main.mTabHost.setCurrentTab(2);	
                
                    	popupWindow.dismiss();
              }
	      });
	      
	      LinearLayout btn_xiaoxi = (LinearLayout) mPopupWindowView.findViewById(R.id.xiaoxi);
	      btn_xiaoxi.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {                	  
            	  Intent intent = new Intent(mContext, MsgActivity.class);
            	  startActivity(intent);
            	  popupWindow.dismiss();
              }
	      });
	      
	      
	      LinearLayout btn_home = (LinearLayout) mPopupWindowView.findViewById(R.id.home);
	      btn_home.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {           	  
            	  	MainActivity main = (MainActivity) activity;
					main.mTabHost.setCurrentTab(1);
                    	popupWindow.dismiss();
              }
	      });
	      
	      LinearLayout btn_ewm = (LinearLayout) mPopupWindowView.findViewById(R.id.ewm);
	      btn_ewm.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {           	  
            	  	// Started from the host activity with request code 11, so the scan result is
            	  	// delivered to that activity's onActivityResult. This entry does not dismiss
            	  	// the popup.
            	  	Intent intent = new Intent(activity, CaptureActivity.class);
            	  	activity.startActivityForResult(intent, 11);
              }
	      });
	    }
	  
	  /**
	   * The Handler is bound to the looper of the thread that constructs the fragment; mTasks runs
	   * on that thread.
	   */
	  private Handler objHandler = new Handler();
		private Runnable mTasks = new Runnable() {

		public void run() {
			
			// On a city change the first call may rebuild from the previous city's caches; the
			// second call clears the list and fetches the new city's data.
			if(!city.equals(BaseActivity.city)){
				
				city =BaseActivity.city;
				BindData(1,0);
				BindData(1,1);
			}
		
			
			
			// Reschedules itself, so the check repeats every 5 s until onDestroy removes it.
			objHandler.postDelayed(this, 5000);
		}
	
	};
	
}
