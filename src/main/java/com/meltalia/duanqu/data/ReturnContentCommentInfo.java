/*
 * A reply whose object payload is a single JsonContentCommentInCommentlist, or null when none is
 * sent.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.content.JsonContentCommentInCommentlist;

public class ReturnContentCommentInfo extends ReturnSimpleInfo {
    @Expose private JsonContentCommentInCommentlist object;

    public JsonContentCommentInCommentlist getObject() {
        return object;
    }
}
