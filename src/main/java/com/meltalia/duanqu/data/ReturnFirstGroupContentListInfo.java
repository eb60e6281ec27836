/*
 * Wraps a FirstGroupContentListInfo, a group together with its content list, as the object
 * payload.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;

public class ReturnFirstGroupContentListInfo extends ReturnSimpleInfo {
    @Expose private FirstGroupContentListInfo object;

    public FirstGroupContentListInfo getObject() {
        return object;
    }
}
