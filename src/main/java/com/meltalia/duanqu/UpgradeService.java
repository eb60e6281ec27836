/*
 * Downloads an installation package from the "upgradeurl" start extra into external or internal
 * storage, using one reusable LoadAsyncTask. The task reports to `loadListener`, which updates a
 * progress notification whose tap reaches UpgradeReceiver. When the download finishes, the
 * listener launches the installer and stops the service. The `downloading` flag stays set from the
 * start of a download until finish or failure, and further start requests are ignored while it is
 * set. Upgrade status in AppPrefs is written when the download begins and again when it ends.
 */
package com.meltalia.duanqu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.es.common.PackageFileProvider;
import com.meltalia.duanqu.cache.AppPrefs;
import com.meltalia.duanqu.data.handler.FileDataHandler;
import com.meltalia.duanqu.data.handler.LoadAsyncTask;
import com.meltalia.duanqu.data.handler.LoadListener;
import com.meltalia.duanqu.data.handler.SDCardDataHandler;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.NetworkUtil;

import java.io.File;

/**
 * 接收到url请求，下载安装包。下载安装包进度通知，下载成功通知， 并使提示用户安装。
 */
public class UpgradeService extends Service {
    private NotificationManager notificationManager;
    /**
     * A string resource id reused as the notification id, so UpgradeReceiver can cancel the same
     * notification.
     */
    private int notificationId = R.string.app_upgrade_notify_id; // 通知的ID
    /**
     * Created once in onCreate and reconfigured by reset for each download.
     */
    private LoadAsyncTask loadTask;
    private int retryCount = 0;
    /**
     * Limits start-time retries. The count is kept across onStart calls for the life of the
     * service.
     */
    private static int MAX_RETRY_COUNT = 3;
    private String apkFileName;

    private boolean downloading = false;

    @Override
    public void onCreate() {
        // 通知管理
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        loadTask = new LoadAsyncTask();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onStart(Intent intent, int startId) {
        // Ignored while a download runs. A null intent carries no URL, so there is nothing to do.
        if (downloading)// 已经有下载了
            return;
        if (intent == null)
            return;
        if (!NetworkUtil.isNetworkAvailable(UpgradeService.this)) {
            Toast.makeText(UpgradeService.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        String upgradeUrl = intent.getStringExtra("upgradeurl");
        // 组装
        apkFileName = upgradeUrl.substring(upgradeUrl.lastIndexOf("/") + 1);
        if (FileStorage.isExternalStorageMounted()) {
            // 如果SD卡存在,文件存放到SD卡
            File errorFile = new File(FileStorage.baseDir + "/duanqu/" + apkFileName);
            // Removes a leftover file with the same name before downloading.
            if (errorFile.exists()) {// 如果有存在未下载完的包先删除
                errorFile.delete();
            }
            // The timestamp query parameter makes each request URL different.
            loadTask.reset(UpgradeService.this, loadListener, new SDCardDataHandler(
                    "duanqu", apkFileName), upgradeUrl + "?time="
                    + System.currentTimeMillis());
        } else {// 文件存储到手机内部空间
            File errorFile = new File(getFilesDir() + "/" + apkFileName);
            if (errorFile.exists()) {
                try {
                    errorFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            loadTask.reset(UpgradeService.this, loadListener,
                    new FileDataHandler(UpgradeService.this, apkFileName), upgradeUrl
                            + "?time=" + System.currentTimeMillis());
        }
        // Set before execute, so a second start request that arrives during the download is
        // dropped.
        downloading = true;
        boolean retryFlag = false;
        // 执行异步下载任务
        try {
            loadTask.execute();
        } catch (Exception e) {
            retryFlag = true;
            e.printStackTrace();
        }
        // When execute threw, waits 500 ms and runs the task again only if it has reached
        // FINISHED. The retry counter grows by one either way.
        if (retryFlag && (this.retryCount < MAX_RETRY_COUNT)) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask.execute();
            }
            this.retryCount++;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    private final LoadListener loadListener = new LoadListener() {
        @Override
        public void begin(Object handler) {
            // 开始通知
            notifyNotification(0, 0, R.drawable.upgrade_begin);

            AppPrefs appPrefs = new AppPrefs(UpgradeService.this);
            // The first argument is 1 when the download begins and 0 at finish or failure. The
            // second argument is the opposite of the stored upgrade flag.
            appPrefs.setUpgradeStatus(1, appPrefs.getUpgradeFlag() ? 0 : 1);
            appPrefs.close();
        }

        @Override
        public void load(Object handler, long loadLength, long fileLength) {
            notifyNotification(loadLength, fileLength, R.drawable.upgrade_loading);

        }

        @Override
        public void finish(Object handler) {
            // Passing 1 and 1 selects the finish branch of notifyNotification, which removes the
            // progress notification.
            notifyNotification(1, 1, R.drawable.upgrade_finish);
            String apkFilePath = "";
            if (FileStorage.isExternalStorageMounted())
			{
				// The path has to match the directory the data handler wrote into, or the exists
				// check below fails and no installer starts.
				apkFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + "duanqu" + "/" + apkFileName;
			}
			else
			{
				apkFilePath = getFilesDir() + "/" + apkFileName;
				System.out.print("!!!!!!!service" + apkFilePath);
			}
            File apkFile = new File(apkFilePath);
            // The installer starts only if the file is there. Status, the flag and stopSelf are
            // handled in every case.
            if (apkFile.exists()) {
                NetworkUtil.isNetworkAvailable(UpgradeService.this);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(PackageFileProvider.uriFor(UpgradeService.this, apkFile),
                        "application/vnd.android.package-archive");
                startActivity(i);
            }
            
            AppPrefs appPrefs = new AppPrefs(UpgradeService.this);
            appPrefs.setUpgradeStatus(0, appPrefs.getUpgradeFlag() ? 0 : 1);
            appPrefs.close();
            // Clearing the flag before stopSelf means a later start request can begin a new
            // download.
            downloading = false;
            // 停止service
            stopSelf();
        }

        @Override
        public void failed(Object handler) {
            // 失败停止通知
            notificationManager.cancel(notificationId);
            AppPrefs appPrefs = new AppPrefs(UpgradeService.this);
            appPrefs.setUpgradeStatus(0, appPrefs.getUpgradeFlag() ? 0 : 1);
            appPrefs.close();
            downloading = false;
            stopSelf();
        }

    };

    /**
     * 
     * @param loadLength
     *            已加载长度
     * @param fileLength
     *            加载总长度
     * @param iconId
     *            图标标识， 标识显示的类型， 下载开始，下载中，下载完成。
     */
    @SuppressWarnings("deprecation")
	private void notifyNotification(long loadLength,
            long fileLength, int iconId) {
        // Picks behaviour by iconId: the begin icon posts a ticker notification, the finish icon
        // cancels, and the loading icon posts a custom progress view. Any other icon does nothing.
        CharSequence contentTitle = getText(R.string.notify_upgrade_title); // 下载

        Intent proxyintent = new Intent();
        proxyintent.setClass(this, UpgradeReceiver.class);
        proxyintent.putExtra("readsize", loadLength);
        proxyintent.putExtra("length", fileLength);
        proxyintent.putExtra("apkname", this.apkFileName);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // each time. A tap therefore sends the receiver the latest read size and length.
        PendingIntent proxypendingIntent = PendingIntent.getBroadcast(this, 0,
                proxyintent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (iconId == R.drawable.upgrade_begin) {
            int icon = iconId;
            CharSequence tickerText = getText(R.string.notify_upgrade_begin); // 开始下载
            Notification notification = new Notification(icon, tickerText,
                    System.currentTimeMillis());
            CharSequence contentText = getText(R.string.notify_upgrade_content1); // 加载中
            notification.setLatestEventInfo(this, contentTitle, contentText, proxypendingIntent);

            notificationManager.notify(notificationId, notification);
        } else if (iconId == R.drawable.upgrade_finish) {
            notificationManager.cancel(notificationId);
        } else if (iconId == R.drawable.upgrade_loading) {
            Notification notification = new Notification();// 虽然不带title会显示应用名称的
            notification.contentIntent = proxypendingIntent;
            notification.icon = R.drawable.upgrade_loading; // 固定了
            // The multiplication is done in long before dividing, so large files do not overflow.
            // For example, 250 of 1000 bytes gives "25%".
            String progressDesc = String.valueOf(loadLength * 100 / fileLength)
                    + "%";
            RemoteViews remoteView = new RemoteViews(this.getPackageName(),
                    R.layout.status_bar_upgrade);
            remoteView.setImageViewResource(R.id.upgrade_icon,
                    R.drawable.upgrade_loading_inside);
            remoteView.setTextViewText(R.id.upgrade_title, contentTitle);
            remoteView.setTextViewText(R.id.upgrade_progressdesc, progressDesc);
            // The sizes are cast to int for the progress bar. Only their ratio matters for how
            // full the bar is drawn.
            remoteView.setProgressBar(R.id.upgrade_progress, (int) fileLength,
                    (int) loadLength, false);
            notification.contentView = remoteView;
            notificationManager.notify(notificationId, notification);
        }
    }
    
}
