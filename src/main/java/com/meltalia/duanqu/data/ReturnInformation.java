/*
 * Carries os and version strings. It has setters but no getters, and unlike the replies here it
 * does not extend ReturnSimpleInfo.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;

public class ReturnInformation {
    @Expose private String os;
    @Expose private String version;

    public void setOs(String os) {
        this.os = os;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
