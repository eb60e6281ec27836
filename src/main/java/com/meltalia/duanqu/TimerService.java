/*
 * Service that polls for notification messages on each ACTION_TIME_TICK broadcast, which the
 * system sends once a minute. The receiver is registered in onCreate and removed in onDestroy.
 * When the user is logged in and a network is available, it starts a NotificationFetchTask with
 * the last saved fetch time. The task puts its list in pendingMessages and signals handler, which
 * posts one system notification per message and picks the target screen by message type.
 * AppState.settingsLock guards the login and time cache accesses here.
 */
package com.meltalia.duanqu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.NotificationTimeCache;
import com.meltalia.duanqu.model.response.content.MessageNotification;
import com.meltalia.duanqu.util.NetworkUtil;

import java.util.List;

/**
 * 负责发送关注消息的服务类
 */
public class TimerService extends Service {
	private IntentFilter timeTickFilter = new IntentFilter(
			Intent.ACTION_TIME_TICK);
	private NotificationManager notificationManager = null;
	/**
	 * Holds the login state as last read. The handler reads it again, so a logout between the
	 * fetch and the reply posts nothing.
	 */
	private boolean enabled = false;
	public String userName = "sample";
	public String userId = "sample";

	/**
	 * Set by NotificationFetchTask on success and read by handler after arg1 0.
	 */
	List<MessageNotification> pendingMessages = null;

	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores any other action that reaches this receiver.
			if (!intent.getAction().equalsIgnoreCase(Intent.ACTION_TIME_TICK)) {
				return;
			}
			synchronized (AppState.settingsLock) {
				LoginStateStore loginState = new LoginStateStore(
						TimerService.this);
				enabled = loginState.isLoggedIn();
				if (enabled) {
					userName = loginState.getUserAccount();
					userId = loginState.getUserId() + "";
				}
				loginState.close();
			}
			if (enabled) {
				boolean networkEnabled = NetworkUtil.isNetworkAvailable(TimerService.this);
				if (networkEnabled) {
					long lastTime = 0;
					synchronized (AppState.settingsLock) {
						NotificationTimeCache notificationTimeCache = new NotificationTimeCache(
								TimerService.this);
						lastTime = notificationTimeCache.getLastTime();
						notificationTimeCache.close();
					}
					// The task gets its own copies of the name and id captured at this tick.
					String _userName = userName;
					String _userId = userId;
					try {
						new NotificationFetchTask(TimerService.this, lastTime,
								_userName, _userId).execute();
					} catch (Exception e) {
						Message msg = new Message();
						msg.arg1 = 1;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				} else {
					Message msg = new Message();
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * arg1 0 means a fetched list is waiting in pendingMessages; the handler ignores any other
	 * value.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int flag = msg.arg1;
			if (flag == 0) {
				synchronized (AppState.settingsLock) {
					LoginStateStore loginState = new LoginStateStore(
							TimerService.this);
					enabled = loginState.isLoggedIn();
					loginState.close();
				}
				if (enabled) {
					// 发送消息通知
					for (int i = 0; i < pendingMessages.size(); i++) {
						MessageNotification message = pendingMessages.get(i);
						CharSequence tickerText = message.getJsonUser()
								.getNickName()
								+ " "
								+ message.getContent();
						// Each message gets its own Notification, and FLAG_AUTO_CANCEL removes it
						// when tapped.
						long when = System.currentTimeMillis();
						Notification not = new Notification(R.drawable.icon,
								tickerText, when);
						not.flags |= Notification.FLAG_AUTO_CANCEL;
						not.setLatestEventInfo(TimerService.this, "", ""
								+ tickerText, null);

						// Types 0, 1 and 2 post under ids 1, 2 and 3, so a newer message of a type
						// replaces the older one on screen. Notifications for other types are
						// built but not posted.
						if (message.getMsgType() == 0) { // 私信
							Intent intent = new Intent(TimerService.this,
									MessageConversationListActivity.class);
							intent.putExtra("isFromNotifiEnter", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent contentIntent = PendingIntent
									.getActivity(TimerService.this, 0, intent, 0);
							not.contentIntent = contentIntent;
							notificationManager.notify(1, not);
						} else if (message.getMsgType() == 1) { // 动态消息
							// 打开主界面的第一个标签页
							Intent intent = new Intent(TimerService.this,
									MainTabActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("currentTab", 0);
							intent.putExtra("isEnterAction", true);
							PendingIntent contentIntent = PendingIntent
									.getActivity(TimerService.this, 0, intent, 0);
							not.contentIntent = contentIntent;
							notificationManager.notify(2, not);
						} else if (message.getMsgType() == 2) { // 评论消息
							Intent intent = new Intent(TimerService.this,
									CommentActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("isFromNotifiEnter", true);
							PendingIntent contentIntent = PendingIntent
									.getActivity(TimerService.this, 0, intent, 0);
							not.contentIntent = contentIntent;
							notificationManager.notify(3, not);
						}
					}
				}
			} else {
				// 0 表示成功 1表示有问题
				int errCode = msg.arg1;
			}
		}
	}; // 创建一个类继承Binder的子类,并实现功能。

	/**
	 * A plain Binder that only defers to the default onTransact. onBind returns it, so binding
	 * exposes nothing beyond default Binder behaviour.
	 */
	private final IBinder binder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};

	@Override
	public void onCreate() {
		// 初始化通知服务
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 注册
		TimerService.this.registerReceiver(timeTickReceiver, timeTickFilter);
	}

	@Override
	public void onDestroy() {

		TimerService.this.unregisterReceiver(timeTickReceiver);// 停止Service的时候取消已经注册的广播事件
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
}
