/*
 * Shows one merchant's detail page. onCreate takes the merchant code from the launching intent and
 * fetches the merchant record, which fills the header views and stores the user code, contact,
 * address, coordinates and flags in fields. It also loads the merchant's bookable item types into
 * a pull-to-refresh list. Later steps read those stored fields: BindData builds its URL from
 * usercode, the row view hides prices when diancai is "0", and btnClick's call, share, map, vote,
 * favourite and ordering actions use the stored values. Tapping a row either sends the user to
 * login or opens a booking screen with the row's and the merchant's data.
 */
package com.teltarix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.model.ShopCart;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view is bound through ViewInject to btnClick, either directly or through
 * btn_myClick, so a single switch on the view id handles all taps.
 */
public class QiYeShowActivity extends BaseActivity {	
	
	/**
	 * These header views are filled only from the merchant record in onCreate's first request, so
	 * they keep their layout text until that reply arrives.
	 */
	@ViewInject(id = R.id.textViewTitle)TextView textViewTitle;	
	@ViewInject(id = R.id.yysjian)TextView yysjian;
	@ViewInject(id = R.id.textViewBianji)TextView textViewBianji;
	@ViewInject(id = R.id.renqi)TextView renqi;
	/**
	 * Its background switches between sc and sc_yes to show whether the current user has
	 * favourited this merchant, set by the ExitFav reply and by the AddFavorite reply.
	 */
	@ViewInject(id = R.id.num_sc11)TextView num_sc;
	@ViewInject(id = R.id.plnr)TextView plnr;
	/**
	 * Shows the merchant picture, or the bundled login_logo when the record's litpic is empty.
	 */
	@ViewInject(id = R.id.sbzzp)ImageView sbzzp;	
	@ViewInject(id = R.id.bangdan)TextView bangdan;
	@ViewInject(id = R.id.checkBox1)CheckBox checkBox1;
	@ViewInject(id = R.id.dizhi)TextView dizhi;
	 
	
	//返回按钮
	@ViewInject(click = "btnClick", id = R.id.btn_back)ImageView btn_back;	
	/**
	 * Toggles the popup built by initPopupWindow, showing it when hidden and dismissing it when
	 * shown.
	 */
	@ViewInject(click = "btnClick", id = R.id.btn_more)ImageView btn_more;
	@ViewInject(click = "btnClick", id = R.id.ss)LinearLayout ss;
	//分享按钮
	@ViewInject(click = "btnClick", id = R.id.btn_share)ImageView btn_share;
	
	/**
	 * Used as a button that opens the search screen rather than as an input field.
	 */
	@ViewInject(click = "btnClick", id = R.id.editText1)TextView editText1;
	
	//飘层
	@ViewInject(click = "btnClick", id = R.id.desc)LinearLayout desc;
	/**
	 * These popup entries and the map layout all dispatch through btnClick; caipin starts hidden
	 * and is shown only when the merchant record has diancai "1".
	 */
	@ViewInject(click = "btnClick", id = R.id.dh)LinearLayout dh;
	@ViewInject(click = "btnClick", id = R.id.sc)LinearLayout sc;
	@ViewInject(click = "btnClick", id = R.id.dz)LinearLayout dz;
	@ViewInject(click = "btnClick", id = R.id.map)RelativeLayout map;
	@ViewInject(click = "btnClick", id = R.id.caipin)LinearLayout caipin;
	@ViewInject(click = "btnClick", id = R.id.gwc)LinearLayout gwc;
	
	
	/**
	 * Bound to btn_myClick, which simply forwards to btnClick, so they share the same switch.
	 */
	@ViewInject(click = "btn_myClick", id = R.id.zkqb)ImageView zkqb;
	@ViewInject(click = "btn_myClick", id = R.id.imageView1)ImageView imageView1;
	
	
	/**
	 * Created in onCreate; the gwc branch of btnClick creates its own local FinalDb instead of
	 * using this field.
	 */
	protected FinalDb db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_qi_ye_show);
		MyApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		// Hidden before the request is made, so the dish entry appears only if the reply turns it
		// back on.
		caipin.setVisibility(View.GONE);
		db = FinalDb.create(this);
		code = intent.getStringExtra("code");
		fb = FinalBitmap.create(this);
		final FinalHttp fh = new FinalHttp();
		mContext=this;
		// Builds the popup that the btn_more branch of btnClick shows or dismisses, so it has to
		// exist before any tap.
		initPopupWindow();//初始化飘层
		
		// The reply is handled in a callback, so the list setup and the favourite request below
		// run before any of these fields are set.
		fh.get(DOMAIN+"/app/list.ashx?type=enterpris_info&city="+city+"&code="+code, new AjaxCallBack<String>(){
			@SuppressWarnings("unused")
			@Override
			public void onSuccess(String t) {				
			try {
					JSONArray jsonArray=new JSONArray(t);	
					// Each array element overwrites the same views and fields, so the last
					// element's values remain, and BindData is called once per element inside the
					// loop.
					for(int i=0;i<jsonArray.length();i++){
						final JSONObject jsonObject2=(JSONObject) jsonArray.opt(i);
						textViewTitle.setText(jsonObject2.getString("enterpris_name"));						
						dizhi.setText("地址："+jsonObject2.getString("enterpris_address"));						
						bangdan.setText(jsonObject2.getString("list_name"));						
						// A JSON null comes back from getString as the text "null", so it is
						// stripped; for example a null yysj leaves only the "营业时间：" prefix.
						yysjian.setText("营业时间："+jsonObject2.getString("yysj").replace("null", ""));
						sheshi=jsonObject2.getString("sheshi");
						p4=jsonObject2.getString("ispaidui4");
						p10=jsonObject2.getString("ispaidui10");
						renqi.setText("人气："+jsonObject2.getString("enterpris_appraise_count"));
						// The coordinates are optional: when they are missing or not numeric, lat
						// and lng stay at 0.0, which the map branch treats as having no location.
						try {
							lat=jsonObject2.getDouble("position_y");
							lng=jsonObject2.getDouble("position_x");
						} catch (Exception e) {}
						
						
						enterpris_description=jsonObject2.getString("enterpris_description");
						spread_category_code=jsonObject2.getString("spread_category_code");
						enterpris_B_discount=jsonObject2.getString("enterpris_B_discount");
						enterpris_V_discount=jsonObject2.getString("enterpris_V_discount");
						enterpris_address=jsonObject2.getString("enterpris_address");
						enterpris_contact=jsonObject2.getString("enterpris_contact");
						enterpris_is_spread=jsonObject2.getString("enterpris_is_spread");
						// Must be set before BindData runs below, because the item-type URL and
						// both dish-ordering requests include this user code.
						usercode=jsonObject2.getString("enterpris_user_code");
						diancai=jsonObject2.getString("diancai");
						// Only "1" reveals the dish entry; the stored diancai also controls the
						// list rows, where "0" hides the price views.
						if(jsonObject2.getString("diancai").equals("1")){
							caipin.setVisibility(View.VISIBLE);
						}
						
						// An empty litpic falls back to the bundled logo; otherwise the relative
						// path is appended to DOMAIN and loaded through FinalBitmap.
						if(jsonObject2.getString("litpic").equals("")){
							sbzzp.setImageResource(R.drawable.login_logo);
						}else{
							fb.display(sbzzp, DOMAIN+jsonObject2.getString("litpic"));
						}
						if(spread_category_code.equals("qylb42")){
						}
						
						BindData(1);
						
						}					
					
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(QiYeShowActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
					}
			}
			// A network failure is ignored, so the header keeps its layout text and no rows are
			// loaded.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}});
	
		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
		pinnedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			    String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_TIME);
			    // The refresh stamps the current time as the last-updated label, then empties the
			    // list and notifies the adapter before refetching, because BindData only appends
			    // rows.
			    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);//上拉下拉
			    list.clear();
			    listItemsAdapter.notifyDataSetChanged();
			    BindData(1);
			}});
			pinnedListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				
				
			}
		});
			
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,long arg3) {	
				// The user counts as logged in when the "userInfo" preferences hold a non-empty
				// "userjson" string.
				SharedPreferences sp= getSharedPreferences("userInfo", MODE_PRIVATE);
				boolean isLogin=sp.getString("userjson", "").length()>0;
				if(!isLogin){
					Intent intent=new Intent(QiYeShowActivity.this,LoginActivity.class);
					// Stores the merchant code in Return before opening the login screen.
					Return = code;
					startActivity(intent);	
				}else{
					// The pull-to-refresh list puts its loading header at position 0, so a click
					// at position 1 maps to list index 0.
					String typecode=list.get(arg2-1).get("category_code").toString();
					String title=list.get(arg2-1).get("title").toString();
					String money=list.get(arg2-1).get("priceYouhui").toString();
					
					
					Intent intent=new Intent(QiYeShowActivity.this, YuDingActivity.class);
					intent.putExtra("type_code",typecode);
					intent.putExtra("code", code);		
					intent.putExtra("e_user_code", usercode);		
					intent.putExtra("p4", p4);		
					intent.putExtra("p10", p10);	
					intent.putExtra("money", money);	
					intent.putExtra("roomNo", title);
					intent.putExtra("spread_category_code", spread_category_code);
					// The booking title depends on the merchant's category code: two codes get
					// "选座(", one gets "选房(", and any other shows the plain name. For example,
					// "qylb5" with row "A1" gives "选房(A1)".
					if(spread_category_code.equals("qylb146")){
						intent.putExtra("title", "选座("+title+")");
					}else if(spread_category_code.equals("qylb5")){
						intent.putExtra("title", "选房("+title+")");
					}else if(spread_category_code.equals("qylb29")){
						intent.putExtra("title", "选座("+title+")");
					}else{
						intent.putExtra("title",title);
					}
					startActivity(intent);
				}
				
			}
		});

		// The adapter and the context menu go on the inner ListView wrapped by the pull-to-refresh
		// view.
		ListView actualListView = pinnedListView.getRefreshableView();
		registerForContextMenu(actualListView);

		// Binds five map keys to the row views; the id, category_code and priceYouhui keys ride
		// along unbound and are read back by the click listener.
		listItemsAdapter = new SimpleAdapter(QiYeShowActivity.this, list,
				R.layout.sbz_type_item,
				new String[] {"litpic","title", "desc", "money","sheng"}, new int[] {R.id.item_pic,R.id.title, R.id.desc  ,R.id.money,R.id.sheng}) {

			// Row pictures fall back to a bundled drawable for an empty value; otherwise the value
			// is already a full URL because BindData prefixed DOMAIN.
			@Override
			public void setViewImage(ImageView v, String value) {
				switch (v.getId()) {
				case R.id.item_pic:if(value.equals("")){v.setImageResource(R.drawable.biz_navigation_tab_news);}else{	fb.display(v, value);}break;
				    default:super.setViewImage(v, value); break;}}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				 int p = position;
				 String uid=list.get(p).get("id").toString();
				 String litpic=list.get(p).get("litpic").toString();
				 String title=list.get(p).get("title").toString();
				 //---绑定listitem
				View view = super.getView(position, convertView, parent);			
				TextView money =  (TextView) view.findViewById(R.id.money);
				TextView sheng =  (TextView) view.findViewById(R.id.sheng);
				ImageView imageView1=(ImageView) view.findViewById(R.id.imageView1);
				// diancai is set from the merchant record before BindData first adds rows, so
				// every row built after that follows the record's flag.
				if (diancai.equals("0")) {
					money.setVisibility(View.GONE);
					sheng.setVisibility(View.GONE);
					imageView1.setVisibility(View.GONE);
				}
				
				return view;
				
				}};
		actualListView.setAdapter(listItemsAdapter);
		
		
		
		// Asks the server whether this user has already favourited the merchant; a reply of "1"
		// shows the filled icon, and any other reply shows the empty one.
		AjaxParams params=new AjaxParams();
		params.put("name",textViewTitle.getText().toString() );
		params.put("url","http://www.shop-guide.example/enterprises/"+code+"-"+city+"-1.html " );//输入主页地址
		params.put("enterprisCode",code );
		params.put("userCode",user_code );
		params.put("type","2" );
		fh.post(DOMAIN+"/app/user.ashx?type=ExitFav", params, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {		
				if(t.equals("1")){
					num_sc.setBackgroundResource(R.drawable.sc_yes);
				}else{
					num_sc.setBackgroundResource(R.drawable.sc);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}});
		
		
		
		
	}
	 
	 
	 /**
	  * Fetches the merchant's item types (gtype=1), appends one map per element to list, then
	  * notifies the adapter, ends the refresh spinner and resizes the list to fit the rows.
	  */
	 private void BindData(int page){	
			FinalHttp fh = new FinalHttp();
			String murl=DOMAIN+"/app/list.ashx?type=goods_type&gtype=1&user_code="+usercode;
			fh.get(murl, new AjaxCallBack<String>(){
				@SuppressWarnings({ "unchecked", "unused" })
				@Override
				public void onSuccess(String t) {				
					try {
						JSONArray jsonArray=new JSONArray(t);	
						for(int i=0;i<jsonArray.length();i++){
							final JSONObject jsonObject2=(JSONObject) jsonArray.opt(i);
							 HashMap<String, Object> map =new HashMap<String,Object>();
							// An empty litpic is kept as "" so setViewImage can choose the
							// placeholder instead of loading DOMAIN by itself.
							map.put("litpic",jsonObject2.getString("litpic").equals("")?"":DOMAIN+jsonObject2.getString("litpic"));
							map.put("id",jsonObject2.getString("category_id"));
							map.put("category_code",jsonObject2.getString("category_code"));
							map.put("title",jsonObject2.getString("category_name"));
							map.put("desc",jsonObject2.getString("summary"));
							// money is the display label with its "包间费：" prefix, while priceYouhui
							// keeps the raw value that the row click passes to booking.
							map.put("money","包间费："+jsonObject2.getString("priceYouhui"));
							map.put("priceYouhui",jsonObject2.getString("priceYouhui"));
							// getDouble turns the price into double text, so a price of 80 shows
							// as "最低消费80.0".
							map.put("sheng","最低消费"+jsonObject2.getDouble("price"));
							
							list.add(map);
							}	
						listItemsAdapter.notifyDataSetChanged();
						pinnedListView.onRefreshComplete();
						// The height is computed from the row count, so it has to run after the
						// new rows are added and the adapter notified.
						setListViewHeightBasedOnChildren(pinnedListView);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(QiYeShowActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
						pinnedListView.onRefreshComplete();
					}
					
					
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					pinnedListView.onRefreshComplete();
					Toast.makeText(QiYeShowActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
				}});  	
					
					
		}
	 	
	 	//按条目数设置列表高度
		public void setListViewHeightBasedOnChildren(PullToRefreshListView listView) { 
			// Every row counts as a fixed 106 dp whatever its content, so the height is count ×
			// Dp2Px(106); for example, 3 rows at density 2.0 give 3 × 212 = 636 px.
			int itemHeight=106;
	        // With no adapter the list keeps its current height.
	        if (listItemsAdapter== null) {  
	            // pre-condition      
	        } else {  
	            int totalHeight = 0;  
	            for (int i = 0; i < listItemsAdapter.getCount(); i++) {  
	                totalHeight += Dp2Px(getApplicationContext(), itemHeight);   
	            }  
	            ViewGroup.LayoutParams params = listView.getLayoutParams();  
	            params.height = totalHeight;   
	            listView.setLayoutParams(params);  
	        }  
	    }  
	    
	        public int Dp2Px(Context context, float dp) {  
	            final float scale = context.getResources().getDisplayMetrics().density;  
	            // Adding 0.5 before truncating rounds to the nearest pixel; for example, 106 dp at
	            // density 0.75 is 79.5, plus 0.5 gives 80.
	            return (int) (dp * scale + 0.5f);  
	        }  
	    	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}
	
	

	// zkqb and imageView1 name this handler
	public void btn_myClick(View v) {
		btnClick(v);
	}

	public void btnClick(View v) {
		final FinalHttp fh = new FinalHttp();
		// Every tapped view plays the alpha animation before its action runs.
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action); 
  	    v.startAnimation(Anim_Alpha);  
  	    
		switch (v.getId()) {
		case R.id.btn_more:				
			if(!popupWindow.isShowing()){
				popupWindow.showAsDropDown(btn_share,btn_share.getLayoutParams().width/2,0);
			}else{
				popupWindow.dismiss();
			}
			break;
		case R.id.btn_back://返回按钮
			finish();
			break;		
		case R.id.editText1:
			Intent it=new Intent(this, SearchActivity.class);
			startActivity(it);
			break;
		case R.id.imageView1://积分付款
			Intent sale=new Intent(this, SaleActivity.class);
			sale.putExtra("code", code);
			startActivity(sale);
			break;
		case R.id.zkqb:
			Intent intent=new Intent(this, CommentActivity.class);
			intent.putExtra("code", code);
			intent.putExtra("title", textViewTitle.getText().toString());
		   startActivity(intent);
			break;
		case R.id.desc:
			Intent mintent = new Intent(this, QiYeShowNormalActivity.class);
			mintent.putExtra("code", code);
			startActivity(mintent);
			break;
		case R.id.btn_share: //分享事件
			Intent it1=new Intent(android.content.Intent.ACTION_SEND);    
			it1.setType("text/plain");     
			it1.putExtra(Intent.EXTRA_SUBJECT, "Share");     
			// The share text uses the title view and the stored address and contact, so these are
			// empty if the merchant record never loaded.
			it1.putExtra(Intent.EXTRA_TEXT, "商家名称："+textViewTitle.getText()+"   地址："+enterpris_address+"   电话:"+enterpris_contact+" (分享自城市指南)");    
			it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
			startActivity(Intent.createChooser(it1, "城市指南分享"));  
			break;
		case R.id.map://地图
			// A latitude of 0 or less, including the 0.0 default left by a missing or unreadable
			// position, is treated as no location.
			if(lat<=0){
				Toast.makeText(this, "该商家未设置位置信息！", Toast.LENGTH_SHORT).show();
			}else{
				try { 
					
					StringBuffer  sbs = new StringBuffer();
					// Builds an intent URI with the user's position as the origin and the merchant
					// as a driving destination; if no installed app handles it, startActivity
					// throws, and the outer catch shows the install-the-map-client toast.
					sbs.append("intent://map/direction?origin=latlng:").append(lat_my)
					.append(",").append(lng_my).append("|name:").append("我的位置")
					.append("&destination=latlng:").append(lat).append(",")
					.append(lng).append("|name:").append(textViewTitle.getText())
					.append("&mode=driving&region=").append(cityName).append("&referer=com.menu|menu#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
					try {
						Intent i = Intent.getIntent(sbs.toString());					   
						startActivity(i);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}  				
				} catch (Exception e) {// 捕获异常
					Toast.makeText(QiYeShowActivity.this, " 您没有安装百度地图客户端，请下载安装后使用功能。",
							Toast.LENGTH_SHORT).show();
				}
				
				
			}
			
			break;			
		case R.id.dz:
			// The vote reply "Y", "N" or "E" maps to a success, already-voted or failure toast;
			// any other reply, and any network failure, shows nothing.
			fh.get(DOMAIN+"/HttpHandlers/Enterpris/AddVote.ashx?enterprisCode="+code,new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String t) {	
					if(t.equals("Y")){
						Toast.makeText(QiYeShowActivity.this, "投票成功，人气指数加1", Toast.LENGTH_SHORT).show();
					}else if(t.equals("N")){
						Toast.makeText(QiYeShowActivity.this, "抱歉！您已投票！请勿重复投票。", Toast.LENGTH_SHORT).show();
					}else if(t.equals("E")){
						Toast.makeText(QiYeShowActivity.this, "抱歉！投票失败！", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo,String strMsg) {
				}});  
			break;			
		case R.id.dh://打电话
		{
			Intent callIntent=new Intent(); 
           // ACTION_CALL dials immediately instead of opening the dialer, which needs the
           // CALL_PHONE permission.
           callIntent.setAction(Intent.ACTION_CALL); 
           callIntent.setData(Uri.parse("tel:"+enterpris_contact)); 
           startActivity(callIntent); 
		}
		break;			
		// Opens the same detail screen as the desc popup entry.
		case R.id.ss:
			Intent mintent1 = new Intent(this, QiYeShowNormalActivity.class);
			mintent1.putExtra("code", code);
			startActivity(mintent1);	
		break;			
			
		case R.id.gwc://点餐图片
			// The local FinalDb hides the field, and every ShopCart row is deleted so the ordering
			// screen starts with an empty cart.
			FinalDb db = FinalDb.create(this);
			db.deleteAll(ShopCart.class);
			// Shares its request and parsing with the caipin branch; the two differ only in the
			// extras, where this one sends yudingId "0" and roomID as the string "外卖".
			fh.get(DOMAIN+"/app/list.ashx?type=goods_type&user_code="+usercode+"&gtype=2", new AjaxCallBack<String>(){
				@SuppressWarnings("unused")
				@Override
				public void onSuccess(String t) {	
				try {
						JSONArray jsonArray=new JSONArray(t);	
						   // The two arrays are filled in parallel, so catalogs[i] and
						   // catalogIds[i] come from the same element.
						   String[] catalogs=new String[jsonArray.length()];
						   String[] catalogIds=new String[jsonArray.length()];
						for(int i=0;i<jsonArray.length();i++){
							final JSONObject jsonObject2=(JSONObject) jsonArray.opt(i);					
							catalogs[i]=jsonObject2.getString("category_name");
							catalogIds[i]=jsonObject2.getString("category_code");
							}	
						// An empty array means the merchant has no dishes, so a toast is shown
						// instead of opening the ordering screen.
						if(jsonArray.length()>0){
							   Intent mintent = new Intent(QiYeShowActivity.this, DainCaiActivity.class);
							   mintent.putExtra("gtype", "1");
							   mintent.putExtra("catalogs", catalogs);
							   mintent.putExtra("yudingId", "0");
							   mintent.putExtra("roomID", "外卖");
							   mintent.putExtra("user_code", usercode);
							   mintent.putExtra("enterpris_code", code);
							   mintent.putExtra("catalogIds", catalogIds);
							   startActivity(mintent);
						}else{
							   Toast.makeText(QiYeShowActivity.this, "该商家未添加菜品信息！", Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						}
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					}});  	  
		break;	
		case R.id.sc://底部收藏				
					// This isLogin is a field, not the local variable declared in the row click
					// listener.
					if(!isLogin){
						Toast.makeText(this, "请登陆后再收藏！", Toast.LENGTH_SHORT).show();
					}else{
						AjaxParams params=new AjaxParams();
						params.put("name",textViewTitle.getText().toString() );
						params.put("url","http://www.shop-guide.example/enterpriscomm/"+code+"-0.html " );//输入主页地址
						params.put("enterprisCode",code );
						params.put("userCode",user_code );
						params.put("favorite_type","2" );
						fh.post(DOMAIN+"/app/user.ashx?type=AddFavorite", params, new AjaxCallBack<String>(){
							@Override
							public void onSuccess(String t) {		
								// "U" (already favourited) and "S" (saved) both switch on the
								// filled icon; any other reply only shows the failure toast.
								if(t.equals("U")){
									num_sc.setBackgroundResource(R.drawable.sc_yes);
									Toast.makeText(QiYeShowActivity.this, "已经收藏过了哦！", Toast.LENGTH_SHORT).show();
								}else if(t.equals("S")){
									num_sc.setBackgroundResource(R.drawable.sc_yes);
									Toast.makeText(QiYeShowActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(QiYeShowActivity.this, "收藏失败，请稍后再试！", Toast.LENGTH_SHORT).show();
								}
							}
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
							}});   
					}
				break;					
		// Unlike gwc, this branch leaves the cart untouched and sends yudingId "-1" with roomID as
		// the integer 0.
		case R.id.caipin:
			fh.get(DOMAIN+"/app/list.ashx?type=goods_type&user_code="+usercode+"&gtype=2", new AjaxCallBack<String>(){
				@SuppressWarnings("unused")
				@Override
				public void onSuccess(String t) {	
				try {
						JSONArray jsonArray=new JSONArray(t);	
						   String[] catalogs=new String[jsonArray.length()];
						   String[] catalogIds=new String[jsonArray.length()];
						for(int i=0;i<jsonArray.length();i++){
							final JSONObject jsonObject2=(JSONObject) jsonArray.opt(i);					
							catalogs[i]=jsonObject2.getString("category_name");
							catalogIds[i]=jsonObject2.getString("category_code");
							}	
						if(jsonArray.length()>0){
							   Intent mintent = new Intent(QiYeShowActivity.this, DainCaiActivity.class);
							   mintent.putExtra("gtype", "1");
							   mintent.putExtra("catalogs", catalogs);
							   mintent.putExtra("yudingId", "-1");
							   mintent.putExtra("roomID", 0);
							   mintent.putExtra("user_code", usercode);
							   mintent.putExtra("enterpris_code", code);
							   mintent.putExtra("catalogIds", catalogIds);
							   startActivity(mintent);
						}else{
							   Toast.makeText(QiYeShowActivity.this, "该商家未添加菜品信息！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						}
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					}});  	  
		break;		
		}	
	
	}
	

	// 商家代码
	String code;
	// 用户代码
	String usercode;
	//缓存
	FinalBitmap fb;	
	//下拉刷新
	private PullToRefreshListView pinnedListView;
	/**
	 * Created in onCreate; refresh and BindData notify it whenever list changes.
	 */
	SimpleAdapter listItemsAdapter;
	/**
	 * Rows shared by the adapter, BindData and the click listener; a row's list index is its click
	 * position minus one.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	
	String enterpris_description="";
	String spread_category_code="";
	String enterpris_B_discount="";
	String enterpris_V_discount="";
	String enterpris_address="";
	String enterpris_contact="";
	String enterpris_is_spread="";
	/**
	 * Starts at "0", so rows hide their price views unless the merchant record sets another value.
	 */
	String diancai="0";
	String sheshi;
	/**
	 * p4 and p10 are copied from the merchant record and passed unchanged to the booking screen.
	 */
	String p4;
	String p10;
	/**
	 * The 0.0 defaults stand for no location in the map branch until a numeric position is read.
	 */
	Double lat=0.0;
	Double lng=0.0;

}
