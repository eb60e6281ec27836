// Stand-in for the WeChat SDK's callback, which the app implements (wxapi.WXEntryActivity).
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
