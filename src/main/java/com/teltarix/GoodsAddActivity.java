/*
 * Drives a form for creating or editing one goods or dish record and saving it to the server. In
 * edit mode, onCreate fetches the record by its code and fills the fields. The category and
 * chufang values are chosen in SelectGoodsTypeActivity and come back through onActivityResult. A
 * picture goes from the gallery or camera, through a crop, into an immediate upload whose reply
 * becomes litpic. The shared fields type_code, enterpris_code and litpic are filled by these
 * steps, and btnClick reads them when posting the form, so an image upload must finish before
 * saving for it to be included.
 */
package com.teltarix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

public class GoodsAddActivity extends BaseActivity {

	@ViewInject(id = R.id.title)
	TextView title;
	@ViewInject(id = R.id.mingcheng)
	EditText mingcheng;

	@ViewInject(id = R.id.end)
	EditText end;
	@ViewInject(id = R.id.jianjie)
	EditText jianjie;
	@ViewInject(id = R.id.ceng)
	EditText ceng;
	@ViewInject(id = R.id.hao)
	EditText hao;
	@ViewInject(id = R.id.yhj)
	EditText yhj;
	@ViewInject(id = R.id.scj)
	EditText scj;
	@ViewInject(id = R.id.lx)
	TextView lx;
	@ViewInject(id = R.id.chufang)
	TextView chufang;
	@ViewInject(id = R.id.button1, click = "btnClick")
	Button button1;

	@ViewInject(id = R.id.sel_mc)
	LinearLayout line_mc;
	@ViewInject(id = R.id.line_oper)
	LinearLayout line_oper;
	@ViewInject(id = R.id.line_jianjie)
	LinearLayout line_jianjie;

	@ViewInject(id = R.id.line_scj)
	LinearLayout line_scj;
	@ViewInject(id = R.id.line_yhj)
	LinearLayout line_yhj;

	@ViewInject(id = R.id.line_lc)
	LinearLayout line_lc;
	@ViewInject(id = R.id.line_fh)
	LinearLayout line_fh;
	@ViewInject(id = R.id.imageView1, click = "btnClick")
	ImageView imageView1;
	FinalBitmap fb;

	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;
	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(id = R.id.fenge)
	TextView fenge;
	@ViewInject(click = "btnClick", id = R.id.sel_chufang)
	LinearLayout sel_chufang;
	@ViewInject(click = "btnClick", id = R.id.putong)
	TextView putong;
	@ViewInject(click = "btnClick", id = R.id.piliang)
	TextView piliang;

	@ViewInject(click = "btnClick", id = R.id.sel_lx)
	LinearLayout sel_lx;

	/**
	 * Category code sent on save; set from the loaded record or from a request 111 result.
	 */
	String type_code;
	/**
	 * Set from the category_id returned to request 222.
	 */
	String chufang_code;
	/**
	 * Non-null only when the starting intent carries "code"; then it is posted back on save.
	 */
	String code;
	/**
	 * Image path sent on save; starts empty and is replaced by the loaded record's value or by an
	 * upload reply.
	 */
	String litpic = "";
	String gtype;
	String enterpris_code;

	/**
	 * Always false when onCreate runs; only the putong and piliang clicks change it, together with
	 * the visibility of end and fenge.
	 */
	boolean isPiliang = false;// 是否是批量参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_add);
		Intent intent = this.getIntent();
		FinalHttp fh = new FinalHttp();
		fb = FinalBitmap.create(this);
		mContext = this;
		gtype = intent.getStringExtra("gtype");

		// Both branches show the same four rows and hide line_lc; any gtype other than "1" also
		// hides line_oper and line_fh.
		if (gtype.equals("1")) {
			title.setText("商品信息");
			line_scj.setVisibility(View.VISIBLE);
			line_yhj.setVisibility(View.VISIBLE);
			line_mc.setVisibility(View.VISIBLE);
			line_jianjie.setVisibility(View.VISIBLE);
			line_lc.setVisibility(View.GONE);
		} else {
			line_scj.setVisibility(View.VISIBLE);
			line_yhj.setVisibility(View.VISIBLE);
			line_mc.setVisibility(View.VISIBLE);
			line_jianjie.setVisibility(View.VISIBLE);
			line_lc.setVisibility(View.GONE);
			line_oper.setVisibility(View.GONE);
			line_fh.setVisibility(View.GONE);
			title.setText("菜品信息");
		}
		// Runs before any click, since the btn_more case reads popupWindow.
		initPopupWindow();
		// 获取编辑信息
		if (intent.getStringExtra("code") != null) {
			end.setVisibility(View.GONE);
			fenge.setVisibility(View.GONE);
			line_oper.setVisibility(View.GONE);
			code = intent.getStringExtra("code");
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();
			// Save stays disabled until the load succeeds; after a network failure or a JSON error
			// it is never re-enabled.
			button1.setEnabled(false);

			String url = DOMAIN + "/app/list.ashx?type=goods_info&city=" + city
					+ "&code=" + code;
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					dialogLoading.dismiss();
				}

				@Override
				public void onSuccess(String t) {
					try {
						// The reply must be a JSON array. Every element overwrites the same
						// fields, so the last one wins. An empty array leaves the form blank but
						// still re-enables saving.
						JSONArray jsonArray = new JSONArray(t);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray
									.opt(i);
							// replace removes every "null" substring, so a JSON null shown as
							// "null" becomes "", but "nullable" would also become "able".
							enterpris_code = jsonObject.getString(
									"enterpris_code").replace("null", "");
							type_code = jsonObject
									.getString("type_code")
									.replace("null", "");
							mingcheng.setText(jsonObject.getString("title")
									.replace("null", ""));

							jianjie.setText(jsonObject.getString("Summary")
									.replace("null", ""));

							ceng.setText(jsonObject.getString("lc").replace(
									"null", ""));
							hao.setText(jsonObject.getString("fh").replace(
									"null", ""));
							chufang.setText(jsonObject
									.getString("chufang_code").replace("null",
											""));
							yhj.setText(jsonObject.getString("priceYouhui")
									.replace("null", ""));

							scj.setText(jsonObject.getString("price").replace(
									"null", ""));

							lx.setText(jsonObject.getString("category_name")
									.replace("null", ""));

							fb.display(
									imageView1,
									DOMAIN
											+ jsonObject.getString("litpic")
													.replace("null", ""));
							// Stored without the replace, so a null litpic is kept here as the
							// text "null".
							litpic = jsonObject.getString("litpic");
						}

						dialogLoading.dismiss();
						button1.setEnabled(true);
					} catch (JSONException e) {
						e.printStackTrace();
						dialogLoading.dismiss();
						Toast.makeText(GoodsAddActivity.this, "数据返回错误，请稍后再试...",
								Toast.LENGTH_SHORT).show();

					}
				}

			});
		} else {
			// A new record uses the enterprise code shared through BaseActivity.
			enterpris_code = BaseActivity.enterpris_code;
			if (isPiliang == true) {
				end.setVisibility(View.VISIBLE);
				fenge.setVisibility(View.VISIBLE);
			} else {
				end.setVisibility(View.GONE);
				fenge.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void btnClick(View v) {
		// Every click handled here plays the alpha animation before the switch runs.
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_more:
			// Toggles the popup below btn_more, offset by half of its layout width.
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(btn_more, btn_more.getLayoutParams().width
						/ 2, 0);
			} else
				popupWindow.dismiss();
			break;
		case R.id.btn_back:
			finish();

			break;
		case R.id.imageView1:
			showPicDialog();
			break;
		case R.id.button1:
			if (gtype.equals("1")) {

			}

			// Only the name is required; every other field is posted as typed, even when empty.
			if (mingcheng.getText().toString().equals("")
					|| mingcheng.getText().toString().length() <= 0) {
				Toast.makeText(this, "请输入名称！", Toast.LENGTH_SHORT).show();

			} else {
				dialogLoading = new HkDialogLoading(GoodsAddActivity.this);
				dialogLoading.show();
				AjaxParams params = new AjaxParams();
				params.put("title", mingcheng.getText().toString());
				params.put("body", jianjie.getText().toString());
				params.put("enterpris", enterpris_code);
				// lc and fh are always sent as "0"; the ceng and hao fields are not read on save.
				params.put("lc", "0");
				params.put("fh", "0");

				// end is sent whenever it has text, even if hidden, and defaults to "0" when
				// empty.
				if (end.getText().toString().length() > 0) {
					params.put("end", end.getText().toString());
				} else {
					params.put("end", "0");
				}
				params.put("yhj", yhj.getText().toString());
				params.put("scj", scj.getText().toString());
				params.put("type_code", type_code);
				params.put("chufang_code", chufang.getText().toString());
				params.put("user_code", user_code);
				params.put("litpic", litpic);
				params.put("gtype", gtype);
				// Adds code only in edit mode, so a new record is posted without one.
				if (getIntent().getStringExtra("code") != null) {
					params.put("code", code);
				}
				FinalHttp fh = new FinalHttp();
				fh.post(DOMAIN + "/app/user.ashx?type=goodsadd", params,
						new AjaxCallBack<String>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Toast.makeText(GoodsAddActivity.this,
										"保存失败,服务器返回错误！", Toast.LENGTH_SHORT).show();
								dialogLoading.dismiss();
							}

							@Override
							public void onSuccess(String t) {
								// The reply "1" means success, "-1" gets its own message, and any
								// other text is shown inside the failure toast.
								if (t.equals("1")) {
									Toast.makeText(GoodsAddActivity.this,
											"保存成功！", Toast.LENGTH_SHORT).show();
									dialogLoading.dismiss();
									// Finishing first and using CLEAR_TOP returns to the
									// MyGoodsActivity list for the same gtype instead of stacking
									// a new copy.
									finish();
									Intent intent = new Intent(
											GoodsAddActivity.this,
											MyGoodsActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("gtype", gtype);
									startActivity(intent);
								} else if (t.equals("-1")) {
									dialogLoading.dismiss();
									Toast.makeText(GoodsAddActivity.this,
											"房间号已经存在了！", Toast.LENGTH_SHORT)
											.show();
								} else {
									dialogLoading.dismiss();
									Toast.makeText(GoodsAddActivity.this,
											"保存失败，" + t + "！", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});

			}

			break;
		case R.id.sel_lx:
			// The category picker runs with the current gtype; the chufang picker below uses gtype
			// "3" and its own request code, so their results stay apart.
			Intent intent = new Intent(this, SelectGoodsTypeActivity.class);
			intent.putExtra("gtype", gtype);
			startActivityForResult(intent, 111);
			break;
		case R.id.sel_chufang:
			Intent intent2 = new Intent(this, SelectGoodsTypeActivity.class);
			intent2.putExtra("gtype", "3");
			startActivityForResult(intent2, 222);
			break;

		case R.id.putong:
			// Normal mode hides end and fenge and moves the selected border to putong.
			isPiliang = false;
			end.setVisibility(View.GONE);
			fenge.setVisibility(View.GONE);
			putong.setBackgroundResource(R.drawable.border_sel);
			piliang.setBackgroundResource(R.drawable.border);
			break;
		case R.id.piliang:
			// Batch mode shows the end field and fenge and moves the selected border to piliang.
			isPiliang = true;
			end.setVisibility(View.VISIBLE);
			fenge.setVisibility(View.VISIBLE);
			putong.setBackgroundResource(R.drawable.border);
			piliang.setBackgroundResource(R.drawable.border_sel);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 0, 1 and 2 form the image chain started in showPicDialog and startPicZoom; 111 and
		// 222 are the picker results. resultCode is never checked, so a cancelled screen is
		// skipped only when data is null or lacks "return".
		switch (requestCode) {

		case 0:// 本地相册
			if (data != null) {
				startPicZoom(data.getData());
			}
			break;

		case 1:// 拍照
			// Reads the fixed faceImage.jpg that showPicDialog passed as EXTRA_OUTPUT; without
			// storage there is no file to crop.
			if (ExistSDCard()) {
				File tempFile = new File(Environment
						.getExternalStorageDirectory(), "faceImage.jpg");
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(GoodsAddActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_LONG).show();
			}

			break;

		case 2:// 裁剪结果
			if (data != null) {
				getImageToView(data);
			}

			break;

		case 111:
			if (data != null) {
				// The picker marks a real choice with a "return" extra; without it the old values
				// stay.
				if (data.getStringExtra("return") != null) {
					type_code = data.getStringExtra("category_id");
					lx.setText(data.getStringExtra("name"));
				}
			}
			break;
		case 222:
			if (data != null) {
				if (data.getStringExtra("return") != null) {
					chufang_code = data.getStringExtra("category_id");
					chufang.setText(data.getStringExtra("name"));
				}
			}
			break;
		default:
			break;
		}

	}

	public void showPicDialog() {

		// Item index 0 opens the gallery and 1 the camera, matching the request codes handled in
		// onActivityResult.
		new AlertDialog.Builder(GoodsAddActivity.this)
				.setTitle("照片").setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {

						case 0:// 本地相册

							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery, 0);
							break;

						case 1:// 拍照

							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (ExistSDCard()) {
								// The output file is set only when storage is available, yet the
								// capture still starts either way.
								intentFromCapture
										.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														Environment
																.getExternalStorageDirectory(),
														"faceImage.jpg")));
							}

							startActivityForResult(intentFromCapture, 1);
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public void startPicZoom(Uri uri) {
		// Asks for a 3:2 crop scaled to 300 by 200. Because return-data is true, the bitmap comes
		// back in the result extras under "data" for request 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 200);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	private void getImageToView(Intent data) {
		// With no extras, nothing is shown or uploaded.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// The preview shows before the upload starts, so it appears even if the upload then
			// fails.
			Drawable drawable = new BitmapDrawable(photo);
			imageView1.setImageDrawable(drawable);

			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect; the whole bitmap is held
			// in memory as bytes.
			photo.compress(Bitmap.CompressFormat.PNG, 100, os);
			byte[] bytes = os.toByteArray();

			AjaxParams params = new AjaxParams();
			params.put("file", new ByteArrayInputStream(bytes));
			params.put("code", user_code);
			FinalHttp fh = new FinalHttp();
			// The timeout is given in milliseconds, so 500000 is 500 seconds.
			fh.configTimeout(500000);// 设置文件上传的超时时间
			fh.post(DOMAIN + "/app/uploads.ashx?type=qiye", params,
					new AjaxCallBack<String>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							t.printStackTrace();
							Toast.makeText(
									GoodsAddActivity.this,
									"上传失败," + strMsg + "！", Toast.LENGTH_SHORT)
									.show();
							dialogLoading.dismiss();
						}

						@Override
						public void onSuccess(String t) {

							// The reply "0" means failure; any other reply is taken as the new
							// image path, which the next save posts as litpic.
							if (t.equals("0")) {
								dialogLoading.dismiss();
								Toast.makeText(GoodsAddActivity.this, "上传失败！",
										Toast.LENGTH_SHORT).show();
							} else {
								litpic = t;
								Toast.makeText(GoodsAddActivity.this, "上传成功！",
										Toast.LENGTH_SHORT).show();
								dialogLoading.dismiss();

							}
						}

					});

		}
	}

}
