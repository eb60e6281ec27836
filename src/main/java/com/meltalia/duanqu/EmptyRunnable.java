/*
 * A Runnable that does nothing; TencentUserInfoListener posts it from its a(String) callback.
 */
package com.meltalia.duanqu;

final class EmptyRunnable implements Runnable {

	EmptyRunnable(TencentUserInfoListener tencentUserInfoListener){
		super();
		listener = tencentUserInfoListener;
	}

	final TencentUserInfoListener listener;

	@Override
    public final void run() {
	}
}
