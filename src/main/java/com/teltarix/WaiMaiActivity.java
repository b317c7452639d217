/*
 * Shows a delivery checkout screen for the cart rows stored locally under the current order id
 * (yudingId). onCreate builds the delivery-time spinner and the list adapter, then calls BindData,
 * which loads the ShopCart rows into list; the row plus and minus buttons write ShopCart rows and
 * call Jisuan to refresh the totals. A server address list fills the shared address fields, and
 * onResume reloads it. On confirmation, btnClick joins the cart rows into comma-separated request
 * parameters and posts them, clearing the local cart when the server answers "1".
 */
package com.teltarix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.model.ShopCart;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaiMaiActivity extends BaseActivity {
	private PullToRefreshListView pinnedListView;
	/**
	 * Paging counters for the pull-to-refresh list. BindData sets pageTotal to 1 for any non-empty
	 * cart, so the first last-item event moves pageIndex to 2 and only shows the no-more-data
	 * toast.
	 */
	private int pageIndex = 1;
	private int pageTotal = 1;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Values read from the launching Intent. serviceType keeps its default unless the extra is
	 * present, but roomID is overwritten with the extra even when that extra is null.
	 */
	String roomID = "-1";
	String serviceType = "点菜";
	String sex = "先生";
	/**
	 * Payment choice sent as upaytype; btnClick switches it between "weixin" and "alipay".
	 */
	String paytype = "weixin";
	/**
	 * Address fields come from the server address list. When the add-address form is showing,
	 * submit overwrites them with the edit boxes instead.
	 */
	String aid = "";
	String address = "";
	String menpai = "";
	String name = "";
	String mobile = "";
	String asex = "";
	/**
	 * Cart total computed by BindData and sent as the money parameter at submit. Jisuan writes it
	 * again after every plus or minus change.
	 */
	double money = 0;

	@ViewInject(id = R.id.pssj)
	Spinner pssj;
	private ArrayAdapter<String> adapter;
	/**
	 * Spinner entries. The static default holds only the immediate-delivery choice, and onCreate
	 * replaces it with that choice followed by the generated time slots.
	 */
	private static String[] arrkclx = { "立即配送"};
	ArrayList<String> times = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wai_mai);
		

		// Builds 15-minute delivery slots from now up to the 20 o'clock hour. An hour before 10 is
		// raised to 10, but the starting minute always comes from the clock. At 14:37 this gives
		// "14:37", "14:52", "15: 00", "15:15" … "20:45". At 08:20 it gives "10:20", "10:35",
		// "10:50", "11: 00" and so on. From 21:00 on, the loop runs zero times and only the
		// immediate entry remains.
		SimpleDateFormat df = new SimpleDateFormat("HH");//设置日期格式

		int houra = Integer.parseInt(df.format(new Date()));
		if(houra<10){
			houra=10;
		}

		SimpleDateFormat df3 = new SimpleDateFormat("mm");//设置日期格式
		int mina = Integer.parseInt(df3.format(new Date()));
		for(int i=houra;i<=20;i++){
			if(i==houra){
				for(int j=mina;j<=59;j+=15){
					// A zero minute is written as ": 00" with a space, while other minutes are
					// plain integers, so a start minute of 5 appears as "14:5".
					if(j == 0){
						times.add(i + ": 00");
					}else{
						times.add(i + ":" + j);
					}
				}
			}else{
				for(int j=0;j<=59;j+=15){
					if(j == 0){
						times.add(i + ": 00");
					}else{
						times.add(i + ":" + j);
					}
				}
			}

		}
		/*配送时间*/
		arrkclx = new String[times.size() + 1];
		arrkclx[0] = "立即配送";
		for(int i = 0;i < times.size();i++){
			arrkclx[i+1] = times.get(i);
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrkclx);
		// 第三步：为适配器设置下拉列表下拉时的菜单样式。
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 第四步：将适配器添加到下拉列表上
		pssj.setAdapter(adapter);


		// mContext, fb and db must be set before BindData and the adapter's getView run, since
		// both read the cart through db and load images through fb.
		mContext = this;
		initPopupWindow();
		fb = FinalBitmap.create(this);
		db = FinalDb.create(this);
		Intent intent = getIntent();	
		
		
		e_user_code = intent.getStringExtra("user_code");
		yudingId = intent.getStringExtra("yudingId");
		roomID = intent.getStringExtra("roomID");
		if(intent.getStringExtra("serviceType")!=null)
			serviceType=intent.getStringExtra("serviceType");

		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
		pinnedListView
		.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				pageIndex++;
				if (pageIndex > pageTotal) {

					Toast.makeText(WaiMaiActivity.this, "没有更多数据了",
							Toast.LENGTH_SHORT).show();

				} else {
					BindData(pageIndex);
				}

			}
		});
		ListView actualListView = pinnedListView.getRefreshableView();
		registerForContextMenu(actualListView);

		// Binds the litpic, title, description and textPrice keys of each row map to the item
		// layout. The overrides below add the image fallback and the quantity controls.
		listItemsAdapter = new SimpleAdapter(this, list,
				R.layout.caipin_list_item, new String[] { "litpic", "title", "description", "textPrice"},
				new int[] { R.id.item_pic, R.id.item_title, R.id.item_desc, R.id.textPrice}) {
			@Override
			public void setViewImage(ImageView v, String value) {
				// An empty litpic shows a built-in drawable; any other value is passed to
				// fb.display as the image source.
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
			public View getView(int position, View convertView, ViewGroup parent)  { 
				// Reads the row values up front into final locals so the click listeners below can
				// capture them. BindData puts every one of these keys.
				final String id =   list.get(position).get("id").toString();
				final String price =   list.get(position).get("textPrice").toString();
				final String title =   list.get(position).get("title").toString();
				final String litpic =   list.get(position).get("litpic").toString();
				final String description =   list.get(position).get("description").toString();

				View view = super.getView(position, convertView, parent);

				TextView textPrice=(TextView)view.findViewById(R.id.textPrice) ;
				// Replaces the price text bound by SimpleAdapter with a currency prefix and a
				// per-portion suffix.
				textPrice.setText("￥"+price+"例");

				TextView goodtitle=(TextView)view.findViewById(R.id.goodtitle) ;
				goodtitle.setText(title);


				ImageView btn_jian=(ImageView)view.findViewById(R.id.btn_jian);
				ImageView btn_jia=(ImageView)view.findViewById(R.id.btn_jia);

				final TextView textNum=(TextView)view.findViewById(R.id.textNum);

				// The displayed count comes from the ShopCart row whose id matches this item,
				// looked up again on every getView call.
				List<ShopCart> list = db.findAllByWhere(ShopCart.class, " id=" + quoted(id));
				if(list.size()>0){
					ShopCart model = list.get(0);

					textNum.setText(String.valueOf(model.getNum()));

				}

				// Minus deletes the row when its quantity is 1 rather than storing 0; with no row,
				// nothing changes. After a change, Jisuan recomputes the totals from the database.
				btn_jian.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						List<ShopCart> list = db.findAllByWhere(ShopCart.class, " id=" + quoted(id));
						if (list.size() > 0) {
							ShopCart model = list.get(0);
							if(model.getNum()==1){
								db.delete(model);
								textNum.setText("0");
							}else{
								model.setNum(model.getNum() - 1);

								db.update(model);
								textNum.setText(String.valueOf(model.getNum()));
							}

							Jisuan();
						}
					}
				});
				// Plus increments an existing row, or saves a new one with quantity 1, this item's
				// fields and DainCaiActivity.enterpris_code as its code. Double.parseDouble throws
				// on a price text that is not a number.
				btn_jia.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						List<ShopCart> list = db.findAllByWhere(ShopCart.class, " id=" + quoted(id));
						if (list.size() > 0) {
							ShopCart model = list.get(0);
							model.setNum(model.getNum() + 1);
							db.update(model);
							textNum.setText(String.valueOf(model.getNum()));						

						} else {
							ShopCart model=new ShopCart();
							model.setId(id);
							model.setGoodId((String) WaiMaiActivity.this.list.get(position).get("goodId"));
							model.setOrderId(yudingId);
							model.setNum(1);
							model.setPrice(Double.parseDouble(price));
							model.setTitle(title);
							model.setCode(DainCaiActivity.enterpris_code);
							model.setLitpic(litpic);		
							model.setDescription(description);
							db.save(model);
							textNum.setText(String.valueOf(model.getNum()));

						}
						Jisuan();

					}
				});

				return view;
			}
		};
		actualListView.setAdapter(listItemsAdapter);




		// Must run after the adapter is attached, because BindData calls setListViewHeight and
		// notifyDataSetChanged on listItemsAdapter.
		BindData(1);
		FinalHttp fh = new FinalHttp();
		// Loads the first page of saved addresses for user_code; the response is a JSON array of
		// address objects.
		fh.get(WaiMaiActivity.DOMAIN+"/app/user.ashx?type=addressList&code="+user_code+"&page=1",
				new AjaxCallBack<String>() {


			@Override
			public void onSuccess(String t) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(t);
					// Entry 0 is selected first, then any entry with moren "1" overrides it, the
					// last such entry winning. For [A(moren 0), B(moren 1)] the result is B; with
					// no flagged entry it stays A. A missing key makes getString throw, which
					// reaches the catch below.
					if(jsonArray.length()>0){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							if(i==0){

								aid=jsonObject2.getString("id");
								asex=jsonObject2.getString("sex");
								address=jsonObject2.getString("address");
								menpai=jsonObject2.getString("menpai");
								name=jsonObject2.getString("name");
								mobile=jsonObject2.getString("mobile");
							}
							if(jsonObject2.getString("moren").equals("1")){
								aid=jsonObject2.getString("id");
								asex=jsonObject2.getString("sex");
								address=jsonObject2.getString("address");
								menpai=jsonObject2.getString("menpai");
								name=jsonObject2.getString("name");
								mobile=jsonObject2.getString("mobile");
							}

						}

						lname.setText(name+"  "+asex+"   "+mobile);
						laddress.setText("地址： "+address+" "+menpai+" ");

						// With at least one address, the summary is shown and the entry form
						// hidden. With an empty list the form shows, and submit then reads the
						// address from the edit boxes.
						seladdress.setVisibility(View.VISIBLE);
						addaddress.setVisibility(View.GONE);
					}else{
						seladdress.setVisibility(View.GONE);
						addaddress.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WaiMaiActivity.this, "数据返回错误，请稍后再试...",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});

	}

	/**
	 * Fixes the ListView height at the sum of its first pSize rows plus one divider per row. For
	 * example, three 120 px rows with a 2 px divider give 366. measure(0,0) measures each row with
	 * unspecified constraints.
	 */
	private void setListViewHeight(ListView listView, SimpleAdapter adapter,
			int pSize) {
		int totalHeight = 0;
		for (int i = 0; i < pSize; i++) {
			View listItem = adapter.getView(i, null, listView);

			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (pSize ));
		listView.setLayoutParams(params);
	}

	/**
	 * Escapes a value for the WHERE text given to findAllByWhere. sqlEscapeString wraps it in
	 * single quotes and doubles any inner quote, and String.valueOf turns null into the text
	 * "null".
	 */
	private static String quoted(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Adds one row map per ShopCart whose orderId equals yudingId, appending to list without
	 * clearing it. It also sums money as num × price over the same rows.
	 */
	private void BindData(int pageIndex) {
		List<ShopCart> cartlist=db.findAllByWhere(ShopCart.class," orderId=" + quoted(yudingId));
		
		int mum=0;
		money=0;
		for(ShopCart shopCart:cartlist){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("litpic", shopCart.getLitpic());
			map.put("id", shopCart.getId());
			map.put("goodId", shopCart.getGoodId());
			map.put("title", shopCart.getTitle());
			map.put("textPrice", shopCart.getPrice());
			map.put("description", shopCart.getDescription());
			mum+=shopCart.getNum();
			money+=shopCart.getNum()*shopCart.getPrice();
			pageTotal=1;
			list.add(map);
			// Runs once per row, so the last call measures every row now in list.
			setListViewHeight(pinnedListView.getRefreshableView(),
					listItemsAdapter, list.size());

		}
		Jisuan();			
		listItemsAdapter.notifyDataSetChanged();
		pinnedListView.onRefreshComplete();

	}
	/**
	 * Recomputes the totals from the database rather than from list, so every plus or minus change
	 * is reflected. For example, rows 2 × 12.5 and 1 × 8.0 show 33.0 and 3.
	 */
	private void Jisuan() {
		
		List<ShopCart> cartlist=db.findAllByWhere(ShopCart.class," orderId=" + quoted(yudingId));
		int mum=0;
		double money=0;
		for(ShopCart shopCart:cartlist){
			mum+=shopCart.getNum();
			money+=shopCart.getNum()*shopCart.getPrice();
		}
		
		textHeji.setText("合计：￥ "+money+" ");
		textZongji.setText("总计："+mum+" 例");
		this.money = money;
	}

	/**
	 * Every click first plays the alpha animation, then dispatches by view id. The clicks arrive
	 * here through the click attribute of the ViewInject fields below.
	 */
	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {

		case R.id.btn_more:
			// Toggles popupWindow below btn_more, offset by half of its layout width.
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(btn_more,
						btn_more.getLayoutParams().width / 2, 0);
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.btn_back:
			finish();

			break;
		case R.id.tjsp:
			finish();
			break;
		case R.id.ben_del:
			// Submission happens only from the positive button of this confirmation dialog; the
			// negative button just closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

			builder.setTitle("确认提交吗?");

			builder.setPositiveButton("提交",
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// 提交操作
					List<ShopCart> cartlist=db.findAllByWhere(ShopCart.class," orderId=" + quoted(yudingId));
					
					// An empty cart only shows a toast: no request is sent and no loading dialog
					// is opened.
					if(cartlist.size()<=0){
						Toast.makeText(WaiMaiActivity.this, "你还没有点菜哦！",
								Toast.LENGTH_SHORT).show();
					}else{
						FinalHttp fh = new FinalHttp();
						dialogLoading = new HkDialogLoading(WaiMaiActivity.this);
						dialogLoading.show();

						AjaxParams params = new AjaxParams();
						//点菜
						String user_code ="";//点餐人
						String enterpris_code ="";
						String enterpris_user_code ="";//是你服务的后厨人
						String good_id ="";
						String num ="";
						String price="";
						String yudingIds="";
						String kouwei="";
						//外卖
						String upaytype="weixin";
						String uaddress="";//地址
						String umenpai="";
						String uname="";
						String umobile="";
						String uasex="";
						String shijian=pssj.getSelectedItem().toString();//配送时间
						
						// When the entry form is showing, the typed address and the sex chosen
						// with nan/nv replace the server values before they are copied into the
						// request.
						if(seladdress.getVisibility()==View.GONE){
							address=eaddress.getText().toString();
							menpai=emenpai.getText().toString();
							mobile=emobile.getText().toString();
							name=ename.getText().toString();
							asex=sex;
						}
						// Builds parallel comma-joined lists, one entry per cart row. For goods 7
						// and 9 with quantities 2 and 1, good_id is "7,9" and num is "2,1", while
						// user_code, enterpris_code, enterpris_user_code and yudingId repeat one
						// value twice. Address and payment values are taken once, on the first
						// row.
						int i=1;
						for(ShopCart shopCart:cartlist){
							if(i==1){
								user_code=BaseActivity.user_code;
								//外卖
								upaytype=paytype;
								uaddress=address;//地址
								umenpai=menpai;
								umobile=mobile;
								uname=name;
								uasex=asex;

								enterpris_code=DainCaiActivity.enterpris_code;
								enterpris_user_code=e_user_code;
								good_id=shopCart.getGoodId();
								num=String.valueOf(shopCart.getNum());
								price=String.valueOf(shopCart.getPrice());
								yudingIds=yudingId;	
								kouwei=shopCart.getDescription();
							}else{
								user_code+=","+BaseActivity.user_code;
								enterpris_code+=","+DainCaiActivity.enterpris_code;
								enterpris_user_code+=","+e_user_code;
								yudingIds+=","+yudingId;
								good_id+=","+shopCart.getGoodId();
								num+=","+String.valueOf(shopCart.getNum());
								price+=","+String.valueOf(shopCart.getPrice());
								kouwei+=","+String.valueOf(shopCart.getDescription());
							}
							i++;

						}
						// serviceType is always sent as the fixed delivery value, and taihaoId as
						// -1, whatever the serviceType and roomID fields hold.
						params.put("upaytype", upaytype);
						params.put("uaddress", uaddress);
						params.put("umenpai", umenpai);
						params.put("umobile", umobile);
						params.put("uname", uname);
						params.put("shijian", shijian);
						params.put("beizhu", beizhu.getText().toString());
						params.put("uasex", uasex);
						params.put("money", String.valueOf(money));
						params.put("user_code", user_code);
						params.put("enterpris_code", enterpris_code);
						params.put("enterpris_user_code", enterpris_user_code);
						params.put("good_id", good_id);
						params.put("yudingId", yudingIds);
						params.put("serviceType", "外卖");
						params.put("isyuding", "2");
						params.put("kouwei", kouwei);
						params.put("taihaoId", "-1");
						params.put("num", num);
						params.put("price", price);

						fh.post(WaiMaiActivity.DOMAIN
								+ "/app/user.ashx?type=AddWaiMai", params,
								new AjaxCallBack<String>() {

							@Override
							public void onSuccess(String t) {
								// Only the exact body "1" counts as success; any other body is
								// shown inside the failure toast.
								if (t.equals("1")) {
									//提交订单成功之后，先把本地已提交的项目删除
									db.deleteByWhere(ShopCart.class, " orderId=" + quoted(yudingId));
									
									Toast.makeText(WaiMaiActivity.this, "提交成功！",
											Toast.LENGTH_SHORT).show();
									dialogLoading.dismiss();
									Intent intent = new Intent(WaiMaiActivity.this, MyOrderActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
									startActivity(intent);
									WaiMaiActivity.this.finish();
								} else {
									dialogLoading.dismiss();
									Toast.makeText(WaiMaiActivity.this,
											"提交失败," + t +"！", Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// A network failure dismisses the loading dialog and leaves the
								// local cart as it was.
								Toast.makeText(WaiMaiActivity.this, "操作失败！",
										Toast.LENGTH_SHORT).show();
								dialogLoading.dismiss();
							}
						});
					}
				}
			});

			builder.setNegativeButton("再看看",
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			builder.create().show();
			break;


		case R.id.nan:
			// nan and nv are kept mutually exclusive here by hand. sex is used only when the entry
			// form supplies the address, and btn_edit also passes it on.
			nan.setChecked(true);
			nv.setChecked(false);
			sex = "先生";
			break;
		case R.id.nv:
			nv.setChecked(true);
			nan.setChecked(false);
			sex = "女士";
			break;

		case R.id.beizhu:
			// Opens the remark editor; request code 12 is the one handled in onActivityResult.
			Intent intent = new Intent(WaiMaiActivity.this,
					WaiMaibeiZhuActivity.class);
			startActivityForResult(intent, 12);
			break;


		case R.id.btn_weoxom:
			btn_weoxom.setChecked(true);
			btn_alipay.setChecked(false);
			paytype = "weixin";
			break;
		case R.id.btn_alipay:
			btn_alipay.setChecked(true);
			btn_weoxom.setChecked(false);
			paytype = "alipay";
			break;

		case R.id.btn_edit:
			// Passes the shown address to MyAddressAddActivity, with the address id under the
			// "code" key and sex rather than asex.
			Intent intent2 = new Intent(WaiMaiActivity.this,
					MyAddressAddActivity.class);
			intent2.putExtra("code", aid);
			intent2.putExtra("address", address);
			intent2.putExtra("menpai", menpai);
			intent2.putExtra("name", name);
			intent2.putExtra("mobile", mobile);
			intent2.putExtra("sex", sex);
			startActivity(intent2);
			break;


		}

	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		switch (requestCode) {
		case 12:

			// A result carrying a content extra replaces the remark text; resultCode is not
			// checked.
			if (intent != null && intent.getStringExtra("content") != null) {
				beizhu.setText(intent.getStringExtra("content")
						);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
	/**
	 * Local ShopCart storage shared by the list, the quantity buttons, the totals and submit.
	 */
	private FinalDb db;
	//数据适配器
	SimpleAdapter listItemsAdapter;
	FinalBitmap fb;
	
	
	/**
	 * ViewInject ties each field to the view with that id; where click is set, that view's clicks
	 * go to btnClick.
	 */
	@ViewInject(id = R.id.addaddress)
	LinearLayout addaddress;

	@ViewInject(id = R.id.name)
	EditText ename;

	@ViewInject(id = R.id.menpai)
	EditText emenpai;


	@ViewInject(id = R.id.textHeji)
	TextView textHeji;

	@ViewInject(id = R.id.textZongji)
	TextView textZongji;

	@ViewInject(id = R.id.seladdress)
	LinearLayout seladdress;

	@ViewInject(id = R.id.laddress)
	TextView laddress;

	@ViewInject(id = R.id.lname)
	TextView lname;

	@ViewInject(id = R.id.address)
	EditText eaddress;

	@ViewInject(id = R.id.mobile)
	EditText emobile;
	@ViewInject(click = "btnClick", id = R.id.btn_edit)
	ImageButton btn_edit;

	@ViewInject(click = "btnClick", id = R.id.beizhu)
	EditText beizhu;

	@ViewInject(click = "btnClick", id = R.id.nan)
	RadioButton nan;

	@ViewInject(click = "btnClick", id = R.id.btn_alipay)
	RadioButton btn_alipay;

	@ViewInject(click = "btnClick", id = R.id.btn_weoxom)
	RadioButton btn_weoxom;	

	@ViewInject(click = "btnClick", id = R.id.nv)
	RadioButton nv;

	@ViewInject(click = "btnClick", id = R.id.ben_del)
	Button ben_del;

	@ViewInject(click = "btnClick", id = R.id.tjsp)
	TextView tjsp;

	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;

	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;

	/**
	 * Both are read from the Intent in onCreate. yudingId selects the cart rows, and e_user_code
	 * is sent as enterpris_user_code.
	 */
	String e_user_code;
	String yudingId;

	/**
	 * Reloads the address list each time the screen returns to the foreground, using the same
	 * selection rules as the request in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();




		FinalHttp fh = new FinalHttp();
		fh.get(WaiMaiActivity.DOMAIN+"/app/user.ashx?type=addressList&code="+user_code+"&page=1",
				new AjaxCallBack<String>() {


			@Override
			public void onSuccess(String t) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(t);
					if(jsonArray.length()>0){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							if(i==0){

								aid=jsonObject2.getString("id");
								asex=jsonObject2.getString("sex");
								address=jsonObject2.getString("address");
								menpai=jsonObject2.getString("menpai");
								name=jsonObject2.getString("name");
								mobile=jsonObject2.getString("mobile");
							}
							if(jsonObject2.getString("moren").equals("1")){
								aid=jsonObject2.getString("id");
								asex=jsonObject2.getString("sex");
								address=jsonObject2.getString("address");
								menpai=jsonObject2.getString("menpai");
								name=jsonObject2.getString("name");
								mobile=jsonObject2.getString("mobile");
							}

						}

						lname.setText(name+"  "+asex+"   "+mobile);
						laddress.setText("地址： "+address+" "+menpai+" ");

						seladdress.setVisibility(View.VISIBLE);
						addaddress.setVisibility(View.GONE);
					}else{
						seladdress.setVisibility(View.GONE);
						addaddress.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WaiMaiActivity.this, "数据返回错误，请稍后再试...",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});

	}



}
