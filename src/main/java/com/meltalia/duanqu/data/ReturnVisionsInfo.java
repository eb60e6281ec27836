/*
 * Reply whose object is a Version; Gson can build the nested class because it is static and needs
 * no outer instance.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;

public class ReturnVisionsInfo extends ReturnSimpleInfo {
    @Expose private Version object;

    public Version getObject() {
        return object;
    }

    /** The newest version: isUpdate 1 = the upgrade is forced. */
    public static class Version {
        @Expose private String version;
        @Expose private String url;
        /**
         * Reads 0 when the reply omits it, which under the rule above means the upgrade is not
         * forced.
         */
        @Expose private int isUpdate;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public int getIsUpdate() {
            return isUpdate;
        }
    }
}
