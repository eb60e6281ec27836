/*
 * Reads every phone number row from the contacts provider into a JSON array of name and mobile
 * pairs, and sends it as one string property in a request envelope. The contacts query, the
 * envelope build and the network call all run on the calling thread, which blocks until the reply
 * arrives or fails.
 */
package com.meltalia.duanqu.util;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;

/**
 * Sends the phone book's names and numbers to the server (action uploadAddressBook of
 * systemService), which then matches them against its users' bound phones. Returns null when no
 * reply arrives.
 */
public final class PhoneBookUploader {

    public final ReturnSimpleInfo uploadPhoneBook(Activity activity) {
        JsonArray contacts = new JsonArray();
        // The Phone table gives one row per number, so a contact with two numbers appears twice
        // with the same name.
        Cursor cursor = activity.getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
        // A null cursor leaves the array empty, and the upload still happens with "[]".
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JsonObject contact = new JsonObject();
                contact.addProperty("name", cursor.getString(0));
                // Whitespace and hyphens are stripped, e.g. "1-23 45" becomes "12345"; other
                // characters such as '+' are kept, and a null number is sent as "".
                contact.addProperty("mobile", cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("[\\s-]", ""));
                contacts.add(contact);
            }
            cursor.close();
        }
        String url = ServiceLocator.getServiceUrl("systemService");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.addProperty("jsonStr", contacts.toString());
        String requestXml = requestInfo.getRequestXml(AppState.userAccount,
                AppState.userId + "|" + AppState.deviceInfo, url, "uploadAddressBook", "system");
        String json = RequestExecutor.requestAndParse(activity, url, requestXml);
        // trim drops whitespace around the return text before Gson reads it.
        return json == null ? null : GsonFactory.getGson().fromJson(json.trim(), ReturnSimpleInfo.class);
    }
}
