/*
 * Screen for creating or editing one category or kitchen entry. The caller must supply the `gtype`
 * extra, which sets the title and whether the two price rows show. If a `code` extra is present,
 * the entry is loaded into the form first. Tapping the icon starts a pick-and-crop flow whose
 * results arrive in `onActivityResult`. The cropped image is uploaded right away, and the path the
 * server returns is kept in `litpic` until the submit button posts the whole form. `dialogLoading`
 * is shared by all three requests and is replaced each time one starts.
 */
package com.teltarix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsTypeAddActivity extends BaseActivity{
	@ViewInject(id=R.id.title)TextView title;
	@ViewInject(id=R.id.line_scj)LinearLayout line_scj;
	@ViewInject(id=R.id.line_yhj)LinearLayout line_yhj;
	@ViewInject(click = "btnClick", id = R.id.btn_back)ImageView btn_back;
	@ViewInject(id = R.id.mingcheng)EditText mingcheng;//名称
	@ViewInject(id = R.id.jianjie)EditText jianjie;//简介
	@ViewInject(id = R.id.yhj)EditText yhj;//优惠价
	@ViewInject(id = R.id.scj)EditText scj;//市场价
	@ViewInject(click = "btnClick", id = R.id.btn_more)ImageView btn_more;
	@ViewInject(click = "btnClick", id = R.id.imageView1)ImageView imageView1;//图标
	@ViewInject(click = "btnClick", id = R.id.button1)Button button1;//提交
	FinalBitmap fb;
	String code,enterpris_code;
	/**
	 * Image path sent on save. It starts empty, then takes the raw `litpic` of the loaded record
	 * or the upload reply, so a save with no image posts an empty value.
	 */
	String litpic="";
	String type_code;
	String gtype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_type_add);
		
		Intent intent = this.getIntent();
		FinalHttp fh = new FinalHttp();
		
		fb = FinalBitmap.create(this);
		mContext = this;
		
		// "1" shows both price rows, "2" and "3" hide them, and any other value leaves the layout
		// defaults.
		gtype=intent.getStringExtra("gtype");
		if(gtype.equals("1")){//分类
			title.setText("编辑分类");
			line_scj.setVisibility(View.VISIBLE);
			line_yhj.setVisibility(View.VISIBLE);
		}else if(gtype.equals("2")){
			title.setText("编辑分类");
			line_scj.setVisibility(View.GONE);
			line_yhj.setVisibility(View.GONE);
		}else if(gtype.equals("3")){//厨房
			title.setText("编辑厨房");
			line_scj.setVisibility(View.GONE);
			line_yhj.setVisibility(View.GONE);
		}
		initPopupWindow();
		// This check runs after the `gtype` branch, so for this category code both price rows show
		// whatever `gtype` is.
		if (BaseActivity.spread_category_code.equals("qylb146")) {
			line_scj.setVisibility(View.VISIBLE);
			line_yhj.setVisibility(View.VISIBLE);
		}
		if (intent.getStringExtra("code") != null) {
			code=intent.getStringExtra("code");
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();
			// Submit stays disabled until the record has been parsed. This keeps a save from
			// posting blank fields over the stored entry. It is re-enabled only on a clean parse.
			button1.setEnabled(false);
			
			fh.get(DOMAIN + "/app/list.ashx?type=goods_type_info&city="+city+"&code="+code, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					try {
						JSONArray jsonArray = new JSONArray(t);
						// Each element overwrites the same fields, so when the array has several
						// entries the last one fills the form.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
							
							// org.json returns the text "null" for a JSON null, and `replace`
							// strips that text anywhere in the value. A null summary, for example,
							// shows as an empty field.
							mingcheng.setText(jsonObject.getString("category_name").replace("null", ""));
							jianjie.setText(jsonObject.getString("summary").replace("null", ""));
							yhj.setText(jsonObject.getString("priceYouhui").replace("null", ""));
							scj.setText(jsonObject.getString("price").replace("null", ""));
							
							fb.display(imageView1, DOMAIN+jsonObject.getString("litpic").replace("null", ""));
							// The raw value is kept, not the cleaned one, so an unchanged image is
							// resent to the server exactly as it arrived.
							litpic=jsonObject.getString("litpic");
						}
						dialogLoading.dismiss();
						button1.setEnabled(true);
					} catch (JSONException e) {
						e.printStackTrace();
						dialogLoading.dismiss();
						Toast.makeText(GoodsTypeAddActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
					}
					
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					dialogLoading.dismiss();
					
				}
			});
			
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void btnClick(View v){
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		
		switch (v.getId()) {
		case R.id.btn_more://popupwindow
			if(!popupWindow.isShowing()){
				// The popup drops below `btn_more`, shifted right by half the button's layout
				// width.
				popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width/2, 0);
			}else {
				popupWindow.dismiss();
			}
		break;
		case R.id.btn_back:
			this.finish();
		break;
			
		case R.id.imageView1://图标
			showPaizhaoDialog();

			break;
		case R.id.button1:
			// Only the name is required. Empty description or price fields are still sent, as
			// empty strings.
			if(mingcheng.getText().toString().equals("")||mingcheng.getText().toString().length()<=0){
				Toast.makeText(this, "请输入名称！", Toast.LENGTH_SHORT).show();
				return;
			}
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();

			AjaxParams params = new AjaxParams();
			params.put("title", mingcheng.getText().toString());
			params.put("body", jianjie.getText().toString());
			params.put("yhj", yhj.getText().toString());
			params.put("scj", scj.getText().toString());
			params.put("user_code", user_code);
			
			params.put("litpic", litpic);
			params.put("gtype", gtype);
			
			// `code` goes into the request only when the screen was opened with one. Without it
			// the post carries no key to an existing entry.
			if (this.getIntent().getStringExtra("code")!=null) {
				params.put("code", code);
			}

			FinalHttp fh = new FinalHttp();
			fh.post(DOMAIN+"/app/user.ashx?type=goodsTypeadd", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					
					// Only the exact reply "1" counts as success. Any other body is treated as a
					// failed save and keeps the form open.
					if (t.equals("1")) {
						Toast.makeText(GoodsTypeAddActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
						dialogLoading.dismiss();
						GoodsTypeAddActivity.this.finish();
						
						Intent intent =new Intent(GoodsTypeAddActivity.this,MyGoodsTypeActivity.class);
						// `CLEAR_TOP` brings back the list screen if it is already in the task,
						// dropping the screens above it. Passing `gtype` reopens the list on the
						// same kind of entry.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("gtype", gtype);
						GoodsTypeAddActivity.this.startActivity(intent);
						
					}else {
						dialogLoading.dismiss();
						Toast.makeText(GoodsTypeAddActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(GoodsTypeAddActivity.this, "保存失败,服务器错误！", Toast.LENGTH_SHORT).show();
					dialogLoading.dismiss();
				}
			});

			break;

		case R.id.sel_lx:
			Intent intent =new Intent(this,SelectGoodsTypeActivity.class);
			// Opens the type picker with request code 111.
			startActivityForResult(intent, 111);
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 0 and 1 each yield a source image that is passed to `startPhotoZoom`. Code 2
		// carries the cropped bitmap.
		switch (requestCode) {
		case 0:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 1:
			
			if (ExistSDCard()) {
				// For code 1 the image is read from a fixed file under external storage rather
				// than from `data`, so a storage card must be present.
				File tempFile = new File(Environment.getExternalStorageDirectory(), "faceImage.jpg");

				startPhotoZoom(Uri.fromFile(tempFile));
				
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			break;
		case 2:
			if (data != null) {
				getImageToView(data);// 取得裁剪后的图片
			}
			break;
		}

	}
	
	/**
	 * Shows the cropped bitmap from the "data" extra at once, then uploads it as a PNG together
	 * with `user_code`. PNG is lossless, so the quality value of 100 has no effect. A reply of "0"
	 * means failure; any other reply is the stored path. It only reaches the entry when the form
	 * is submitted.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();

		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);

			imageView1.setImageDrawable(drawable);
			
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();
			
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, os);
			byte[] bytes = os.toByteArray();
			
			AjaxParams params = new AjaxParams();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
			params.put("file", inputStream);
			params.put("code", user_code);
			
			FinalHttp fh = new FinalHttp();
			// A long timeout gives large image uploads time to finish before `onFailure` fires.
			fh.configTimeout(500000);
			fh.post(DOMAIN+"/app/uploads.ashx?type=qiye", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					if (t.equals("0")) {
						dialogLoading.dismiss();
						Toast.makeText(GoodsTypeAddActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
					} else {
						litpic=t;
						Toast.makeText(GoodsTypeAddActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
						dialogLoading.dismiss();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					t.printStackTrace();
					Toast.makeText(GoodsTypeAddActivity.this, "上传失败,"+strMsg+"！", Toast.LENGTH_SHORT).show();
					dialogLoading.dismiss();
				}
			});
		}

	}
}
