/*
 * Request body for posting a comment: the caller fills the ids and text through setters, and Gson
 * writes the exposed fields out; parentId alone can also be read back.
 */
package com.meltalia.duanqu.model.request.comment;

import com.google.gson.annotations.Expose;

public class CommentJson {
    @Expose private String content;
    @Expose private int contentId;
    @Expose private int receiverId;
    @Expose private int groupId;
    @Expose private int userId;
    /**
     * Left at 0 unless set, so an unset parent sends 0 in the body.
     */
    @Expose private int parentId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
