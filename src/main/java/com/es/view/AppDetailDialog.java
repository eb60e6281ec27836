/*
 * Builds a dialog for one ad item showing its developer, name, optional size, scrollable
 * description and remotely loaded icon, with confirm and cancel buttons. Confirm goes to
 * DownloadConfirmListener, which reads this dialog's context and type fields and calls
 * getColumnCount. Cancel goes to DismissClickListener. Every view is found by a resource name
 * through ResourceUtil, which is given the context before each lookup.
 */
package com.es.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.common.AppConfig;
import com.es.common.DateUtil;
import com.es.common.RemoteImageLoader;
import com.es.common.ResourceUtil;
import com.es.exchange.AdRequest;
import com.es.model.AdItem;

/**
 * 应用下载对话框
 * 
 */
public final class AppDetailDialog extends Dialog {

	/**
	 * Package-private so DownloadConfirmListener can read it, along with type.
	 */
	Context context;
	int type;

	public AppDetailDialog(Context context, AdItem item, int type, int pos, AdRequest mode,
			int theme) {
		super(context, theme);
		this.context = context;
		this.type = type;

		ResourceUtil.init(context);
		setContentView(ResourceUtil.getLayoutId("exchange_download_dialog"));

		ResourceUtil.init(this.context);
		((TextView) this.findViewById(ResourceUtil.getViewId("exchange_dev"))).setText(" 开发:" + item.developer);
		ResourceUtil.init(this.context);
		((TextView) this.findViewById(ResourceUtil.getViewId("exchange_appname"))).setText(" 名称:" + item.name);

		ResourceUtil.init(this.context);
		TextView tv = (TextView) this.findViewById(ResourceUtil.getViewId("exchange_size"));

		// The size text is filled only when AppConfig.showSize is set; otherwise the view is set
		// to GONE and takes no space in the layout.
		if (AppConfig.showSize) {
			tv.setText(DateUtil.formatSize(this.context, item.size));
		} else {
			tv.setVisibility(View.GONE);
		}

		ResourceUtil.init(this.context);
		TextView tv_1 = (TextView) this.findViewById(ResourceUtil.getViewId("exchange_des0"));
		tv_1.setText(item.description);
		// Makes a long description scroll inside its TextView.
		tv_1.setMovementMethod(ScrollingMovementMethod.getInstance());

		ResourceUtil.init(this.context);
		ImageView imageView = (ImageView) findViewById(ResourceUtil.getViewId("exchange_photo"));

		RemoteImageLoader remoteImage = new RemoteImageLoader(this.context, imageView, item.iconUrl);
		remoteImage.start();
		Button btn = null;
		ResourceUtil.init(this.context);
		btn = (Button) findViewById(ResourceUtil.getViewId("exchange_ok"));
		btn.setOnClickListener(new DownloadConfirmListener(this, item, pos, mode, type));

		ResourceUtil.init(this.context);
		btn = (Button) findViewById(ResourceUtil.getViewId("exchange_cancel"));
		btn.setOnClickListener(new DismissClickListener(this));
	}

	/**
	 * Maps the dialog type to the column count reported by DownloadConfirmListener. Types 4, 5 and
	 * 7 give 3, and any other type keeps the default of 2; for example, type 6 matches no case and
	 * returns 2.
	 */
	final int getColumnCount() {
		int columnCount = 2;

		switch (this.type) {
		case 4:
		case 5:
			columnCount = 3;
			break;

		case 7:
			columnCount = 3;
			break;
		}

		return columnCount;
	}
}
