/*
 * Receives WeChat callbacks: onCreate and onNewIntent pass the delivered intent to the SDK, which
 * then calls onReq or onResp on this activity. A request of type 3 saves the current intent's
 * extras in AppState.savedState and opens LoadingActivity. A response shows a toast chosen by its
 * error code and, on success, shares AppState.currentContent. The type 3 path and every response
 * finish the activity.
 */
package com.meltalia.duanqu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.meltalia.duanqu.LoadingActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.util.ContentHelper;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调入口
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because onReq reads getIntent().getExtras(); without it the extras
        // of the first launch would be used.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public final void onReq(BaseReq req) {
        switch (req.getType()) {
            case 3:
                AppState.isNetworkAvailable = true;
                Intent appIntent = new Intent(this, LoadingActivity.class);
                // Extras go into shared static state before the next activity starts.
                AppState.savedState = getIntent().getExtras();
                startActivity(appIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResp(BaseResp resp) {
        int result = 0;

        switch (resp.errCode) {
            case 0:
                result = R.string.errcode_success;
                // Only errCode 0 triggers sharing, passing false and whatever
                // AppState.currentContent holds at that moment.
                new ContentHelper().shareContent(this, false, AppState.currentContent);
                break;

            case -2:
                result = R.string.errcode_cancel;
                break;
            case -4:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        // result always holds a string resource id here, since every branch, including default,
        // assigns one.
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();

        finish();
    }
}
