/*
 * Sends the three notification values to the system service on a background thread and, back on
 * the UI thread, stores them in MsgSetDao only when the server answers with the success code.
 * Whatever the outcome, it closes the activity's progress dialog and finishes the activity, so a
 * failed save shows a toast and leaves the stored values as they were.
 */
package com.meltalia.duanqu;

import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.cache.MsgSetDao;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnNotifiSetInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;

final class NotificationSettingsSaveTask
	extends AsyncTask
{

	NotificationSettingsSaveTask(NotificationSetActivity notificationsetactivity, int ai[])
	{
		super();
		activity = notificationsetactivity;
		values = ai;
	}

	@Override
	protected final Object doInBackground(Object objs[])
	{
		String dataJson;
		String systemServiceUrl;
		RequestInfo requestInfo;
		String xmlStr;
		String resultText;
		ReturnNotifiSetInfo rnsi;
		dataJson = NotificationSetActivity.buildSettingsJson(values[0], values[1], values[2]);
		systemServiceUrl = ServiceLocator.getServiceUrl("systemService");
		requestInfo = new RequestInfo();
		requestInfo.addProperty("dataJson", dataJson);
		// The second id is AppState.userId and AppState.deviceInfo joined with "|".
		xmlStr = requestInfo.getRequestXml(AppState.userAccount, (new StringBuilder()).append(AppState.userId).append("|").append(AppState.deviceInfo).toString(), systemServiceUrl, "updatedAllMessageSettings", "system");
		resultText = RequestExecutor.requestAndParse(activity, systemServiceUrl, xmlStr);
		// No response gives a null result, which onPostExecute treats as a failure.
		if(resultText==null)
		{
			rnsi	=	null;
		}
		else
		{
			rnsi	=	GsonFactory.createGson().fromJson(resultText.trim(), ReturnNotifiSetInfo.class);
		}
		return rnsi;
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		ReturnNotifiSetInfo rnsi_1 = (ReturnNotifiSetInfo)obj;
		if (rnsi_1 != null && rnsi_1.getResult() == ResultCode.SUCCESS.getCode())
		{
			synchronized (AppState.settingsLock)
			{
				MsgSetDao d = new MsgSetDao(activity);
				// Row i gets values[i], so indices 0 to 2 keep the switch order.
				for (int i = 0; i < values.length; ++i)
					d.updateCount(i, values[i]);
				d.close();
			}
		}
		else
		{
			// 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(activity, R.string.get_data_fail, 0).show();
		}
		activity.onSaveFinished();
		activity.finish();
		super.onPostExecute(obj);
	}

	final NotificationSetActivity activity;
	final int values[];
}
