/*
 * Asks the system service for the newest version and decides what LoadingActivity does next.
 * doInBackground sends a getNewestVersion request and parses the JSON reply into
 * ReturnVisionsInfo. onPostExecute, on the UI thread, stops the timeout timer and then does one of
 * three things: continues to the first-use or main screen, shows an update dialog handled by the
 * listener classes, or shows a failure toast.
 */
package com.meltalia.duanqu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.cache.AppPrefs;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnVisionsInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;

final class VersionCheckTask extends AsyncTask
{

    VersionCheckTask(LoadingActivity loadingactivity)
    {
        super();
        activity = loadingactivity;
    }

    /**
     * Runs on a worker thread and returns null when RequestExecutor yields null, otherwise the
     * parsed reply.
     */
    protected final Object doInBackground(Object params[])
    {
        LoadingActivity loadingactivity = activity;
        String serviceUrl = ServiceLocator.getServiceUrl("systemService");
        RequestInfo requestinfo = new RequestInfo();
        // The os property is sent as "0", and the caller id is userId and deviceInfo joined by
        // "|".
        requestinfo.addProperty("os", "0");
        String requestXml = requestinfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo, serviceUrl, "getNewestVersion", "system");
        String response = RequestExecutor.execute(loadingactivity, serviceUrl, requestXml);
        // trim() removes surrounding whitespace before Gson parses the body.
        return response == null ? null : GsonFactory.getGson().fromJson(response.trim(), ReturnVisionsInfo.class);
    }

    protected final void onPostExecute(Object obj)
    {
        ReturnVisionsInfo returnvisionsinfo = (ReturnVisionsInfo)obj;
        // Setting isPreviewing before the interrupt stops TimeoutThread from posting its toast
        // even if it reaches its final check first.
        AppState.isPreviewing = true;
        if (activity.timeoutThread.isAlive())
        {
            activity.timeoutThread.interrupt();
        }
        if (returnvisionsinfo != null)
        {
            if (returnvisionsinfo.getResult() == ResultCode.SUCCESS.getCode())
            {
                if (returnvisionsinfo.getObject() != null)
                {
                    // Stored whenever an object is present, so the upgrade listeners always find
                    // the URL the dialog refers to.
                    activity.upgradeUrl = returnvisionsinfo.getObject().getUrl();
                }
                // No object, no version, or a version equal to the R.string.vision resource means
                // no update, so no dialog is shown. A reply version equal to that string takes
                // this branch. Otherwise isUpdate == 1 gives the forced dialog with upgrade or
                // exit; any other isUpdate value gives the optional dialog with upgrade or later.
                if (returnvisionsinfo.getObject() == null || returnvisionsinfo.getObject().getVersion() == null || returnvisionsinfo.getObject().getVersion().equals(activity.getString(R.string.vision)))
                {
                    LoadingActivity loadingactivity = activity;
                    boolean flag;
                    synchronized (AppState.settingsLock)
                    {
                        AppPrefs appprefs = new AppPrefs(loadingactivity);
                        // Read before the flag is rewritten, so the route follows the stored
                        // value: true leads to SwitchViewDemoActivity, false to MainTabActivity.
                        flag = appprefs.isFirstEnter();
                        appprefs.close();
                    }
                    Log.e("~~~~~~~~~~~~~isFirstEnter_1", (new StringBuilder()).append(flag).append("").toString());
                    if (flag)
                    {
                        AppPrefs firstEnterPrefs = new AppPrefs(loadingactivity);
                        int i;
                        if (firstEnterPrefs.isUpgrading())
                        {
                            i = 1;
                        } else
                        {
                            i = 0;
                        }
                        firstEnterPrefs.setFirstEnterFlag(i);
                        Log.e("---FirstEnterFlag", (new StringBuilder()).append(firstEnterPrefs.isFirstEnter()).append("").toString());
                        firstEnterPrefs.close();
                        loadingactivity.startActivity(new Intent(loadingactivity, SwitchViewDemoActivity.class));
                        loadingactivity.finish();
                    } else
                    {
                        AppPrefs mainPrefs = new AppPrefs(loadingactivity);
                        int j;
                        if (mainPrefs.isUpgrading())
                        {
                            j = 1;
                        } else
                        {
                            j = 0;
                        }
                        mainPrefs.setFirstEnterFlag(j);
                        mainPrefs.close();
                        loadingactivity.startActivity(new Intent(loadingactivity, MainTabActivity.class));
                        loadingactivity.finish();
                    }
                } else
                if (returnvisionsinfo.getObject().getIsUpdate() == 1)
                {
                    (new AlertDialog.Builder(activity)).setIcon(R.drawable.danqootip).setTitle(activity.getString(R.string.upgrade)).setMessage(activity.getString(R.string.find_new_version)).setPositiveButton(activity.getString(R.string.upgrade), new UpgradeNowListener(this)).setNegativeButton(activity.getString(R.string.exit_app), new ExitDialogListener(this)).show();
                } else
                {
                    (new AlertDialog.Builder(activity)).setIcon(R.drawable.danqootip).setTitle(activity.getString(R.string.upgrade)).setMessage(activity.getString(R.string.find_new_version)).setPositiveButton(activity.getString(R.string.upgrade), new UpgradeOptionalListener(this)).setNegativeButton(activity.getString(R.string.do_it_later), new LaterListener(this)).show();
                }
            } else
            if (returnvisionsinfo.getResult() == ResultCode.NULL_VALUE.getCode())
            {
                // Toast duration 1 is Toast.LENGTH_LONG. Result codes other than SUCCESS and
                // NULL_VALUE get no toast and no navigation.
                Toast.makeText(activity, activity.getString(R.string.find_data_false), 1).show();
            }
        } else
        {
            // A null reply, from no response, also shows the failure toast and leaves the loading
            // screen in place.
            Toast.makeText(activity, activity.getString(R.string.find_data_false), 1).show();
        }
        super.onPostExecute(returnvisionsinfo);
    }

    final LoadingActivity activity;
}
