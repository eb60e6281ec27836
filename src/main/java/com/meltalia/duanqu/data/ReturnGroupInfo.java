/*
 * A reply whose object is one JsonGroup, or null when the reply sends no group.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.group.JsonGroup;

public class ReturnGroupInfo extends ReturnSimpleInfo {
    @Expose private JsonGroup object;

    public JsonGroup getObject() {
        return object;
    }
}
