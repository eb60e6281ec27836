/*
 * Sends SOAP XML over the Apache HttpClient and builds preconfigured clients. Both methods create
 * a new DefaultHttpClient for each call. When Wi-Fi is disabled, the client is routed through the
 * preferred mobile APN's proxy on port 80. Both methods then apply the connect and socket
 * timeouts. postSoapRequest sends the message as a UTF-8 body and returns the response text, or
 * null after an IOException.
 */
package com.meltalia.duanqu.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class SoapClient {

  String endpoint = null;
  /**
   * Both timeouts are in milliseconds, so 60000 is 60 seconds.
   */
  private int connectTimeout = 60000;
  private int socketTimeout = 60000;

  public final String postSoapRequest(final Context context, final String endPoint,
                                      final String messageString) {

    String response = null;
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost post = new HttpPost(endPoint);
    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

      /* Set up a default HTTP proxy (depending on the network APN) */
    if (!wifi.isWifiEnabled()) {
      // Reads the proxy column of the first row of the preferred APN. A null or blank value leaves
      // the client without a proxy. Any exception while reading, such as on an empty cursor, is
      // printed, and the request then goes out without a proxy.
      Uri uri = Uri.parse("content://telephony/carriers/preferapn");
      ContentResolver cr = context.getContentResolver();
      Cursor cur = cr.query(uri, null, null, null, null);
      if (cur != null) {
        try {
          cur.moveToFirst();
          String proxyStr = cur.getString(cur.getColumnIndex("proxy"));
          if (proxyStr != null && proxyStr.trim().length() > 0) {
            HttpHost proxyHost = new HttpHost(proxyStr, 80);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
          }

        } catch (Exception e) {
          e.printStackTrace();
        }
        cur.close();
      }
    }

    // Timeouts go into the same params object as the proxy, so both settings apply to the request.
    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connectTimeout);
    HttpConnectionParams.setSoTimeout(httpClient.getParams(), socketTimeout);

    try {
      StringEntity stringEntity = new StringEntity(messageString, "UTF-8");
      post.setEntity(stringEntity);

      String requestType = null;
      if (DebugLog.wifiLogEnabled) {
        // This runs only when wifi logging is on. 16 is the length of the prefix <wsa:Action>urn:,
        // so an action element holding urn:getSideContentList yields getSideContentList. Only that
        // action is timed around execute.
        requestType = messageString.substring(messageString.indexOf("<wsa:Action>urn:") + 16,
            messageString.indexOf("</wsa:Action>"));
        if (requestType.equals("getSideContentList")) {
          DebugLog.logMethodTime("getHttpResponse_" + requestType, true);
        }
      }

      HttpResponse serverResponse = httpClient.execute(post);
      if (DebugLog.wifiLogEnabled
          && requestType.equals("getSideContentList")) {
        DebugLog.logMethodTime("getHttpResponse_" + requestType, false);
      }
      // EntityUtils decodes the body. An IOException from execute or from reading the body leaves
      // response null.
      response = EntityUtils.toString(serverResponse.getEntity());
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    return response;
  }

  /**
   * Configures the client exactly as postSoapRequest does but sends nothing, leaving building and
   * executing requests to the caller.
   */
  public final HttpClient createHttpClient(Context context) {
    WifiManager wifi = (WifiManager) context
        .getSystemService(Context.WIFI_SERVICE);
    HttpClient httpClient = new DefaultHttpClient();

      /* Set up a default HTTP proxy (depending on the network APN) */
    if (!wifi.isWifiEnabled()) {
      Uri uri = Uri.parse("content://telephony/carriers/preferapn");
      ContentResolver cr = context.getContentResolver();
      Cursor cur = cr.query(uri, null, null, null, null);
      if (cur != null) {
        try {
          cur.moveToFirst();
          String proxyStr = cur.getString(cur
              .getColumnIndex("proxy"));
          if (proxyStr != null && proxyStr.trim().length() > 0) {
            HttpHost proxyHost = new HttpHost(proxyStr, 80);
            httpClient.getParams().setParameter(
                ConnRoutePNames.DEFAULT_PROXY, proxyHost);
          }

        } catch (Exception e) {
          e.printStackTrace();
        }
        cur.close();
      }
    }

    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
        connectTimeout);
    HttpConnectionParams.setSoTimeout(httpClient.getParams(),
        socketTimeout);
    return httpClient;
  }
}
