/*
 * Handles the app's SMS status broadcast for one action. It maps the send's result code to a type
 * value and writes that value to the row in the system sent-SMS provider whose _id equals the
 * smsId extra.
 */
package com.meltalia.duanqu.application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

public class MessageStatusReceive extends BroadcastReceiver {	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.meltalia.duanqu.application.messagestatusreceive".equals(action)) {

			final int smsId = intent.getIntExtra("smsId", 0);
            final ContentValues values = new ContentValues();

            // Only two result codes set a value. Any other code leaves values empty, so the size
            // check below skips the update. A missing smsId extra defaults to 0.
            switch (getResultCode()) {
            	case Activity.RESULT_OK:
            		// sent
	                values.put("type", Integer.valueOf(2));
					break;
            	case SmsManager.RESULT_ERROR_RADIO_OFF:
            		// queued
					values.put("type", Integer.valueOf(6));
					break;
            	default:
            		break;
            }
            if(values.size() > 0){
            	final ContentResolver contentResolver = context.getContentResolver();
            	contentResolver.update(Uri.parse("content://sms/sent"), values, "_id = " + smsId, null);
            }
		}
	}

}
