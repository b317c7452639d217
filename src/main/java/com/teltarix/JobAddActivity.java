/*
 * Form for creating or editing a job posting. onCreate fills the spinner with the user's
 * enterprises from the server. When an "id" extra is present, onCreate also loads that posting
 * into the text fields. btnClick checks the title, the description and the selected enterprise,
 * then posts all fields together with the city and user code. A reply of exactly "0" counts as
 * failure; any other reply closes the screen. The loading dialog shown before the edit load or the
 * save is dismissed in every callback branch of that request.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobAddActivity extends BaseActivity {
	@ViewInject(id = R.id.imageView1, click = "btnClick")
	ImageView imageView1;
	@ViewInject(id = R.id.editTextTitle)
	EditText editTextTitle;
	@ViewInject(id = R.id.editTextYuexin)
	EditText editTextYuexin;
	@ViewInject(id = R.id.editTextLxr)
	EditText editTextLxr;
	@ViewInject(id = R.id.editTextLxdh)
	EditText editTextLxdh;
	@ViewInject(id = R.id.editTextYx)
	EditText editTextYx;
	@ViewInject(id = R.id.editTextContent)
	EditText editTextContent;
	@ViewInject(id = R.id.spinner1)
	Spinner spinner1;
	@ViewInject(id = R.id.button1, click = "btnClick")
	Button button1;
	/**
	 * Spinner rows: id holds the enterprise code and title holds its name; only title is shown, in
	 * item_desc.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemsAdapter;
	/**
	 * Comes from the "code" extra and is sent as listCode when saving.
	 */
	String code;
	/**
	 * Comes from the "id" extra. When present, the screen is in edit mode and the value is sent as
	 * the code parameter.
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_add);
		MyApplication.getInstance().addActivity(this);
		code = getIntent().getStringExtra("code");
		// The anonymous subclass has an empty body, so it behaves as a plain SimpleAdapter over
		// list.
		listItemsAdapter = new SimpleAdapter(this, list,
				R.layout.sel_list_item, new String[] { "title" },
				new int[] { R.id.item_desc }) {

		};
		spinner1.setAdapter(listItemsAdapter);
		FinalHttp fh = new FinalHttp();
		// Only page 1 of the user's enterprises is requested. If this fails, onFailure does
		// nothing, the spinner stays empty, and saving is blocked by the enterprise null check.
		fh.get(DOMAIN + "/app/user.ashx?type=user_Enterpris&userCode="
				+ user_code + "&page=1", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {

				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj1 = (JSONObject) jsonArray.opt(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", obj1.getString("enterpris_code"));
						map.put("title", obj1.getString("enterpris_name"));
						list.add(map);
					}
					listItemsAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(JobAddActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}

		});
		Intent intent = getIntent();// 获得Intent对象
		if (intent.getStringExtra("id") != null) {
			id = intent.getStringExtra("id");
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();
			fh.get(DOMAIN + "/app/user.ashx?type=job_info&id=" + id
					+ "&page=1", new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {

					try {
						JSONArray jsonArray = new JSONArray(t);
						// Every element writes the same fields, so with several elements the last
						// one wins. An empty array leaves the fields blank and still dismisses the
						// dialog.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj1 = (JSONObject) jsonArray.opt(i);
							editTextTitle.setText(obj1.getString("title"));
							editTextYuexin.setText(obj1.getString("price"));
							editTextLxr.setText(obj1
									.getString("gjoblianxiren"));
							editTextLxdh.setText(obj1.getString("tel"));
							editTextYx.setText(obj1.getString("email"));
							editTextContent.setText(obj1
									.getString("description"));
						}
						dialogLoading.dismiss();
					} catch (JSONException e) {
						dialogLoading.dismiss();
						e.printStackTrace();
						Toast.makeText(JobAddActivity.this, "数据返回错误，请稍后再试...",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					dialogLoading.dismiss();
					Toast.makeText(JobAddActivity.this, "加载失败", Toast.LENGTH_SHORT).show();

				}

			});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void btnClick(View v) {
		// Plays the alpha_action animation on whichever view was clicked before acting on it.
		Anim_Alpha = AnimationUtils
				.loadAnimation(JobAddActivity.this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		switch (v.getId()) {
		case R.id.button1:
			 // SimpleAdapter returns the list element itself as the item, so this is one of the
			 // maps built in onCreate, or null when nothing is selected.
			 @SuppressWarnings("unchecked")
			 HashMap<String, Object> enterprise = (HashMap<String, Object>)spinner1.getSelectedItem(); 
			 // Only an empty title is rejected; a title of spaces passes. break skips the save
			 // entirely.
			 if(editTextTitle.getText().toString().equals("") || editTextTitle.getText()
						.toString().length() <= 0){
						Toast.makeText(this, "请输入标题！",
								Toast.LENGTH_SHORT).show();
						break;
					}
			 if(editTextContent.getText().toString().equals("") || editTextContent.getText()
						.toString().length() <= 0){
					Toast.makeText(this, "请输入详细描述！",
							Toast.LENGTH_SHORT).show();
					break;
				}
			// Null when the enterprise list failed to load or came back empty.
			if (enterprise == null) {
				Toast.makeText(this, "请选择企业！", Toast.LENGTH_SHORT).show();
				break;
			}
			dialogLoading = new HkDialogLoading(this);
			dialogLoading.show();
			
			
			AjaxParams params = new AjaxParams();
			// New postings omit the code parameter, and edits send the posting id under it.
			if(id != null && id.length() >0)
			{
				params.put("code", id);
			}			
			params.put("title", editTextTitle.getText().toString());
			params.put("yuexin", editTextYuexin.getText().toString());
			params.put("lxr", editTextLxr.getText().toString());
			params.put("lxdh", editTextLxdh.getText().toString());
			params.put("yx", editTextYx.getText().toString());
			params.put("content", editTextContent.getText().toString());
			// The enterprise code is taken from the selected row's id key.
			params.put("enterpris_code", enterprise.get("id").toString());
			params.put("listCode", code);
			params.put("cityId", city);
			params.put("userCode", user_code);
			FinalHttp fh = new FinalHttp();
			fh.post(DOMAIN + "/app/user.ashx?type=" + "jobadd", params,
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							// Only the exact reply "0" is a failure; for example, "1" or any other
							// text shows success and closes the form.
							if (t.equals("0")) {
								dialogLoading.dismiss();
								Toast.makeText(JobAddActivity.this, "保存失败！",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(JobAddActivity.this, "保存成功！",
										Toast.LENGTH_SHORT).show();
								dialogLoading.dismiss();
								finish();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							Toast.makeText(JobAddActivity.this, "保存失败！",
									Toast.LENGTH_SHORT).show();
							dialogLoading.dismiss();
						}

					});
			break;
		// The image view calls showPaizhaoDialog from the base class instead of saving.
		case R.id.imageView1:
			showPaizhaoDialog();
			break;
		}
	}
}
