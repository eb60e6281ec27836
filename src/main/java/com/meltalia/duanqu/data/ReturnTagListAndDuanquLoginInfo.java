/*
 * A reply whose object is a JsonTagListAndDuanquLoginInfo, the tag list and login data in one
 * payload.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.user.JsonTagListAndDuanquLoginInfo;

public class ReturnTagListAndDuanquLoginInfo extends ReturnSimpleInfo {
    @Expose private JsonTagListAndDuanquLoginInfo object;

    public JsonTagListAndDuanquLoginInfo getObject() {
        return object;
    }
}
