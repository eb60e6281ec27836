/*
 * A reply with a list of JsonGroupMember and a count. Both come from the reply with no check
 * between them.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.group.JsonGroupMember;
import java.util.List;

public class ReturnMembersManagementListInfo extends ReturnSimpleInfo {
    @Expose private int count;
    @Expose private List<JsonGroupMember> list;

    public int getCount() {
        return count;
    }

    public List<JsonGroupMember> getList() {
        return list;
    }
}
