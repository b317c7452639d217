/*
 * Shows one dish from the values in its launching intent and lets the user change how many of it
 * are in the cart. The minus and plus buttons edit the ShopCart row matched by the dish id and
 * DainCaiActivity.yudingId, adjust the shared DainCaiActivity.buyNum and show the row's quantity
 * in sl. The screen reads DainCaiActivity's static fields, so that activity must have been created
 * first in the same process. A yudingId of "-1" hides the quantity and ordering controls.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltarix.model.ShopCart;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class DainCaiShowActivity extends BaseActivity {
	String id;
	@ViewInject(id = R.id.jg)
	TextView jg;
	@ViewInject(id = R.id.mc)
	TextView mc;
	@ViewInject(id = R.id.zhj)
	TextView zhj;
	@ViewInject(id = R.id.lb)
	TextView lb;
	@ViewInject(id = R.id.sl)
	TextView sl;
	@ViewInject(id = R.id.bz)
	TextView bz;
	@ViewInject(id = R.id.title)
	TextView title;
	@ViewInject(id = R.id.litpic)
	ImageView litpic;
	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(click = "btnClick", id = R.id.tjsp)
	TextView tjsp;
	
	@ViewInject(click = "btnClick", id = R.id.btn_queren)
	Button btn_queren;

	@ViewInject(click = "btnClick", id = R.id.btn_jian)
	ImageView btn_jian;
	@ViewInject(click = "btnClick", id = R.id.btn_jia)
	ImageView btn_jia;

	private  FinalDb db;
	private FinalBitmap imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dain_cai_show);
		MyApplication.getInstance().addActivity(this);
		imageLoader = FinalBitmap.create(this);
		db = FinalDb.create(this);
	
		Intent t = getIntent();
		// Dish id, used as goodId in every cart query.
		id = t.getStringExtra("id");
		jg.setText(t.getStringExtra("price"));
		mc.setText(t.getStringExtra("title"));
		zhj.setText(t.getStringExtra("priceyuanjia"));
		lb.setText(t.getStringExtra("category_name"));		
		bz.setText(t.getStringExtra("description"));
		sl.setText(t.getStringExtra("sl"));
		imageLoader.display(litpic, t.getStringExtra("litpic"));
		if(DainCaiActivity.yudingId.equals("-1")){
			tjsp.setVisibility(View.GONE);
			sl.setVisibility(View.GONE);
			btn_queren.setVisibility(View.GONE);
			slline.setVisibility(View.GONE);
			title.setText("菜品展示");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tjsp: {
			Intent in= new Intent(this,MyDianCaiActivity.class);
			in.putExtra("user_code", DainCaiActivity.e_user_code);
			in.putExtra("yudingId",DainCaiActivity.yudingId);
			startActivity(in);
		}
			break;
		case R.id.btn_jian:
			// buyNum is the count for the whole cart, not for this dish. DainCaiActivity
			// recomputes it from the database when it resumes.
			if (DainCaiActivity.buyNum > 0) {
				DainCaiActivity.buyNum--;

				List<ShopCart> model = db.findAllByWhere(ShopCart.class,
						" goodId='" + String.valueOf(id).replace("'", "''") + "' and orderId='" + String.valueOf(DainCaiActivity.yudingId).replace("'", "''") + "'");

				if (model.size() > 0) {
					ShopCart model1 = model.get(0);
					// A quantity of 1 would drop to zero, so the row is deleted instead of being
					// stored with 0; a row with 3 is updated to 2.
					if (model1.getNum() == 1) {
						db.delete(model1);
						sl.setText("0");
					} else {
						model1.setNum(model1.getNum() - 1);
						db.update(model1);
						sl.setText(String.valueOf(model1.getNum()));
					}
				}
			}else {
				// When the global count is already 0, any leftover row for this dish is deleted.
				List<ShopCart> model = db.findAllByWhere(ShopCart.class,
						" goodId='" + String.valueOf(id).replace("'", "''") + "' and orderId='" + String.valueOf(DainCaiActivity.yudingId).replace("'", "''") + "'");
				if (model.size() > 0) {
					ShopCart model1 = model.get(0);
					db.delete(model1);
					sl.setText("0");
				}
			}
			break;
		case R.id.btn_jia: {
			DainCaiActivity.buyNum++;
			List<ShopCart> model = db.findAllByWhere(ShopCart.class,
					" goodId='" + String.valueOf(id).replace("'", "''") + "' and orderId='" + String.valueOf(DainCaiActivity.yudingId).replace("'", "''") + "'");
			if (model.size() > 0) {
				ShopCart model1 = model.get(0);
				model1.setNum(model1.getNum() + 1);
				db.update(model1);
				sl.setText(String.valueOf(model1.getNum()));
			} else {
				// A new row uses the intent's id as both id and goodId and starts at quantity 1.
				// Its price comes from the "price" extra, which must parse as a double.
				Intent t = getIntent();
				id = t.getStringExtra("id");
				ShopCart cart = new ShopCart();
				cart.setId(id);
				cart.setGoodId(id);
				cart.setOrderId(DainCaiActivity.yudingId);
				cart.setNum(1);
				cart.setPrice(Double.parseDouble(t.getStringExtra("price")));
				cart.setTitle(t.getStringExtra("title"));
				cart.setCode(DainCaiActivity.enterpris_code);
				cart.setLitpic(t.getStringExtra("litpic"));
				cart.setDescription(t.getStringExtra("description"));
				db.save(cart);
				sl.setText(String.valueOf(cart.getNum()));
			}
		}
			break;
		// Confirming only closes the screen, because each plus or minus press has already been
		// written to the database.
		case R.id.btn_queren:
			finish();
			break;
		default:
			break;
		}
	}

	@ViewInject(id = R.id.slline)
	LinearLayout slline;
}
