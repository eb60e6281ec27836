/*
 * Shares one content item on a background thread and keeps its share counter in step. shareContent
 * shows a progress dialog and calls ShareApi.share with the content id, category and platform.
 * Back on the UI thread it shows a toast for the result. On success it also increments the
 * content's share count and stores it through ContentHelper.
 */
package com.meltalia.duanqu.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.util.fans.ShareApi;

/**
 * 分享工具类
 */
public final class ShareHelper {

    /**
     * 根据内容Id、分享类别和分享平台类别分享内容，成功后更新分享数
     */
    public final void shareContent(final Context context, final int id, final int category, final int plateForm, final AbstractJsonContent content) {
        // The context must be an AbstractTemplateActivity, because it is cast both to show and to
        // dismiss the dialog.
        ProgressDialog commitDialog = ((AbstractTemplateActivity)context).showProgressDialog(R.string.data_commiting);

        new AsyncTask<Void, Void, ReturnSimpleInfo>() {
            @Override
            protected ReturnSimpleInfo doInBackground(Void... params) {
                ShareApi shareApi = new ShareApi();
                // The share result is cast to ReturnSimpleInfo. A null result is passed through
                // and is later ignored.
                return (ReturnSimpleInfo)shareApi.share(context, id, category, plateForm);
            }

            @Override
            protected void onPostExecute(ReturnSimpleInfo returnInfo) {
                ((AbstractTemplateActivity)context).dismissDialog(commitDialog);
                // Only SUCCESS and SYS_ERROR give feedback; a null result or any other code just
                // closes the dialog.
                if(returnInfo != null) {
                    if(returnInfo.getResult() == ResultCode.SUCCESS.getCode()) {
                        Toast.makeText(context, context.getString(R.string.share_success), Toast.LENGTH_SHORT).show();
                        // The count is first raised by one in memory, so 4 becomes 5. The same
                        // object is then written through updateShareNum.
                        content.setShareNum(content.getShareNum() + 1);
                        ContentHelper helper = new ContentHelper();
                        helper.updateShareNum(context, content);
                    } else if(returnInfo.getResult() == ResultCode.SYS_ERROR.getCode()) {
                        Toast.makeText(context, context.getString(R.string.sys_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }.execute();
    }

}
