/*
 * Lists the city's ranking lists (the same list.ashx?type=renqi call RenqiBangActivity makes) and
 * returns the tapped one to the caller: extras "code" = list_code and "list_name" = list_name.
 * EnterprisesAddActivity starts it for request 666.
 */
package com.teltarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBangDanOneActivity extends BaseActivity {

	@ViewInject(id = R.id.listView1)
	ListView listView1;

	/**
	 * codes and names are parallel lists: index i of each comes from the same element of the
	 * server's array, so one tapped position picks a matching code and name.
	 */
	ArrayList<String> codes = new ArrayList<String>();
	ArrayList<String> names = new ArrayList<String>();
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bang_dan_one);
		MyApplication.getInstance().addActivity(this);

		// The adapter is built over the names list itself, so names added later appear once
		// notifyDataSetChanged runs.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				// No header row is added to this list, so arg2 indexes both lists directly.
				intent.putExtra("code", codes.get(arg2));
				intent.putExtra("list_name", names.get(arg2));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		FinalHttp fh = new FinalHttp();
		// The city field inherited from BaseActivity narrows the lists; if the request fails or
		// the reply is not a JSON array, the list stays empty and no message is shown.
		fh.get(DOMAIN + "/app/list.ashx?type=renqi&city=" + city, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						// getString throws JSONException when an element lacks list_code or
						// list_name, which ends the loop at that element and jumps past
						// notifyDataSetChanged.
						codes.add(jsonObject.getString("list_code"));
						names.add(jsonObject.getString("list_name"));
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}
}
