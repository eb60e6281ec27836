/*
 * Fetches notification messages for TimerService off the main thread. It sends the last fetch time
 * with the user's name and id, then parses the JSON reply. On success it stores the list in the
 * service's pendingMessages and saves the reply's time as the next starting point. onPostExecute
 * then signals the service's handler on the main thread, with arg1 0 when a list arrived and 1
 * otherwise.
 */
package com.meltalia.duanqu;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.cache.NotificationTimeCache;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnMessageServiceInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.MessageNotification;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * 获取通知消息
 */
final class NotificationFetchTask extends AsyncTask<Object, Object, Object> {

	NotificationFetchTask(TimerService paramService, long lastTime2, String userName2, String userId2) {
		service = paramService;
		timestamp = lastTime2;
		userName = userName2;
		userId = userId2;
	}

	/**
	 * Returns null on any failure: no reply, JSON that does not parse, a result code other than
	 * SUCCESS, or a reply with no list.
	 */
	private List<MessageNotification> loadMessages() {
		TimerService timerService = service;
		long timestamp = this.timestamp;
		String userName = this.userName;
		String userId = this.userId;
		List<MessageNotification> list = null;
		String requestBody = null;
		String url = null;

		Log.e("~~~~~~~~~~~~loadNotifyMessages", "loadNotifyMessages");
		url = ServiceLocator.getServiceUrl("messageService");
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.addProperty("time", timestamp + ""); // 最近一次时间
		// The second id joins the user id and AppState.deviceInfo with "|".
		requestBody = requestInfo.getRequestXml(userName,
				userId + "|" + AppState.deviceInfo, url, "loadNotifyMessages",
				"message");
		String result = new RequestExecutor().requestAndParse(timerService, url,
				requestBody);
		ReturnMessageServiceInfo returnMsgInfo = null;
		if (result == null) {
			returnMsgInfo = null;
		} else {
			Gson gson = GsonFactory.createGson();
			result = result.trim();
			try {
				returnMsgInfo = gson.fromJson(result, ReturnMessageServiceInfo.class);
			} catch (JsonParseException e) {
				returnMsgInfo = null;
			}
		}

		if ((returnMsgInfo == null)
				|| (returnMsgInfo.getResult() != ResultCode.SUCCESS.getCode())) {
			return list;
		}

		list = returnMsgInfo.getList();

		// This is written before onPostExecute runs, so the service's handler can read it when it
		// gets arg1 0.
		timerService.pendingMessages = list;

		// 保存这次获取到的时间
		long returnLastTime = returnMsgInfo.getTime();
		// AppState.settingsLock serialises this write with TimerService's reads of the same cache.
		synchronized (AppState.settingsLock) {
			NotificationTimeCache notificationTimeCache = new NotificationTimeCache(
					timerService);
			notificationTimeCache.saveLastTime(returnLastTime);

			notificationTimeCache.close();
		}
		return list;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return loadMessages();
	}

	@Override
	protected void onPostExecute(Object o) {
		List<MessageNotification> result = (List<MessageNotification>) o;

		// A null list is reported as arg1 1, whatever the cause.
		if (result != null) {
			Message msg = new Message();
			msg.arg1 = 0;
			service.handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.arg1 = 1;
			service.handler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}
	
	final TimerService service;
	final long timestamp;
	final String userName;
	final String userId;
}
