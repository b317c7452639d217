// Stand-in for the Baidu map SDK's MapView (the map tiles come from Baidu's cloud): a plain view
// that draws its markers as dots with labels around the centre, about 0.1 degree across.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(235, 235, 225));
		if (map.center == null) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float scale = Math.min(getWidth(), getHeight()) / 0.1f;
		paint.setTextSize(28);
		for (MarkerOptions m : map.getMarkers()) {
			float x = cx + (float) (m.getPosition().longitude - map.center.longitude) * scale;
			float y = cy - (float) (m.getPosition().latitude - map.center.latitude) * scale;
			paint.setColor(Color.RED);
			canvas.drawCircle(x, y, 10, paint);
			if (m.getTitle() != null) {
				paint.setColor(Color.BLACK);
				canvas.drawText(m.getTitle(), x + 14, y + 10, paint);
			}
		}
	}
}
