package com.es.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How WebViewActivity shows a page; passed in its intent as the extra "configs".
 */
public final class DialogConfig implements Parcelable {

	public static final Parcelable.Creator CREATOR = new DialogConfigCreator();

	/** Keep the caller's theme instead of the plain one. */
	public boolean customTheme;
	/** 1 portrait, 2 landscape, else free. */
	public int orientation;
	/** Show the browser bar (back, forward, refresh, close). */
	public boolean showActionBar = true;

	public DialogConfig() {
	}

	DialogConfig(Parcel parcel) {
		customTheme = parcel.readInt() != 0;
		orientation = parcel.readInt();
		showActionBar = parcel.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(customTheme ? 1 : 0);
		parcel.writeInt(orientation);
		parcel.writeInt(showActionBar ? 1 : 0);
	}
}
