package com.es.exchange;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.es.common.AppConfig;
import com.es.common.DateUtil;
import com.es.common.Logger;
import com.es.common.NetUtil;
import com.es.common.ViewUtil;
import com.es.model.AdItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulate the settings & params to make load ads requests.
 */
public final class AdRequest {
	
	/** Set layout type */
	public int layoutType;

	public Context context;
	
	/**
	 * ad supply control parameter
	 */
	public int autofill = 1;
	/**
	 * session id which is returned by the server used for requesting next page.
	 */
	public String sid = "";
	/** Set landing page image url */
	public String landingImage = "";
	private String prefsName;
	
	public int state = 0;
	
	/** Do not get full description */
	public int requireDesc = 1;
	
	/** Current keywords */
	private String keywords = "";
	/** Current slot id */
	public String slotId = "";
	
	/**
	 * Extended parameter for requesting next page.
	 */
	public boolean more = false;
	/** Page index; the sid is only sent when it is greater than 1 */
	public int pageIndex = -1;
	/** Callback */
	public PromoterListener listener = null;
	
	/**
	 * @param slotId as <code>String</code> type.
	 */
	public AdRequest(String slotId) {
		this.slotId = slotId;
	}
	
	/**
	 * The default constructor
	 */
	public AdRequest(){}

	/**
	 * Fetch the ads from server
	 */
	public final void load(Context context, PromoterListener listener) {
		prefsName = "EXCHANGE_PRELOAD_ADS_" + this.keywords + "_" + this.autofill;
		
		this.context = context;
		if(AppConfig.restrictByLanguage) {
			// the OS language must pass the check while the global parameter is set
			boolean doubleCheck = ViewUtil.isLocaleAllowed(this.context);
			
			if (!doubleCheck) {
				Logger.warn(AppConfig.logTag, "English os can not show ads");
				listener.onResult(0, null);
				if(this.listener != null)
					this.listener.onResult(0, null);
				return;
			}
		}
		
		SharedPreferences config = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
		if(config.getInt("PRELOAD", 0) == 1 && !more) {
			// if need preload
			new RequestThread(
					new PreloadCallback(this, listener), 
					1)
				.start();
		} else {
			// not need preload and callback
			new RequestThread(listener, 0).start();
		}
	}
	
	/**
	 * Do ads requesting as a new thread.
	 * 
	 */
	final class RequestThread extends Thread {
		/** The request this thread works for, read by ResultHandler */
		final AdRequest request = AdRequest.this;
		PromoterListener callback;
		private int mode;
		private Handler handler = new ResultHandler(this);
		
		public RequestThread(PromoterListener callback, int mode) {
			this.callback = callback;
			this.mode = mode;
		}
		
		private ArrayList<AdItem> readPreload() {
			ArrayList<AdItem> arr = null;
			try {
				SharedPreferences config = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				String result = config.getString("PAGE_1", null);
				Logger.info(AppConfig.logTag, ViewUtil.getPreloadTime(context).toLocaleString() + "\tRead preload:\t" + result);
				if (result != null) {
					JSONObject json = new JSONObject(result);
					arr = parsePromoters(json);
					if(arr == null || arr.size() <= 0) {
						// if failed, set default.
						arr = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return arr;
		}
		
		/**
		 * Get ads from server, and store the first page as preload.
		 */
		private ArrayList<AdItem> requestLive() {
			ArrayList<AdItem> arr = null;
			Map<String,Object> params = buildParams();
			String resStr = null;
			
			if(params != null) {
				for(int i = 0; i < AppConfig.serverUrls.length; ++i) {
					resStr = NetUtil.request(params, AppConfig.serverUrls[i]);
					if (resStr != null) {
						break;
					}
				}
				
				if (resStr != null) {
					Logger.info(AppConfig.logTag, "\trequestLive get resStr:\t" + resStr);
					
					try {
						JSONObject json = new JSONObject(resStr);
						ArrayList<AdItem> parsed = parsePromoters(json);
						
						if(parsed != null && parsed.size() > 0) {
							if(!more) {
								// write preload.
								SharedPreferences config = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = config.edit();
								editor.putString("PAGE_1", resStr);
								editor.commit();
							
								Date d = new Date();
								ViewUtil.savePreloadTime(context, d);
								Logger.info(AppConfig.logTag, "requestLive " + d.toString() + "\tWrite preload:\t" + resStr);
							}
							arr = parsed;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} // end if(params != null)
			return arr;
		}

		@Override
		public final void run() {
			ArrayList<AdItem> arr = null;
			if(mode == 1) {
				// preload
				arr = readPreload();
			} else {
				// live data
				arr = requestLive();
			}
			
			Message msg = new Message();
			msg.obj = arr;
			handler.sendMessage(msg);
		}
	}

	/** Parse response data to list */
	private ArrayList<AdItem> parsePromoters(JSONObject json) {
		ArrayList<AdItem> arr = new ArrayList<AdItem>();
		AdItem p = null;
		if (json == null) {
			Logger.warn(AppConfig.logTag, "failed requesting");
		} else {
			try {
				String status = json.getString("status");
				if("1".equals(status)) { 
					JSONArray jsonArray = json.getJSONArray("promoters");
					for(int i = 0; i < jsonArray.length(); ++i) {
						p = AdItem.fromJson((JSONObject) jsonArray.get(i));
						arr.add(p);
					}
				} else {
					Logger.warn(AppConfig.logTag, "failed requesting");
				}
				if(json.has("filter")) {
					AppConfig.filterInstalled = json.getString("filter").equals("1");
				}
				if(json.has("show_size")) {
					String show_size = json.getString("show_size");
					if(show_size != null) {
						if("1".equals(show_size)) {
							AppConfig.showSize = true;
						} else {
							AppConfig.showSize = false;
						}
					}
				}
				if(json.has("sid")) {
					sid = json.getString("sid");
				}
				if(json.has("interval")) {
					AppConfig.interval = json.getInt("interval") * 1000;
				}
				if(json.has("preload")) {
					SharedPreferences config = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = config.edit();
					editor.putInt("PRELOAD", json.getInt("preload"));
					editor.commit();
				}
				if(json.has("landing_image")){
					landingImage = json.getString("landing_image");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return arr;
	}
	
	/**
	 * Build the parameters which would be send to server in requesting.
	 * 
	 * @return The map contains the specific parameters
	 */
	private Map<String, Object> buildParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			// mandatory parameters
			params.put("sdk_version", AppConfig.sdkVersion);
			params.put("protocol_version", AppConfig.protocolVersion);
			
			if(!DateUtil.isEmpty(slotId)) {
				// 如果设置了变现计划 id
				params.put("slot_id", slotId);
			} else if (!DateUtil.isEmpty(ViewUtil.getAppKey(context))) {
				// 如果设置了UMENG_APPKEY
				params.put("app_key", ViewUtil.getAppKey(context));
			} else if (DateUtil.isEmpty(ViewUtil.getAppKey(context))) {
				// 如果同时没设置UMENG_APPKEY和umeng_key
				Logger.warn(AppConfig.logTag, "Both UMENG_APPKEY and UMENG_SLOTID are empty, please specify either one. Request aborted.");
				return null;
			}
			
			// 设备 device 号
			params.put("device_id", ViewUtil.getDeviceId(context));
			
			// 设置当前设备的型号
			params.put("device_model", android.os.Build.MODEL);
			
			// 版本号、操作系统
			params.put("app_version", ViewUtil.getAppVersion(context));
			params.put("os", "android");
			
			// 可选地，收集渠道名称
			if(!TextUtils.isEmpty(DateUtil.getChannel(context)))
			  params.put("channel", DateUtil.getChannel(context));

			params.put("layout_type", layoutType); // mandatory
			params.put("os_version", android.os.Build.VERSION.RELEASE);
			Configuration cfg = context.getResources().getConfiguration();
			if (cfg == null || cfg.locale == null) {
				params.put("locale", "null");
				params.put("language", "null");
			} else {
				params.put("locale", cfg.locale.getDisplayName());
				params.put("language", cfg.locale.toString());
			}
			params.put("timezone", DateUtil.getTimezone(context));
			params.put("resolution", ViewUtil.getResolution(context));
			try {
				String[] access = ViewUtil.getAccess(context);
				params.put("access", access[0]);
				if("2G/3G".equals(access[0])) {
					params.put("access_subtype", access[1]);
				}	
			}
			catch (Exception e) {
				params.put("access", "Unknown");
			}
			params.put("carrier", ViewUtil.getCarrier(context));
			double[] arr = ViewUtil.getLocation(context);
			params.put("lat", String.valueOf(arr[0]));
			params.put("lng", String.valueOf(arr[1]));
			params.put("cpu", ViewUtil.getCpu());
	
			// present date and time (in device local time)
			String strDate = DateUtil.getDateTime();
			String date = strDate.split(" ")[0];
			String time = strDate.split(" ")[1];
			params.put("date", date);
			params.put("time", time);
	
			params.put("timezone", DateUtil.getTimezone(context));
	
			// optional
			if(keywords != null && !"".equals(keywords)) 
				params.put("keywords", keywords);
			
			// if autofill not default,send the parameter
			if(this.autofill != 1) {
				params.put("autofill", this.autofill);
			}
			
			// default needn't send it
			if(this.requireDesc != 1) {
				params.put("require_desc", this.requireDesc);
			}
			
			if(!DateUtil.isEmpty(sid)&&pageIndex>1){
				params.put("sid", sid);
				Logger.info(AppConfig.logTag,  "sid = "+sid+"\tpage_index = "+pageIndex);
			}
			
			if(more){
				params.put("more", 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(AppConfig.logTag, "ERROR GET INPUT.");
		}
		
		return params;
	}
	
}
