// Stand-in for afinal's FinalBitmap: display(view, url) shows the loading image (if any), fetches the
// image over HttpURLConnection on a background thread, decodes it with BitmapFactory and sets it on
// the main thread (ImageView: setImageBitmap; other views: background). A failed load keeps the
// loading image, or shows the fail image given to display(view, url, loadingRes, failRes).
package net.tsz.afinal;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class FinalBitmap {
	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3);
	/** The latest load of each view (main thread only), so a reused list row shows its latest url. */
	private static final Map<View, Object> PENDING = new WeakHashMap<View, Object>();

	private final Context context;
	private int loadingImage;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void configLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void display(View view, String url) {
		display(view, url, loadingImage, 0);
	}

	/** loadingRes is shown while loading, failRes (if not 0) when the load fails. */
	public void display(final View view, final String url, int loadingRes, final int failRes) {
		if (loadingRes != 0) {
			setImage(view, loadingRes, null);
		}
		final Object token = new Object();
		PENDING.put(view, token);
		final Handler handler = new Handler(Looper.getMainLooper());
		LOADERS.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					if (conn.getResponseCode() / 100 == 2) {
						InputStream in = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					}
					conn.disconnect();
				} catch (Exception e) {
					// keep the loading image
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (PENDING.get(view) != token) {
							return;
						}
						PENDING.remove(view);
						if (result != null) {
							setImage(view, 0, result);
						} else if (failRes != 0) {
							setImage(view, failRes, null);
						}
					}
				});
			}
		});
	}

	private void setImage(View view, int resId, Bitmap bitmap) {
		if (view instanceof ImageView) {
			if (bitmap != null) {
				((ImageView) view).setImageBitmap(bitmap);
			} else {
				((ImageView) view).setImageResource(resId);
			}
		} else if (bitmap != null) {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		} else {
			view.setBackgroundResource(resId);
		}
	}
}
