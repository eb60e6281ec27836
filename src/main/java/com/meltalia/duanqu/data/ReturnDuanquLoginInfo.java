/*
 * A reply whose object is the DuanquLoginUser the login action returns; it is null if absent.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.request.user.DuanquLoginUser;

public class ReturnDuanquLoginInfo extends ReturnSimpleInfo {
    @Expose private DuanquLoginUser object;

    public DuanquLoginUser getObject() {
        return object;
    }
}
