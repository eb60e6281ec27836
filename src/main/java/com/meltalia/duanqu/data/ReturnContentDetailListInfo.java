/*
 * A reply holding a list of JsonContentCommentInCommentlist and a count. The count comes from the
 * reply and is not the list's size.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.content.JsonContentCommentInCommentlist;
import java.util.List;

public class ReturnContentDetailListInfo extends ReturnSimpleInfo {
    @Expose private int count;
    @Expose private List<JsonContentCommentInCommentlist> list;

    public int getCount() {
        return count;
    }

    public List<JsonContentCommentInCommentlist> getList() {
        return list;
    }
}
