/*
 * Opens a user's homepage from a user id. The signed-in user's own id brings MainTabActivity to
 * the front on tab 4. Any other id, or any id while logged out, opens OtherHomepageActivity for
 * result with the id and type. The context must be an Activity for that path.
 */
package com.meltalia.duanqu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.OtherHomepageActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;

/**
 * Helper class for jump to user's personal home page by user id
 */
public final class UserNavigator {
  public static void openUserHomepage(Context context, int userId, int type) {
    // A user id of 0 does nothing.
    if (userId != 0) {
      boolean isLogin;
      // The login flag is read from LoginStateStore while holding AppState.settingsLock, the same
      // lock other cache users take.
      synchronized (AppState.settingsLock) {
        LoginStateStore cache = new LoginStateStore(context);
        isLogin = cache.isLoggedIn();
        cache.close();
      }
      if (isLogin) {
        // A cached AppState.settingValue of 0 is replaced by AppState.getSmsSetting before it is
        // compared with userId.
        int tel = AppState.settingValue;
        if (tel == 0) {
          tel = AppState.getSmsSetting(context);
        }
        if (userId == tel) {
          Intent intent = new Intent(context, MainTabActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("currentTab", 4);
          context.startActivity(intent);
        } else {
          Intent intent = new Intent(context, OtherHomepageActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("otherUserId", userId);
          intent.putExtra("type", type);
          ((Activity) context).startActivityForResult(intent, 0);
        }
      } else {
        Intent intent = new Intent(context, OtherHomepageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("otherUserId", userId);
        intent.putExtra("type", type);
        ((Activity) context).startActivityForResult(intent, 0);
      }
    }
  }
}
