/*
 * Polls the server every 20 seconds for a count of new messages for BaseActivity.user_code and
 * posts a status-bar notification that opens MsgActivity when the count is above zero. onStart
 * clears any pending poll and schedules the first one; mTasks reposts itself after each request,
 * and onDestroy removes it to end the chain. Binding is not supported, since onBind returns null.
 */
package com.teltarix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MsgService extends Service {
	SharedPreferences popNews;
	String TAG = "ServiceActivity";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Created when the service is constructed, so mTasks runs on that thread's looper.
	 */
	private Handler objHandler = new Handler();

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.v(TAG, "ServiceonStart");
		objHandler.removeCallbacks(mTasks);// 再次启动时不重复轮询
		// The first poll runs 20,000 ms after the start command.
		objHandler.postDelayed(mTasks, 1000 * 20);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		objHandler.removeCallbacks(mTasks);
		Log.v(TAG, "ServiconDestroy");
	}

	private Runnable mTasks = new Runnable() {
		@Override
		public void run() {
			String url = BaseActivity.DOMAIN + "/app/user.ashx?type=MyMsgNew&userCode="
					+ BaseActivity.user_code;
			FinalHttp fh = new FinalHttp();
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					int num = 0;
					try {
						// A reply that is not an integer leaves num at 0, so no notification is
						// posted.
						num = Integer.parseInt(t);
					} catch (Exception ex) {
					}
					if (num > 0) {

						// 状态栏提醒
						String ns = Context.NOTIFICATION_SERVICE;
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
						int icon = R.drawable.ic_launcher;
						CharSequence tickerText = "百业榜";

						long when = System.currentTimeMillis();
						// This first Notification only carries the defaults that are passed to the
						// builder below.
						Notification notification = new Notification(icon,
								tickerText, when);
						// 点击后自动消失
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.defaults = Notification.DEFAULT_SOUND;// 声音提醒

						Context context = getApplicationContext();
						CharSequence contentTitle = "百业榜";
						CharSequence contentText = "您有新消息";

						Intent notificationIntent = new Intent(
								MsgService.this, MsgActivity.class);
						// Request code 0 with FLAG_IMMUTABLE; tapping the notification opens
						// MsgActivity without extras.
						PendingIntent contentIntent = PendingIntent
								.getActivity(MsgService.this,
										0,
										notificationIntent, PendingIntent.FLAG_IMMUTABLE);

						// The channel is created on every positive poll; creating a channel whose
						// id "msg" already exists does not add a second one.
						mNotificationManager.createNotificationChannel(new NotificationChannel("msg", contentTitle, NotificationManager.IMPORTANCE_DEFAULT));
						notification = new Notification.Builder(context, "msg").setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).setAutoCancel(true).setDefaults(notification.defaults).build();

						// The fixed id 0 makes each new alert replace the previous one rather than
						// stacking.
						mNotificationManager.notify(0,
								notification);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				}
			});
			// The next poll is scheduled as soon as the request is sent, without waiting for its
			// response.
			MsgService.this.objHandler.postDelayed(MsgService.this.mTasks,
					1000 * 20);
		}

	};
}
