package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltalia.duanqu.application.AppState;

/**
 * The logged-in user, one row in "login_user". No row (or user id 0) means nobody is logged in.
 */
public final class LoginStateStore extends BaseCache {

    public LoginStateStore(Context context) {
        super(context);
    }

    /**
     * Replaces the stored user; account is the id the server knows the login by (sent as the
     * request's user).
     */
    public final void saveUser(int userId, String account, String nickName, String head, String mobile) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("account", account);
        values.put("nick_name", nickName);
        values.put("head", head);
        values.put("mobile", mobile);
        delete("login_user", null, null);
        insert("login_user", values);
    }

    /**
     * Forgets the user (logout).
     */
    public final void clear() {
        delete("login_user", null, null);
    }

    public final boolean isLoggedIn() {
        return getUserId() != 0;
    }

    public final int getUserId() {
        Cursor cursor = query("login_user", new String[] { "user_id" }, null, null);
        int userId = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return userId;
    }

    /**
     * The user id as text, "0" when nobody is logged in (read into AppState.settingValue).
     */
    public final String getSettingValue() {
        return String.valueOf(getUserId());
    }

    public final String getUserAccount() {
        return getString("account");
    }

    public final String getBoundPhone() {
        return getString("mobile");
    }

    public final String getAvatarPath() {
        return getString("head");
    }

    public final void setNickName(String nickName) {
        setString("nick_name", nickName);
    }

    public final void setHead(String head) {
        setString("head", head);
    }

    public final void savePhone(String mobile) {
        setString("mobile", mobile);
    }

    /**
     * Reads the stored user into AppState again.
     */
    public final void refresh() {
        AppState.loadSettings(getContext());
    }

    private String getString(String column) {
        Cursor cursor = query("login_user", new String[] { column }, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private void setString(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        update("login_user", values, null, null);
    }
}
