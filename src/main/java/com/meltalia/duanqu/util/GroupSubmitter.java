package com.meltalia.duanqu.util;

import android.content.Context;
import android.util.Base64;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnNewGroupInfo;
import com.meltalia.duanqu.model.request.group.Group;

/**
 * Creates a group (id 0) or saves an edited one on the server: action saveGroupInfo of
 * groupService. The cover travels Base64 encoded; "" keeps the current cover. Returns null when
 * no reply arrives.
 */
public final class GroupSubmitter {

    public static ReturnNewGroupInfo submitGroup(Context context, Group group) {
        String url = ServiceLocator.getServiceUrl("groupService");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.addProperty("groupId", group.getId() + "");
        requestInfo.addProperty("groupName", group.getGroupName());
        requestInfo.addProperty("templateId", group.getTemplateId() + "");
        requestInfo.addProperty("tag", group.getTag());
        requestInfo.addProperty("isPrivate", group.getIsPrivate() + "");
        byte[] cover = group.getCoverPicB();
        requestInfo.addProperty("coverPic", cover == null ? "" : new String(Base64.encode(cover, Base64.DEFAULT)));
        requestInfo.addProperty("ext", ".jpg");
        String requestXml = requestInfo.getRequestXml(AppState.userAccount,
                AppState.userId + "|" + AppState.deviceInfo, url, "saveGroupInfo", "group");
        String json = RequestExecutor.requestAndParse(context, url, requestXml);
        return json == null ? null : GsonFactory.getGson().fromJson(json.trim(), ReturnNewGroupInfo.class);
    }
}
