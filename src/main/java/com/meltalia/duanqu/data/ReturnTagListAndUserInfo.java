/*
 * A reply whose object is a JsonTagListAndUserInfo, which holds a tag list together with user
 * data.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.user.JsonTagListAndUserInfo;

public class ReturnTagListAndUserInfo extends ReturnSimpleInfo {
    @Expose private JsonTagListAndUserInfo object;

    public JsonTagListAndUserInfo getObject() {
        return object;
    }
}
