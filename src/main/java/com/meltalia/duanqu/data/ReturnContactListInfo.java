/*
 * A reply with a list of Contacts and a count, both read from the reply. list is null when the
 * reply leaves it out.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.contacts.Contacts;
import java.util.List;

public class ReturnContactListInfo extends ReturnSimpleInfo {
    @Expose private int count;
    @Expose private List<Contacts> list;

    public int getCount() {
        return count;
    }

    public List<Contacts> getList() {
        return list;
    }
}
