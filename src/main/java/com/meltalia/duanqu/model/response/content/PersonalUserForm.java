/*
 * Holds a user's profile summary: id, avatar string, nickname, five counters, the isAttentioned
 * flag and a list of JsonGroup. Five counter setters clamp negatives to zero. The fields are
 * package-private and Gson fills them by reflection, so values parsed from JSON or written from
 * the same package skip that clamp.
 */
package com.meltalia.duanqu.model.response.content;

import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class PersonalUserForm implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Fields have no access modifier, so any class in this package can set them directly and
     * bypass the setters' checks.
     */
    @Expose int userId;
    @Expose String head;
    @Expose String nickName;
    @Expose int interestNum;
    @Expose int attentionNum;
    @Expose int fansNum;
    @Expose int loveGroupsNum;
    @Expose int myGroupsNum;
    @Expose int isAttentioned;

    @Expose List<JsonGroup> groups;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getInterestNum() {
        return interestNum;
    }

    /**
     * Stores first, then resets anything below zero to zero: setInterestNum(-3) leaves 0 and
     * setInterestNum(7) leaves 7. The other counter setters follow the same pattern.
     */
    public void setInterestNum(int interestNum) {
        this.interestNum = interestNum;
        if (this.interestNum < 0){
            this.interestNum = 0;
        }
    }

    public int getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(int attentionNum) {
        this.attentionNum = attentionNum;
        if (this.attentionNum < 0){
            this.attentionNum = 0;
        }
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
        if (this.fansNum < 0){
            this.fansNum = 0;
        }
    }

    public int getLoveGroupsNum() {
        return loveGroupsNum;
    }

    public void setLoveGroupsNum(int loveGroupsNum) {
        this.loveGroupsNum = loveGroupsNum;
        if (this.loveGroupsNum < 0){
            this.loveGroupsNum = 0;
        }
    }

    public int getMyGroupsNum() {
        return myGroupsNum;
    }

    public void setMyGroupsNum(int myGroupsNum) {
        this.myGroupsNum = myGroupsNum;
        if (this.myGroupsNum < 0){
            this.myGroupsNum = 0;
        }
    }

    public int getIsAttentioned() {
        return isAttentioned;
    }

    /**
     * Not clamped like the counters; any int is kept as given.
     */
    public void setIsAttentioned(int isAttentioned) {
        this.isAttentioned = isAttentioned;
    }

    /**
     * Returns the stored list itself, so caller edits change this object; it stays null if never
     * set.
     */
    public List<JsonGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<JsonGroup> groups) {
        this.groups = groups;
    }
}
