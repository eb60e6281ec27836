/*
 * A reply whose object payload is a ShareState, or null.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;

public class ReturnShareStateInfo extends ReturnSimpleInfo {
    @Expose private ShareState object;

    public ShareState getObject() {
        return object;
    }
}
