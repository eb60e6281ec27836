/*
 * A reply with a list of JsonUserLoveGroup and a count. The count is read from the reply, not
 * taken from the list size.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.group.JsonUserLoveGroup;
import java.util.List;

public class ReturnIInterestListInfo extends ReturnSimpleInfo {
    @Expose private int count;
    @Expose private List<JsonUserLoveGroup> list;

    public int getCount() {
        return count;
    }

    public List<JsonUserLoveGroup> getList() {
        return list;
    }
}
