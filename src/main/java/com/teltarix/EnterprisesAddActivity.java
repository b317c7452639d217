/*
 * Builds a form for creating or editing an enterprise entry. When the intent carries an "id" extra
 * it loads the stored details from the server first, and on save it posts the whole form to the
 * enterprisadd endpoint. Region, business district, list, hours, facilities and tags come from
 * child screens, whose results return through onActivityResult keyed by request code. Each picture
 * is cropped, previewed and uploaded straight away, and its returned server path is kept in img0
 * to img6, so a save sends only paths. The is_tuiguang flag comes from the loaded record or from
 * the two radio buttons; it decides which extended sections are visible and is sent with the form.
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
import android.widget.RadioButton;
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

public class EnterprisesAddActivity extends BaseActivity {

	@ViewInject(id = R.id.bq)
	TextView bq;// 标签

	@ViewInject(id = R.id.sheshi)
	TextView sheshi;// 设施

	@ViewInject(id = R.id.shangquan)
	TextView shangquan;// 商圈

	@ViewInject(id = R.id.quyu)
	TextView quyu;// 区域

	@ViewInject(id = R.id.yysj)
	TextView yysj;// 营业时间

	@ViewInject(click = "btnClick", id = R.id.imageView1)
	ImageView imageView1;

	@ViewInject(id = R.id.zhekou)
	EditText zhekou;

	@ViewInject(id = R.id.zdxf)
	EditText zdxf;

	@ViewInject(id = R.id.fxfz)
	EditText fxfz;

	@ViewInject(id = R.id.fbyb)
	EditText fbyb;

	@ViewInject(click = "btnClick", id = R.id.btn_more)
	ImageView btn_more;

	// 聚积分
	@ViewInject(id = R.id.jifen)
	EditText jifen;

	@ViewInject(id = R.id.sel_jifen)
	LinearLayout sel_jifen;

	@ViewInject(id = R.id.sel_zhekou)
	LinearLayout sel_zhekou;

	@ViewInject(id = R.id.sel_zdxf)
	LinearLayout sel_zdxf;

	@ViewInject(id = R.id.sel_fxfz)
	LinearLayout sel_fxfz;

	@ViewInject(id = R.id.sel_fbyb)
	LinearLayout sel_fbyb;

	@ViewInject(click = "btnClick", id = R.id.sel_quyu)
	LinearLayout sel_quyu;

	@ViewInject(click = "btnClick", id = R.id.sel_shangquan)
	LinearLayout sel_shangquan;

	// 榜单
	@ViewInject(click = "btnClick", id = R.id.sel_bangdan)
	LinearLayout sel_bangdan;

	// 标签
	@ViewInject(click = "btnClick", id = R.id.sel_biaoqian)
	LinearLayout sel_biaoqian;

	@ViewInject(click = "btnClick", id = R.id.RadioButton01)
	RadioButton RadioButton01;

	@ViewInject(click = "btnClick", id = R.id.radioButton02)
	RadioButton radioButton02;

	// 选择榜单
	@ViewInject(id = R.id.list_name_txt)
	TextView list_name_txt;

	// 返回
	@ViewInject(click = "btnClick", id = R.id.btn_back)
	ImageView btn_back;

	// 选择营业时间
	@ViewInject(click = "btnClick", id = R.id.sel_shijian)
	LinearLayout sel_shijian;

	@ViewInject(click = "btnClick", id = R.id.sel_lx)
	LinearLayout sel_lx;

	@ViewInject(id = R.id.lin_lx)
	LinearLayout lin_lx;

	@ViewInject(id = R.id.img_lx)
	ImageView img_lx;

	// 选择设施
	@ViewInject(click = "btnClick", id = R.id.sel_sheshi)
	LinearLayout sel_sheshi;

	@ViewInject(click = "btnClick", id = R.id.xiuxian)
	TextView xiuxian;

	@ViewInject(click = "btnClick", id = R.id.gouwu)
	TextView gouwu;

	@ViewInject(click = "btnClick", id = R.id.lvyou)
	TextView lvyou;

	@ViewInject(click = "btnClick", id = R.id.zhusu)
	TextView zhusu;

	@ViewInject(click = "btnClick", id = R.id.shenghuo)
	TextView shenghuo;

	@ViewInject(click = "btnClick", id = R.id.zonghe)
	TextView zonghe;

	@ViewInject(click = "btnClick", id = R.id.meishi)
	TextView meishi;

	@ViewInject(click = "btnClick", id = R.id.jiaotong)
	TextView jiaotong;

	@ViewInject(id = R.id.lx)
	TextView lx;

	// 保存
	@ViewInject(click = "btnClick", id = R.id.button1)
	Button button1;

	@ViewInject(id = R.id.EditTextTel)
	EditText EditTextTel;

	@ViewInject(id = R.id.editTextDesc)
	EditText editTextDesc;

	@ViewInject(id = R.id.editTextAddress)
	EditText editTextAddress;

	@ViewInject(id = R.id.editTextName)
	EditText editTextName;

	/**
	 * Display name of the chosen list. It is set from the loaded record or from the list picker
	 * (request 666) and is only shown, never posted.
	 */
	String list_name = "";
	// 榜单
	String list_code = "";
	String code = "";// 页面传入code
	String enterpris_code = "";// 企业code

	@ViewInject(click = "btnClick", id = R.id.ImageView01)
	ImageView ImageView01;

	@ViewInject(click = "btnClick", id = R.id.ImageView02)
	ImageView ImageView02;

	@ViewInject(click = "btnClick", id = R.id.ImageView03)
	ImageView ImageView03;

	@ViewInject(click = "btnClick", id = R.id.ImageView04)
	ImageView ImageView04;

	@ViewInject(click = "btnClick", id = R.id.ImageView05)
	ImageView ImageView05;

	@ViewInject(click = "btnClick", id = R.id.ImageView06)
	ImageView ImageView06;

	/**
	 * Server paths returned by the upload endpoint, one per picture slot. img0 is the main picture
	 * sent as "litpic", and img1 to img6 fill the gallery sent as "pics". An empty string means
	 * the slot has nothing uploaded.
	 */
	String img0 = "";
	String img1 = "";
	String img2 = "";
	String img3 = "";
	String img4 = "";
	String img5 = "";
	String img6 = "";
	/**
	 * Category code sent as spread_category_code. It is set either by one of the eight category
	 * TextViews in btnClick or from the loaded record. onCreate maps it back to a label using the
	 * same code-to-label pairs.
	 */
	String enterpris_type = "";// 类型
	FinalBitmap fb;// 图片加载实例

	/**
	 * Picture slot that the current pick, crop and upload flow targets: 0 is imageView1 and 1 to 6
	 * are ImageView01 to ImageView06. btnClick sets it before showPaizhaoDialog, and
	 * getImageToView reads it both for the preview and again when the upload response arrives.
	 */
	int img_index = 0;

	/**
	 * Region and business-district codes and names. The codes are posted as areaId and sqId.
	 * area_code is also handed to the business-district picker, so a district list depends on the
	 * region chosen first.
	 */
	String area_code = "";
	String area_name = "";
	String sq_code = "";
	String sq_name = "";
	String type = "";
	/**
	 * "Y" or "N". It starts as "N" and is changed by the radio buttons or by the loaded record's
	 * enterpris_is_spread. It is posted unchanged on save.
	 */
	String is_tuiguang = "N";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_enterprises_add);

		// Registers this screen with the application-wide activity list held by MyApplication.
		MyApplication.getInstance().addActivity(this);

		Intent intent = getIntent();
		FinalHttp fh = new FinalHttp();
		// fb is created before any request so the edit-mode callback can use it to display the
		// main and gallery pictures.
		fb = FinalBitmap.create(EnterprisesAddActivity.this);
		mContext = EnterprisesAddActivity.this;
		initPopupWindow();// 初始化菜单
		// 隐藏更多
		lin_lx.setVisibility(View.GONE);
		// Every extended section starts hidden, which matches the default is_tuiguang of "N". The
		// edit-mode load or RadioButton01 shows them again.
		sel_lx.setVisibility(View.GONE);
		sel_shijian.setVisibility(View.GONE);
		sel_sheshi.setVisibility(View.GONE);
		sel_biaoqian.setVisibility(View.GONE);
		sel_quyu.setVisibility(View.GONE);
		sel_shangquan.setVisibility(View.GONE);
		sel_jifen.setVisibility(View.GONE);

		if (intent.getStringExtra("type") != null) {
			type = intent.getStringExtra("type");
			sel_jifen.setVisibility(View.GONE);
		}

		// A list code passed in preselects the list, which lets a save pass the list check without
		// opening the picker.
		if (intent.getStringExtra("list_code") != null) {
			list_code = intent.getStringExtra("list_code");
		}

		// Edit mode. The save button stays disabled until the details arrive, so a save cannot go
		// out with the still-empty fields and an empty enterpris_code. If the request fails or the
		// JSON cannot be parsed, the button stays disabled.
		if (intent.getStringExtra("id") != null) {
			code = intent.getStringExtra("id");
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();
			button1.setEnabled(false);

			// Expects a JSON array of enterprise objects. The request is keyed by the current city
			// and the passed id.
			fh.get(DOMAIN + "/app/list.ashx?type=enterpris_info&city=" + city
					+ "&code=" + intent.getStringExtra("id"),
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							try {
								JSONArray jsonArray = new JSONArray(t);
								JSONObject jsonObject2 = null;
								// Every element overwrites the same fields, so with more than one
								// element the last one wins.
								for (int i = 0; i < jsonArray.length(); i++) {
									jsonObject2 = (JSONObject) jsonArray.opt(i);
									// getString gives the text "null" for a JSON null, so each
									// value has that text removed before it is shown, which leaves
									// the field blank.
									editTextName.setText(jsonObject2.getString(
											"enterpris_name").replace("null",
											""));
									enterpris_code = jsonObject2
											.getString("enterpris_code");
									editTextAddress
											.setText(jsonObject2
													.getString(
															"enterpris_address")
													.replace("null", ""));
									EditTextTel.setText(jsonObject2.getString(
											"enterpris_contact").replace(
											"null", ""));
									editTextDesc.setText(jsonObject2.getString(
											"enterpris_summary").replace(
											"null", ""));
									// The points field falls back to 200 instead of blank when the
									// stored value is null.
									jifen.setText(jsonObject2.getString("jifen")
											.replace("null", "200"));
									yysj.setText(jsonObject2
											.getString("yysj").replace("null",
													""));

									list_name_txt.setText(jsonObject2
											.getString("list_name").replace(
													"null", ""));

									sheshi.setText(jsonObject2
											.getString("sheshi").replace(
													"null", ""));

									zhekou.setText(jsonObject2.getString(
											"enterpris_B_discount").replace(
											"null", ""));

									zdxf.setText(jsonObject2.getString(
											"enterpris_V_discount").replace(
											"null", ""));

									fxfz.setText(jsonObject2
											.getString("bxfz").replace("null",
													""));

									fbyb.setText(jsonObject2
											.getString("bbyb").replace("null",
													""));

									bq.setText(jsonObject2
											.getString("tags").replace("null",
													""));

									// These codes are kept raw, without the "null" replacement. A
									// null stored value leaves the text "null" in them, and that
									// text is then sent back on save.
									enterpris_type = jsonObject2
											.getString("spread_category_code");

									is_tuiguang = jsonObject2
											.getString("enterpris_is_spread");

									list_code = jsonObject2
											.getString("list_code");

									list_name = jsonObject2
											.getString("list_name");

									// The extended sections and radio buttons are synced to the
									// stored flag. This branch also shows the discount and
									// consumption rows, which the radio handlers never toggle.
									if (is_tuiguang.equals("Y")) {
										sel_lx.setVisibility(View.VISIBLE);
										sel_shijian.setVisibility(View.VISIBLE);
										sel_sheshi.setVisibility(View.VISIBLE);
										sel_biaoqian.setVisibility(View.VISIBLE);
										sel_quyu.setVisibility(View.VISIBLE);
										sel_shangquan
												.setVisibility(View.VISIBLE);
										sel_jifen.setVisibility(View.VISIBLE);
										sel_zhekou.setVisibility(View.VISIBLE);
										sel_zdxf.setVisibility(View.VISIBLE);
										sel_fxfz.setVisibility(View.VISIBLE);
										sel_fbyb.setVisibility(View.VISIBLE);
										RadioButton01.setChecked(true);
										radioButton02.setChecked(false);
									} else {
										sel_lx.setVisibility(View.GONE);
										sel_shijian.setVisibility(View.GONE);
										sel_sheshi.setVisibility(View.GONE);
										sel_biaoqian.setVisibility(View.GONE);
										sel_quyu.setVisibility(View.GONE);
										sel_shangquan
												.setVisibility(View.GONE);
										sel_jifen.setVisibility(View.GONE);
										sel_zhekou.setVisibility(View.GONE);
										sel_zdxf.setVisibility(View.GONE);
										sel_fxfz.setVisibility(View.GONE);
										sel_fbyb.setVisibility(View.GONE);
										lin_lx.setVisibility(View.GONE);

										RadioButton01.setChecked(false);
										radioButton02.setChecked(true);
									}

									area_code = jsonObject2.getString("areaId")
											.replace("null", "");
									sq_code = jsonObject2.getString("sqId")
											.replace("null", "");
									area_name = jsonObject2.getString(
											"areaname").replace("null", "");
									sq_name = jsonObject2.getString("sq")
											.replace("null", "");

									quyu.setText(area_name.replace("null", ""));
									shangquan.setText(sq_name.replace("null",
											""));

									// Turns the stored category code back into the label shown in
									// lx, using the same pairs that btnClick assigns. An unknown
									// code leaves lx unchanged.
									if (enterpris_type.equals("qylb30")) {
										lx.setText("购物");
									} else if (enterpris_type.equals("qylb29")) {
										lx.setText("休闲");
									} else if (enterpris_type.equals("qylb5")) {
										lx.setText("住宿");
									} else if (enterpris_type.equals("qylb146")) {
										lx.setText("美食");
									} else if (enterpris_type.equals("qylb31")) {
										lx.setText("旅游");
									} else if (enterpris_type.equals("qylb41")) {
										lx.setText("交通");
									} else if (enterpris_type.equals("qylb42")) {
										lx.setText("生活");
									} else if (enterpris_type.equals("qylb46")) {
										lx.setText("综合");
									}

									// Stored paths are relative, so DOMAIN is prefixed for
									// display. The raw path is kept in img0 so an unchanged
									// picture is posted back as it was.
									fb.display(imageView1,
											DOMAIN
													+ jsonObject2
															.getString("litpic"));

									img0 = jsonObject2.getString("litpic");

									// "pics" is a comma list that fills the gallery slots by
									// position. Empty entries are skipped and entries after the
									// sixth are ignored. Example: "a.jpg,,b.jpg" fills ImageView01
									// and ImageView03, sets img1 and img3, and leaves img2 as "".
									String pics = jsonObject2.getString("pics");
									String[] picArr = pics.split(",");
									if (picArr.length > 0) {
										for (int m = 0; m < picArr.length; m++) {
											if (m == 0
													&& picArr[m].length() > 0) {
												fb.display(ImageView01, DOMAIN
														+ picArr[m]);
												img1 = picArr[m];
											} else if (m == 1
													&& picArr[m].length() > 0) {
												fb.display(ImageView02, DOMAIN
														+ picArr[m]);
												img2 = picArr[m];
											} else if (m == 2
													&& picArr[m].length() > 0) {
												fb.display(ImageView03, DOMAIN
														+ picArr[m]);
												img3 = picArr[m];
											} else if (m == 3
													&& picArr[m].length() > 0) {
												fb.display(ImageView04, DOMAIN
														+ picArr[m]);
												img4 = picArr[m];
											} else if (m == 4
													&& picArr[m].length() > 0) {
												fb.display(ImageView05, DOMAIN
														+ picArr[m]);
												img5 = picArr[m];
											} else if (m == 5
													&& picArr[m].length() > 0) {
												fb.display(ImageView06, DOMAIN
														+ picArr[m]);
												img6 = picArr[m];
											}
										}
									}
								}

								// Reached only when every element parsed. Only then does the save
								// button become usable.
								dialogLoading.dismiss();
								button1.setEnabled(true);
							} catch (JSONException e) {
								e.printStackTrace();
								dialogLoading.dismiss();
								Toast.makeText(EnterprisesAddActivity.this,
										"数据返回错误，请稍后再试...", Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							dialogLoading.dismiss();
						}
					});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	// 事件绑定
	public void btnClick(View v) {
		Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.btn_more:
			// Toggles the menu popup, which initPopupWindow prepares in onCreate. It is offset by
			// half the button's layout width.
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(btn_more,
						(btn_more.getLayoutParams().width) / 2, 0);
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.imageView1:
			img_index = 0;
			showPaizhaoDialog();
			break;
		// Checks run in order: name, summary, chosen list, then the phone format. The first
		// failing check shows its toast and nothing is sent. The equals("") and length() checks
		// test the same thing.
		case R.id.button1:

			if (!editTextName.getText().toString().equals("")
					&& editTextName.getText().toString().length() > 0) {

				if (!editTextDesc.getText().toString().equals("")
						&& editTextDesc.getText().toString().length() > 0) {

					if (!list_code.equals("") && list_code.length() > 0) {

						// The contact must pass either the mobile or the landline pattern from the
						// base class. An empty or otherwise formatted number blocks the save.
						if (isMobileNO(EditTextTel.getText().toString())
								|| isTYelNO(EditTextTel.getText().toString())) {

							dialogLoading = new HkDialogLoading(this);
							dialogLoading.show();

							AjaxParams params = new AjaxParams();
							params.put("name", editTextName.getText()
									.toString());
							params.put("address", editTextAddress.getText()
									.toString());
							params.put("contact", EditTextTel.getText()
									.toString());
							params.put("remark", "");
							params.put("is_tuiguang", is_tuiguang);
							params.put("litpic", img0);
							// Always six comma-separated entries, with empty strings for slots
							// that have no upload. Example: only slot 2 uploaded as "x.png" gives
							// ",x.png,,,,".
							params.put("pics", img1 + "," + img2 + "," + img3
									+ "," + img4 + "," + img5 + "," + img6);
							params.put("summary", editTextDesc.getText()
									.toString());
							// enterpris_code is sent only in edit mode, where it comes from the
							// loaded record.
							if (getIntent().getStringExtra("id") != null) {
								params.put("enterpris_code", enterpris_code);
							}
							params.put("listCode", list_code);
							params.put("cityId", city);
							params.put("areaId", area_code);
							params.put("sqId", sq_code);
							params.put("userCode", user_code);
							params.put("spread_category_code", enterpris_type);
							params.put("yysj", yysj.getText().toString());
							params.put("tags", bq.getText().toString());
							params.put("sheshi", sheshi.getText().toString());

							// Blank or non-numeric input silently falls back to a default instead
							// of blocking the save. Points, minimum spend and the last two fields
							// default to 0. Example: "abc" in jifen is sent as "0".
							int jifenval = 0;
							try {
								jifenval = Integer.parseInt(jifen.getText()
										.toString());
							} catch (Exception e) {
							}
							params.put("jifen", jifenval + "");

							// Discount defaults to 10.0 and is sent with Double's text form.
							// Example: input "8" is sent as "8.0", and a blank field is sent as
							// "10.0".
							Double zhekouval = 10.0;
							try {
								zhekouval = Double.parseDouble(zhekou.getText()
										.toString());
							} catch (Exception e) {
							}
							params.put("zhekou", zhekouval + "");

							int zdxfval = 0;
							try {
								zdxfval = Integer.parseInt(zdxf.getText()
										.toString());
							} catch (Exception e) {
							}
							params.put("zdxf", zdxfval + "");

							int fxfzval = 0;
							try {
								fxfzval = Integer.parseInt(fxfz.getText()
										.toString());
							} catch (Exception e) {
							}
							params.put("fxfz", fxfzval + "");

							int fbybval = 0;
							try {
								fbybval = Integer.parseInt(fbyb.getText()
										.toString());
							} catch (Exception e) {
							}
							params.put("fbyb", fbybval + "");

							FinalHttp fh = new FinalHttp();
							fh.post(DOMAIN + "/app/user.ashx?type=enterprisadd",
									params, new AjaxCallBack<String>() {
										@Override
										public void onSuccess(String t) {

											// The reply is treated as a failure when it is "0", "10", "20" or
											// is not "1" and longer than 15 characters. Any other
											// reply counts as success. Example: "0" or a long
											// error text shows a failure toast, while "abc123" is
											// a success.
											if ((!t.equals("1") && t.length() > 15)
													|| t.equals("0") || t.equals("10") || t.equals("20")) {

												if (t.equals("10")) {
													dialogLoading.dismiss();
													Toast.makeText(
															EnterprisesAddActivity.this,
															"保存失败！",
															Toast.LENGTH_SHORT)
															.show();
												} else if (t.equals("20")) {
													dialogLoading.dismiss();
													Toast.makeText(
															EnterprisesAddActivity.this,
															"更新失败！",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													dialogLoading.dismiss();
													Toast.makeText(
															EnterprisesAddActivity.this,
															"保存失败，" + t + "！",
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												// For a new entry, a successful reply is kept in the
												// static BaseActivity.enterpris_code, where other
												// screens can read it after this one finishes.
												if (getIntent()
														.getStringExtra("id") == null) {
													BaseActivity.enterpris_code = t;
												}

												Toast.makeText(
														EnterprisesAddActivity.this,
														"保存成功！",
														Toast.LENGTH_SHORT).show();
												dialogLoading.dismiss();
												finish();
											}
										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											Toast.makeText(
													EnterprisesAddActivity.this,
													"保存失败," + strMsg + "！",
													Toast.LENGTH_SHORT).show();
											dialogLoading.dismiss();
										}
									});

						} else {
							Toast.makeText(
									this,
									"联系方式输入错误，请输入电话(03518888888)或者手机号(13888888888)！",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(this, "请选择榜单！", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(this, "请输入简介！", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "请输入上榜者名称！", Toast.LENGTH_SHORT).show();
			}

			break;
		// The two radio buttons are unchecked against each other by hand and set is_tuiguang. They
		// toggle only the seven sections hidden in onCreate, not the discount and consumption
		// rows.
		case R.id.RadioButton01:
			sel_lx.setVisibility(View.VISIBLE);
			sel_shijian.setVisibility(View.VISIBLE);
			sel_sheshi.setVisibility(View.VISIBLE);
			sel_biaoqian.setVisibility(View.VISIBLE);
			sel_quyu.setVisibility(View.VISIBLE);
			sel_shangquan.setVisibility(View.VISIBLE);
			sel_jifen.setVisibility(View.VISIBLE);
			radioButton02.setChecked(false);
			is_tuiguang = "Y";

			break;
		case R.id.radioButton02:
			sel_lx.setVisibility(View.GONE);
			sel_shijian.setVisibility(View.GONE);
			sel_sheshi.setVisibility(View.GONE);
			sel_biaoqian.setVisibility(View.GONE);
			sel_quyu.setVisibility(View.GONE);
			sel_shangquan.setVisibility(View.GONE);
			sel_jifen.setVisibility(View.GONE);
			RadioButton01.setChecked(false);
			is_tuiguang = "N";
			break;
		// Expands or collapses the category choices and flips the arrow icon to match.
		case R.id.sel_lx:
			if (lin_lx.getVisibility() == View.GONE) {
				lin_lx.setVisibility(View.VISIBLE);
				img_lx.setImageResource(R.drawable.arr_up);
			} else {
				lin_lx.setVisibility(View.GONE);
				img_lx.setImageResource(R.drawable.arr_down);
			}
			break;
		// Each category view sets both the visible label and the code that is posted as
		// spread_category_code.
		case R.id.meishi:
			lx.setText("美食");
			enterpris_type = "qylb146";
			break;
		case R.id.zhusu:
			lx.setText("住宿");
			enterpris_type = "qylb5";
			break;
		case R.id.xiuxian:
			lx.setText("休闲");
			enterpris_type = "qylb29";
			break;
		case R.id.gouwu:
			lx.setText("购物");
			enterpris_type = "qylb30";
			break;
		case R.id.lvyou:
			lx.setText("旅游");
			enterpris_type = "qylb31";
			break;
		case R.id.jiaotong:
			lx.setText("交通");
			enterpris_type = "qylb41";
			break;
		case R.id.shenghuo:
			lx.setText("生活");
			enterpris_type = "qylb42";
			break;
		case R.id.zonghe:
			lx.setText("综合");
			enterpris_type = "qylb46";
			break;
		// 榜单
		case R.id.sel_bangdan:
			Intent intent = new Intent(EnterprisesAddActivity.this,
					SelectBangDanOneActivity.class);
			startActivityForResult(intent, 666);
			break;
		case R.id.sel_shijian:
			Intent intent1 = new Intent(EnterprisesAddActivity.this,
					SelShiJianActivity.class);
			startActivityForResult(intent1, 111);
			break;
		case R.id.sel_sheshi:
			Intent intent2 = new Intent(EnterprisesAddActivity.this,
					SelectMoreTypeActivity.class);
			intent2.putExtra("code", "qylb66");
			intent2.putExtra("title", "设施");
			// The current text is passed as "ids" so the multi-select picker can start from the
			// existing choice. Facilities and tags share one picker and differ only in code and
			// title.
			intent2.putExtra("ids", sheshi.getText());
			startActivityForResult(intent2, 222);
			break;
		case R.id.sel_biaoqian:
			Intent intent3 = new Intent(EnterprisesAddActivity.this,
					SelectMoreTypeActivity.class);
			intent3.putExtra("code", "qylb65");
			intent3.putExtra("title", "标签");
			intent3.putExtra("ids", bq.getText());
			startActivityForResult(intent3, 333);
			break;
		case R.id.sel_quyu:
			Intent intent4 = new Intent(EnterprisesAddActivity.this,
					SelectGoodsTypeActivity.class);
			intent4.putExtra("type", "area");
			intent4.putExtra("city_code", city);
			startActivityForResult(intent4, 444);
			break;
		case R.id.sel_shangquan:
			Intent intent5 = new Intent(EnterprisesAddActivity.this,
					SelectGoodsTypeActivity.class);
			intent5.putExtra("type", "sq");
			// 区域
			intent5.putExtra("area_code", area_code);
			startActivityForResult(intent5, 555);
			break;

		// Picture slots only record img_index before the pick dialog opens. The crop result and
		// upload later read that index to choose the slot.
		case R.id.ImageView06:
			img_index = 6;
			showPaizhaoDialog();
			break;
		case R.id.ImageView05:
			img_index = 5;
			showPaizhaoDialog();
			break;
		case R.id.ImageView04:
			img_index = 4;
			showPaizhaoDialog();
			break;
		case R.id.ImageView03:
			img_index = 3;
			showPaizhaoDialog();
			break;
		case R.id.ImageView02:
			img_index = 2;
			showPaizhaoDialog();
			break;
		case R.id.ImageView01:
			img_index = 1;
			showPaizhaoDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles results by request code. 0 and 1 feed a picture into startPhotoZoom, 2 delivers the
	 * cropped bitmap, and 111 to 666 return picker choices. Each case checks data for null, so a
	 * cancelled picker leaves the current values unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		// 如果是直接从相册获取
		case 0:
			if (data != null) {
				startPhotoZoom(data.getData());
			}

			break;
		// 如果是调用相机拍照时
		case 1:
			// The camera result comes back with no data. The photo is read from a fixed file under
			// external storage, which needs a mounted card.
			if (ExistSDCard()) {
				File tempFile = new File(Environment
						.getExternalStorageDirectory(), "faceImage.jpg");
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(EnterprisesAddActivity.this,
						"未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			break;
		// 取得裁剪后的图片
		case 2:
			if (data != null) {
				getImageToView(data);
			}
			break;

		// 营业时间
		case 111:
			if (data != null && data.getStringExtra("return") != null) {
				yysj.setText(data.getStringExtra("return"));
			}
			break;

		// 设施
		case 222:
			if (data != null && data.getStringExtra("names") != null) {
				sheshi.setText(data.getStringExtra("names"));
			}
			break;

		// 标签
		case 333:
			if (data != null && data.getStringExtra("names") != null) {
				bq.setText(data.getStringExtra("names"));
			}
			break;

		// 区域
		case 444:
			// Region and business district store the returned code for posting and show the
			// returned name. The business district is not cleared when the region changes.
			if (data != null && data.getStringExtra("return") != null) {
				area_code = data.getStringExtra("return");
				quyu.setText(data.getStringExtra("name"));
				// 先选区域再选其商圈：两者一并带回
				if (data.getStringExtra("area_name") != null) {
					sq_code = data.getStringExtra("name").equals("全部商圈") ? "" : area_code;
					shangquan.setText(sq_code.length() > 0 ? data.getStringExtra("name") : "");
					area_code = data.getStringExtra("area_code");
					quyu.setText(data.getStringExtra("area_name"));
				}
			}
			break;

		// 商圈
		case 555:
			if (data != null && data.getStringExtra("return") != null) {
				sq_code = data.getStringExtra("return");
				shangquan.setText(data.getStringExtra("name"));
			}
			break;

		// 榜单
		case 666:
			// Only data is null-checked here. list_code takes whatever "code" extra came back, and
			// the save check depends on it.
			if (data != null) {
				list_code = data.getStringExtra("code");
				list_name = data.getStringExtra("list_name");
				list_name_txt.setText(list_name);
			}
			break;
		}
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// The cropped bitmap arrives in the "data" extra. It is previewed in the slot chosen by
		// img_index before the upload starts, so the preview shows even if the upload later fails.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);

			if (img_index == 0) {
				imageView1.setImageDrawable(drawable);
			} else if (img_index == 1) {
				ImageView01.setImageDrawable(drawable);
			} else if (img_index == 2) {
				ImageView02.setImageDrawable(drawable);
			} else if (img_index == 3) {
				ImageView03.setImageDrawable(drawable);
			} else if (img_index == 4) {
				ImageView04.setImageDrawable(drawable);
			} else if (img_index == 5) {
				ImageView05.setImageDrawable(drawable);
			} else if (img_index == 6) {
				ImageView06.setImageDrawable(drawable);
			}

			dialogLoading = new HkDialogLoading(EnterprisesAddActivity.this);
			dialogLoading.show();

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The bitmap is encoded as PNG in memory and sent as the "file" part along with the
			// user code. PNG is lossless, so the quality value of 100 has no effect.
			photo.compress(Bitmap.CompressFormat.PNG, 100, os);
			byte[] bytes = os.toByteArray();

			AjaxParams params = new AjaxParams();
			params.put("file", new ByteArrayInputStream(bytes));
			params.put("code", user_code);

			FinalHttp fh = new FinalHttp();
			// A long timeout (500000 ms) allows large PNG uploads.
			fh.configTimeout(500000);
			fh.post(DOMAIN + "/app/uploads.ashx?type=qiye", params,
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							// "0" means failure. Any other reply is taken as the stored path and
							// saved into the slot.
							if (t.equals("0")) {
								dialogLoading.dismiss();
								Toast.makeText(EnterprisesAddActivity.this,
										"上传失败！", Toast.LENGTH_SHORT).show();
							} else {
								// img_index is read when the response arrives, not when the upload
								// began. The path therefore lands in whichever slot is selected at
								// that moment.
								if (img_index == 0) {
									img0 = t;
								} else if (img_index == 1) {
									img1 = t;
								} else if (img_index == 2) {
									img2 = t;
								} else if (img_index == 3) {
									img3 = t;
								} else if (img_index == 4) {
									img4 = t;
								} else if (img_index == 5) {
									img5 = t;
								} else if (img_index == 6) {
									img6 = t;
								}
								Toast.makeText(EnterprisesAddActivity.this,
										"上传成功！", Toast.LENGTH_SHORT).show();
								dialogLoading.dismiss();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							t.printStackTrace();
							Toast.makeText(EnterprisesAddActivity.this,
									"上传失败," + strMsg + "！", Toast.LENGTH_SHORT)
									.show();
							dialogLoading.dismiss();
						}
					});
		}
	}

}
