/*
 * A reply whose object is a PersonalUserForm; it stays null when the reply carries no object.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.content.PersonalUserForm;

public class ReturnPersonInfo extends ReturnSimpleInfo {
    @Expose private PersonalUserForm object;

    public PersonalUserForm getObject() {
        return object;
    }
}
