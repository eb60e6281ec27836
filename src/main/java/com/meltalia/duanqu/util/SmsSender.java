package com.meltalia.duanqu.util;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import java.util.ArrayList;

public final class SmsSender {

	private Context context;

	public SmsSender(Context context) {
		this.context = context;
	}

	public final void sendSms(String phoneNum, String smsContent) {
		// A null number or a null body sends nothing.
		if (phoneNum != null && smsContent != null) {

			ContentValues values = new ContentValues();
			values.put("address", phoneNum);
			// 4: 发件箱
			values.put("type", Integer.valueOf(4));
			values.put("body", smsContent);

			Uri uri = Uri.parse("content://sms/sent");
			Uri insertUri = context.getContentResolver().insert(uri, values);

			long insertSmsId = ContentUris.parseId(insertUri);
			// The row id, narrowed to int, is used both as the smsId extra and as the
			// PendingIntent request code. Each message therefore gets its own PendingIntent rather
			// than sharing one keyed only by action.
			int smsId = (int) insertSmsId;

			Intent sendIntent = new Intent("com.meltalia.duanqu.application.messagestatusreceive");
			sendIntent.putExtra("smsId", smsId);
			PendingIntent sentPendingIntent = PendingIntent.getBroadcast(
					context.getApplicationContext(), smsId, sendIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			SmsManager smsManager = SmsManager.getDefault();
			ArrayList<String> texts = smsManager.divideMessage(smsContent);
			
			ArrayList<PendingIntent> sendPendingIntents = new ArrayList<PendingIntent>();
			for (int n = 0; n < texts.size(); n++) {
				// The same PendingIntent is attached to every part, so the sent-status broadcast
				// fires once per part, each time with the same smsId.
				sendPendingIntents.add(sentPendingIntent);
			}

			smsManager.sendMultipartTextMessage(phoneNum, null, texts, sendPendingIntents, null);
		}
	}

}
