/*
 * Shows a paged, pull-to-refresh list of businesses loaded as JSON from DOMAIN/app/list.ashx, with
 * sort tabs, area and category filters, a banner ad and buttons to other screens. onCreate wires
 * the list, adapter and listeners, then BindData(1) fetches the first page. BindData appends each
 * page's rows to list, which the SimpleAdapter reads, and then advances pageIndex. Every sort or
 * filter change clears list and exit, resets pageIndex to 1 and reloads, so order, fl_code,
 * area_code and sq_code together define the current query. On a first launch only, a location
 * client and GeoCoder turn the first position fix into an address shown in shi.
 */
package com.teltarix;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangBangActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener,OnGetGeoCoderResultListener {
	
	@ViewInject(id = R.id.textViewTitle)
	TextView textViewTitle;
	
	private PullToRefreshListView pinnedListView;
	/**
	 * Next page number to request; BindData increments it only after a page parses without a
	 * JSONException.
	 */
	private int pageIndex = 1;
	/**
	 * Set from each row's pagecount plus one; loading on scroll stops once pageIndex passes it.
	 */
	private int pageTotal = 1;
	/**
	 * Sort code sent as the order query parameter; the default 5 is the same value the jiage tab
	 * sets.
	 */
	private int order=5;
	View.OnTouchListener gestureListener;
	/**
	 * Backing rows for listItemsAdapter, keyed by the adapter's from-keys plus id, tags, diancai,
	 * juli, lat and lng.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Enterprise codes already in list, so a business returned again on a later page is not added
	 * twice; always cleared together with list.
	 */
	ArrayList<String> exit=new ArrayList<String>();
	  SimpleAdapter listItemsAdapter;
	
	@ViewInject(click = "btnClick", id = R.id.imageView1)
	ImageView imageView1;
	 FinalBitmap fb;
	  String code,name,selcity,selcityName;
	 /**
	  * Raw response of the ad request; it is used as both the banner image URL and the code for
	  * the detail screen, and stays empty until that response arrives.
	  */
	 String code_ad="";
	 //筛选
	 String area_code="";
	 /**
	  * Filter values filled from SelectGoodsTypeActivity results in onActivityResult and sent as
	  * sq, area and fl_code; empty means no filter.
	  */
	 String sq_code="";
	 String fl_code="";
	@ViewInject(click = "btnClick", id = R.id.editText1)
	TextView editText1;
	
	@ViewInject(click = "btnClick", id = R.id.qu)
	TextView qu;

	 
		@ViewInject(click = "btnClick", id = R.id.zuixin)
		TextView zuixin;
		
		@ViewInject(click = "btnClick", id = R.id.jiage)
		TextView jiage; //单价
		
		@ViewInject(click = "btnClick", id = R.id.renqi)
		TextView renqi; //人气
		
		@ViewInject(click = "btnClick", id = R.id.dazhe)
		TextView dazhe; //打折
		
		@ViewInject(click = "btnClick", id = R.id.juli)
		TextView juli; //距离
		
		@ViewInject(click = "btnClick", id = R.id.sq)
		TextView sq; //商圈
		
		
		@ViewInject(click = "btn_backClick", id = R.id.btn_back)
		ImageView btn_back;
		
		@ViewInject(click = "btnClick", id = R.id.btn_more)
		ImageView btn_more;
		
		@ViewInject(click = "btn_searchClick", id = R.id.btn_search)
		ImageView btn_search;
		
		@ViewInject(click = "btn_bendiClick", id = R.id.btn_bendi)
		ImageButton btn_bendi;
		
		@ViewInject(click = "btn_zhaopinClick", id = R.id.btn_zhaopin)
		ImageButton btn_zhaopin;
		
		@ViewInject(click = "btn_myClick", id = R.id.btn_my)
		ImageButton btn_my;
		@ViewInject(click = "btn_zhoubianClick", id = R.id.btn_zhoubian)
		ImageButton btn_zhoubian;
	 
		@ViewInject(click = "btnClick", id = R.id.shi)
		TextView shi; 
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shang_bang);
		MyApplication.getInstance().addActivity(this);
		mContext=this;
		dialogLoading = new HkDialogLoading(ShangBangActivity.this);
		FinalHttp fh = new FinalHttp();
		  
		// Fetches the banner asynchronously; by the time onSuccess runs, fb has been created
		// further down in onCreate.
		fh.get(""+DOMAIN+"/app/list.ashx?type=ad&code=gg1000080&city="+city+"", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				code_ad=t;
				fb.display(imageView1, t);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
		 
		initPopupWindow();
		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
		Intent intent = getIntent();
		code=intent.getStringExtra("code");
		name=intent.getStringExtra("name");
		// Only when a cityName extra is present is the city extra used; otherwise the base class
		// city is the selected city passed to the area picker.
		if(intent.getStringExtra("cityName")!=null){
			selcity=intent.getStringExtra("city");
			
		}else{
			selcity=city;
		}
		// Shows any address already resolved; onGetReverseGeoCodeResult overwrites it after the
		// first location fix.
		shi.setText(lat_address);
		fb = FinalBitmap.create(this);
		pinnedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		 
			// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down restarts from page 1 and clears exit as well as list, so rows from
				// the first page are not dropped as duplicates.
				pageIndex = 1;
				list.clear();
				exit.clear();
				listItemsAdapter.notifyDataSetChanged();
				BindData(1);
			}
		});
     
		pinnedListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// With pagecount 3, pageTotal is 4, so scrolling to the bottom requests pages up
				// to 4; after that pageIndex is 5 and only the toast is shown.
				if (pageIndex > pageTotal) {
					Toast.makeText(ShangBangActivity.this, "没有更多数据了", Toast.LENGTH_SHORT)
							.show();
				} else {
					BindData(pageIndex);
				}
			}
		});
		//绑定item click 事件
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The index is shifted down by one to skip the list's leading header row, so
				// position 1 maps to list.get(0).
				String id=list.get(arg2-1).get("id").toString();
				
				Intent intent = new Intent(ShangBangActivity.this, QiYeShowActivity.class);
				intent.putExtra("code", id);
				startActivity(intent);
			}
		});

		ListView actualListView = pinnedListView.getRefreshableView();

		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);
		
		 // initListView must run before setAdapter, because listItemsAdapter is still null until
		 // it is built.
		 initListView();
	     actualListView.setAdapter(listItemsAdapter);
		BindData(1);

		///////////////////////////定位////////////////////////////////////
		if(isFirstLoc){
			// 定位初始化
			mLocClient = new LocationClient(this);
			// The listener only acts on the first fix it receives, even though fixes keep arriving
			// every 1000 ms under the option set below.
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		//////////////////////////地址解析///////////////////////////////////////////////////
					// 初始化搜索模块，注册事件监听
					mSearch = GeoCoder.newInstance();
					// mSearch is what MyLocationListenner uses to reverse-geocode the first fix;
					// its results come back to this activity.
					mSearch.setOnGetGeoCodeResultListener(this);
			
			
		}

	}
	
	/**
	 * Builds the adapter over list; the base SimpleAdapter binds the seven keys to the views with
	 * matching ids, and the overrides then adjust the image and extra views of each row.
	 */
	private void initListView() {
	      listItemsAdapter = new SimpleAdapter(this, list,// 数据源 
	              R.layout.activity_type_list_item,// ListItem的XML实现
	              //动态数组与ImageItem对应的子项
	              new String[] {"litpic","title","renqi","address","money","zhekou","jifen"}, 
	              new int[] {R.id.item_pic,R.id.title,R.id.renqi,R.id.address,R.id.money,R.id.zhekou,R.id.jifen}
	              ){
				@Override
				public void setViewImage(ImageView v, String value) {
					switch (v.getId()) {
					case R.id.item_pic:
						// An empty litpic, which BindData stores when the server gives none, shows
						// the placeholder drawable instead of starting a download.
						if (value.equals("")) {
							v.setImageResource(R.drawable.biz_navigation_tab_news);
						} else
							fb.display(v, value,R.drawable.biz_navigation_tab_news,R.drawable.biz_navigation_tab_news);
						break;
					default:
						super.setViewImage(v, value);
						break;
					}

				}
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						// Runs after the base binding, so any text set here replaces what the
						// adapter put in the same view.
						final int p=position;
						String title=list.get(p).get("title").toString();
						String id=list.get(p).get("id").toString();
						String tags=list.get(p).get("tags").toString();
						//是否支持点菜
						String diancai=list.get(p).get("diancai").toString();
						View view=super.getView(position, convertView, parent);
						TextView title_t=(TextView)view.findViewById(R.id.title);
						TextView renqi_t=(TextView)view.findViewById(R.id.renqi);
						TextView address_t=(TextView)view.findViewById(R.id.address);
						TextView money_t=(TextView)view.findViewById(R.id.money);
						TextView zhekou_t=(TextView)view.findViewById(R.id.zhekou);
						TextView jifen_t=(TextView)view.findViewById(R.id.jifen);
						TextView tag1=(TextView)view.findViewById(R.id.tag1);
						TextView tag2=(TextView)view.findViewById(R.id.tag2);
						title_t.setText(list.get(p).get("title").toString());
						renqi_t.setText(list.get(p).get("renqi").toString());
						address_t.setText(list.get(p).get("address").toString());
						zhekou_t.setText(list.get(p).get("zhekou").toString());
						jifen_t.setText(list.get(p).get("jifen").toString());
						
						ImageView wifi=(ImageView)view.findViewById(R.id.ImageView01);
						ImageView poche=(ImageView)view.findViewById(R.id.ImageView02);
						ImageView yuding=(ImageView)view.findViewById(R.id.yuding);
						
						// Icons are hidden first on every call because convertView may be a
						// recycled row that still shows the previous item's icons.
						wifi.setVisibility(View.GONE);
						poche.setVisibility(View.GONE);
						yuding.setVisibility(View.GONE);
						
						// A diancai value of exactly "1" shows the yuding icon; any other value
						// leaves it hidden.
						if(diancai.equals("1")){
							yuding.setVisibility(View.VISIBLE);
						}
						
						// Substring checks on the comma-joined tags string, so a tag containing
						// these words anywhere also shows the icon.
						if(tags.indexOf("免费wifi")>=0){
							wifi.setVisibility(View.VISIBLE);
						}
						if(tags.indexOf("停车场")>=0){
							poche.setVisibility(View.VISIBLE);
						}
						
						
						// Only the first two comma-separated tags are shown, and empty pieces stay
						// hidden; for "a,,b" tag1 shows "a" and tag2 stays hidden.
						tag1.setVisibility(View.GONE);
						tag2.setVisibility(View.GONE);
						if(tags.length()>0){
							String[] tagsArr=tags.split(",");
							if(tagsArr.length>0){
								if(tagsArr.length<=1){
									if(tagsArr[0].length()>0){
										tag1.setVisibility(View.VISIBLE);
										tag1.setText(tagsArr[0]);
									}
								}else{
									if(tagsArr[0].length()>0){
										tag1.setVisibility(View.VISIBLE);
										tag1.setText(tagsArr[0]);
									}
									if(tagsArr[1].length()>0){
										tag2.setVisibility(View.VISIBLE);
										tag2.setText(tagsArr[1]);
									}
								}
							}
							
						}
						
						// The view bound to the money key shows the distance string instead, which
						// may be empty when the row had no position.
						money_t.setText(list.get(p).get("juli").toString());
						
						
						return view;
					}
		    	  
		      };
	}
	/**
	 * 绑定数据到ListView
	 */
	private void BindData(int page) {
		
		// The loading dialog is dismissed in both onSuccess and onFailure.
		dialogLoading.show();
		FinalHttp fh = new FinalHttp();
		// All filters are sent even when empty; the position sent is lat_my and lng_my, and the
		// city sent is the base city, not selcity.
		String url = DOMAIN + "/app/list.ashx?type=enterpris_tuiguang&lat=" + lat_my
				+ "&lng="+lng_my+"&city="+city+"&fl_code="+fl_code+"&area="+area_code+"&sq="+sq_code+"&code="+code+"&order="+order+"&page="
				+ page;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dialogLoading.dismiss();
				
				try {
					// The response is expected to be a JSON array with one object per business;
					// each object also carries the total page count.
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                        Double juli;
                        try{
                        	// position_y is read as latitude and position_x as longitude.
                        	double lat=jsonObject.getDouble("position_y");
                        	double lng=jsonObject.getDouble("position_x");
                			// A longitude that is not positive is treated as having no position,
                			// so the distance stays empty.
                			if(lng>0d){
                				
                				// 保留两位小数        
                				DecimalFormat df = new DecimalFormat("0.00");
                				
                				// The gps2m result is divided by 1000 and formatted with two
                				// decimals plus km, so a result of 1500 becomes 1.50km.
                				juli=gps2m(lat_my,lng_my,lat,lng)/1000;
                				map.put("lat", lat);
                				map.put("lng", lng);
                				map.put("juli", df.format(juli)+"km");
                			}else{
                				map.put("lat", 0.0);
								map.put("lng", 0.0);
								map.put("juli", "");
                			}
                        }catch(Exception e2){
                        	map.put("lat", 0.0);
							map.put("lng", 0.0);
							map.put("juli", "");
                        }
						 
						map.put("title", jsonObject.getString("enterpris_name"));
						 
						// The missing-key JSONException from getString on any of these required
						// fields is not caught per row, so it ends parsing of the whole page.
						map.put("renqi", "人气:" + jsonObject.getString("enterpris_appraise_count"));
						 
						map.put("address", jsonObject.getString("enterpris_address"));
						 
						map.put("money", jsonObject.getString("enterpris_V_discount"));
						 
						map.put("diancai", jsonObject.getString("diancai"));
						 
						// Literal "null" text is stripped so it never shows up as a tag.
						map.put("tags", jsonObject.getString("tags").replace("null", ""));
						// Defaults to 10 so a missing or unparsable value shows as no discount;
						// 8.5 becomes "8.5折", and 10 or more becomes "无折扣".
						double zhoukou=10;
						try{
							zhoukou=Double.parseDouble(jsonObject.getString("enterpris_B_discount"));
						}catch(Exception e2){
							
						}
						if(zhoukou>=10){
							map.put("zhekou", "无折扣");
						}else{
							map.put("zhekou",  jsonObject.getString("enterpris_B_discount")+"折");
						}
						try{
							// A literal "null" string gives no points text; for example 5 becomes
							// "赠送5%积分", and a missing key falls to the catch with an empty string.
							if(jsonObject.getString("bxfz").equals("null")){
								map.put("jifen","");
							}else{
								map.put("jifen", "赠送"+jsonObject.getString("bxfz").replace("null", "")+"%积分");
							}
							
						}catch(Exception e){
							map.put("jifen","");
						}
						
						
						// Relative image paths get DOMAIN prepended; an empty path is kept empty
						// so setViewImage shows the placeholder.
						if (jsonObject.getString("litpic").equals("")) {
							map.put("litpic", "");
						} else {
							map.put("litpic", DOMAIN
									+ jsonObject.getString("litpic"));
						}
						
						map.put("id", jsonObject.getString("enterpris_code"));
						// Overwritten by every row, so the value from the last row of the page is
						// the one kept.
						pageTotal = jsonObject.getInt("pagecount")+1;
						// The duplicate check uses the enterprise code, which is also the id
						// passed to QiYeShowActivity on click.
						if(!exit.contains(jsonObject.getString("enterpris_code"))){
							list.add(map);
							exit.add(jsonObject.getString("enterpris_code"));
						}
						
						
					}
					// Notifying once after the loop redraws every appended row at the same time.
					listItemsAdapter.notifyDataSetChanged();
					pinnedListView.onRefreshComplete();

					// Incremented only on a parse without a JSONException, so a failed page is
					// requested again on the next scroll.
					pageIndex++;
				} catch (JSONException e) {
					// Rows added before the failing object stay in list, but the adapter is not
					// notified and pageIndex is not advanced.
					dialogLoading.dismiss();
					e.printStackTrace();
					Toast.makeText(ShangBangActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT)
							.show();
					pinnedListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure hides the dialog and ends a pull-down; pageIndex is unchanged.
				dialogLoading.dismiss();
				pinnedListView.onRefreshComplete();

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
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
	public void onClick(View v) {

	}
	public void btn_backClick(View v) {
		finish();
	}
	public void btn_bendiClick(View v) {
		Intent intent = new Intent(ShangBangActivity.this,
				SelectCityActivity.class);
		startActivity(intent);
	}
	public void btn_zhaopinClick(View v) {
		Intent intent=new Intent(ShangBangActivity.this, JobActivity.class);
		startActivity(intent);
	}
	/**
	 * Login state comes from a non-empty userjson in the userInfo preferences; this method only
	 * ever sets isLogin to true, never back to false.
	 */
	public void btn_myClick(View v) {
		 
		Intent intent;
		SharedPreferences mySharedPreferences=getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String u=mySharedPreferences.getString("userjson", "");
		if(u.length()>0){
			isLogin=true;
		}
		
		
		if(!isLogin){	
			intent=new Intent(this,LoginActivity.class);			
		}else{
			intent=new Intent(this,MainActivity.class);	
			intent.putExtra("tab", 2);
		}		
		startActivity(intent);	

	}
	public void btn_zhoubianClick(View v) {
		Intent intent = new Intent(ShangBangActivity.this,
				MapActivity.class);
		startActivity(intent);
	}
 
	public void btn_searchClick(View v) {

		Intent intent = new Intent(ShangBangActivity.this,
				SearchActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Handles every view bound to btnClick; each tap first plays the alpha animation on the tapped
	 * view.
	 */
	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(ShangBangActivity.this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_more:
			if(!popupWindow.isShowing()) {
				// Toggles the popup, anchored under btn_more and shifted right by half of its
				// layout width.
				popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0);
			} else {
				popupWindow.dismiss();  
			}
			break;
		case R.id.imageView1:
			// Taps on the banner are ignored until the ad request has returned a non-empty string.
			if(code_ad.length()>0){
				intent = new Intent(ShangBangActivity.this, QiYeShowActivity.class);
				intent.putExtra("code", code_ad);
				startActivity(intent);
			}
			break;
		case R.id.editText1:
			intent = new Intent(ShangBangActivity.this, SearchActivity.class);
			startActivity(intent);
			break;
			
		case R.id.qu:
			intent = new Intent(ShangBangActivity.this,
					SelectGoodsTypeActivity.class);
			intent.putExtra("type", "area");
			// The area picker returns under request 111 and is scoped by selcity.
			intent.putExtra("city_code", selcity);
			
			startActivityForResult(intent, 111);
			break;
		case R.id.renqi:
			 
			// Strips any existing ▼ before appending one, so repeated taps on the same tab do not
			// stack arrows; the other tabs lose theirs.
			renqi.setText(renqi.getText().toString().replace("▼", "")+"▼");
			jiage.setText(jiage.getText().toString().replace("▼", ""));
			dazhe.setText(dazhe.getText().toString().replace("▼", ""));
			juli.setText(juli.getText().toString().replace("▼", ""));
			zuixin.setText(zuixin.getText().toString().replace("▼", ""));
			
			renqi.setTextColor(Color.parseColor("#ffb400"));
			jiage.setTextColor(R.color.core_black);
			dazhe.setTextColor(R.color.core_black);
			juli.setTextColor(R.color.core_black);
			zuixin.setTextColor(R.color.core_black);
			
			// Sort codes set by the tabs: renqi 2, dazhe 3, juli 4, jiage 5 and zuixin 6.
			order=2;
			exit.clear();
			list.clear();
			// Notifying right after clearing empties the visible list before the new first page
			// arrives.
			listItemsAdapter.notifyDataSetChanged();
			pageIndex=1;
			BindData(pageIndex);
			break;	
			
		case R.id.sq:
			intent = new Intent(ShangBangActivity.this,
					SelectGoodsTypeActivity.class);
			intent.putExtra("type", "fl");
			// The category picker is started with the current code and returns under request 333.
			intent.putExtra("fl_code", code);
			startActivityForResult(intent, 333);
			break;	
			
		case R.id.jiage:
			
			jiage.setText(jiage.getText().toString().replace("▼", "")+"▼");
			renqi.setText(renqi.getText().toString().replace("▼", ""));
			dazhe.setText(dazhe.getText().toString().replace("▼", ""));
			juli.setText(juli.getText().toString().replace("▼", ""));
			zuixin.setText(zuixin.getText().toString().replace("▼", ""));
			
			jiage.setTextColor(Color.parseColor("#ffb400"));
			renqi.setTextColor(R.color.core_black);
			dazhe.setTextColor(R.color.core_black);
			juli.setTextColor(R.color.core_black);
			zuixin.setTextColor(R.color.core_black);
			
			order=5;
			exit.clear();
			list.clear();
			listItemsAdapter.notifyDataSetChanged();
			pageIndex=1;
			BindData(pageIndex);
			break;	
			
		case R.id.dazhe:
			
			dazhe.setText(dazhe.getText().toString().replace("▼", "")+"▼");
			renqi.setText(renqi.getText().toString().replace("▼", ""));
			jiage.setText(jiage.getText().toString().replace("▼", ""));
			
			juli.setText(juli.getText().toString().replace("▼", ""));
			zuixin.setText(zuixin.getText().toString().replace("▼", ""));
			
			dazhe.setTextColor(Color.parseColor("#ffb400"));
			renqi.setTextColor(R.color.core_black);
			jiage.setTextColor(R.color.core_black);
			juli.setTextColor(R.color.core_black);
			zuixin.setTextColor(R.color.core_black);
			
			order=3;
			exit.clear();
			list.clear();
			listItemsAdapter.notifyDataSetChanged();
			pageIndex=1;
			BindData(pageIndex);
			break;	
			
		case R.id.juli:
			
			juli.setText(juli.getText().toString().replace("▼", "")+"▼");
			renqi.setText(renqi.getText().toString().replace("▼", ""));
			dazhe.setText(dazhe.getText().toString().replace("▼", ""));
			jiage.setText(jiage.getText().toString().replace("▼", ""));
			zuixin.setText(zuixin.getText().toString().replace("▼", ""));
			
			juli.setTextColor(Color.parseColor("#ffb400"));
			renqi.setTextColor(R.color.core_black);
			dazhe.setTextColor(R.color.core_black);
			jiage.setTextColor(R.color.core_black);
			zuixin.setTextColor(R.color.core_black);
			
			order=4;
			exit.clear();
			list.clear();
			listItemsAdapter.notifyDataSetChanged();
			pageIndex=1;
			BindData(pageIndex);
			break;	
		case R.id.zuixin:
			
			zuixin.setText(zuixin.getText().toString().replace("▼", "")+"▼");
			renqi.setText(renqi.getText().toString().replace("▼", ""));
			dazhe.setText(dazhe.getText().toString().replace("▼", ""));
			juli.setText(juli.getText().toString().replace("▼", ""));
			jiage.setText(jiage.getText().toString().replace("▼", ""));
			
			zuixin.setTextColor(Color.parseColor("#ffb400"));
			renqi.setTextColor(R.color.core_black);
			dazhe.setTextColor(R.color.core_black);
			juli.setTextColor(R.color.core_black);
			jiage.setTextColor(R.color.core_black);
			
			order=6;
			exit.clear();
			list.clear();
			listItemsAdapter.notifyDataSetChanged();
			pageIndex=1;
			BindData(pageIndex);
			break;		
			
		
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each filter result resets paging and reloads from page 1, like the sort tabs do.
		switch (requestCode) {
		case 11:
			if (resultCode == RESULT_OK) {
				// A scan result is treated as an enterprise code and opens its detail screen; a
				// missing result or a cancel shows the same toast.
				if (data.getStringExtra("scan_result") != null) {
					String result = data.getStringExtra("scan_result");
					
					Intent intent = new Intent(ShangBangActivity.this, QiYeShowActivity.class);
					intent.putExtra("code", result);
					startActivity(intent);
				}else {
					Toast.makeText(mContext, "没有扫描出结果", Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(mContext, "没有扫描出结果", Toast.LENGTH_SHORT).show();
			}
			break;
		
			
		case 111:
			if (data != null
					&& data.getStringExtra("return") != null) {
				// Choosing the all-districts entry sets the area code and clears the district; any
				// other choice sets only sq_code and keeps area_code.
				if(data.getStringExtra("name").equals("全部商圈")){
					area_code = data.getStringExtra("return");	
					sq_code = "";	
				}else{
					sq_code = data.getStringExtra("return");	
				}
				
				qu.setText(data.getStringExtra("name") + " ▼");		
			
				exit.clear();
				list.clear();
				listItemsAdapter.notifyDataSetChanged();
				pageIndex=1;
				BindData(pageIndex);
			}
			break;
			
			
		case 222:
			if (data != null
					&& data.getStringExtra("return") != null) {
				// Same reload as 111, except the returned value always goes into sq_code.
				sq_code = data.getStringExtra("return");	
				qu.setText(data.getStringExtra("name") + " ▼");		
			
				exit.clear();
				list.clear();
				listItemsAdapter.notifyDataSetChanged();
				pageIndex=1;
				BindData(pageIndex);
			}
			break;
			
		case 333:
			if (data != null
					&& data.getStringExtra("return") != null) {
				// The returned category code replaces fl_code, and the chosen name labels the sq
				// tab.
				fl_code = data.getStringExtra("return");	
				sq.setText(data.getStringExtra("name") + " ▼");		
			
				exit.clear();
				list.clear();
				listItemsAdapter.notifyDataSetChanged();
				pageIndex=1;
				BindData(pageIndex);
			}
			break;	
		default:
			break;
		}

	}
	GeoCoder mSearch = null; // 搜索模块
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Forward geocoding results are not used; failed results simply return.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The resolved address is stored in lat_address, so later screens and new instances can
		// show it without geocoding again.
		lat_address=result.getAddress();
		shi.setText(lat_address);
	}
	

	// //////////////////////////BD定位////////////////////////////////////////
	// 定位SDK的核心类
	LocationClient mLocClient;
	public BDLocationListener myListener = new MyLocationListenner();
	/**
	 * Static, so it stays false for later instances of the activity in the same process, and they
	 * skip starting location and geocoding.
	 */
	public static boolean isFirstLoc = true;// 是否首次定位
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// Only the first fix is handled; clearing the flag at once keeps the fixes that arrive
			// every second from starting more geocode requests.
			if (location != null && isFirstLoc) {
				isFirstLoc = false;
				LatLng ptCenter = new LatLng((location.getLatitude()),
						(location.getLongitude()));
				// The address arrives asynchronously in onGetReverseGeoCodeResult.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ptCenter));
				isFirstLoc = false;
				LatLng l = new LatLng(location.getLatitude(), location.getLongitude());
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {

		}

	}
}
