/*
 * A reply with a list of JsonUserComment and a count. The count is read from the reply and not
 * worked out from the list, so the two may differ.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.comment.JsonUserComment;
import java.util.List;

public class ReturnCommentInfo extends ReturnSimpleInfo {
    @Expose private int count;
    @Expose private List<JsonUserComment> list;

    public int getCount() {
        return count;
    }

    public List<JsonUserComment> getList() {
        return list;
    }
}
