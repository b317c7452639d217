/*
 * Fetches the server's city array, turns each element into a map with "id" from cityid and "title"
 * from cityName, and shows the titles in a plain list. A tap writes the chosen id and title into
 * BaseActivity's static city and cityName before closing, so the choice outlives this screen and
 * is read by screens that build requests from city. The back button closes without touching either
 * static. A failed request and an unparsable reply each show their own toast.
 */
package com.teltarix;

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
 * 选择城市：列出服务器的城市，点击后设为当前城市并返回。
 */
public class SelectCityActivity extends BaseActivity {

	@ViewInject(click = "btn_backClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(id = R.id.listView1)
	ListView listView1;

	/**
	 * The adapter reads only the "title" key into text1; "id" rides along so the tap handler can
	 * read the code of the same row.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		MyApplication.getInstance().addActivity(this);

		listItemsAdapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_1,
				new String[] { "title" }, new int[] { android.R.id.text1 });
		listView1.setAdapter(listItemsAdapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both keys are set for every map the load adds, so get never returns null here,
				// and position indexes list directly because no header row is added.
				BaseActivity.city = list.get(position).get("id").toString();
				BaseActivity.cityName = list.get(position).get("title").toString();
				finish();
			}
		});

		FinalHttp fh = new FinalHttp();
		fh.get(DOMAIN + "/app/list.ashx?type=city", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = (JSONObject) jsonArray.opt(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", item.getString("cityid"));
						map.put("title", item.getString("cityName"));
						list.add(map);
					}
					listItemsAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SelectCityActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(SelectCityActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void btn_backClick(View v) {
		finish();
	}
}
