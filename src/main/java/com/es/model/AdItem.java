package com.es.model;

import org.json.JSONObject;

/**
 * One promoted app of the ad server's reply; the JSON keys are the field names.
 */
public final class AdItem {

	public String adId;
	public String title;
	public String name;
	public String developer;
	public String description;
	public String iconUrl;
	/** Download, landing page or browser link; "sdk://slot" and "telephone://number" are handled too. */
	public String url;
	public String packageName;
	/** What opens an installed app: "package/class" or a URI. */
	public String launchTarget;
	/** Size of the app in bytes. */
	public long size;
	/** 0 download dialog, 1 direct download, 2 and 4 landing page, 3 browser. */
	public int actionType;
	/** Type 1 is left out of lists. */
	public int adType;
	/** Status 1 is left out when a page is appended. */
	public int status;

	public static AdItem fromJson(JSONObject json) {
		AdItem item = new AdItem();
		item.adId = json.optString("adId");
		item.title = json.optString("title");
		item.name = json.optString("name");
		item.developer = json.optString("developer");
		item.description = json.optString("description");
		item.iconUrl = json.optString("iconUrl");
		item.url = json.optString("url");
		item.packageName = json.optString("packageName");
		item.launchTarget = json.optString("launchTarget");
		item.size = json.optLong("size");
		item.actionType = json.optInt("actionType");
		item.adType = json.optInt("adType");
		item.status = json.optInt("status");
		return item;
	}
}
