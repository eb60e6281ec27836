/*
 * A reply whose object payload is a plain String.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;

public class ReturnForgetPassInfo extends ReturnSimpleInfo {
    @Expose private String object;

    public String getObject() {
        return object;
    }
}
