/*
 * A serializable pair of a content comment list and a separate total count. Nothing here keeps
 * totalCount equal to the size of commentList.
 */
package com.meltalia.duanqu.data;

import com.meltalia.duanqu.model.response.content.JsonContentComment;
import java.io.Serializable;
import java.util.List;

public class JsonContentCommentListAndTotalCountInfo implements Serializable {
    /**
     * A fixed UID keeps serialized forms readable after fields change, as long as the changes stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private int totalCount;
    private List<JsonContentComment> commentList;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<JsonContentComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<JsonContentComment> commentList) {
        this.commentList = commentList;
    }
}
