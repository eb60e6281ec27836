/*
 * Single callback that receives a com.weibo.sdk.android.a_2 instance.
 */
package com.meltalia.duanqu.myinterface;

public interface WeiboAuthCallback {
    void onWeiboAuth(com.weibo.sdk.android.a_2 weiboAuth);
}
