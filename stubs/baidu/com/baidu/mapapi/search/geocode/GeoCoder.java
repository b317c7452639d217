// Stand-in for the Baidu map SDK's GeoCoder (Baidu's cloud is a server). reverseGeoCode answers,
// on the main thread, the address of the nearest place in a small table (plain distance).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
	private static final Object[][] PLACES = {
		{ "浙江省杭州市西湖区", 30.2741, 120.1551 },
		{ "上海市黄浦区", 31.2304, 121.4737 },
		{ "北京市东城区", 39.9042, 116.4074 },
	};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		String address = null;
		double best = Double.MAX_VALUE;
		for (Object[] place : PLACES) {
			double dLat = (Double) place[1] - option.location.latitude;
			double dLng = (Double) place[2] - option.location.longitude;
			double d = dLat * dLat + dLng * dLng;
			if (d < best) {
				best = d;
				address = (String) place[0];
			}
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
