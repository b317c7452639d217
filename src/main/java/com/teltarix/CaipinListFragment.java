/*
 * Shows a pageable, searchable list of dishes loaded as JSON from the server and lets the user
 * change how many of each dish are in the cart of one order. newInstance stores the position,
 * category name and order id as arguments. onCreate reads them, finds the search box, cart icon
 * and total label in the host activity and hooks the search watcher. onCreateView builds the list
 * and its adapter and loads page 1 through BindData. Refresh, search edits and scrolling to the
 * end reset or advance the page and call BindData again. The plus and minus buttons of each row
 * update a local ShopCart table keyed by dish id and order id, the shared count
 * DainCaiActivity.buyNum, the cart badge and the total label.
 */
package com.teltarix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.model.ShopCart;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜品列表
 */
public class CaipinListFragment extends Fragment {
	private static final String ARG_POSITION = "position";

	private int position;
	DainCaiActivity parentAct;
	private PullToRefreshListView pinnedListView;
	private EditText query;
	private  ImageView buyImg;
	/**
	 * Last page requested; set to 1 by refresh and by search edits, incremented by scrolling to
	 * the end.
	 */
	private int pageIndex = 1;
	/**
	 * Refreshed from the pagecount field of each newly added item.
	 */
	private int pageTotal = 1;
	private ImageView  shopCart;// 购物车
	private BadgeView buyNumView ;// 购物车上红色的数量
	private String tname; 
	/**
	 * Order id used as the orderId filter in every cart query; the value "-1" hides the quantity
	 * controls.
	 */
	private String yudingId; 
    private TextView textMoney;
    private FinalDb db;

	// 新建参数传递的参数。
	public static CaipinListFragment newInstance(int position,String tname,String yudingId) {
		CaipinListFragment f = new CaipinListFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString("tname", tname);
		b.putString("yudingId", yudingId);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the arguments put in place by newInstance.
		position = getArguments().getInt(ARG_POSITION);
		query = (EditText) getActivity().findViewById(R.id.query);
		tname = getArguments().getString("tname");
		yudingId = getArguments().getString("yudingId");
		shopCart = (ImageView) getActivity().findViewById(R.id.shopping_img_cart);
	    textMoney = (TextView)getActivity().findViewById(R.id.textMoney);
		// The badge lives in a static field of DainCaiActivity, so every fragment in that activity
		// reuses one BadgeView on the cart icon instead of attaching another.
		if(DainCaiActivity.buyNumView ==null){
			buyNumView =  new BadgeView(getActivity(), shopCart); 
	        buyNumView.setTextColor(Color.WHITE); 
	        buyNumView.setBackgroundColor(Color.RED); 
	        buyNumView.setTextSize(12);
	        DainCaiActivity.buyNumView = buyNumView;
		}else{
			buyNumView = DainCaiActivity.buyNumView;
		} 
	
        // Each edit of the search box reloads the list from page 1.
        query.addTextChangedListener(watcher);
    } 
	SimpleAdapter listItemsAdapter;
	/**
	 * Row maps shown by the adapter; listIds tracks which dish ids are already in it.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);

		final FinalBitmap fb = FinalBitmap.create(getActivity());
		db = FinalDb.create(getActivity());
		pinnedListView = new PullToRefreshListView(getActivity());

		// Set a listener to be invoked when the list should be refreshed.
		pinnedListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Both list and listIds are cleared so that ids from page 1 are accepted
						// again rather than dropped as duplicates.
						list.clear();
						listIds.clear();
						listItemsAdapter.notifyDataSetChanged();
						pageIndex = 1;
						BindData(1);
					}
				});
		// Add an end-of-list listener
		pinnedListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// The index is raised before the check: with pageTotal 3 and pageIndex 3
						// it becomes 4, the toast appears and no request is made.
						pageIndex++;
						if(pageIndex>pageTotal){
							Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT)
							.show();
						}else{
							BindData(pageIndex);
						}
					}
				});
		
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 
			}
		});

		ListView actualListView = pinnedListView.getRefreshableView();
		// 设置可弹出右键菜单。
		actualListView.setDividerHeight(0);
		registerForContextMenu(actualListView);

		// The base binding fills picture, title and price; getView then overwrites the price text
		// and wires the buttons.
		listItemsAdapter = new SimpleAdapter(getActivity(), list,
				R.layout.caipin_list_item, new String[] { "litpic", "title",
						"textPrice" }, new int[] { R.id.item_pic,
						R.id.item_title, R.id.textPrice }) {

			@Override
			public void setViewImage(ImageView v, String value) {
				// An empty litpic shows a placeholder drawable; any other value is a full URL that
				// FinalBitmap loads into the view.
				if (v.getId() == R.id.item_pic) {
					if (value.equals("")) {
						v.setImageResource(R.drawable.biz_navigation_tab_news);
					} else {
						fb.display(v, value);
					}
				} else {
					super.setViewImage(v, value);
				}
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final int p = position;
				// Values are captured as finals for the click listeners; because getView runs
				// again for recycled rows, every call rebinds the listeners to the current row.
				final String id = list.get(p).get("id").toString();
				final String price = list.get(p).get("textPrice").toString();
				final String priceyuanjia = list.get(p).get("price").toString();
				final String title = list.get(p).get("title").toString();
				final String litpic = list.get(p).get("litpic").toString();
				final String description = list.get(p).get("description").toString();
				final String category_name = list.get(p).get("category_name").toString();
				View view = super.getView(position, convertView, parent);
				TextView textPrice = (TextView) view.findViewById(R.id.textPrice);
				TextView goodtitle = (TextView) view.findViewById(R.id.goodtitle);
				goodtitle.setText(title);
				// Replaces the raw price set by the base binding with a currency sign and the 例
				// unit.
				textPrice.setText("￥" + price + "例" );
				final ImageView btn_jian =  (ImageView)view.findViewById(R.id.btn_jian);
	            final ImageView item_pic = (ImageView)view.findViewById(R.id.item_pic);
				final ImageView btn_jia =  (ImageView)view.findViewById(R.id.btn_jia);
				final TextView textNum = (TextView)view.findViewById(R.id.textNum);
				final TextView kouwei= (TextView) view.findViewById(R.id.item_desc);
				kouwei.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyDialog dialog = new MyDialog(getActivity(), R.style.mystyle, R.layout.kouwei_dialog_layout,"口味",kouwei,id,yudingId);
						dialog.show();	
					}
				});
				if(yudingId.equals("-1")){
					btn_jian.setVisibility(View.GONE);
					btn_jia.setVisibility(View.GONE);
					textNum.setVisibility(View.GONE);
				}
				//判断数据库是否存在订单
				List<ShopCart> list = db.findAllByWhere(ShopCart.class, " goodId='" + escapeSql(id) +"' and orderId='"+escapeSql(yudingId)+"' ");
				if(list.size()>0){
					ShopCart model = list.get(0);
					textNum.setText(String.valueOf(model.getNum()));
				}
				else textNum.setText("0");
				
				//进入菜品介绍
				item_pic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the dish detail page with this row's fields and the quantity
						// currently shown as "sl".
						Intent intent = new Intent(getActivity(),DainCaiShowActivity.class); 
						intent.putExtra("id", id);
						intent.putExtra("price", price);
						intent.putExtra("litpic", litpic);
						intent.putExtra("title", title);
						intent.putExtra("description", description);
						intent.putExtra("category_name", category_name);
						intent.putExtra("priceyuanjia", priceyuanjia);
						intent.putExtra("sl", textNum.getText());
						 startActivity(intent);
					}
				});
				btn_jian.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// While the shared count is above zero, it is lowered and this dish's row
						// drops by one: a num of 3 becomes 2, and a num of 1 deletes the row and
						// shows 0.
						if( DainCaiActivity.buyNum >0){
							DainCaiActivity.buyNum -- ;
							buyNumView.setText(DainCaiActivity.buyNum+""); 
							buyNumView.setBadgePosition(2);
							buyNumView.show(); 
							List<ShopCart> list =  db.findAllByWhere(ShopCart.class, " goodId='" + escapeSql(id) +"' and orderId='"+escapeSql(yudingId)+"' ");
							if(list.size()>0){
								ShopCart model = list.get(0);
								if(model.getNum()==1){
									db.delete(model);
									textNum.setText("0");
								}else{
									model.setNum(model.getNum()-1);
									db.update(model);
									textNum.setText(String.valueOf(model.getNum()));
								}
							}
						}else{//购物车减少
							// When the shared count is already 0, the dish's row is deleted
							// whatever its num.
							List<ShopCart> list =  db.findAllByWhere(ShopCart.class, " goodId='" + escapeSql(id) +"' and orderId='"+escapeSql(yudingId)+"'");
							if(list.size()>0){
								ShopCart model = list.get(0);
								db.delete(model);
								textNum.setText("0");
							}
						}
						// The total is recomputed from the table after each change.
						textMoney.setText("￥"+ JisuanCart().toString());
					}
				});
				btn_jia.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) { 
						// The shared count rises at once, but the badge text only changes when the
						// flying icon's animation ends.
						DainCaiActivity.buyNum ++ ;
						int[] start_location = new int[2];  
                        v.getLocationInWindow(start_location);
                        buyImg = new ImageView(getActivity());// buyImg是动画的图片
                        buyImg.setImageResource(R.drawable.sign);  
                        setAnim( buyImg, start_location);
                        //判断数据库是否存在订单
						List<ShopCart> list = db.findAllByWhere(ShopCart.class, " goodId='" + escapeSql(id) +"' and orderId='"+escapeSql(yudingId)+"'");
						if(list.size()>0){
							ShopCart model = list.get(0);
							model.setNum(model.getNum()+1);
							db.update(model);
							textNum.setText(String.valueOf(model.getNum()));
						}else{
							ShopCart model = new ShopCart();
							// A new cart row gets a random non-negative int as its id.
							Integer ids = new Random().nextInt(Integer.MAX_VALUE); 
							model.setId(ids.toString());
							model.setNum(1);
							model.setGoodId(id);
							// The discounted price string must parse as a double, or this throws
							// before the row is saved.
							model.setPrice(Double.parseDouble(price));
							model.setTitle(title);
							model.setOrderId(yudingId);
							model.setCode(DainCaiActivity.enterpris_code);
							model.setLitpic(litpic);
							model.setDescription(description); 
							db.save(model);
							textNum.setText(String.valueOf(model.getNum()));
						}
						textMoney.setText("￥"+ JisuanCart().toString());
					}
				});
				return view;
			}
		};

		// The list is emptied before the first load so that page 1 starts from an empty adapter.
		actualListView.setAdapter(listItemsAdapter);
		list.clear();
		listItemsAdapter.notifyDataSetChanged();
        BindData(1);
		fl.addView(pinnedListView);
		return fl;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding makes getView re-read each quantity from the table after the detail page has
		// returned.
		listItemsAdapter.notifyDataSetChanged();// 从菜品页回来，刷新份数
	}
	/**
	 * 计算价格
	 */
	private Double JisuanCart(){
		// Sums price times num over every cart row of this order: rows of 12.5 × 2 and 8 × 1 give
		// 33.0, and no rows give 0.0.
		Double val = 0.00;
    	List<ShopCart> list =  db.findAllByWhere(ShopCart.class, "   orderId='"+escapeSql(yudingId)+"' ");
    	for(ShopCart shopCart: list){
    		val +=  shopCart.getPrice() *shopCart.getNum();
    	}
    	return val;
    }
	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside its SQL string literal: O'Neil
		// becomes O''Neil; null is passed through.
		return value == null ? null : value.replace("'", "''");
	}
	// 是否存在数据
	ArrayList<String> listIds = new ArrayList<String>();

	private void BindData(int page) {
		FinalHttp fh = new FinalHttp();
		 
		// The current search text is read on every call, so later pages use the same query as the
		// first.
		key = query.getText().toString();
		String url = BaseActivity.DOMAIN + "/app/list.ashx?type=enterpris_goods&gtype=2&enterprisCode="
				+ DainCaiActivity.enterpris_code + "&category_name="
				+ URLEncoder.encode(tname) + "&page=" + page + "&key=" + URLEncoder.encode(key);
		    fh.get(url,  new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					try {
						JSONArray jsonArray = new JSONArray(t);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							HashMap<String, Object> item = new HashMap<String, Object>();

							if (jsonObject2.getString("litpic").equals("")) {
								item.put("litpic", "");
							} else {
								// Non-empty picture paths get the server domain prefix, giving
								// setViewImage a full URL.
								item.put("litpic", BaseActivity.DOMAIN
										+ jsonObject2.getString("litpic"));
							} 
							item.put("id", jsonObject2.getString("id"));
							item.put("title", jsonObject2.getString("title"));
							// textPrice carries priceYouhui for display and the cart, while price
							// carries the other price, passed on as priceyuanjia.
							item.put("textPrice", jsonObject2.getString("priceYouhui"));
							item.put("price", jsonObject2.getString("price"));
							item.put("category_name", jsonObject2.getString("category_name"));
							item.put("description", jsonObject2.getString("Summary"));
							// Only unseen ids are appended and only they update pageTotal, so a
							// response made only of duplicates leaves pageTotal unchanged.
							if (!listIds.contains(jsonObject2.getString("id"))) {
								listIds.add(jsonObject2.getString("id"));
								pageTotal = jsonObject2.getInt("pagecount");
								list.add(item);
							}
						}
						listItemsAdapter.notifyDataSetChanged();
						pinnedListView.onRefreshComplete();
					} catch (JSONException e) { 
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// On failure the list is left as it was; only the refresh indicator is
					// stopped.
					pinnedListView.onRefreshComplete();
				}
	        }); 
	}

    /**
     * Same reset as pull-to-refresh, started by the search box.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void afterTextChanged(final Editable arg0) {
        	list.clear();
        	listIds.clear();
    		listItemsAdapter.notifyDataSetChanged();
    		pageIndex = 1;
    		BindData(1);
        } 
        @Override
        public void beforeTextChanged(final CharSequence arg0, final int arg1, final int arg2,
                final int arg3) {} 
        @Override
        public void onTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {}
    };
    private String key = "";
    private ViewGroup anim_mask_layout;//动画层  
    // 创建动画层
    private ViewGroup createAnimLayout() {  
        // Adds a transparent full-screen layer to the window's decor view so the flying icon can
        // move over every other view.
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();   
        LinearLayout animLayout = new LinearLayout(getActivity());  
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
        animLayout.setLayoutParams(lp);  
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);   
        return animLayout;  
    }  
    /**  
     * 设置View在动画层中的起始位置
     */  
    private View addViewToAnimLayout(final ViewGroup vg, final View view,  
            int[] location) {  
        // Margins equal to the tapped button's window position place the icon where the tap
        // happened.
        int x = location[0];  
        int y = location[1];  
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
        lp.leftMargin = x;  
        lp.topMargin = y;  
        view.setLayoutParams(lp);   
        return view;  
    }  
    /**
     * 商品添加到购物车动画
     */  
    private void setAnim(final View v, int[] start_location) { 
    	anim_mask_layout = null;  
        anim_mask_layout = createAnimLayout();  
        anim_mask_layout.addView(v);//把动画图片添加到动画层  
        final View view = addViewToAnimLayout(anim_mask_layout, v,  
                start_location);  
        int[] end_location = new int[2];// 这里是获取购物车的坐标  
        shopCart.getLocationInWindow(end_location);
        // endX moves the icon to x = 40 in window terms and endY down to the cart's row: a start
        // at (600, 900) with the cart at y 1700 gives endX -560 and endY 800.
        int endX =0- start_location[0]+40;// 动画位移的X坐标  
        int endY =  end_location[1]- start_location[1];// 动画位移的y坐标  
        // Linear horizontal motion combined with accelerating vertical motion makes the icon fall
        // along a curve.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0,endX, 0, 0);  
        translateAnimationX.setInterpolator(new LinearInterpolator());  
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数  
        translateAnimationX.setFillAfter(true);  
        TranslateAnimation translateAnimationY = new TranslateAnimation(0,0, 0, endY);  
        translateAnimationY.setInterpolator(new AccelerateInterpolator());  
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数  
        translateAnimationX.setFillAfter(true);  
        AnimationSet set = new AnimationSet(false);  
        set.setFillAfter(false);  
        set.addAnimation(translateAnimationY);  
        set.addAnimation(translateAnimationX);  
        // The 800 ms duration set on the whole set applies to both translations.
        set.setDuration(800);// 动画的执行时间  
        view.startAnimation(set);  
        // 动画监听事件  
        set.setAnimationListener(new AnimationListener() {  
            // 动画的开始  
            @Override  
            public void onAnimationStart(Animation animation) { 
               v.setVisibility(View.VISIBLE);  
            }  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
            @Override  
            public void onAnimationEnd(Animation animation) { 
                // The icon is hidden at the end, and the badge then shows the shared count raised
                // by the tap.
                v.setVisibility(View.GONE);  
                buyNumView.setText(DainCaiActivity.buyNum+""); 
                buyNumView.setBadgePosition(2);
    			buyNumView.show(); 
            }  
        });  
    }  
}
