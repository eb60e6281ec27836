/*
 * A reply whose object is one AbstractJsonContent; the payload is null when the reply has none.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;

public class ReturnContentInfo extends ReturnSimpleInfo {
    @Expose private AbstractJsonContent object;

    public AbstractJsonContent getObject() {
        return object;
    }
}
