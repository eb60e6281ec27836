/*
 * Single no-argument callback signalled when a load has finished.
 */
package com.meltalia.duanqu.myinterface;

public interface LoadFinishedListener {
	void onLoadFinished();
}
