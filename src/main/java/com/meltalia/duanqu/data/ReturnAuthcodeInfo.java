/*
 * A reply whose object payload is a User; it stays null when the reply sends no object.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.request.user.User;

public class ReturnAuthcodeInfo extends ReturnSimpleInfo {
    @Expose private User object;

    public User getObject() {
        return object;
    }
}
