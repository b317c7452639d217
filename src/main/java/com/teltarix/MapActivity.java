/*
 * Centers a map on the stored location lat_my/lng_my and requests the first page of the enterprise
 * list with order=4 for that point and city. A marker titled with each enterprise's name is then
 * added.
 */
package com.teltarix;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边地图：以我的位置为中心，标出附近商家的名称。
 */
public class MapActivity extends BaseActivity {

	@ViewInject(click = "btn_backClick", id = R.id.btn_back)
	ImageView btn_back;
	@ViewInject(id = R.id.mapView)
	MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		MyApplication.getInstance().addActivity(this);

		// Fields marked @ViewInject are filled when setContentView runs, so mapView can be used
		// from here on.
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat_my, lng_my)));

		// 与商家列表相同的请求，按距离排序（order=4）取第一页
		FinalHttp fh = new FinalHttp();
		String url = DOMAIN + "/app/list.ashx?type=enterpris_tuiguang&lat=" + lat_my
				+ "&lng=" + lng_my + "&city=" + city + "&fl_code=&area=&sq=&code=&order=4&page=1";
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONArray jsonArray = new JSONArray(t);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						// Each entry has its own catch, so an entry with a missing or non-numeric
						// coordinate or name is skipped and the rest are still drawn.
						try {
							// position_y 为纬度，position_x 为经度；经度不大于 0 表示没有位置
							double lat = jsonObject.getDouble("position_y");
							double lng = jsonObject.getDouble("position_x");
							if (lng > 0d) {
								mapView.getMap().addOverlay(new MarkerOptions().position(new LatLng(lat, lng))
										.title(jsonObject.getString("enterpris_name")));
							}
						} catch (Exception e2) {
						}
					}
				} catch (JSONException e) {
					// Only a body that is not a JSON array reaches this outer catch and shows the
					// data-error toast.
					e.printStackTrace();
					Toast.makeText(MapActivity.this, "数据返回错误，请稍后再试...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(MapActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView is told of each lifecycle step after the activity's own handling, so it can
		// pause and release its map.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	public void btn_backClick(View v) {
		finish();
	}
}
