/*
 * Shows the locally stored cart rows for one reservation (rows whose orderId equals yudingId),
 * lets the user change each dish's quantity, and submits the whole cart to the server. onCreate
 * reads the intent extras, builds the list adapter and calls BindData once to copy the database
 * rows into the list backing the adapter. Each row's plus and minus buttons write straight to
 * FinalDb and then call Jisuan, which re-reads the rows and refreshes both total labels.
 * Submitting joins every row's values into comma-separated parameters and deletes the local rows
 * only after the server answers "1".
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.model.ShopCart;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

//我的点菜
public class MyDianCaiActivity extends BaseActivity  {
	@ViewInject(id=R.id.textHeji) TextView textHeji;
	@ViewInject(id=R.id.textZongji) TextView textZongji;
	@ViewInject(id=R.id.btn_more,click="btnClick") ImageView btn_more;
	@ViewInject(id=R.id.ben_del,click="btnClick")  Button ben_del;
	@ViewInject(id=R.id.btn_back,click="btnClick") ImageView btn_back;
	@ViewInject(id=R.id.tjsp,click="btnClick") TextView tjsp;
	private PullToRefreshListView pinnedListView;
	private FinalDb db;
	/**
	 * Paging counters; pageTotal is only ever set to 1, so any last-item event after the first
	 * load takes the "no more data" branch.
	 */
	private int pageIndex=1;
	private int pageTotal=1;
	 String e_user_code;
	 String yudingId;
	SimpleAdapter listItemsAdapter;
	/**
	 * Rows backing the adapter, one map per cart row with the keys litpic, id, goodId, title,
	 * textPrice and description.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	FinalBitmap fb ;
	String roomID="-1";
	/**
	 * Defaults to "点菜" unless the intent supplies a serviceType extra; it is sent unchanged with
	 * the submit request.
	 */
	String serviceType="点菜";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dian_cai);
		mContext = this;
		initPopupWindow();
		fb  = FinalBitmap.create(this);
		db = FinalDb.create(this);
		Intent intent = getIntent();
		e_user_code = intent.getStringExtra("user_code");
		yudingId = intent.getStringExtra("yudingId");
		roomID=intent.getStringExtra("roomID");
		if (intent.getStringExtra("serviceType")!=null) serviceType=intent.getStringExtra("serviceType");

		pinnedListView = (PullToRefreshListView) findViewById(R.id.pinnedListView);
		pinnedListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// pageIndex is incremented before the check, so on the first event it becomes 2,
				// exceeds pageTotal 1, and the toast is shown.
				pageIndex++;
				if (pageIndex>pageTotal)
				{
					Toast.makeText(MyDianCaiActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}else
				{
					BindData(pageIndex);
				}
			}
		});
		ListView actualListView = pinnedListView.getRefreshableView();
		registerForContextMenu(actualListView);
		listItemsAdapter = new SimpleAdapter(this, list,
				R.layout.caipin_list_item,
				new String[] { "litpic",  "title", "description", "textPrice" },
				new int[] { R.id.item_pic, R.id.item_title, R.id.item_desc,
						R.id.textPrice }){
			 @Override
			 public void setViewImage(ImageView v, String value) {

				 // Only the picture view gets special handling: an empty litpic shows a bundled
				 // placeholder, anything else is loaded by FinalBitmap.
				 if (v.getId()==R.id.item_pic){
					 if (value.equals("")){
						 v.setImageResource(R.drawable.biz_navigation_tab_news);
					 }
					 else {
						 fb.display(v, value);
					 }
				 }
				 else {
					 super.setViewImage(v, value);
				 }
			 }
			@Override
			public View getView(int position, View convertView,
								ViewGroup parent) {
				// Row values are read here from the activity's list field, before the local
				// variable named list is declared further down and hides it.
				final String id=list.get(position).get("id").toString();
				final String price=list.get(position).get("textPrice").toString();
				final String title=list.get(position).get("title").toString();
				final String litpic=list.get(position).get("litpic").toString();
				final  String description=list.get(position).get("description").toString();
				View 	view = super.getView(position, convertView, parent);
				TextView textPrice = (TextView)view.findViewById(R.id.textPrice);
				// Overwrites the plain price bound by the base adapter, so a price of 12.5 is
				// shown as "￥12.5例".
				textPrice.setText("￥" + price +"例");
				TextView goodtitle = (TextView)view.findViewById(R.id.goodtitle);
				goodtitle.setText(title);
				final ImageView btn_jian = (ImageView)view.findViewById(R.id.btn_jian);
				final  ImageView btn_jia = (ImageView)view.findViewById(R.id.btn_jia);
				final  TextView textNum = (TextView)view.findViewById(R.id.textNum);
				// The displayed quantity comes from the database row with this id, not from the
				// list map, so it reflects any earlier plus or minus clicks.
				List<ShopCart> list = db.findAllByWhere(ShopCart.class, " id="+quote(id));
				if (list.size()>0){
					ShopCart model  = list.get(0);
					textNum.setText(String.valueOf(model.getNum()));
				}
				btn_jian.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<ShopCart> list = db.findAllByWhere(ShopCart.class, " id="+quote(id));
						if (list.size()>0){
							ShopCart model  = list.get(0);
							// A quantity of 1 is removed rather than stored as 0, so having no
							// database row means a quantity of zero.
							if (model.getNum()==1){
								db.delete(model);
								textNum.setText("0");
							}
							else{
								model.setNum(model.getNum() - 1);
								db.update(model);
								textNum.setText(String.valueOf(model.getNum()));
							}
							Jisuan();
						}
					}
				});
				btn_jia.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each click re-queries the row instead of keeping a reference, so the
						// stored num is always the one incremented.
						List<ShopCart> list = db.findAllByWhere(ShopCart.class, " id="+quote(id));
						if (list.size()>0){
							ShopCart model  = list.get(0);
							model.setNum(model.getNum() + 1);
							db.update(model);
							textNum.setText(String.valueOf(model.getNum()));
						}
						else{
							ShopCart model  = new ShopCart();
							model.setId(id);
							// Qualified with the activity because the local list declared in this
							// method hides the field that holds goodId.
							model.setGoodId((String) MyDianCaiActivity.this.list.get(position).get("goodId"));
							model.setOrderId(yudingId);
							model.setNum(1);
							// price is the text form of the Double stored earlier, such as "12.5",
							// so parsing it back gives the same value.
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
		BindData(1);
	}
	private void BindData(int page){
		// Appends a map for every cart row of this reservation without clearing list first, then
		// refreshes the totals, redraws the rows and ends the pull-to-refresh indicator.
		List<ShopCart> cartlist = db.findAllByWhere(ShopCart.class, " orderId="+ quote(yudingId));
		int mum=0;
		double money=0;
		for (ShopCart model:cartlist) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("litpic", model.getLitpic());
			item.put("id",model.getId());
			item.put("goodId", model.getGoodId());
			item.put("title", model.getTitle());
			item.put("textPrice", model.getPrice());
			item.put("description", model.getDescription());
			mum = mum + model.getNum();
			money = money + (model.getNum() * model.getPrice());
			pageTotal=1;
			list.add(item);
		}
		Jisuan();
		listItemsAdapter.notifyDataSetChanged();
		pinnedListView.onRefreshComplete();
	}

	 /**
	  * sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so O'x
	  * becomes 'O''x'; a null value becomes the text null.
	  */
	 private static String quote(Object value){
		 return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	 }

	 /**
	  * Recomputes totals from the database, e.g. rows (num 2, price 10.0) and (num 1, price 5.5)
	  * give money 25.5 and mum 3, shown as "合计：￥ 25.5 " and "总计：3 例".
	  */
	 private void  Jisuan(){
		 List<ShopCart> cartlist = db.findAllByWhere(ShopCart.class, " orderId="+ quote(yudingId));
		 int mum=0;
		 double money=0;
		 for (ShopCart model:cartlist) {
			 mum=mum+model.getNum();
			 money=money+(model.getNum()*model.getPrice());
		 }
		 textHeji.setText("合计：￥ " + money + " ");
		 textZongji.setText("总计："+mum+" 例");
	 }

	public void btnClick(View v){
		// Every handled click first plays the alpha animation on the clicked view.
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
			case R.id.btn_more:
				if (!popupWindow.isShowing()) {
					// Toggles the popup, anchoring it half the button's layout width to the right
					// of btn_more.
					popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width / 2, 0);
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
				// The confirmation dialog is the only path to submission; its positive button
				// sends the cart to the server.
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				builder.setTitle("菜单提交后，如需修改，请联系本店服务员.");
				builder.setPositiveButton("提交菜单", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						List<ShopCart> cartlist = db.findAllByWhere(ShopCart.class, " orderId="+ quote(yudingId));
						// An empty cart only shows a toast, and no request or loading dialog is
						// started.
						if (cartlist.size()<=0){
							Toast.makeText(MyDianCaiActivity.this,"你还没有点菜哦！",Toast.LENGTH_SHORT).show();
						}
						else {
							FinalHttp fh = new FinalHttp();
							dialogLoading = new HkDialogLoading(MyDianCaiActivity.this);
							dialogLoading.show();
							//提交到服务器再清空
							AjaxParams params = new AjaxParams();
							String user_code = "";
							String enterpris_code = "";
							String enterpris_user_code = "";
							String good_id = "";
							String num = "";
							String price="";
							String yudingIds="";
							String kouwei="";
							// The first row assigns each value and every later row appends
							// ",value", so all parameters are parallel lists of equal length, e.g.
							// two rows give good_id "A,B", num "2,1" and user_code repeated as
							// "u,u".
							int i = 1;
							for (ShopCart model : cartlist) {
								if (i == 1) {
									user_code = BaseActivity.user_code;
									enterpris_code = DainCaiActivity.enterpris_code;
									enterpris_user_code = e_user_code;
									good_id = model.getGoodId();
									num = String.valueOf(model.getNum());
									price=String.valueOf(model.getPrice());
									yudingIds=yudingId;
									kouwei=model.getDescription();
								} else {
									user_code = user_code + "," + BaseActivity.user_code;
									enterpris_code = enterpris_code + "," +DainCaiActivity.enterpris_code;
									enterpris_user_code = enterpris_user_code + "," + e_user_code;
									yudingIds=yudingIds+","+yudingId;
									good_id = good_id + "," + model.getGoodId();
									num = num + "," + String.valueOf(model.getNum());
									price= price + "," +String.valueOf(model.getPrice());
									kouwei=kouwei + "," +String.valueOf(model.getDescription());
								}
								i++;
							}
							params.put("user_code", user_code);
							params.put("enterpris_code", enterpris_code);
							params.put("enterpris_user_code", enterpris_user_code);
							params.put("good_id", good_id);
							params.put("yudingId", yudingIds);
							params.put("serviceType",serviceType);
							params.put("isyuding","1");//是预定
							params.put("kouwei",kouwei);
							params.put("taihaoId","-1");//没有台号
							params.put("num", num);
							params.put("price", price);
							// A body of exactly "1" means success; the local rows for this
							// reservation are deleted before the order screen opens and this
							// activity finishes.
							fh.post(DOMAIN + "/app/user.ashx?type=AddCart", params, new AjaxCallBack<String>() {
								@Override
								public void onSuccess(String t) {
									if (t.equals("1")) {
										db.deleteByWhere(ShopCart.class," orderId="+quote(yudingId));
										Toast.makeText(MyDianCaiActivity.this, "点菜信息提交成功！", Toast.LENGTH_SHORT).show();
										dialogLoading.dismiss();
										Intent intent = new Intent(MyDianCaiActivity.this, MyOrderActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
										startActivity(intent);
										finish();
									} else {
										dialogLoading.dismiss();
										// Any other body is shown inside the failure toast, and
										// the cart rows are kept so the user can retry.
										Toast.makeText(MyDianCaiActivity.this, "点菜信息提交失败," + t + "！", Toast.LENGTH_SHORT).show();
									}
								}
								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									// Network or HTTP errors leave the cart untouched and only
									// close the loading dialog after the toast.
									Toast.makeText(MyDianCaiActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
									dialogLoading.dismiss();
								}
							});
						}
					}
				});
				// The negative button only closes the dialog, leaving the user on the cart screen.
				builder.setNegativeButton("查看菜单", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				builder.create().show();
				break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu resource, so no options items are added.
		return true;
	}
}
