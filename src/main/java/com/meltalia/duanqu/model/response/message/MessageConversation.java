/*
 * Holds one message conversation: its id, the other side's nickname and avatar string, the last
 * content, an int type, an update count, the last message time and a visibility status, plus headB
 * avatar bytes. No field carries @Expose and Gson is not imported, so nothing here ties the class
 * to JSON. It is Serializable with a fixed serial version.
 */
package com.meltalia.duanqu.model.response.message;

import java.io.Serializable;

public class MessageConversation implements Serializable {

    private static final long serialVersionUID = 1L;

    private int conversationId;
    private String otherNickname;
    private String lastContent;
    private String head;
    private int messageType;
    /**
     * Plain int count with no lower bound; unlike PersonalUserForm's counters, its setter keeps
     * negatives.
     */
    private int updateNum;
    private long createTime;     //最后一条消息的时间

    private int delStatus;      //1 表示发送者可以看见, 2表示接收者可以看见

    //头像图片数据
    private byte[] headB;

    public int getDelStatus() {
        return delStatus;
    }

    public void setDelStatus(int delStatus) {
        this.delStatus = delStatus;
    }

    public String getOtherNickname() {
        return otherNickname;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setOtherNickname(String otherNickname) {
        this.otherNickname = otherNickname;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getUpdateNum() {
        return updateNum;
    }

    public void setUpdateNum(int updateNum) {
        this.updateNum = updateNum;
    }

    /**
     * Returns the array itself. Because headB is not transient, Java serialization writes these
     * bytes with the rest.
     */
    public byte[] getHeadB() {
        return headB;
    }

    public void setHeadB(byte[] headB) {
        this.headB = headB;
    }

}
