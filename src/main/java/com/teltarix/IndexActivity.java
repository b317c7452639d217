/*
 * Home-screen fragment that shows per-category counts and an auto-scrolling banner for the current
 * city, and works out the user's city from the device location. onCreate starts the Baidu location
 * client and geocoder, but only while the static isFirstLoc is still true. The first location fix
 * starts a reverse geocode, and its address is posted to the server to look up a city id and name.
 * Those are written into BaseActivity statics, which then drive a reload through InitScrollImage.
 * onCreateView binds every view, click listener and the popup menu before the first fetch, because
 * the HTTP callbacks write into those views and into db.
 */
package com.teltarix;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.teltarix.autoscrollviewpager.AutoScrollViewPager;
import com.teltarix.autoscrollviewpager.ImagePagerAdapter;
import com.teltarix.cache.DataCacheModel;
import com.teltarix.view.PullToRefreshView;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click, pull-to-refresh and geocoder listener, so each registration
 * below passes this.
 */
public class IndexActivity extends Fragment implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,OnGetGeoCoderResultListener{
	
	RelativeLayout meishi,zhusu,xiuxian,gouwu,lvyou,jiaotong,shenghuo,gengduo;
	TextView editText1,cityTextView;
	ImageButton btn_location;
	ImageView btn_more;
	TextView meishi_num,zhusu_num,xiuxian_num,gouwu_num,lvyou_num,jiaotong_num,shenghuo_num,gengduo_num;
	View.OnTouchListener gestureListener;
	protected Context mContext;
	protected PopupWindow popupWindow;
	protected View mPopupWindowView;
	FragmentActivity activity;
	/**
	 * Static, so it is shared by every instance. Once the first fix clears it, instances created
	 * later skip starting the location client and geocoder, and keep mLocClient and mSearch null.
	 */
	public static boolean isFirstLoc = true;// 是否首次定位
	PullToRefreshView mPullToRefreshView;
	private AutoScrollViewPager scrollImage;
	LocationClient mLocClient;
	/**
	 * The same object is registered in onCreate and unregistered in onDestroy, so it has to stay
	 * one long-lived instance.
	 */
	public BDLocationListener myListener = new MyLocationListenner();
	protected FinalDb db;	
	/**
	 * Stays null if isFirstLoc was false in onCreate or if GeoCoder creation threw. onDestroy
	 * checks for that, and the listener's try block absorbs a call on null.
	 */
	GeoCoder mSearch = null;
	FinalBitmap fb;
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  	
        activity = getActivity();  
       	// The client, option and geocoder are created only on this branch; otherwise location
       	// comes only from whatever BaseActivity already holds.
       	if (isFirstLoc ){
       		mLocClient = new LocationClient(activity);
       		mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll"); // 设置坐标类型
			// A 1000 ms scan span asks for a fix every second, so the listener keeps refreshing
			// lat_my and lng_my after the first fix.
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
			// 地址搜索
			try{
				// Any exception is swallowed and leaves mSearch null, so reverse geocoding is
				// later skipped without an error.
				mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(this);
			}catch(Exception e)
			{
				
			}
       	}
    }  

    @Override
    public void onDestroy() {
        // 退出时停止定位、释放地址解析
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
        super.onDestroy();
    }

    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	
    	
		
    	// attachToRoot is false because the fragment manager attaches the returned view itself.
    	View parentView = inflater.inflate(R.layout.activity_index, container, false);
       
        fb = FinalBitmap.create(getActivity());
		// db must be assigned before InitScrollImage runs, because both of its success callbacks
		// call db.save.
		db = FinalDb.create(activity);
		scrollImage = (AutoScrollViewPager) parentView.findViewById(R.id.scrollImage);
		meishi = (RelativeLayout) parentView.findViewById(R.id.meishi);
		zhusu = (RelativeLayout) parentView.findViewById(R.id.zhusu);
		xiuxian = (RelativeLayout) parentView.findViewById(R.id.xiuxian);
		gouwu = (RelativeLayout) parentView.findViewById(R.id.gouwu);
		lvyou = (RelativeLayout) parentView.findViewById(R.id.lvyou);
		jiaotong = (RelativeLayout) parentView.findViewById(R.id.jiaotong);
		shenghuo = (RelativeLayout) parentView.findViewById(R.id.shenghuo);
		gengduo = (RelativeLayout) parentView.findViewById(R.id.gengduo);
		btn_location = (ImageButton) parentView.findViewById(R.id.btn_location);
		btn_more = (ImageView) parentView.findViewById(R.id.btn_more);
		meishi_num = (TextView) parentView.findViewById(R.id.meishi_num);
		zhusu_num = (TextView) parentView.findViewById(R.id.zhusu_num);
		xiuxian_num = (TextView) parentView.findViewById(R.id.xiuxian_num);
		gouwu_num = (TextView) parentView.findViewById(R.id.gouwu_num);
		lvyou_num = (TextView) parentView.findViewById(R.id.lvyou_num);
		jiaotong_num = (TextView) parentView.findViewById(R.id.jiaotong_num);
		shenghuo_num = (TextView) parentView.findViewById(R.id.shenghuo_num);
		gengduo_num = (TextView) parentView.findViewById(R.id.gengduo_num);
		cityTextView = (TextView) parentView.findViewById(R.id.city);
		
        
        
        mPullToRefreshView = (PullToRefreshView) parentView.findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
		meishi.setOnClickListener(this);
		zhusu.setOnClickListener(this);
		xiuxian.setOnClickListener(this);
		gouwu.setOnClickListener(this);
		lvyou.setOnClickListener(this);
		cityTextView.setOnClickListener(this);
		jiaotong.setOnClickListener(this);
		shenghuo.setOnClickListener(this);
		gengduo.setOnClickListener(this);
		btn_location.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		editText1 = (TextView) parentView.findViewById(R.id.editText1);
		
		editText1.setOnClickListener(this);
		// Must follow the findViewById calls: the callbacks set text on the *_num views and the
		// adapter on scrollImage.
		InitScrollImage();
		// Assigned before initPopupWindow, because initPopupWindowView inflates its layout from
		// mContext.
		mContext = activity;
		initPopupWindow();	
		// Shows the city name currently held in BaseActivity; onGetReverseGeoCodeResult overwrites
		// it once the server resolves the located city.
		cityTextView.setText(BaseActivity.cityName);
        return parentView;
    }
    /**
     * Fires two independent asynchronous GETs on one FinalHttp: category counts and banner ads,
     * both for BaseActivity.city. Either may finish first. Failures are ignored, so the views keep
     * their previous content.
     */
    private void InitScrollImage()
    {
    	
		FinalHttp fh = new FinalHttp();  		
		String url = BaseActivity.DOMAIN+"/app/list.ashx?type=tongji&city="+BaseActivity.city;
		fh.get(url,new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {

				try {
					//缓存结果
					DataCacheModel model = new DataCacheModel();
					model.setType("index_tongji");
					model.setCity(BaseActivity.city);
					model.setValue(t);
					// The raw response is saved as a DataCacheModel tagged "index_tongji" plus the
					// city before it is parsed, so it is stored even if parsing then fails.
					db.save(model);
					
					JSONArray jsonArray = new JSONArray(t);					
					// Each element pairs a category code with a count string. Codes that match no
					// branch are ignored. A missing "num" or code key throws, which stops the loop
					// but keeps the counts already set.
					for(int i = 0;i<jsonArray.length();i++)
					{
						JSONObject jsonItem = (JSONObject)jsonArray.opt(i);
						String num = jsonItem.getString("num");
						String spread_category_code = jsonItem.getString("spread_category_code");
						// These codes are the same ones onClick passes as the "code" extra, so a
						// tile's count and its list share one category.
						if(spread_category_code.equals("qylb146"))
						{
							meishi_num.setText(num);
						}else if(spread_category_code.equals("qylb5"))
						{
							zhusu_num.setText(num);
						}else if(spread_category_code.equals("qylb31"))
						{
							lvyou_num.setText(num);
						}else if(spread_category_code.equals("qylb29"))
						{
							xiuxian_num.setText(num);
						}else if(spread_category_code.equals("qylb30"))
						{
							gouwu_num.setText(num);
						}else if(spread_category_code.equals("qylb42"))
						{
							shenghuo_num.setText(num);
						}else if(spread_category_code.equals("qylb64"))
						{
							gengduo_num.setText(num);
						}else if(spread_category_code.equals("qylb41"))
						{
							jiaotong_num.setText(num);
						}
						
					}


					
				} catch (JSONException e) {
					e.printStackTrace();
				}	
							
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
		
		 String url2 = BaseActivity.DOMAIN+"/app/ad.ashx?city="+BaseActivity.city;  		
		  fh.get(url2, new AjaxCallBack<String>(){
				
				@Override
				public void onSuccess(String t) {
					
					try {
						//缓存结果
						DataCacheModel model = new DataCacheModel();
						model.setType("index_ad");
						model.setCity(BaseActivity.city);
						model.setValue(t);
						// Saved under type "index_ad" for the same city before parsing, just as
						// the counts response is.
						db.save(model);

						JSONArray jsonArray = new JSONArray(t);
						List<String> listimg = new ArrayList<String>();
						List<String> listtitle = new ArrayList<String>();
						ArrayList<String> listIds = new ArrayList<String>();
						
						int size = jsonArray.length();
						if(size>0)
						{
							// At most three banners are shown. With five items only indices 0 to 2
							// are used; with zero items the adapter and scrolling are left
							// untouched.
							if(size>3)size=3;
							for(int i=0;i<size;i++)
							{
								JSONObject jsonItem = (JSONObject)jsonArray.opt(i);
								// litpic is joined to DOMAIN, so the server is expected to return
								// a path, not a full URL.
								listimg.add(BaseActivity.DOMAIN+jsonItem.getString("litpic"));
								listtitle.add(BaseActivity.subStr(jsonItem.getString("enterpris_name"),60));
								listIds.add(jsonItem.getString("enterpris_code")); 
							}
							// The adapter receives image URLs and enterprise codes in matching
							// index order, so position i in one list goes with position i in the
							// other.
							scrollImage.setAdapter(new ImagePagerAdapter(activity, listimg,
									listIds).setInfiniteLoop(true));
							// Pages advance every 5000 ms once startAutoScroll runs;
							// setCurrentItem(0) then resets the pager to the first page.
							scrollImage.setInterval(5000);
							scrollImage.startAutoScroll();
							scrollImage.setCurrentItem(0);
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

    @Override  
    public void onClick(View v) {
		// Every tapped view gets the alpha animation first, including the city label and the menu
		// button.
		Animation Anim_Alpha = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		Intent intent ;
		// Built up front for the category tiles; the search, city and menu cases use other intents
		// or none.
		intent = new Intent(getActivity(),ShangBangActivity.class );
		
		switch(v.getId())
		{
		case R.id.meishi:	
			intent.putExtra("code", "qylb146");
			intent.putExtra("name", "美食");
			startActivity(intent);
			break;	
		case R.id.zhusu:	
			intent.putExtra("code", "qylb5");
			intent.putExtra("name", "住宿");
			startActivity(intent);
			break;
		case R.id.xiuxian:
			intent.putExtra("code", "qylb29");
			intent.putExtra("name", "休闲");
			startActivity(intent);
			break;
		case R.id.gouwu:
			intent.putExtra("code", "qylb30");
			intent.putExtra("title", "购物");
			startActivity(intent);
			break;
		case R.id.lvyou:
			intent.putExtra("code", "qylb31");
			intent.putExtra("name", "旅游");
			startActivity(intent);
			break;
		case R.id.jiaotong:
			intent.putExtra("code", "qylb41");
			intent.putExtra("name", "交通");
			startActivity(intent);
			break;
		case R.id.shenghuo:
			intent.putExtra("code", "qylb42");
			intent.putExtra("title", "生活");
			startActivity(intent);
			break;			
		case R.id.editText1:
			Intent intent1 = new Intent(getActivity(), SearchActivity.class );
			startActivity(intent1);
			break;	
		// The city label and the location button both open the city picker.
		case R.id.city:
			intent1 = new Intent(getActivity(), SelectCityActivity.class);
			startActivity(intent1);
			break;	
		case R.id.btn_location:
			intent1 = new Intent(getActivity(), SelectCityActivity.class);
			startActivity(intent1);
			break;
			
		case R.id.btn_more:
			// Toggles the menu: shows it under btn_more, shifted right by half the button's
			// layout-param width, or dismisses it if it is already open.
			if(!popupWindow.isShowing())
			{
				popupWindow.showAsDropDown(btn_more,btn_more.getLayoutParams().width/2, 0);
			}else popupWindow.dismiss();
			
			break;		
		case R.id.gengduo:
			intent.putExtra("code", "qylb64");
			intent.putExtra("title", "综合");
			startActivity(intent);
			break;			
		}
    	
           	
    }
	/**
	 * The content view must exist before the PopupWindow constructor. Focusable plus
	 * outside-touchable plus a background drawable lets a touch outside the window dismiss it.
	 */
	public void initPopupWindow()
    {
		initPopupWindowView();
    	popupWindow = new PopupWindow(mPopupWindowView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);    	
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
			}
		});
    }
    public void initPopupWindowView()
    {
    	// Inflated with no parent, so the popup's own wrap_content size governs the layout.
    	mPopupWindowView = LayoutInflater.from(mContext).inflate(R.layout.popupwindowmenu, null);
    	LinearLayout btn_grzx = (LinearLayout)mPopupWindowView.findViewById(R.id.grzx);
    	btn_grzx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires the host activity to be MainActivity, otherwise it throws
				// ClassCastException. This entry switches to tab index 2.
				MainActivity main = (MainActivity)activity;
				main.mTabHost.setCurrentTab(2);
				popupWindow.dismiss();
			}
		});
    	LinearLayout btn_xiaoxi = (LinearLayout)mPopupWindowView.findViewById(R.id.xiaoxi);
    	btn_xiaoxi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, MsgActivity.class));
				popupWindow.dismiss();
			}
		});
    	LinearLayout btn_home = (LinearLayout)mPopupWindowView.findViewById(R.id.home);
    	btn_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same cast; this entry switches to tab index 1.
				MainActivity main = (MainActivity)activity;
				main.mTabHost.setCurrentTab(1);
				popupWindow.dismiss();
			}
		});
    	LinearLayout btn_ewm = (LinearLayout)mPopupWindowView.findViewById(R.id.ewm);
    	btn_ewm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(activity,CaptureActivity.class); 
					// Started through the activity with request code 11, so the scan result
					// reaches the activity's onActivityResult, not the fragment's. The popup stays
					// open here.
					activity.startActivityForResult(intent, 11);
			}
		});
    }
    
    /**
     * After a one-second delay it updates the header label, restarts both fetches and marks the
     * refresh done. InitScrollImage only queues async requests, so the header closes before the
     * new data arrives.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {	
            @Override
            public void run() {
	            mPullToRefreshView.onHeaderRefreshComplete("最近更新:01-23 12:01");
	            InitScrollImage();
	            mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Nothing is loaded on pull-up; the footer simply closes after one second.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }    
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Only failure is handled; a successful forward geocode result is not used.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(activity, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
	}
	/**
	 * 接收反向地理编码结果
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null or failed result shows a toast and stops, so the city is not resolved on this run
		// and isFirstLoc stays false.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(activity, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// The address is stored as soon as geocoding succeeds, before the server call that may or
		// may not resolve a city.
		BaseActivity.lat_address = result.getAddress();
		//根据lat_address获取CITY
	    FinalHttp fh = new FinalHttp();  
		AjaxParams params = new AjaxParams();
		// The server maps the address text, sent as the "address" form field, to a city.
		params.put("address", result.getAddress());
		
		fh.post(BaseActivity.DOMAIN+"/app/list.ashx?type=getcity", params,new AjaxCallBack<String>(){
			
			@Override
			public void onSuccess(String t) {
				try {
				JSONArray jsonArray = new JSONArray(t);	
				// Each element overwrites the city and reloads. With two elements, InitScrollImage
				// runs twice and shows two toasts, and the second city wins. An empty array
				// changes nothing.
				for(int i=0;i<jsonArray.length();i++){
					JSONObject item = (JSONObject)jsonArray.opt(i);
					BaseActivity.city = item.getString("cityid");
					BaseActivity.cityName = item.getString("cityName");
					cityTextView.setText(BaseActivity.cityName);
					InitScrollImage();
					Toast.makeText(activity,item.getString("cityName"),Toast.LENGTH_LONG).show();
					
				}
		    	} catch (JSONException e) {
			
		    	}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Network failure only shows a toast; the previous city remains in BaseActivity.
				Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is dropped, so the stored coordinates are left as they were.
			if (location == null)
				return;

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			// Updated on every fix, about once a second given the scan span, whether or not this
			// is the first fix.
			BaseActivity.lat_my = location.getLatitude();
			BaseActivity.lng_my = location.getLongitude();
			// Only the first fix starts reverse geocoding. The flag is cleared before the call, so
			// a throwing call, such as on a null mSearch, is swallowed and never retried.
			if (isFirstLoc) {
				isFirstLoc = false;
				try{
					LatLng ptCenter = new LatLng(location.getLatitude(),
							location.getLongitude());
					// 反Geo搜索
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ptCenter));
					isFirstLoc = false;

					 LatLng ll = new LatLng(location.getLatitude(),
					 location.getLongitude());
				}catch(Exception e)
				{
					
				}
			}
		}

		/**
		 * Point-of-interest callbacks are accepted and ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	

	
}
