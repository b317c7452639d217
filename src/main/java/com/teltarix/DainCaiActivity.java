/*
 * Lets the user browse one enterprise's dishes by category and shows the running cart total for
 * the current booking. onCreate copies the intent extras into fields, several of them static so
 * that DainCaiShowActivity and the list fragments can read them, then builds one ViewPager page
 * per catalog through MyPagerAdapter. JisuanCart rebuilds the money total and the item count from
 * the ShopCart rows whose orderId equals yudingId. It runs on create, start, restart and resume,
 * so changes made on other screens show up on return. A yudingId of "-1" turns this into a
 * display-only view without ordering controls.
 */
package com.teltarix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.teltarix.model.ShopCart;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class DainCaiActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Cart-wide item count. Other screens change it directly, and JisuanCart overwrites it with
	 * the total from the database.
	 */
	public static int buyNum = 0;// 购买数量
	private TextView tjsp;
	private ViewPager pager;
	private CategoryTabStrip tabs;
	private MyPagerAdapter adapter;
	String[] arrcatalogs;
	String[] catalogIds;
	public static String enterpris_code = "";
	protected FinalDb db;
	private TextView textMoney;
	private ImageView shopCart;
	public static BadgeView buyNumView;// 提示信息
	public static String e_user_code;
    /**
     * Booking id that scopes every ShopCart query. This activity must set it before
     * DainCaiShowActivity reads it.
     */
    public static String yudingId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dain_cai);
		Intent t = getIntent();
		e_user_code = t.getStringExtra("user_code");
		yudingId = t.getStringExtra("yudingId");
		enterpris_code = t.getStringExtra("enterpris_code");
		btn_more = (ImageView) findViewById(R.id.btn_more);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		query = (EditText) findViewById(R.id.query);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		ben_del = (Button) findViewById(R.id.ben_del);
		tjsp = (TextView) findViewById(R.id.tjsp);
		title = (TextView) findViewById(R.id.title);
		
		textMoney = (TextView) findViewById(R.id.textMoney);
		shopCart = (ImageView) findViewById(R.id.shopping_img_cart);// 购物车
		buyNumView = new BadgeView(this, shopCart);

		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBackgroundColor(Color.RED);
		buyNumView.setTextSize(12f);
		ben_del.setOnClickListener(this);
		tjsp.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		// gtype, yudingId and roomID are later compared with equals, so the intent must supply all
		// three.
		code = t.getStringExtra("code");
		gtype = t.getStringExtra("gtype");
		roomID=t.getStringExtra("roomID");
		
		if(t.getStringExtra("serviceType")!=null)
			serviceType= t.getStringExtra("serviceType");
		
		// catalogIds is indexed by the same positions as arrcatalogs, so it needs at least as many
		// entries.
		arrcatalogs = t.getStringArrayExtra("catalogs");
		catalogIds = t.getStringArrayExtra("catalogIds");
		db = FinalDb.create(this);
		tabs = (CategoryTabStrip) findViewById(R.id.category_strip);
		pager = (ViewPager) findViewById(R.id.view_pager);
		// The adapter copies arrcatalogs in its constructor, which is why the arrays are read
		// before it is created.
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		imageLoader = FinalBitmap.create(this);
		if(gtype.equals("1")){
			title.setText("亲，请适量点菜！");
		}else {
			title.setText("亲，请适量点菜！");
		}
		
		// Display-only mode hides the order bar and the submit link and changes the title.
		if(yudingId.equals("-1")){
			title.setText("菜品展示");
			bottom.setVisibility(View.GONE);
			tjsp.setVisibility(View.GONE);
		}
		JisuanCart();
	}
	String roomID;
	/**
	 * Supplies one tab per catalog name, titled with that name. Each tab holds a
	 * CaipinListFragment built from the position, the matching catalog id and the booking id.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final List<String> catalogs = new ArrayList<String>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);

			for (int i = 0; i < arrcatalogs.length; i++) {
				catalogs.add(arrcatalogs[i]);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return catalogs.get(position);
		}

		@Override
		public int getCount() {
			return catalogs.size();
		}

		@Override
		public Fragment getItem(int position) {
			return CaipinListFragment.newInstance(position,
					catalogIds[position], yudingId);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 计算
	 */
	private void JisuanCart() {
		Double hj = 0.0;
		int num = 0;
		// Single quotes in yudingId are doubled so the value stays inside the SQL string literal.
		List<ShopCart> model = db.findAllByWhere(ShopCart.class, " orderId='"+String.valueOf(DainCaiActivity.yudingId).replace("'", "''")+"'");
		// Sums price times quantity and the quantities themselves: rows priced 12.5 x 2 and 8.0 x
		// 1 give 33.0 and 3, shown as "￥33.0" with a badge of 3.
		for (ShopCart i : model) {
			hj = hj + i.getPrice() * i.getNum();
			num = num + i.getNum();
		}
		buyNum = num;
		textMoney.setText("￥" + hj.toString());
		if (buyNumView != null) {
			buyNumView.setText("" + buyNum);
			buyNumView.setBadgePosition(2);
			buyNumView.show();
		}
	}

	private EditText query;
	String code;
	private ImageView btn_back;
	private ImageView btn_more;

	String id;
	SimpleAdapter listItemsAdapter;
	@Override
	protected void onStart() {
		super.onStart();
		JisuanCart();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		JisuanCart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		JisuanCart();
	}

	@Override
	public void onClick(View v) {
		// Every click plays the alpha animation before its action.
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tjsp:
			
			// The takeaway value of roomID sends the user to WaiMaiActivity with that same value.
			// Any other room goes to MyDianCaiActivity together with the service type.
			if(roomID.equals("外卖")){
				Intent in1= new Intent(this,WaiMaiActivity.class);
				in1.putExtra("yudingId",yudingId);
				in1.putExtra("user_code", e_user_code);
				in1.putExtra("roomID","外卖");
				startActivity(in1);
			}else{
				Intent in= new Intent(this,MyDianCaiActivity.class);
				in.putExtra("user_code", e_user_code);
				in.putExtra("yudingId",yudingId);
				in.putExtra("serviceType", serviceType);
				in.putExtra("roomID", roomID);
				startActivity(in);
			}
			
			break;
		case R.id.ben_del: {
			if(roomID.equals("外卖")){
				Intent in= new Intent(this,WaiMaiActivity.class);
				in.putExtra("yudingId",yudingId);
				in.putExtra("user_code", e_user_code);
				in.putExtra("roomID","外卖");
				startActivity(in);
			}else {
				Intent in= new Intent(this,MyDianCaiActivity.class);
				in.putExtra("user_code", e_user_code);
				in.putExtra("yudingId",yudingId);
				in.putExtra("serviceType", serviceType);
				// Unlike the tjsp branch, this branch sends no roomID extra.
				startActivity(in);
			}			
		}
			break;
		default:
			break;
		}
	}

	private Button ben_del;
	private LinearLayout bottom;
	String gtype;
	private TextView title;
	FinalBitmap imageLoader;
	/**
	 * Kept when the intent has no serviceType extra, and forwarded to MyDianCaiActivity.
	 */
	String serviceType="点菜";
}
