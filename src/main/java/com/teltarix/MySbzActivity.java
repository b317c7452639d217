/*
 * Lists the enterprises that belong to the logged-in user, identified by the static user_code, in
 * a one-line list that shows each name. The list is reloaded from the server on every resume, so
 * edits made in EnterprisesAddActivity appear on return. A tapped row opens that activity with the
 * enterprise code as "id".
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的上榜者：会员自己发布的企业，点击进入编辑。
 */
public class MySbzActivity extends BaseActivity {

	@ViewInject(click = "btn_backClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(id = R.id.listView1)
	ListView listView1;

	/**
	 * Backing data for the adapter: each map holds id (the enterprise code) and title (the name),
	 * and only title is displayed.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sbz);
		MyApplication.getInstance().addActivity(this);

		listItemsAdapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_1,
				new String[] { "title" }, new int[] { android.R.id.text1 });
		listView1.setAdapter(listItemsAdapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MySbzActivity.this, EnterprisesAddActivity.class);
				// Row positions match list indices because the adapter reads this same list.
				intent.putExtra("id", list.get(position).get("id").toString());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从编辑页返回后重新加载
		FinalHttp fh = new FinalHttp();
		// This also runs on the first resume after onCreate, which makes it the initial load.
		fh.get(DOMAIN + "/app/user.ashx?type=user_Enterpris&userCode="
				+ user_code + "&page=1", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// The list is cleared before parsing so that a reload replaces the rows instead of
				// appending. On a parse error, the rows read so far stay and the adapter is still
				// notified.
				list.clear();
				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj1 = (JSONObject) jsonArray.opt(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", obj1.getString("enterpris_code"));
						map.put("title", obj1.getString("enterpris_name"));
						list.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MySbzActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
				}
				listItemsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure leaves the previous rows in place.
				Toast.makeText(MySbzActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void btn_backClick(View v) {
		finish();
	}
}
