/*
 * Reply carrying one JsonUpdateNum in object, besides whatever ReturnSimpleInfo already holds.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.update.JsonUpdateNum;

public class ReturnUpdateNumInfo extends ReturnSimpleInfo {
    @Expose private JsonUpdateNum object;

    public JsonUpdateNum getObject() {
        return object;
    }
}
