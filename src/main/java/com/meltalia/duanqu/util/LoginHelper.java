package com.meltalia.duanqu.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.ReturnAuthcodeInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.request.user.User;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.fans.UserApi;

/**
 * Keeps the logged-in user, logs in with a Sina or QQ token, and ends a login flow.
 */
public final class LoginHelper {

    /**
     * Stores the user with the account the server knows it by (apiUserId) and loads both into
     * AppState. apiType is 1 (QQ), 2 (Sina), 3 (Renren) or 4 (own account); the token values of
     * the third-party platforms are not kept.
     */
    public static void saveLoginUser(Context context, User user, int apiType, String apiUserId, String clientId,
            String refreshToken) {
        synchronized (AppState.settingsLock) {
            LoginStateStore store = new LoginStateStore(context);
            store.saveUser(user.getUserId(), apiUserId, user.getNickName(), user.getHead(), user.getMobile());
            store.close();
        }
        AppState.loadSettings(context);
    }

    /**
     * Logs in with a Sina Weibo token (uid, access token, expiry).
     */
    public final ReturnAuthcodeInfo loginByEmail(Activity activity, String uid, String accessToken, String expiresIn) {
        return login(activity, 2, uid, accessToken, expiresIn);
    }

    /**
     * Logs in with a QQ token (open id, access token, expiry).
     */
    public final ReturnAuthcodeInfo loginByMobile(Activity activity, String openId, String accessToken,
            String expiresIn) {
        return login(activity, 1, openId, accessToken, expiresIn);
    }

    /**
     * On success the user is saved. When the server knows no user for the token (USER_NULL),
     * AppState.userAccount and AppState.userId carry the platform's user id and the platform
     * type to the account binding screens.
     */
    public static ReturnAuthcodeInfo login(Context context, int apiType, String uid, String accessToken,
            String expiresIn) {
        ReturnAuthcodeInfo info = UserApi.loginByAuthcode(context, uid, apiType, accessToken, "", expiresIn);
        if (info != null && info.getResult() == ResultCode.SUCCESS.getCode()) {
            saveLoginUser(context, info.getObject(), apiType, uid, expiresIn, accessToken);
        } else if (info != null && info.getResult() == ResultCode.USER_NULL.getCode()) {
            AppState.userAccount = uid;
            AppState.userId = "" + apiType;
        }
        return info;
    }

    /**
     * Ends a login flow once the user is saved: the action that waited for the login runs off the
     * UI thread (listeners may call the server), and the screen closes.
     */
    public final void finishLogin(Activity activity, final ActionListener listener) {
        if (listener != null) {
            new AsyncTask<Object, Integer, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    listener.onConfirm();
                    return null;
                }
            }.execute();
        }
        activity.finish();
    }
}
