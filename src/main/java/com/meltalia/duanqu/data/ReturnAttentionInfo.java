/*
 * A reply whose payload is one int in object; it reads 0 when the reply leaves it out.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;

public class ReturnAttentionInfo extends ReturnSimpleInfo {
    @Expose private int object;

    public int getObject() {
        return object;
    }
}
