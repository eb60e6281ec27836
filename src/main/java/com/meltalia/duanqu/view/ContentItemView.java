/*
 * Builds one reusable content row and fills it from an AbstractJsonContent, showing an audio,
 * picture or text-only layout with up to three formatted comments, counts and cached bitmaps. The
 * constructor inflates the layout, looks up the child views and wires the click handlers, and
 * bindContent then fills those views for each item. Tapping the audio area stops current work
 * through MainTabActivity. It then reuses a fully downloaded file or starts a DownloadLoadThread
 * with a PlayTimeoutThread, and a PlaybackStarter thread calls playAudio. While the file grows,
 * DownloadProgressListener restarts playback at the last position and records progress in
 * AudioFileCache; playingIds marks downloads still running so the completion listener does not end
 * playback early. Play-state changes go back through notifyPlayStateChanged to the host activity
 * that owns the context.
 */
package com.meltalia.duanqu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.tracking.ActivityTracker;
import com.meltalia.duanqu.CommentContentDetailActivity;
import com.meltalia.duanqu.ContentCommentListActivity;
import com.meltalia.duanqu.DynamicActivity;
import com.meltalia.duanqu.FindSideActivity;
import com.meltalia.duanqu.GroupContentListActivity;
import com.meltalia.duanqu.LoginActivity;
import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.MyInterestListActivity;
import com.meltalia.duanqu.OtherHomepageActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.AudioFileCache;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.DownloadFileInfo;
import com.meltalia.duanqu.data.handler.DownLoadLoadListener;
import com.meltalia.duanqu.data.handler.DownloadLoadThread;
import com.meltalia.duanqu.data.handler.FileManager;
import com.meltalia.duanqu.data.handler.PlayTimeoutThread;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.model.response.content.JsonContentComment;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.myinterface.ContentListener;
import com.meltalia.duanqu.myinterface.LoadFinishedListener;
import com.meltalia.duanqu.myinterface.SimpleCallback;
import com.meltalia.duanqu.util.AudioDurationUtils;
import com.meltalia.duanqu.util.ContentHelper;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.ShareMenuHelper;
import com.meltalia.duanqu.util.UserNavigator;
import com.meltalia.duanqu.widget.EmotionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 内容列表条目视图，右多种布局页面共用，包括语音，图片，文字等布局
 * 
 */
public final class ContentItemView implements ContentListener {

    /**
     * Item currently bound to the row. bindContent and notifyPlayStateChanged replace it, and
     * every click listener reads it when the click happens rather than when the listener was
     * created.
     */
    private AbstractJsonContent content;
    private Context context;
    /**
     * Content image width in pixels from ContentHelper.getContentImageWidth. bindContent uses it
     * to size picture items.
     */
    private int screenWidth;

    /**
     * Picture bitmaps keyed by content id, supplied by the owner through setPicCache and shared
     * between rows. The soft references may be cleared under memory pressure, so lookups check
     * both the entry and its referent.
     */
    private HashMap<Integer, SoftReference<Bitmap>> picCache;
    /**
     * Rounded avatar bitmaps, also keyed by content id rather than user id, so two items by the
     * same creator hold separate entries.
     */
    private HashMap<Integer, SoftReference<Bitmap>> avatarCache;
    /**
     * Ids of items whose audio download is still running while external storage is mounted. begin
     * adds the id, and finish, pause and failed remove it. It is a synchronized set because
     * download callbacks and the MediaPlayer completion listener reach it from other threads.
     */
    private Set<Integer> playingIds;
    /**
     * Listener with empty methods, passed to the share dialog.
     */
    private NoOpPlayListener emptyListener;
    /**
     * Root of the inflated row, returned by getView. Every other view field is a child found
     * inside it.
     */
    private View itemView;
    private TextView titleText;
    private TextView descText;
    private TextView timeText;
    private TextView shareCountText;
    private TextView loveCountText;
    private ImageView loveImage;
    private TextView commentCountText;
    private ImageView commentImage;
    private ImageView shareImage;
    private TextView totalMsecText;
    private ImageView playImage;
    private ImageView micImage;
    private TextView creatorNameText;
    private TextView groupTitleText;
    private TextView comment1Text;
    private TextView comment2Text;
    private TextView comment3Text;
    private ImageView commentLine1Image;
    private ImageView commentLine2Image;
    private ImageView commentLine3Image;
    private ImageView picImage;
    private ImageView avatarImage;
    private LinearLayout descLayout;
    private LinearLayout likeLayout;
    private LinearLayout commentLayout;
    private LinearLayout shareLayout;
    private LinearLayout pictureLayout;
    private LinearLayout progressMainLayout;
    private RelativeLayout audioLayout;
    private RelativeLayout avatarLayout;
    /**
     * Shown and hidden together with avatarLayout by setAvatarVisibility.
     */
    private LinearLayout jiaoLayout;
    private FrameLayout progressLayout;
    /**
     * Its layout width is set to a share of playProgressWidth to show playback progress.
     */
    private ImageView currentPlayProgressBar;
    /**
     * Its layout width is set to a share of playProgressWidth to show download progress.
     */
    private ImageView currentDownloadProgressBar;
    private TextView locationText;
    private LinearLayout locationLayout;
    /**
     * Picture height derived in bindContent from the content's aspect ratio and screenWidth.
     */
    private int imageHeight;
    /**
     * Passed on to the delete dialog by requestDownload.
     */
    private LoadFinishedListener contentListener;
    /**
     * Player created by the last playAudio call and also handed to MainTabActivity. It is reset to
     * null after stopBackgroundWork, and download callbacks read it to decide between a fresh
     * start and a resume.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Millisecond offset that playAudio seeks to before starting. Fresh playback sets it to 0, and
     * resuming on a partly downloaded file sets it to the old player's current position.
     */
    private int seekPosition;
    /**
     * Used only as a timed wait object. Nothing in this class calls notify on it, so each wait
     * runs its full time.
     */
    private final Object playLock = new Object();
    /**
     * Character range of the sender name in the last comment formatted by setCommentText.
     */
    private int spanStart;
    private int spanEnd;
    /**
     * Character range of the receiver name, including the trailing colon, in a reply-style
     * comment.
     */
    private int receiverSpanStart;
    private int receiverSpanEnd;
    /**
     * Measured width of progressLayout, cached once it is nonzero. Before the first layout pass it
     * reads 0, so each progress call measures again until a real width exists.
     */
    private int playProgressWidth;
    /**
     * Mic animation started while the item plays. It is cleared when playback stops, so the next
     * playing bind fetches the drawable that belongs to the new image resource.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Shared by the avatar image and the creator name. Without network it shows a toast and does
     * not navigate.
     */
    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            } else {
                // The creator is read from the content bound at click time, so the listener
                // follows each new bindContent.
                int userId = content.getCreator().getUserId();
                UserNavigator.openUserHomepage(context, userId, 0);
            }
        }
    };

    /**
     * Opens the group's content list with the group id as extra. The cast needs the context to be
     * an Activity, and there is no network check here.
     */
    View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            Intent groupContentIntent = new Intent(context,
                    GroupContentListActivity.class);
            groupContentIntent.putExtra("groupId", content.getGroup().getId());
            ((Activity) context)
                    .startActivityForResult(groupContentIntent, 0);
        }
    };


    /**
     * Toggles playback of the bound item. Stopping clears the playing flag and the shared
     * background work. Starting stops whatever else is running, finds or starts the audio
     * download, then hands playback to a PlaybackStarter thread.
     */
    View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {

            // Keeps a local reference because the threads started below must keep working on this
            // item even if the row is rebound meanwhile.
            AbstractJsonContent mContent = content;
            // Each tap starts from the beginning; only download callbacks set a nonzero resume
            // offset.
            seekPosition = 0;
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Stop branch. stopBackgroundWork halts the shared work, and mediaPlayer is dropped
            // only when MainTabActivity exists.
            if (mContent.isPlaying()) {
                // 停止播放
                mContent.setPlaying(false);
                if (MainTabActivity.getInstance() != null) {
                    MainTabActivity.getInstance().stopBackgroundWork();
                    mediaPlayer = null;
                }
            } else {
                // Stops any other item's playback and download before this one starts, so one
                // item's audio runs at a time.
                if (MainTabActivity.getInstance() != null) {
                    MainTabActivity.getInstance().stopBackgroundWork();
                    mediaPlayer = null;
                }
                mContent.setPlaying(true);

                // 音频文件地址
                String path = mContent.getVolumUrl();
                // The cache file name derived from the URL is both the AudioFileCache key and the
                // file name under the cache directory.
                String filename = ImageUtil.cacheFileName(path);
                DownloadFileInfo info = findDownloadInfo(filename);

                String savePath = FileManager.createFile(ImageUtil.getCacheDir(),
                        ImageUtil.cacheFileName(path));

                // The listener gets the cache key for recording progress and the full save path
                // for playback.
                DownloadProgressListener listener = new DownloadProgressListener(filename, savePath,
                        mContent);
                DownloadLoadThread downloadThread = null;
                boolean isDownloading = false;
                // Three cases follow: no record (fresh download from 0), a partial record (resume
                // the download), and a finished record (play the file directly). The first two
                // need network, and without it they clear the playing flag and return before any
                // notification.
                if (info == null) {
                    // 第一次下载当前语音
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
                        mContent.setPlaying(false);
                        return;
                    } else {
                        // A fresh download starts at offset 0 with total length 0, since the size
                        // is not known yet.
                        downloadThread = new DownloadLoadThread(context, listener, path, savePath, 0,
                                0);
                        isDownloading = true;
                        mContent.setCurrentDownloadProgress(0);
                    }
                } else {
                    // 下载过当前语音，但没完成，继续下载
                    if (info.getDownloadFinishFlag() != 1
                            && !NetworkUtil.isNetworkAvailable(context)) {
                        Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
                        mContent.setPlaying(false);
                        return;
                    } else {
                        if (info.getDownloadFinishFlag() != 1) {
                            // Resumes from the stored byte count and passes the stored total
                            // along.
                            downloadThread = new DownloadLoadThread(context, listener, path, savePath,
                                    info.getCurrentLength(), info.getTotalLength());
                            isDownloading = true;
                            // Shows the percentage already on disk. For example, 30000 of 120000
                            // bytes gives 30000 * 100 / 120000 = 25. A total of 0 shows 0 instead
                            // of dividing.
                            mContent.setCurrentDownloadProgress(info.getTotalLength() > 0
                                    ? (int) info.getCurrentLength() * 100 / (int) info.getTotalLength() : 0);
                        } else {
                            // Finished record: no thread is started and the download bar is shown
                            // full.
                            isDownloading = false;
                            mContent.setCurrentDownloadProgress(100);
                        }
                    }
                }

                // Registers the download thread, or null when there is none, with MainTabActivity.
                if (MainTabActivity.getInstance() != null) {
                    MainTabActivity.getInstance().setDownloadThread(downloadThread);
                }

                // Set when a download was started, so PlaybackStarter waits for some data before
                // its first play attempt.
                boolean needBuffer = false;
                if (isDownloading) {
                    new Thread(downloadThread).start();

                    // 启动一个播放超时线程
                    PlayTimeoutThread timeoutThread = new PlayTimeoutThread(mContent);
                    Thread thread = new Thread(timeoutThread);
                    thread.start();
                    needBuffer = true;

                    if (MainTabActivity.getInstance() != null) {
                        MainTabActivity.getInstance().setThread(thread);
                    }
                } else {
                    if (MainTabActivity.getInstance() != null) {
                        MainTabActivity.getInstance().setThread(null);
                    }
                }

                // Playback runs on its own thread, so the click handler does not block on the
                // buffer wait or on polling for the file.
                PlaybackStarter startThread = new PlaybackStarter(mContent, savePath, needBuffer);
                new Thread(startThread).start();
            }
            // Reached on both the stop and start paths, so the host list can redraw this item's
            // play state at once.
            notifyPlayStateChanged(mContent);
        }
    };

    /**
     * Starts playback once enough audio is on disk. It waits on playLock for a fixed time when
     * buffering, then plays the file, polling until it exists if needed. It does nothing if the
     * user stopped the item or a player is already running.
     */
    final class PlaybackStarter implements Runnable {

        private AbstractJsonContent content;
        private boolean waitForBuffer;
        private String audioPath;

        public PlaybackStarter(AbstractJsonContent content, String audioPath, boolean waitForBuffer) {
            super();
            this.content = content;
            this.audioPath = audioPath;
            this.waitForBuffer = waitForBuffer;
        }

        @Override
        public final void run() {

            // wait requires owning playLock's monitor. The monitor is released during the wait, so
            // the lock only orders the checks and the playAudio call among starters of this row.
            synchronized (playLock) {
                if (waitForBuffer) {
                    // Buffer wait is 1500 ms off Wi-Fi and 200 ms on Wi-Fi.
                    if (!NetworkUtil.isWifiConnected(context)) {
                        try {
                            playLock.wait(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            playLock.wait(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Skips starting if the item was stopped during the wait, or if a download
                // callback has already started a player that is still playing.
                if (content.isPlaying()
                        && (mediaPlayer == null || !mediaPlayer.isPlaying())) {
                    // Playback here always starts at the top of the file.
                    seekPosition = 0;

                    File file = new File(audioPath);
                    if (file.exists()) {
                        playAudio(audioPath, content);
                    } else {
                        // Polls every 50 ms until the download has created the file, then plays
                        // it.
                        while (true) {
                            if (!file.exists()) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                break;
                            }
                        }
                        playAudio(audioPath, content);
                    }
                }
            }
        }
    }

    /**
     * Receives DownloadLoadThread callbacks for one item. filePath holds the cache file name used
     * as the AudioFileCache key, and tempPath holds the full save path that playback reads. It
     * restarts playback as data arrives, records progress and stops playback when the partial file
     * cannot be played.
     */
    final class DownloadProgressListener implements DownLoadLoadListener {

        private AbstractJsonContent content;
        private String filePath;
        private String tempPath;
        private int bufferCount;

        public DownloadProgressListener(String filePath, String tempPath, AbstractJsonContent content) {
            this.filePath = filePath;
            this.tempPath = tempPath;
            this.content = content;
        }

        /**
         * Marks the download as running only when external storage is mounted. playAudio's
         * completion listener relies on that mark to tell "end of data so far" from "end of the
         * file".
         */
        @Override
        public final void begin(Object parentPath) {
            // 下载开始
            bufferCount = 0;
            if (FileStorage.isExternalStorageMounted()) {
                playingIds.add(content.getId());
            }
        }

        /**
         * On each progress report with storage mounted, a stopped player on an item still marked
         * playing is rebuilt on the longer file. For example, a player that stopped at 12000 ms
         * sets seekPosition to 12000, and playAudio resumes there. Offsets of 300000 ms or more
         * are not resumed.
         */
        @Override
        public final void load(Object parentPath, long currentLength, long totalLength) {
            // buffer之后，开始播放语音
            if (FileStorage.isExternalStorageMounted()) {
                // 下载过程中，边下载边播放，分多次寻址播放
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying() && content.isPlaying()) {
                        seekPosition = mediaPlayer.getCurrentPosition();
                        if (seekPosition >= 0 && seekPosition < 300000) {
                            playAudio(tempPath, content);
                        }
                    }
                } else {
                    // No player yet, so playback starts from the beginning of the partial file.
                    seekPosition = 0;
                    if (content.isPlaying()) {
                        playAudio(tempPath, content);
                    }
                }
            }
        }

        /**
         * Built when the listener is created in the click handler, so it uses that thread's
         * Looper. Background callbacks send message 5 through it to stop playback and notify the
         * host on the thread that owns the views.
         */
        private Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 5 means playback cannot continue: background work is stopped, the
                    // item is marked not playing and the host list is refreshed.
                    case 5:
                        if (MainTabActivity.getInstance() != null) {
                            MainTabActivity.getInstance().stopBackgroundWork();
                        }
                        content.setPlaying(false);
                        notifyPlayStateChanged(content);
                        break;
                }

                super.handleMessage(msg);
            }
        };

        @Override
        public final void finish(long currentLength, long totalLength) {
            if (MainTabActivity.getInstance() != null) {
                MainTabActivity.getInstance().stopThread();
            }
            // 完全下载完毕
            saveDownloadInfo(currentLength, totalLength, 1);

            // Without external storage, playback of the completed file is started directly if the
            // item is still playing. With storage mounted, playback is checked first, and only
            // then is the id removed, after which the completion listener treats the next end of
            // playback as the true end.
            if (!FileStorage.isExternalStorageMounted()) {
                if (content.isPlaying()) {
                    playAudio(tempPath, content);
                }
            } else {
                checkPlaybackProgress();
                playingIds.remove(content.getId());
            }
        }

        @Override
        public final void pause(long currentLength, long totalLength) {
            saveDownloadInfo(currentLength, totalLength, 0);

            if (FileStorage.isExternalStorageMounted()) {
                checkPlaybackProgress();
                playingIds.remove(content.getId());
            }
        }

        @Override
        public final void resume(Object parentPath) {
        }

        @Override
        public final void failed(long currentLength, long totalLength) {
            saveDownloadInfo(currentLength, totalLength, 0);

            if (FileStorage.isExternalStorageMounted()) {
                checkPlaybackProgress();
                playingIds.remove(content.getId());
            }
        }

        /**
         * Reads the duration of the file on disk. A duration of 0 counts as unplayable and stops
         * playback. Otherwise a stopped player resumes at its position only if audio remains past
         * it: with 40000 ms on disk, a player stopped at 25000 ms resumes, while one at 40000 ms
         * does not. A failed playAudio also stops playback.
         */
        private void checkPlaybackProgress() {
            // 检测端是否可以继续播放
            int total = AudioDurationUtils.getDuration(tempPath);
            if (total == 0) {
                progressHandler.sendEmptyMessage(5);
            } else {
                if (mediaPlayer != null) {
                    // 之前有实例化过，边下边播
                    if (!mediaPlayer.isPlaying() && content.isPlaying()) {
                        seekPosition = mediaPlayer.getCurrentPosition();
                        if (seekPosition < total) {
                            if (!playAudio(tempPath, content)) {
                                progressHandler.sendEmptyMessage(5);
                            }
                        }
                    }
                } else {
                    //没有实例化过,初次播放
                    seekPosition = 0;
                    if (content.isPlaying()) {
                        if (!playAudio(tempPath, content)) {
                            progressHandler.sendEmptyMessage(5);
                        }
                    }
                }
            }
        }

        /**
         * Inserts or updates the AudioFileCache row keyed by filePath. It holds
         * AppState.settingsLock, the same lock findDownloadInfo and the login check use around
         * their store access.
         */
        private void saveDownloadInfo(long currentLength, long totalLength, int isFinished) {
            synchronized (AppState.settingsLock) {
                AudioFileCache cache = new AudioFileCache(context);
                DownloadFileInfo downloadInfo = new DownloadFileInfo();
                downloadInfo.setFilename(filePath);
                downloadInfo.setTotalLength(totalLength);
                downloadInfo.setCurrentLength(currentLength);
                downloadInfo.setDownloadFinishFlag(isFinished);
                if (cache.exists(filePath)) {
                    cache.update(downloadInfo);
                } else {
                    cache.insert(downloadInfo);
                }
                cache.close();
            }
        }

    }

    /**
     * Wired to the like area: with network it asks ContentHelper.loveContent to act on the bound
     * item and passes DownloadRequestAction as its callback.
     */
    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            } else {
                ContentHelper helper = new ContentHelper();
                helper.loveContent(context, content, new DownloadRequestAction());
            }
        }
    };

    /**
     * Checks the login state under AppState.settingsLock. A logged-in user goes to the comment
     * list with the content as extra; anyone else goes to LoginActivity with a callback that does
     * nothing. The event is tracked in both cases, but only when network is available.
     */
    View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            } else {
                boolean isLoggedIn = false;
                synchronized (AppState.settingsLock) {
                    LoginStateStore store = new LoginStateStore(context);
                    isLoggedIn = store.isLoggedIn();
                    store.close();
                }

                if (isLoggedIn) {
                    // 跳转至评论的列表页面
                    Intent intent = new Intent(context, ContentCommentListActivity.class);
                    intent.putExtra("content", content);
                    ((Activity) context).startActivityForResult(intent, 0);
                } else {
                    // 请求登录
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    LoginActivity.setSharedCallback(new NoOpPlayCallback());
                }
                ActivityTracker.trackEvent(context, AppState.commentBoxesEvent);
            }

        }
    };

    /**
     * Opens the share dialog for the bound item with the no-op listener.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            } else {
                ShareMenuHelper helper = new ShareMenuHelper();
                helper.showShareDialog(context, content, emptyListener);
            }
        }
    };

    /**
     * Inflates the row, looks up every child view, sizes the corner mark and the progress bars
     * from drawable dimensions, sets the top padding, and attaches the click listeners. The
     * context must be an Activity, since several handlers cast it.
     */
    @SuppressWarnings("deprecation")
    public ContentItemView(Context context) {
        this.context = context;
        this.playingIds = Collections.synchronizedSet(new HashSet<Integer>());
        this.context = context;

        ContentHelper helper = new ContentHelper();
        screenWidth = helper.getContentImageWidth(this.context);

        emptyListener = new NoOpPlayListener();

        itemView = LayoutInflater.from(this.context).inflate(
                R.layout.content_list_item_view,
                null);
        ((ViewGroup) itemView)
                .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        titleText = (TextView) itemView.findViewById(R.id.title);
        descText = (TextView) itemView.findViewById(R.id.desc);
        picImage = (ImageView) itemView.findViewById(R.id.image);
        shareCountText = (TextView) itemView.findViewById(R.id.share_num_tv);
        loveCountText = (TextView) itemView.findViewById(R.id.love_total_count);
        loveImage = (ImageView) itemView.findViewById(R.id.content_love_iv);
        commentCountText = (TextView) itemView.findViewById(R.id.comment_total_count);
        commentImage = (ImageView) itemView.findViewById(R.id.content_comment_iv);
        shareImage = (ImageView) itemView.findViewById(R.id.content_share_iv);
        totalMsecText = (TextView) itemView.findViewById(R.id.totalMsec);
        playImage = (ImageView) itemView.findViewById(R.id.play);
        micImage = (ImageView) itemView.findViewById(R.id.mic_iv);
        creatorNameText = (TextView) itemView.findViewById(R.id.creater_name_tv);
        groupTitleText = (TextView) itemView.findViewById(R.id.interest_groups_title);

        avatarLayout = (RelativeLayout) itemView.findViewById(R.id.avatar_layout);
        jiaoLayout = (LinearLayout) itemView.findViewById(R.id.jiao_layout);
        avatarImage = (ImageView) itemView.findViewById(R.id.avatar);
        pictureLayout = (LinearLayout) itemView.findViewById(R.id.picture_layout);
        locationLayout = (LinearLayout) itemView.findViewById(R.id.location_layout);
        descLayout = (LinearLayout) itemView.findViewById(R.id.desc_layout);
        audioLayout = (RelativeLayout) itemView.findViewById(R.id.audio_layout);
        likeLayout = (LinearLayout) itemView.findViewById(R.id.like_layout);
        commentLayout = (LinearLayout) itemView.findViewById(R.id.comment_layout);
        shareLayout = (LinearLayout) itemView.findViewById(R.id.share_layout);
        timeText = (TextView) itemView.findViewById(R.id.time_tv);
        locationText = (TextView) itemView.findViewById(R.id.location_tv);
        progressMainLayout = (LinearLayout) itemView.findViewById(R.id.progress_main_layput);
        progressLayout = (FrameLayout) itemView.findViewById(R.id.progress_layout);
        currentDownloadProgressBar = (ImageView) itemView.findViewById(R.id.current_download_progress);
        currentPlayProgressBar = (ImageView) itemView.findViewById(R.id.current_play_progress);

        comment1Text = (TextView) itemView.findViewById(R.id.comment_tv_1);
        comment2Text = (TextView) itemView.findViewById(R.id.comment_tv_2);
        comment3Text = (TextView) itemView.findViewById(R.id.comment_tv_3);
        commentLine1Image = (ImageView) itemView.findViewById(R.id.comment_line_iv_1);
        commentLine2Image = (ImageView) itemView.findViewById(R.id.comment_line_iv_2);
        commentLine3Image = (ImageView) itemView.findViewById(R.id.comment_line_iv_3);


        ImageView jiaoImage = (ImageView) itemView.findViewById(R.id.top_jiao_iv);

        LinearLayout.LayoutParams wrapLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both bitmaps are decoded only to read their sizes and are recycled right after.
        Bitmap bitmapAvatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_small);
        Bitmap bitmapJiao = BitmapFactory.decodeResource(context.getResources(), R.drawable.top_jiao);
        // Centers the corner mark under the avatar. For example, an avatar 60 px wide and a mark
        // 20 px wide give a left margin of (60 - 20) / 2 = 20.
        wrapLayoutParam.setMargins((bitmapAvatar.getWidth() - bitmapJiao.getWidth()) / 2, 0, 0, 0);
        jiaoImage.setLayoutParams(wrapLayoutParam);
        bitmapAvatar.recycle();
        bitmapJiao.recycle();

        // The height of the progress background image sets the height of both progress layouts,
        // and the two layouts share one params object.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.progress_bg);
        int h = bitmap.getHeight();
        bitmap.recycle();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                h);

        LinearLayout downloadProgressLayout = (LinearLayout) itemView.findViewById(R.id.download_layout);
        downloadProgressLayout.setLayoutParams(layoutParams);

        LinearLayout playProgressLayout = (LinearLayout) itemView.findViewById(R.id.play_layout);
        playProgressLayout.setLayoutParams(layoutParams);

        // Converts 15 dp of top padding to pixels: at density 2.0 this gives 30 px. The existing
        // side and bottom padding is kept.
        int paddingTop = (int) (15 * AppState.getScreenDensity(context));
        itemView.setPadding(
                itemView.getPaddingLeft(),
                paddingTop,
                itemView.getPaddingRight(),
                itemView.getPaddingBottom());

        // Opens the large image view for whichever item is bound when the picture is tapped.
        picImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ContentHelper helper = new ContentHelper();
                helper.showBigImage(context, content);
            }
        });
        likeLayout.setOnClickListener(downloadClickListener);
        commentLayout.setOnClickListener(commentClickListener);
        shareLayout.setOnClickListener(shareClickListener);
        avatarImage.setOnClickListener(avatarClickListener);
        creatorNameText.setOnClickListener(avatarClickListener);
        groupTitleText.setOnClickListener(groupClickListener);
        audioLayout.setOnClickListener(playClickListener);
    }

    /**
     * Callback given to loveContent. When it fires, ContentHelper raises the bound item's love
     * count.
     */
    final class DownloadRequestAction implements SimpleCallback {

        @Override
        public final void onCallback() {
            ContentHelper helper = new ContentHelper();
            helper.increaseLoveNum(context, content);
        }
    }

    /**
     * @return the itemView
     */
    public final View getView() {
        return itemView;
    }

    /**
     * @param contentListener the contentListener to set
     */
    public final void setContentListener(LoadFinishedListener contentListener) {
        this.contentListener = contentListener;
    }

    /**
     * Needed before bindContent for picture items to load. While it is null, bindContent sets no
     * picture at all, and the image view keeps what it showed before.
     */
    public final void setPicCache(HashMap<Integer, SoftReference<Bitmap>> picCache) {
        this.picCache = picCache;
    }

    /**
     * Needed before bindContent for avatars to load. While it is null, the avatar image is left
     * unchanged.
     */
    public final void setAvatarCache(HashMap<Integer, SoftReference<Bitmap>> avatarCache) {
        this.avatarCache = avatarCache;
    }

    /**
     * If the given item has the bound item's id, it replaces the bound item so the row follows the
     * newer instance. The id and playing flag are then sent to the host activity whose type
     * matches the context, through that activity's static instance. Any other context gets no
     * notification.
     */
    private void notifyPlayStateChanged(AbstractJsonContent mContent) {
        if (content.getId() == mContent.getId()) {
            content = null;
            content = mContent;
        }

        int id = mContent.getId();
        boolean playing = mContent.isPlaying();

        if (context instanceof DynamicActivity) {

            if (DynamicActivity.getInstance() != null) {
                DynamicActivity
                        .getInstance()
                        .refreshList(id, playing);
            }

        } else if (context instanceof FindSideActivity) {

            if (FindSideActivity.getInstance() != null) {
                FindSideActivity.getInstance()
                        .refreshLists(id, playing);
            }

        } else if (context instanceof CommentContentDetailActivity) {
            if (CommentContentDetailActivity.getInstance() != null) {
                CommentContentDetailActivity
                        .getInstance()
                        .updatePlaying(id, playing);
            }

        } else if (context instanceof MyInterestListActivity) {
            if (MyInterestListActivity.getInstance() != null) {
                MyInterestListActivity.getInstance().reloadContent(id, playing);
            }

        }
    }

    /**
     * Changes only the left and right padding and keeps the top and bottom.
     */
    public final void setContentPadding(int mLeft, int mRight) {
        itemView.setPadding(mLeft, itemView.getPaddingTop(), mRight, itemView.getPaddingBottom());
    }

    public final void setPicPadding() {
        // Adds a fixed 10 px top padding to the picture.
        picImage.setPadding(0, 10, 0, 0);
    }

    public final void setLocationVisibility(int visibility) {
        locationLayout.setVisibility(visibility);
    }

    public final void setAvatarVisibility(int visibility) {
        // Avatar and corner mark are always shown or hidden together.
        avatarLayout.setVisibility(visibility);
        jiaoLayout.setVisibility(visibility);
    }

    /**
     * @return the content
     */
    public final AbstractJsonContent getContent() {
        return content;
    }

    /**
     * Shows the delete dialog for the bound item. With withCheckOwner true, it is shown only when
     * ShareMenuHelper.isOwner is true for this context and item; with false, it is always shown.
     */
    public final void requestDownload(boolean withCheckOwner) {
        if (withCheckOwner) {
            ShareMenuHelper shareMenuHelper = new ShareMenuHelper();
            if (shareMenuHelper.isOwner(context, content)) {// 判断是不是自己
                // 弹出确认删除的窗口
                ContentHelper helper = new ContentHelper();
                helper.showDeleteDialog(context, content, contentListener);
            }
        } else {
            // 弹出确认删除的窗口
            ContentHelper helper = new ContentHelper();
            helper.showDeleteDialog(context, content, contentListener);
        }
    }

    /**
     * 数据同步
     *
     * @param mContent content
     */
    public final void bindContent(AbstractJsonContent mContent) {

        // The item is also stored as the audio area's tag.
        content = mContent;
        audioLayout.setTag(content);

        List<JsonContentComment> jsonContentCommentList = mContent.getComments();

        // Handles zero to three comments: each present comment is formatted into its row with its
        // divider shown, and the unused rows are set to GONE.
        if (jsonContentCommentList == null || jsonContentCommentList.size() == 0) {
            // 无评论信息呈现，则隐藏评论内容
            commentLine1Image.setVisibility(View.GONE);
            comment1Text.setVisibility(View.GONE);
            commentLine2Image.setVisibility(View.GONE);
            comment2Text.setVisibility(View.GONE);
            commentLine3Image.setVisibility(View.GONE);
            comment3Text.setVisibility(View.GONE);
        } else if (jsonContentCommentList.size() == 1) {
            JsonContentComment contentComment = jsonContentCommentList.get(0);
            setCommentText(comment1Text, contentComment);
            commentLine1Image.setVisibility(View.VISIBLE);
            comment1Text.setVisibility(View.VISIBLE);

            commentLine2Image.setVisibility(View.GONE);
            comment2Text.setVisibility(View.GONE);

            commentLine3Image.setVisibility(View.GONE);
            comment3Text.setVisibility(View.GONE);
        } else if (jsonContentCommentList.size() == 2) {
            JsonContentComment contentComment1 = jsonContentCommentList.get(0);
            JsonContentComment contentComment2 = jsonContentCommentList.get(1);

            setCommentText(comment1Text, contentComment1);
            setCommentText(comment2Text, contentComment2);

            commentLine1Image.setVisibility(View.VISIBLE);
            comment1Text.setVisibility(View.VISIBLE);

            commentLine2Image.setVisibility(View.VISIBLE);
            comment2Text.setVisibility(View.VISIBLE);

            commentLine3Image.setVisibility(View.GONE);
            comment3Text.setVisibility(View.GONE);
        } else if (jsonContentCommentList.size() == 3) {
            JsonContentComment contentComment1 = jsonContentCommentList.get(0);
            JsonContentComment contentComment2 = jsonContentCommentList.get(1);
            JsonContentComment contentComment3 = jsonContentCommentList.get(2);
            setCommentText(comment1Text, contentComment1);
            setCommentText(comment2Text, contentComment2);
            setCommentText(comment3Text, contentComment3);

            commentLine1Image.setVisibility(View.VISIBLE);
            comment1Text.setVisibility(View.VISIBLE);

            commentLine2Image.setVisibility(View.VISIBLE);
            comment2Text.setVisibility(View.VISIBLE);

            commentLine3Image.setVisibility(View.VISIBLE);
            comment3Text.setVisibility(View.VISIBLE);
        }

        //设置创建者头像及名称
        if (mContent.getCreator() != null) {
            // The avatar is looked up by content id. A soft reference whose bitmap was cleared is
            // removed and the bitmap is rebuilt.
            if (avatarCache != null) {
                if (avatarCache.get(mContent.getId()) != null
                        && avatarCache.get(mContent.getId()).get() != null) {
                    avatarImage.setImageBitmap(avatarCache.get(mContent.getId()).get());
                    avatarImage.setBackgroundColor(Color.TRANSPARENT);
                } else {

                    if (avatarCache.get(mContent.getId()) != null
                            && avatarCache.get(mContent.getId()).get() == null) {
                        avatarCache.remove(mContent.getId());
                    }

                    String filename = mContent.getCreator().getHead();
                    // Only files already in the local cache are decoded. The bytes are compressed
                    // by ContentHelper and rounded with radius 5. A null result or an uncached
                    // file falls back to the small default avatar.
                    if (FileStorage.isCachedFile(filename)) {
                        ImageUtil util = new ImageUtil();
                        byte[] bytes = util.readCacheFile(filename);

                        ContentHelper helper = new ContentHelper();
                        byte[] compressedBytes = helper.compressAvatar(context, bytes);

                        Bitmap bitmap = null;
                        if (compressedBytes != null) {
                            bitmap = ImageUtil.toRoundedBitmap(
                                    BitmapFactory.decodeByteArray(compressedBytes, 0,
                                            compressedBytes.length), 5);
                        }

                        if (bitmap != null) {
                            SoftReference<Bitmap> reference = new SoftReference<Bitmap>(bitmap);
                            avatarCache.put(mContent.getId(), reference);

                            avatarImage.setImageBitmap(avatarCache.get(mContent.getId()).get());
                            avatarImage.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            avatarImage.setImageResource(R.drawable.avatar_small);
                            avatarImage.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } else {
                        avatarImage.setImageResource(R.drawable.avatar_small);
                        avatarImage.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }

            creatorNameText.setText(mContent.getCreator().getNickName());
        }

        //设置播放进度
        if (mContent.getVolumUrl() != null) {
            if (mContent.isPlaying()) {
                setDownloadProgress(mContent.getCurrentDownloadProgress());
                setPlayProgress(mContent.getCurrentPlayProgress());
                timeText.setText((mContent.getCurrentPlayProgress() * mContent.getPlayTime()) / 100 + "\"");
            } else {
                setDownloadProgress(0);
                setPlayProgress(0);
            }
        } else {
            setDownloadProgress(0);
            setPlayProgress(0);
        }

        ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (mContent.isPlaying()) {
            playImage.setImageResource(R.drawable.stop_icon);
            // The animation resource becomes the image's drawable, and it is cached so later binds
            // of a playing item restart the same animation.
            micImage.setImageResource(R.anim.music_playing_animation);
            if (animationDrawable == null) {
                animationDrawable = (AnimationDrawable) micImage.getDrawable();
            }
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        } else {
            playImage.setImageResource(R.drawable.play_icon);
            micImage.setImageResource(R.drawable.mic_icon);
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            animationDrawable = null;
        }

        // The location text is updated only while the location row is visible.
        if (locationLayout.getVisibility() == View.VISIBLE) {
            if (mContent.getLocation() != null) {
                locationText.setText(mContent.getLocation());
            }
        }

        if (mContent.getGroup() != null) {
            if (mContent.getGroup().getGroupName() != null) {
                groupTitleText.setText(mContent.getGroup().getGroupName());
            }
        }

        //设置内容
        if (mContent.getVolumUrl() != null) {
            totalMsecText.setText(mContent.getPlayTime() + "\"");
            descText.setText(mContent.getDescription());

            audioLayout.setVisibility(View.VISIBLE);
            pictureLayout.setVisibility(View.GONE);
        } else if (mContent.getPicUrl() != null) {
            int w = mContent.getWidth();
            int h = mContent.getHeight();
            // Height keeps the picture's aspect ratio at screen width. For example, width 720 and
            // a 1080 x 810 picture give 720 / 1080 * 810 = 540.
            imageHeight = (int) (screenWidth / (float) w * h);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    screenWidth,
                    imageHeight);
            picImage.setLayoutParams(layoutParams);

            if (picCache != null) {
                if (picCache.get(mContent.getId()) != null
                        && picCache.get(mContent.getId()).get() != null) {
                    picImage.setImageBitmap(picCache.get(mContent.getId()).get());
                    picImage.setBackgroundColor(Color.TRANSPARENT);
                } else {

                    if (picCache.get(mContent.getId()) != null
                            && picCache.get(mContent.getId()).get() == null) {
                        picCache.remove(mContent.getId());
                    }

                    String filename = mContent.getPicUrl();
                    if (FileStorage.isCachedFile(filename)) {
                        // A locally cached picture is decoded at most as wide as the content area,
                        // then stored in picCache under the content id. Otherwise the default
                        // image is shown.
                        Bitmap bitmap = decodeScaledBitmap(filename, mContent.getWidth(),
                                mContent.getHeight());
                        SoftReference<Bitmap> reference = new SoftReference<Bitmap>(bitmap);
                        picCache.put(mContent.getId(), reference);
                        picImage.setImageBitmap(picCache.get(mContent.getId()).get());
                        picImage.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        picImage.setImageResource(R.drawable.content_default);
                        picImage.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }

            descText.setText(mContent.getDescription());

            audioLayout.setVisibility(View.GONE);
            pictureLayout.setVisibility(View.VISIBLE);
        } else {
            descText.setText(mContent.getDescription());

            audioLayout.setVisibility(View.GONE);
            pictureLayout.setVisibility(View.GONE);
        }

        // 判断描述是否为空
        if (descText.getText() != null
                && !descText.getText().toString().equals("")) {
            descLayout.setVisibility(View.VISIBLE);
        } else {
            descLayout.setVisibility(View.GONE);
        }

        // 有标题
        if (mContent.getTitle() != null && !mContent.getTitle().equals("")) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(mContent.getTitle());
        } else {
            titleText.setVisibility(View.GONE);
        }

        // 判断分享次数的同时修改显示
        if (mContent.getShareNum() == 0) {
            shareCountText.setVisibility(View.INVISIBLE);
            shareCountText.setText("");
        } else {
            shareCountText.setVisibility(View.VISIBLE);
            shareCountText.setText("" + mContent.getShareNum());
        }

        //设置点赞和评论总数
        loveCountText.setText("" + mContent.getLoveNum());
        // A red heart marks an item the user loved. Otherwise a gray heart is shown, and the count
        // is blanked when it is zero.
        if (mContent.getIsLove() == 1) {
            loveImage.setImageResource(R.drawable.content_love_red_icon);
        } else {
            if (mContent.getLoveNum() > 0) {
                loveImage.setImageResource(R.drawable.content_love_gray_icon);

            } else {
                loveImage.setImageResource(R.drawable.content_love_gray_icon);
                loveCountText.setText("");
            }
        }

        // The comment icon is the same in both cases; only the count text is blanked at zero.
        if (mContent.getCommentNum() > 0) {
            commentImage.setImageResource(R.drawable.content_comment_icon);
            commentCountText.setText("" + mContent.getCommentNum());
        } else {
            commentImage.setImageResource(R.drawable.content_comment_icon);
            commentCountText.setText("");
        }
    }

    /**
     * Decodes a cached picture. Wider than the content area, it is loaded at that width with the
     * height scaled: a 1440 x 960 picture at width 720 gives 720 x 480. Otherwise the file is
     * decoded at full size. Running out of memory returns null.
     */
    private Bitmap decodeScaledBitmap(String filename, float w, float h) {
        Bitmap bimap = null;
        try {
            ContentHelper helper = new ContentHelper();
            int screenWidth = helper.getContentImageWidth(context);

            if (screenWidth < w) {
                //最多加载屏幕宽度
                ImageUtil util = new ImageUtil();
                bimap = util.loadCachedBitmap(filename, screenWidth, (int) (screenWidth / w * h));
            } else {
                String path = ImageUtil.getCachePath(filename);
                bimap = BitmapFactory.decodeFile(path);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bimap;
    }

    /**
     * Forwards to notifyPlayStateChanged, so the host list refreshes this item.
     */
    @Override
    public final void onContentLoaded(AbstractJsonContent content) {
        notifyPlayStateChanged(content);
    }

    /**
     * 取得当前文件已下载的信息
     *
     * @param filename 文件名称
     * @return 下载信息
     */
    private DownloadFileInfo findDownloadInfo(String filename) {
        // Returns null when no download of this file has been recorded, which the play click
        // treats as a first download.
        DownloadFileInfo fileInfo;
        synchronized (AppState.settingsLock) {
            AudioFileCache cache = new AudioFileCache(context);
            fileInfo = cache.findByFilename(filename);
            cache.close();
        }
        return fileInfo;
    }

    /**
     * 播放语音
     */
    protected final boolean playAudio(
            String audioPath,
            final AbstractJsonContent mContent) {

        // Returns false only when setting up or starting the player throws. It is true when
        // playback started, and also when the item is no longer playing and nothing was attempted.
        boolean isPlaying = true;

        // Stops the player MainTabActivity holds before making a new one, so a resume on a grown
        // file replaces the old player.
        if (MainTabActivity.getInstance() != null) {
            MainTabActivity.getInstance().stopMediaPlayer();
        }

        if (mContent.isPlaying()) {
            mediaPlayer = new MediaPlayer();
            if (MainTabActivity.getInstance() != null) {
                MainTabActivity.getInstance().setMediaPlayer(mediaPlayer);
            }
            try {
                // Without external storage the file is given to the player as a file descriptor
                // from a stream, closed once setDataSource returns. Otherwise the path is passed
                // directly.
                if (!FileStorage.isExternalStorageMounted()) {
                    File audio = new File(audioPath);
                    FileInputStream fis = new FileInputStream(audio);
                    try {
                        mediaPlayer.setDataSource(fis.getFD());
                    } finally {
                        fis.close();
                    }
                } else {
                    mediaPlayer.setDataSource(audioPath);
                }
                mediaPlayer.prepare();
                // A positive seekPosition resumes where the previous player stopped; 0 starts at
                // the top.
                if (seekPosition > 0) {
                    mediaPlayer.seekTo(seekPosition);
                }
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                isPlaying = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                isPlaying = false;
            } catch (IOException e) {
                e.printStackTrace();
                isPlaying = false;
            }

            // Without external storage, the end of playback always ends the item. With storage
            // mounted, it ends the item and marks it 100% only once its id has left playingIds.
            // While the download is still running, a stop is left for the download callbacks to
            // resume.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!FileStorage.isExternalStorageMounted()) {
                        mContent.setPlaying(false);
                        notifyPlayStateChanged(mContent);
                    } else {
                        if (playingIds == null || !playingIds
                                .contains(mContent.getId())) {
                            // 播放结束,下载结束
                            mContent.setPlaying(false);
                            mContent.setCurrentPlayProgress(100);
                            notifyPlayStateChanged(mContent);
                        }
                    }
                }
            });
        }

        return isPlaying;
    }

    /**
     * 设置播放进度
     */
    private void setPlayProgress(int progress) {
        // Bar width is the measured width times progress over 100: at 600 px, 25% gives 150 px.
        // Before the layout is measured the width is 0, so the bar stays empty.
        if (playProgressWidth == 0) {
            playProgressWidth = progressLayout.getWidth();
        }
        LinearLayout.LayoutParams playProgressParams = new LinearLayout.LayoutParams(
                playProgressWidth * progress / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        currentPlayProgressBar.setLayoutParams(playProgressParams);
    }

    /**
     * 设置下载进度
     */
    private void setDownloadProgress(int progress) {
        // Same width rule as setPlayProgress, applied to the download bar.
        if (playProgressWidth == 0) {
            playProgressWidth = progressLayout.getWidth();
        }
        LinearLayout.LayoutParams downloadProgressParams = new LinearLayout.LayoutParams(
                playProgressWidth * progress / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        currentDownloadProgressBar.setLayoutParams(downloadProgressParams);
    }


    /**
     * 设置评论回复内容，转表情
     *
     * @param textView       要显示回复内容的控件
     * @param contentComment 回复内容
     */
    private void setCommentText(
            TextView textView,
            final JsonContentComment contentComment) {

        // Shortens long names, then builds "sender: text" or, for replies, the sender, the
        // R.string.reverse text, the receiver, a colon and the text. Emoticons are converted, and
        // the names get a user color and a click span that opens a profile.
        String sender = contentComment.getSenderName();
        String receiver = contentComment.getReceiverName();

        try {
            // Shortening applies when the name is over 10 bytes in GBK. Each character for which
            // AppState.isChineseCharacter is true costs 2 from a budget of 10, and any other costs
            // 1. The name is cut after the character that brings the budget to 0 or below, unless
            // it is the last character, and "···" is appended. Twelve ASCII letters keep 10; six
            // such characters keep 5.
            if (sender.getBytes("GBK").length > 10) {
                int limit = 10;
                for (int i = 0; i < sender.length(); i++) {
                    String substring = sender.substring(i, i + 1);
                    char c = substring.charAt(0);
                    boolean isChinese = AppState.isChineseCharacter(c);
                    if (isChinese) {
                        limit -= 2;
                    } else {
                        limit -= 1;
                    }
                    if (i == (sender.length() - 1)) {
                        break;
                    }
                    if (limit <= 0) {
                        int loneq = i + 1;
                        sender = sender.substring(0, loneq);
                        sender += "···";
                        break;
                    }
                }
            }
            if (receiver.getBytes("GBK").length > 10) {
                int limit = 10;
                for (int i = 0; i < receiver.length(); i++) {
                    String substring = receiver.substring(i, i + 1);
                    char c = substring.charAt(0);
                    boolean isChinese = AppState.isChineseCharacter(c);
                    if (isChinese) {
                        limit -= 2;
                    } else {
                        limit -= 1;
                    }
                    if (i == (receiver.length() - 1)) {
                        break;
                    }
                    if (limit <= 0) {
                        int loneq = i + 1;
                        receiver = receiver.substring(0, loneq);
                        receiver += "···";
                        break;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String personContent;
        // getIsBak equal to 1 selects the reply layout with a receiver name; any other value uses
        // the plain "sender:" layout.
        if (contentComment.getIsBak() == 1) {
            // 回复
            // xxx回复xxx:description
            personContent = sender
                    + context.getString(R.string.reverse)
                    + receiver
                    + ":";
            String result = personContent + contentComment.getContent();
            spanStart = 0;
            // In reply form the sender span excludes the connector that follows it.
            spanEnd = sender.length();

            SpannableString ss = new SpannableString(result);
            SpannableString expressionSpanna = EmotionHelper.getEmotionSpannable(
                    context, ss);
            expressionSpanna.setSpan(
                    new ClickableSpan() {

                        @Override
                        public void onClick(View view) {
                            // Tapping one's own name, when the id equals AppState.settingValue,
                            // returns to MainTabActivity on tab 4 and clears the activities above
                            // it. Any other id opens OtherHomepageActivity for that user.
                            if (contentComment.getSenderId() == AppState.settingValue) {
                                Intent intent = new Intent(context, MainTabActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("currentTab", 4);
                                ((Activity) context).startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, OtherHomepageActivity.class);
                                intent.putExtra("otherUserId",
                                        contentComment.getSenderId());
                                ((Activity) context).startActivity(intent);
                            }
                        }
                    },
                    spanStart,
                    spanEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The content color covers the whole text first, and the user color is set on the name
            // ranges afterwards, so it overrides the content color there.
            expressionSpanna.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(
                            R.color.comment_content_color)),
                    0,
                    result.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            expressionSpanna.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(
                            R.color.comment_user_color)),
                    spanStart,
                    spanEnd,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // The receiver span starts after the sender and the connector and runs one character
            // past the receiver to include the colon. For example, a 3-character sender, a
            // 2-character connector and a 4-character receiver give the range 5 to 10.
            receiverSpanStart = sender.length()
                    + context.getString(R.string.reverse).length();
            int loneq = sender.length() + context.getString(R.string.reverse).length();
            receiverSpanEnd = loneq + receiver.length() + 1;
            expressionSpanna.setSpan(
                    new ClickableSpan() {

                        @Override
                        public void onClick(View view) {
                            if (contentComment.getReceiverId() == AppState.settingValue) {
                                Intent intent = new Intent(context, MainTabActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("currentTab", 4);
                                ((Activity) context).startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, OtherHomepageActivity.class);
                                intent.putExtra("otherUserId",
                                        contentComment.getReceiverId());
                                ((Activity) context).startActivity(intent);
                            }
                        }
                    },
                    receiverSpanStart,
                    receiverSpanEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            expressionSpanna.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(
                            R.color.comment_user_color)),
                    receiverSpanStart,
                    receiverSpanEnd,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(expressionSpanna);
            // LinkMovementMethod is needed for the ClickableSpans to receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // xxx:description
            personContent = sender + ":";
            String result = personContent + contentComment.getContent();
            spanStart = 0;
            // In plain form the sender span includes the colon that follows the name.
            spanEnd = sender.length() + 1;

            SpannableString ss = new SpannableString(result);
            SpannableString expressionSpanna = EmotionHelper.getEmotionSpannable(
                    context, ss);
            expressionSpanna.setSpan(
                    new ClickableSpan() {

                        @Override
                        public void onClick(View view) {
                            if (contentComment.getSenderId() == AppState.settingValue) {
                                Intent intent = new Intent(context, MainTabActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("currentTab", 4);
                                ((Activity) context).startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, OtherHomepageActivity.class);
                                intent.putExtra("otherUserId",
                                        contentComment.getSenderId());
                                ((Activity) context).startActivity(intent);
                            }
                        }
                    },
                    spanStart,
                    spanEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            expressionSpanna.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(
                            R.color.comment_content_color)),
                    0,
                    result.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            expressionSpanna.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(
                            R.color.comment_user_color)),
                    spanStart,
                    spanEnd,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(expressionSpanna);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Callback given to LoginActivity when commenting requires login. Both of its methods do
     * nothing.
     */
    final class NoOpPlayCallback implements ActionListener {

        @Override
        public final void onConfirm() {
            // nothing to do
        }

        @Override
        public final void onCancel() {
            // nothing to do
        }
    }

    /**
     * Listener type used for emptyListener; both of its methods do nothing.
     */
    final class NoOpPlayListener implements ActionListener {

        @Override
        public final void onConfirm() {
            // nothing to do
        }

        @Override
        public final void onCancel() {
            // nothing to do
        }
    }
}
