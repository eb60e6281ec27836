/*
 * A content list reply: a list of AbstractJsonContent plus three numbers, count, time and
 * updateNum, all read from the reply and none computed here. Absent numbers read as 0 and an
 * absent list as null. ContentListReturnInfo extends it unchanged.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import java.util.List;

public class ReturnContentListInfo extends ReturnSimpleInfo {
    @Expose private int count;
    @Expose private long time;
    @Expose private int updateNum;
    @Expose private List<AbstractJsonContent> list;

    public int getCount() {
        return count;
    }

    public long getTime() {
        return time;
    }

    public int getUpdateNum() {
        return updateNum;
    }

    public List<AbstractJsonContent> getList() {
        return list;
    }
}
