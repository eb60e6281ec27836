/*
 * Parcelable creator that rebuilds DialogConfig objects from a Parcel and allocates DialogConfig
 * arrays of a requested size.
 */
package com.es.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 序列化对象设置项
 * 
 */
final class DialogConfigCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel parcel) {
		return new DialogConfig(parcel);
	}

	public final Object[] newArray(int size) {
		return new DialogConfig[size];
	}
}
