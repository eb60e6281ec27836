/*
 * Callback handed to a_2.a for account type "1". a(Object) updates the name and avatar on the UI
 * thread through UpdateUserInfoRunnable; a(String) posts a no-op.
 */
package com.meltalia.duanqu;

import com.tencent.tauth.b.c_2;

final class TencentUserInfoListener implements c_2 {

	TencentUserInfoListener(PhoneBindingActivity activity) {
		this.activity = activity;
	}

	final PhoneBindingActivity activity;

	@Override
    public final void a(Object response) {
		activity.runOnUiThread(new UpdateUserInfoRunnable(this, response));
	}

	@Override
    public final void a(String msg) {
		activity.runOnUiThread(new EmptyRunnable(this));
	}
}
