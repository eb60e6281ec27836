/*
 * A reply holding only a list of JsonGroupSeeMember, with no count; the list is null when absent.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.group.JsonGroupSeeMember;
import java.util.List;

public class ReturnSeeMemberInfo extends ReturnSimpleInfo {
    @Expose private List<JsonGroupSeeMember> list;

    public List<JsonGroupSeeMember> getList() {
        return list;
    }
}
