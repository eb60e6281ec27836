/*
 * Builds one list row for a content post and binds a post to it: creator name, title, description,
 * either a picture or an audio clip, up to three recent comments, and love, comment and share
 * counts. Tapping the audio area looks up the clip's stored download record, starts or resumes a
 * download thread if needed, and starts a PlaybackStartTask that opens a MediaPlayer on the local
 * file. The download callbacks in AudioDownloadListener save progress to AudioFileCache and, when
 * external storage is mounted, restart the player as more of the file arrives. The UI thread, the
 * download callbacks and the playback task all share the bound content's playing flag,
 * mediaPlayer, playPosition and playingIds. Playback changes are reported through
 * notifyContentChanged to the host activity, and bindContent must run before any click handler
 * because every handler reads the bound content.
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

import com.meltalia.duanqu.CommentContentDetailActivity;
import com.meltalia.duanqu.ContentCommentListActivity;
import com.meltalia.duanqu.GroupContentListActivity;
import com.meltalia.duanqu.LoginActivity;
import com.meltalia.duanqu.MainTabActivity;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Also acts as a ContentListener: onContentLoaded sends the loaded content through the same change
 * path as playback updates.
 */
public final class GroupContentItemView implements ContentListener {
	/**
	 * Each PlaybackStartTask holds this monitor for its whole run and waits on it for its start
	 * delay; Object.wait releases the monitor while waiting.
	 */
	private final Object playLock = new Object();
	
	private View itemView;
	private TextView creatorText;
	private TextView timeText;
	private TextView descText;
	private TextView titleText;
	private TextView loveCountText;
	private ImageView loveIcon;
	private TextView commentCountText;
	private ImageView commentIcon;
	private TextView shareCountText;
	private ImageView shareIcon;
	
	private LinearLayout pictureLayout;
	private ImageView pictureView;
	
	private LinearLayout descLayout;
	private TextView locationText;
	
	private RelativeLayout audioLayout;
	private ImageView micIcon;
	private TextView totalMsecText;
	private ImageView playButton;
	private LinearLayout progressMainLayout;
	private FrameLayout progressLayout;
	private ImageView playProgressView;
	private ImageView downloadProgressView;
	
	private TextView commentText1;
	private ImageView commentLine1;
	private TextView commentText2;
	private ImageView commentLine2;
	private TextView commentText3;
	private ImageView commentLine3;
	
	private LinearLayout likeLayout;
	private LinearLayout commentLayout;
	private LinearLayout shareLayout;
	
	private Context context;
	private AbstractJsonContent content;
	private int screenWidth;
	private int pictureHeight;
	private int progressBarWidth;
	/**
	 * Ids of posts whose audio download is under way while external storage is mounted. begin adds
	 * the id, and finish, pause and failed remove it. onCompletion reads it to tell the end of the
	 * buffered part from the real end. Access is guarded by synchronizing on the set itself.
	 */
	private HashSet<Integer> playingIds;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Millisecond offset that startPlayback seeks to when it is positive. A tap and
	 * PlaybackStartTask reset it to 0, and checkPlayback sets it from the stopped player.
	 */
	private int playPosition;
	/**
	 * These four ranges are rewritten on every bindComment call and read right away by setSpan, so
	 * they only describe the comment bound last.
	 */
	private int receiverSpanStart;
	private int receiverSpanEnd;
	private int spanStart;
	private int spanEnd;
	/**
	 * Supplied by the owner through its setter and keyed by content id. The soft references let
	 * the VM clear bitmaps under memory pressure, and bindContent reloads an entry that has been
	 * cleared. A null map means bitmaps are loaded without caching.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> thumbnailCache;
	private HashMap<Integer, SoftReference<Bitmap>> secondaryThumbnailCache;
	private LoadFinishedListener contentListener;
	/**
	 * The mic animation of a playing item. It is kept across binds while the item plays and set to
	 * null once it stops.
	 */
	private AnimationDrawable animationDrawable;
	private PlaybackCallbackStub playbackListener;
	
	View.OnClickListener onAvatarClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			} else {
				int userId = content.getCreator().getUserId();
				UserNavigator.openUserHomepage(context, userId, 0);
			}
		}
	};
	
	View.OnClickListener onNameClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			} else {
				// Reads the creator of the currently bound content, so bindContent must have run
				// first; 0 is passed as the third argument.
				int userId = content.getCreator().getUserId();
				UserNavigator.openUserHomepage(context, userId, 0);
			}
		}
	};
	
	/**
	 * Toggles audio playback for the bound post: a playing post is stopped, and any other post is
	 * started by download and playback work on background threads.
	 */
	View.OnClickListener onPlayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Copied into a final local so the download listener and tasks created below keep this
			// post even if bindContent later rebinds the row to another one.
			final AbstractJsonContent content = GroupContentItemView.this.content;
			// Every tap starts from the beginning of the clip; only checkPlayback resumes from a
			// stored position.
			playPosition = 0;
			// 设置成媒体声音，而不是来电声音，这样可以用音量键控制播放时的音量
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// Stop branch: the flag is cleared first so that the completion and download callbacks
			// see the post is no longer playing. MainTabActivity's stopBackgroundWork is then
			// called and the local player reference is dropped.
			if (content.isPlaying()) {
				content.setPlaying(false);
				if (MainTabActivity.getInstance() != null) {
					MainTabActivity.getInstance().stopBackgroundWork();
					mediaPlayer = null;
				}
			} else {
				// Start branch: stopBackgroundWork is called on MainTabActivity before anything is
				// started, and the local player reference is dropped, as in the stop branch.
				if (MainTabActivity.getInstance() != null) {
					MainTabActivity.getInstance().stopBackgroundWork();
					mediaPlayer = null;
				}
				
				content.setPlaying(true);
				// Records in AppState the id of the post now being started.
				AppState.pageIndex = content.getId();
				
				boolean startPlay = false;
				String remotePath = content.getVolumUrl();
				// filePath, the cache file name derived from the remote URL, is the key into
				// AudioFileCache. localPath is the file created under that name in the image cache
				// directory.
				String filePath = ImageUtil.cacheFileName(remotePath);
				
				DownloadFileInfo downloadInfo = loadDownloadInfo(filePath);
				String localPath = FileManager.createFile(ImageUtil.getCacheDir(), ImageUtil.cacheFileName(remotePath));
				AudioDownloadListener loadListener = new AudioDownloadListener(filePath, localPath, content);
				
				DownloadLoadThread thread = null;
				// Three cases follow from the stored record. With no record, the download starts
				// at byte 0. A record whose flag is not 1 resumes from its stored current length.
				// Flag 1 means the file is complete, so no thread is created and progress is set
				// to 100. The first two cases need a network; without one the flag is reverted,
				// the host is told, and the method returns before any thread starts.
				if (downloadInfo == null) {
					if (!NetworkUtil.isNetworkAvailable(context)) {
						Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
						content.setPlaying(false);
						notifyContentChanged(content);
						return;
					}
					
					thread = new DownloadLoadThread(context, loadListener, remotePath, localPath, 0L, 0L);
					content.setCurrentDownloadProgress(0);
				} else {
					if (downloadInfo.getDownloadFinishFlag() != 1) {
						if (!NetworkUtil.isNetworkAvailable(context)) {
							Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
							content.setPlaying(false);
							notifyContentChanged(content);
							return;
						}
						
						thread = new DownloadLoadThread(context, loadListener, remotePath, localPath,
								downloadInfo.getCurrentLength(), downloadInfo.getTotalLength());
						
						// Both lengths are cast to int before the arithmetic. For example, current
						// 300 and total 1200 give 300 * 100 / 1200 = 25. A total of 0 yields 0
						// instead of a division by zero.
						content.setCurrentDownloadProgress(downloadInfo.getTotalLength() > 0
								? (int) downloadInfo.getCurrentLength() * 100 / (int) downloadInfo.getTotalLength() : 0);
					} else {
						content.setCurrentDownloadProgress(100);
					}
				}
				// The thread is registered even when it is null, so for a complete file
				// MainTabActivity holds no download thread.
				if (MainTabActivity.getInstance() != null) {
					MainTabActivity.getInstance().setDownloadThread(thread);
				}
				
				// When a download was started, startPlay tells PlaybackStartTask to wait before
				// playing, and a PlayTimeoutThread for this post is started and registered with
				// setThread. For a complete file there is no wait and setThread receives null.
				if (thread != null) {
					new Thread(thread).start();
					startPlay = true;
					Thread thisThread = new Thread(new PlayTimeoutThread(content));
					thisThread.start();
					if (MainTabActivity.getInstance() != null) {
						MainTabActivity.getInstance().setThread(thisThread);
					}
				} else {
					if (MainTabActivity.getInstance() != null) {
						MainTabActivity.getInstance().setThread(null);
					}
					startPlay = false;
				}
				
				final boolean playState = startPlay;
				// Playback starts off the UI thread because the task may wait, may poll for the
				// file to appear, and calls the blocking MediaPlayer.prepare.
				new Thread(new PlaybackStartTask(content, localPath, playState)).start();
			}
			// Runs after both branches so the host redraws the button, the animation and the
			// progress bars.
			notifyContentChanged(content);
		}
	};
	
	View.OnClickListener onLoveClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			} else {
				ContentHelper helper = new ContentHelper();
				// ContentActionCallback, whose onCallback raises the bound post's love count
				// through ContentHelper, is passed as the completion callback.
				helper.loveContent(context, content, new ContentActionCallback());
			}
		}
	};
	
	View.OnClickListener onCommentClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			} else {
				boolean isLoggedIn;
				// The login state is read under AppState.settingsLock, the same lock that guards
				// AudioFileCache here. The store is closed inside the lock.
				synchronized (AppState.settingsLock) {
					LoginStateStore loginStateStore = new LoginStateStore(context);
					isLoggedIn = loginStateStore.isLoggedIn();
					loginStateStore.close();
				}
				
				// A logged-in user opens the comment list with the post as the "content" extra,
				// using request code 0 so the result returns to the host activity. Otherwise
				// LoginActivity opens and gets a ContentCallbackStub, whose handlers are empty.
				if (isLoggedIn) {
					Intent intent = new Intent(context, ContentCommentListActivity.class);
					intent.putExtra("content", content);
					((Activity) context).startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					LoginActivity.setSharedCallback(new ContentCallbackStub());
				}
				com.a.a.a_2.a(context, AppState.commentBoxesEvent);
			}
		}
	};
	
	View.OnClickListener onShareClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			} else {
				ShareMenuHelper helper = new ShareMenuHelper();
				// The share dialog receives playbackListener, a PlaybackCallbackStub whose
				// handlers are empty.
				helper.showShareDialog(context, content, playbackListener);
			}
		}
	};
	
	/**
	 * Callbacks may hold a different object for the same post, for example one passed in through
	 * onContentLoaded. When the ids match, that object becomes the bound content.
	 */
	private void notifyContentChanged(AbstractJsonContent content) {
		if (this.content.getId() == content.getId()) {
			this.content = null;
			this.content = content;
		}
		
		int contentId = content.getId();
		boolean isPlaying = content.isPlaying();
		
		// Only GroupContentListActivity and CommentContentDetailActivity hosts are updated, with
		// the post id and its playing flag. Any other host type gets no update.
		if (context instanceof GroupContentListActivity) {
			((GroupContentListActivity) context).updateContentAt(contentId, isPlaying);
		} else if (context instanceof CommentContentDetailActivity) {
			((CommentContentDetailActivity) context).updatePlaying(contentId, isPlaying);
		}
	}
	
	/**
	 * The bar's full width is read lazily because it is 0 before layout. While it is still 0 the
	 * bar gets width 0. For example, a width of 400 px at 25 percent gives 100 px.
	 */
	private void updatePlayProgress(int percent) {
		if (progressBarWidth == 0) {
			progressBarWidth = progressLayout.getWidth();
		}
		
		android.widget.LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(progressBarWidth * percent / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
		playProgressView.setLayoutParams(progressParams);
	}
	
	/**
	 * Uses the same cached progressBarWidth as the play bar; both bars sit in progressLayout.
	 */
	private void updateDownloadProgress(int percent) {
		if (progressBarWidth == 0) {
			progressBarWidth = progressLayout.getWidth();
		}
		
		android.widget.LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(progressBarWidth * percent / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
		downloadProgressView.setLayoutParams(progressParams);
	}
	
	/**
	 * Decodes a cached picture no wider than the content image width. For example, a cache width
	 * of 480 and a 960x640 image give a scaled load of 480 by 480 / 960 * 640 = 320. Otherwise the
	 * cached file is decoded at full size.
	 */
	private Bitmap loadThumbnail(String picUrl, float width, float height) {
		Bitmap thumbnail = null;
		
		try {
			ContentHelper helper = new ContentHelper();
			int cacheWidth = helper.getContentImageWidth(context);
			if (cacheWidth < width) {
				ImageUtil imageUtil = new ImageUtil();
				thumbnail = imageUtil.loadCachedBitmap(picUrl, cacheWidth, (int) (cacheWidth / width * height));
			} else {
				thumbnail = BitmapFactory.decodeFile(ImageUtil.getCachePath(picUrl));
			}
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		}
		
		return thumbnail;
	}
	
	/**
	 * Reads the stored download record for a cache file name under AppState.settingsLock.
	 * onPlayClick treats a null result as "never downloaded".
	 */
	private DownloadFileInfo loadDownloadInfo(String filePath) {
		DownloadFileInfo info;
		
		synchronized (AppState.settingsLock) {
			AudioFileCache audioFileCache = new AudioFileCache(context);
			info = audioFileCache.findByFilename(filePath);
			audioFileCache.close();
		}
		
		return info;
	}
	
	/**
	 * Creates a fresh MediaPlayer on localPath for a post that is still flagged as playing and
	 * starts it at playPosition. It returns false when opening, preparing or starting throws, and
	 * true otherwise, including when the post is not playing and no player is made.
	 */
	protected final boolean startPlayback(final String localPath, final AbstractJsonContent content) {
		boolean playState = true;
		// The previous player registered with MainTabActivity is stopped there before the new one
		// is created and registered via setMediaPlayer.
		if (MainTabActivity.getInstance() != null) {
			MainTabActivity.getInstance().stopMediaPlayer();
		}
		
		if (content.isPlaying()) {
			mediaPlayer = new MediaPlayer();
			if (MainTabActivity.getInstance() != null) {
				MainTabActivity.getInstance().setMediaPlayer(mediaPlayer);
			}
			try {
				// Without mounted external storage the file is opened here and its descriptor is
				// handed over. The stream is closed in finally, right after setDataSource returns
				// or throws. With mounted storage the path is passed directly.
				if (!FileStorage.isExternalStorageMounted()) {
					File file = new File(localPath);
					FileInputStream fis = new FileInputStream(file);
					try {
						mediaPlayer.setDataSource(fis.getFD());
					} finally {
						fis.close();
					}
				} else {
					mediaPlayer.setDataSource(localPath);
				}
				
				// prepare is synchronous and must come before seekTo and start. The seek is
				// skipped at position 0.
				mediaPlayer.prepare();
				if (playPosition > 0) {
					mediaPlayer.seekTo(playPosition);
				}
				mediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				playState = false;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				playState = false;
			} catch (IOException e) {
				e.printStackTrace();
				playState = false;
			}
			
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Without mounted storage any completion ends playback.
					if (!FileStorage.isExternalStorageMounted()) {
						content.setPlaying(false);
						notifyContentChanged(content);
					} else {
						// while the file is still downloading, completion only means the buffered part ended
						boolean downloading = false;
						// When the id is still in playingIds the state is left alone, so the
						// download callbacks can restart the player on more data. Otherwise the
						// flag is cleared and play progress is set to 100.
						if (playingIds != null) {
							synchronized (playingIds) {
								downloading = playingIds.contains(content.getId());
							}
						}
						if (!downloading) {
							content.setPlaying(false);
							content.setCurrentPlayProgress(100);
							notifyContentChanged(content);
						}
					}
				}
			});
		}
		
		return playState;
	}
	
	/**
	 * Receives download callbacks for one post's clip and saves its byte counts to AudioFileCache
	 * under filePath. When external storage is mounted, it also restarts playback as the partly
	 * written file grows.
	 */
	final class AudioDownloadListener implements DownLoadLoadListener {
		private String filePath;
		private String localPath;
		private AbstractJsonContent content;
		private int progress;
		
		public AudioDownloadListener(String filePath, String localPath, AbstractJsonContent content) {
			this.filePath = filePath;
			this.localPath = localPath;
			this.content = content;
		}
		
		/**
		 * Handler() binds to the Looper of the thread that creates the listener, which is the UI
		 * thread in onPlayClick. Message code 5 therefore stops background work, clears the flag
		 * and notifies the host on that thread.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 5:
					if (MainTabActivity.getInstance() != null) {
						MainTabActivity.getInstance().stopBackgroundWork();
					}
					
					content.setPlaying(false);
					notifyContentChanged(content);
					break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			}
		};
		
		/**
		 * Does nothing to playback unless the file has a nonzero duration; a zero duration sends
		 * message 5. When a player exists, is idle and the post is still flagged as playing, it
		 * resumes from the player's position while that position is short of the duration. For
		 * example, a player stopped at 12000 of 30000 ms restarts at 12000, and one stopped at
		 * 30000 is left alone. With no player it starts from 0. A failed start also sends message
		 * 5.
		 */
		private void checkPlayback() {
			int duration = AudioDurationUtils.getDuration(localPath);
			if (duration == 0) {
				handler.sendEmptyMessage(5);
			} else {
				if (mediaPlayer != null) {
					if (!mediaPlayer.isPlaying() && content.isPlaying()) {
						playPosition = mediaPlayer.getCurrentPosition();
						if (playPosition < duration) {
							boolean startPlay = startPlayback(localPath, content);
							if (!startPlay) {
								handler.sendEmptyMessage(5);
							}
						}
					}
				} else {
					playPosition = 0;
					if (content.isPlaying()) {
						boolean startPlay = startPlayback(localPath, content);
						if (!startPlay) {
							handler.sendEmptyMessage(5);
						}
					}
				}
			}
		}

		@Override
		public void begin(Object data) {
			// The id is added only when storage is mounted, matching the removals in finish, pause
			// and failed, which also happen only then.
			progress = 0;
			if (FileStorage.isExternalStorageMounted()) {
				synchronized (playingIds) {
					playingIds.add(content.getId());
				}
			}
		}

		@Override
		public void load(Object data, long currentLength, long totalLength) {
			// Only with mounted storage: on each chunk, a player that stopped at the end of the
			// buffered data is restarted at playPosition while that lies from 0 up to below 300000
			// ms. With no player, playback starts from 0. Unlike in checkPlayback, the result of
			// startPlayback is ignored here.
			if (FileStorage.isExternalStorageMounted()) {
				if (mediaPlayer != null) {
					if (!mediaPlayer.isPlaying() && content.isPlaying()) {
						if (playPosition >= 0 && playPosition < 300000) {
							startPlayback(localPath, content);
						}
					}
				} else {
					playPosition = 0;
					if (content.isPlaying()) {
						startPlayback(localPath, content);
					}
				}
			}
		}

		@Override
		public void finish(long currentLength, long totalLength) {
			// Stops the thread registered with MainTabActivity, then records the file as complete
			// (flag 1) before any playback decision.
			if (MainTabActivity.getInstance() != null) {
				MainTabActivity.getInstance().stopThread();
			}
			
			saveDownloadState(currentLength, totalLength, 1);
			// Without mounted storage the whole file is played now if the post is still flagged as
			// playing. With mounted storage, checkPlayback resumes the partial playback, and only
			// afterwards is the id removed, so a later completion is treated as the real end.
			if (!FileStorage.isExternalStorageMounted()) {
				if (content.isPlaying()) {
					startPlayback(localPath, content);
				}
			} else {
				checkPlayback();
				synchronized (playingIds) {
					playingIds.remove(content.getId());
				}
			}
		}

		@Override
		public void resume(Object data) {
		}

		@Override
		public void pause(long currentLength, long totalLength) {
			// Saves flag 0 with the reached length, so the next tap resumes the download from
			// currentLength. With mounted storage it then tries to play what has arrived and
			// clears the id.
			saveDownloadState(currentLength, totalLength, 0);
			if (FileStorage.isExternalStorageMounted()) {
				checkPlayback();
				synchronized (playingIds) {
					playingIds.remove(content.getId());
				}
			}
		}

		@Override
		public void failed(long currentLength, long totalLength) {
			// Same as pause: the partial length is kept for a later resume and playback of the
			// downloaded part is attempted.
			saveDownloadState(currentLength, totalLength, 0);
			if (FileStorage.isExternalStorageMounted()) {
				checkPlayback();
				synchronized (playingIds) {
					playingIds.remove(content.getId());
				}
			}
		}
		
		/**
		 * Inserts or updates the record keyed by filePath under AppState.settingsLock, the lock
		 * loadDownloadInfo also uses. Status 1 marks a complete file, which onPlayClick checks to
		 * skip the download.
		 */
		private void saveDownloadState(long currentLength, long totalLength, int status) {
			synchronized (AppState.settingsLock) {
				AudioFileCache audioFileCache = new AudioFileCache(context);
				DownloadFileInfo info = new DownloadFileInfo();
				info.setFilename(filePath);
				info.setTotalLength(totalLength);
				info.setCurrentLength(currentLength);
				info.setDownloadFinishFlag(status);
				if (audioFileCache.exists(filePath)) {
					audioFileCache.update(info);
				} else {
					audioFileCache.insert(info);
				}
				audioFileCache.close();
			}
		}
	}
	
	/**
	 * Starts playback of one post's local file from a background thread, after an optional delay
	 * and once the file exists.
	 */
	final class PlaybackStartTask implements Runnable {
		private AbstractJsonContent content;
		private String filePath;
		private boolean waitBeforePlay;
		
		public PlaybackStartTask(AbstractJsonContent content, String filePath, boolean waitBeforePlay) {
			this.content = content;
			this.filePath = filePath;
			this.waitBeforePlay = waitBeforePlay;
		}
		
		@Override
		public void run() {
			synchronized (playLock) {
				// The delay applies only when a download was started: 200 ms on Wi-Fi and 1500 ms
				// otherwise. Playback then begins after the download has run for that long.
				if (waitBeforePlay) {
					if (NetworkUtil.isWifiConnected(context)) {
						try {
							playLock.wait(200L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						try {
							playLock.wait(1500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Skipped when the post was stopped during the wait, or when a player, for example
				// one started by a load callback, is already playing.
				if (content.isPlaying() && (mediaPlayer == null || !mediaPlayer.isPlaying())) {
					playPosition = 0;
					File file = new File(filePath);
					if (file.exists()) {
						startPlayback(filePath, content);
					} else {
						// Polls every 50 ms until the download has created the file. An interrupt
						// is printed and polling goes on.
						while (!file.exists()) {
							try {
								Thread.sleep(50L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						startPlayback(filePath, content);
					}
				}
			}
		}
		
	}
	
	public GroupContentItemView(final Context context) {
		this.context = context;
		playingIds = new HashSet<Integer>();
		this.context = context;
		
		ContentHelper helper = new ContentHelper();
		// The content image width from ContentHelper is used as the picture width in bindContent.
		screenWidth = helper.getContentImageWidth(context);
		playbackListener = new PlaybackCallbackStub();
		
		// Inflated without a parent. Blocking descendant focus keeps the child views from taking
		// focus away from the row.
		itemView = LayoutInflater.from(this.context).inflate(R.layout.group_content_list_item_view, null);
		ViewGroup rootLayout = (ViewGroup) itemView;
		rootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); 
		
		commentText1 = (TextView) itemView.findViewById(R.id.comment_tv_1);
		commentText2 = (TextView) itemView.findViewById(R.id.comment_tv_2);
		commentText3 = (TextView) itemView.findViewById(R.id.comment_tv_3);
		
		commentLine1 = (ImageView) itemView.findViewById(R.id.comment_line_iv_1);
		commentLine2 = (ImageView) itemView.findViewById(R.id.comment_line_iv_2);
		commentLine3 = (ImageView) itemView.findViewById(R.id.comment_line_iv_3);
		
		descLayout = (LinearLayout) itemView.findViewById(R.id.desc_layout);
		locationText = (TextView) itemView.findViewById(R.id.location_tv);
		
		likeLayout = (LinearLayout) itemView.findViewById(R.id.like_layout);
		commentLayout = (LinearLayout) itemView.findViewById(R.id.comment_layout);
		shareLayout = (LinearLayout) itemView.findViewById(R.id.share_layout);
		
		pictureView = (ImageView) itemView.findViewById(R.id.image);
		audioLayout = (RelativeLayout) itemView.findViewById(R.id.audio_layout);
		progressMainLayout = (LinearLayout) itemView.findViewById(R.id.progress_main_layput);
		
		timeText = (TextView) itemView.findViewById(R.id.time_tv);
		pictureLayout = (LinearLayout) itemView.findViewById(R.id.picture_layout);
		creatorText = (TextView) itemView.findViewById(R.id.creater_tv);
		playButton = (ImageView) itemView.findViewById(R.id.play);
		micIcon = (ImageView) itemView.findViewById(R.id.mic_iv);
		totalMsecText = (TextView) itemView.findViewById(R.id.totalMsec);
		titleText = (TextView) itemView.findViewById(R.id.title);
		descText = (TextView) itemView.findViewById(R.id.desc);
		loveCountText = (TextView) itemView.findViewById(R.id.love_total_count);
		loveIcon = (ImageView) itemView.findViewById(R.id.content_love_iv);
		commentCountText = (TextView) itemView.findViewById(R.id.comment_total_count);
		commentIcon = (ImageView) itemView.findViewById(R.id.content_comment_iv);
		shareCountText = (TextView) itemView.findViewById(R.id.share_num_tv);
		shareIcon = (ImageView) itemView.findViewById(R.id.content_share_iv);
		
		progressLayout = (FrameLayout) itemView.findViewById(R.id.progress_layout);
		playProgressView = (ImageView) itemView.findViewById(R.id.current_play_progress);
		downloadProgressView = (ImageView) itemView.findViewById(R.id.current_download_progress);
		
		// The progress background is decoded only to read its height and then recycled. The
		// download and play bar containers get that height at full width.
		Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.progress_bg);
		int bgHeight = bgBitmap.getHeight();
		bgBitmap.recycle();

		FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bgHeight);
		LinearLayout downloadLayout = (LinearLayout) itemView.findViewById(R.id.download_layout);
		downloadLayout.setLayoutParams(progressLayoutParams);
		LinearLayout playLayout = (LinearLayout) itemView.findViewById(R.id.play_layout);
		playLayout.setLayoutParams(progressLayoutParams);
		
		// A picture tap opens the large image of whichever post is bound at click time.
		pictureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentHelper helper = new ContentHelper();
				helper.showBigImage(context, content);
			}
		});
		
		likeLayout.setOnClickListener(onLoveClick);
		commentLayout.setOnClickListener(onCommentClick);
		shareLayout.setOnClickListener(onShareClick);
		creatorText.setOnClickListener(onNameClick);
		audioLayout.setOnClickListener(onPlayClick);
	}
	
	public final View getView() {
		return itemView;
	}
	
	public final void setContentListener(LoadFinishedListener contentListener) {
		this.contentListener = contentListener;
	}
	
	public final void setThumbnailCache(HashMap<Integer, SoftReference<Bitmap>> thumbnailCache) {
		this.thumbnailCache = thumbnailCache;
	}
	
	public final void setSecondaryThumbnailCache(HashMap<Integer, SoftReference<Bitmap>> secondaryThumbnailCache) {
		this.secondaryThumbnailCache = secondaryThumbnailCache;
	}
	
	public final void setItemPadding(int top, int left, int right) {
		// The arguments arrive as (top, left, right) and are reordered for setPadding; the bottom
		// padding is kept.
		itemView.setPadding(left, top, right, itemView.getPaddingBottom());
	}
	
	public final void setPicturePadding() {
		pictureView.setPadding(0, 10, 0, 0);
	}
	
	public final AbstractJsonContent getContent() {
		return content;
	}
	
	/**
	 * Shows the delete dialog only when isOwner returns true for this item.
	 */
	public final void startLikeRequest() {
		// Passes contentListener, which stays null unless setContentListener was called.
		ShareMenuHelper shareHelper = new ShareMenuHelper();
		if (shareHelper.isOwner(context, content)) {
			ContentHelper helper = new ContentHelper();
			helper.showDeleteDialog(context, content, contentListener);
		}
	}
	
	/**
	 * Writes one comment into a TextView as "sender: text", or as "sender + reverse string +
	 * receiver: text" for replies, with clickable, colored names and emotion spans.
	 */
	private void bindComment(TextView commentTv, JsonContentComment comment) {
		String sender = comment.getSenderName();
		String receiver = comment.getReceiverName();
		
		try {
			// shorten long nick names: a Chinese character counts as two
			if (sender.getBytes("GBK").length > 10) {
				int index = 0;
				int count = 10;
				for (; index < sender.length(); index ++) {
					String substr = sender.substring(index, index + 1);
					boolean isChinese = AppState.isChineseCharacter(substr.charAt(0));
					if (isChinese) {
						count = count - 2;
					} else {
						count = count - 1;
					}
					
					// A name whose last character is the one that uses up the budget is kept
					// whole.
					if (index != sender.length() - 1 && count <= 0) {
						sender = sender.substring(0, index + 1) + "\u00b7\u00b7\u00b7";
						break;
					}
				}
			}
			
			if (receiver.getBytes("GBK").length > 10) {
				int index = 0;
				int count = 10;
				for (; index < receiver.length(); index ++) {
					String substr = receiver.substring(index, index + 1);
					boolean isChinese = AppState.isChineseCharacter(substr.charAt(0));
					if (isChinese) {
						count = count - 2;
					} else {
						count = count - 1;
					}
					if (index != receiver.length() - 1 && count <= 0) {
						receiver = receiver.substring(0, index + 1) + "\u00b7\u00b7\u00b7";
						break;
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String bakStr;
		// isBak equal to 1 selects the reply form with two clickable names; any other value shows
		// only the sender.
		if (comment.getIsBak() == 1) {
			bakStr = sender + context.getString(R.string.reverse) + receiver + ":";
			String fullStr = bakStr + comment.getContent();
			spanStart = 0;
			// In the reply form the sender span covers just the name, not the text after it.
			spanEnd = sender.length();
			
			final SpannableString spanFullStr = new SpannableString(fullStr);
			final SpannableString emSpanFullStr = EmotionHelper.getEmotionSpannable(context, spanFullStr);
			// A click opens MainTabActivity at tab 4 with CLEAR_TOP when the sender id equals
			// AppState.settingValue, and otherwise OtherHomepageActivity for that user.
			emSpanFullStr.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View arg0) {
					if (comment.getSenderId() == AppState.settingValue) {
						Intent intent = new Intent(context, MainTabActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("currentTab", 4);
						((Activity) context).startActivity(intent);
					} else {
						Intent intent = new Intent(context, OtherHomepageActivity.class);
						intent.putExtra("otherUserId", comment.getSenderId());
						((Activity) context).startActivity(intent);
					}
				}
			}, spanStart, spanEnd,	Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The whole-text color is added first and the user color over the names afterwards, so
			// the name ranges show the user color.
			emSpanFullStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_content_color)),
					0,
					fullStr.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			emSpanFullStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_user_color)),
					spanStart,
					spanEnd,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			// For example, sender "Tom", a reverse string of length r and receiver "Ann" give the
			// range 3 + r to 3 + r + 4, which covers the receiver name and the colon.
			receiverSpanStart = sender.length() + context.getString(R.string.reverse).length();
			receiverSpanEnd = sender.length() + context.getString(R.string.reverse).length() + receiver.length() + 1;
			
			emSpanFullStr.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View arg0) {
					if (comment.getReceiverId() == AppState.settingValue) {
						Intent intent = new Intent(context, MainTabActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("currentTab", 4);
						((Activity) context).startActivity(intent);
					} else {
						Intent intent = new Intent(context, OtherHomepageActivity.class);
						intent.putExtra("otherUserId", comment.getReceiverId());
						((Activity) context).startActivity(intent);
					}
				}
			}, receiverSpanStart, receiverSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			emSpanFullStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_user_color)),
					receiverSpanStart,
					receiverSpanEnd,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			commentTv.setText(emSpanFullStr);
		} else {
			bakStr = sender + ":";
			String fullStr = bakStr + comment.getContent();
			spanStart = 0;
			// In the plain form the span includes the colon: "Tom:" gives 0 to 4.
			spanEnd = sender.length() + 1;
			
			final SpannableString spanFullStr = new SpannableString(fullStr);
			final SpannableString emSpanFullStr = EmotionHelper.getEmotionSpannable(context, spanFullStr);
			
			emSpanFullStr.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View arg0) {
					if (comment.getSenderId() == AppState.settingValue) {
						Intent intent = new Intent(context, MainTabActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("currentTab", 4);
						((Activity) context).startActivity(intent);
					} else {
						Intent intent = new Intent(context, OtherHomepageActivity.class);
						intent.putExtra("otherUserId", comment.getSenderId());
						((Activity) context).startActivity(intent);
					}
				}
			}, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			emSpanFullStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_content_color)),
					0,
					fullStr.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			emSpanFullStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_user_color)),
					spanStart,
					spanEnd,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			commentTv.setText(emSpanFullStr);
		}
		// Without LinkMovementMethod the ClickableSpans would not receive taps.
		commentTv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Fills the row from a post. The same row can be rebound to another post, so every visibility
	 * is set explicitly in each branch.
	 */
	public final void bindContent(AbstractJsonContent content) {
		this.content = content;
		// The audio area's tag holds the bound post.
		audioLayout.setTag(content);
		
		List<JsonContentComment> comments = content.getComments();
		// One to three comments show that many rows. A list longer than three matches no branch,
		// so the rows keep the visibility of the previous bind.
		if (comments != null && comments.size() != 0) {
			if (comments.size() == 1) {
				bindComment(commentText1, comments.get(0));
				
				commentLine1.setVisibility(View.VISIBLE);
				commentText1.setVisibility(View.VISIBLE);
				commentLine2.setVisibility(View.GONE);
				commentText2.setVisibility(View.GONE);
				commentLine3.setVisibility(View.GONE);
				commentText3.setVisibility(View.GONE);
			} else if (comments.size() == 2) {
				bindComment(commentText1, comments.get(0));
				bindComment(commentText2, comments.get(1));
				
				commentLine1.setVisibility(View.VISIBLE);
				commentText1.setVisibility(View.VISIBLE);
				commentLine2.setVisibility(View.VISIBLE);
				commentText2.setVisibility(View.VISIBLE);
				commentLine3.setVisibility(View.GONE);
				commentText3.setVisibility(View.GONE);
			} else if (comments.size() == 3) {
				bindComment(commentText1, comments.get(0));
				bindComment(commentText2, comments.get(1));
				bindComment(commentText3, comments.get(2));
				
				commentLine1.setVisibility(View.VISIBLE);
				commentText1.setVisibility(View.VISIBLE);
				commentLine2.setVisibility(View.VISIBLE);
				commentText2.setVisibility(View.VISIBLE);
				commentLine3.setVisibility(View.VISIBLE);
				commentText3.setVisibility(View.VISIBLE);
			}
		} else {
			commentLine1.setVisibility(View.GONE);
			commentText1.setVisibility(View.GONE);
			commentLine2.setVisibility(View.GONE);
			commentText2.setVisibility(View.GONE);
			commentLine3.setVisibility(View.GONE);
			commentText3.setVisibility(View.GONE);
		}
		
		// A playing audio post gets its stored download and play percentages back; every other
		// case resets both bars to 0.
		if (content.getVolumUrl() != null) {
			if (content.isPlaying()) {
				updateDownloadProgress(content.getCurrentDownloadProgress());
				int currentPlayProgress = content.getCurrentPlayProgress(); 
				updatePlayProgress(currentPlayProgress);
				// The elapsed seconds come from the percentage: 50 percent of a 30 second clip
				// shows 15".
				timeText.setText(currentPlayProgress * content.getPlayTime() / 100 + "\"");
			} else {
				updateDownloadProgress(0);
				updatePlayProgress(0);
			}
		} else {
			updateDownloadProgress(0);
			updatePlayProgress(0);
		}
		
		((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// While playing, the mic drawable is fetched once and reused across binds; when not
		// playing, it is stopped and dropped.
		if (content.isPlaying()) {
			playButton.setImageResource(R.drawable.stop_icon);
			micIcon.setImageResource(R.anim.music_playing_animation);
			if (animationDrawable == null) {
				animationDrawable = (AnimationDrawable) micIcon.getDrawable();
			}
			if (animationDrawable != null) {
				animationDrawable.start();
			}
		} else {
			playButton.setImageResource(R.drawable.play_icon);
			micIcon.setImageResource(R.drawable.mic_icon);
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			animationDrawable = null;
		}
		
		if (content.getCreator() != null && content.getCreator().getNickName() != null) {
			creatorText.setText(content.getCreator().getNickName());
		}
		
		// Audio wins over a picture when both URLs are set; with neither, only the text shows.
		if (content.getVolumUrl() != null) {
			totalMsecText.setText(content.getPlayTime() + "\"");
			descText.setText(content.getDescription());
			
			audioLayout.setVisibility(View.VISIBLE);
			pictureLayout.setVisibility(View.GONE);
		} else if (content.getPicUrl() != null) {
			int width = content.getWidth();
			int height = content.getHeight();
			
			// The height keeps the post's aspect ratio at the row width: width 480 for an 800x600
			// post gives 480 / 800 * 600 = 360.
			pictureHeight = (int) ((float) screenWidth / width * height);
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, pictureHeight);
			pictureView.setLayoutParams(params);
			
			if (thumbnailCache != null) {
				// A missing or cleared cache entry is rebuilt. The cleared reference is removed, a
				// locally cached file is decoded and stored, and an uncached picture shows the
				// default placeholder without downloading here.
				if (thumbnailCache.get(content.getId()) == null || thumbnailCache.get(content.getId()).get() == null) {
					if (thumbnailCache.get(content.getId()) != null && thumbnailCache.get(content.getId()).get() == null) {
						thumbnailCache.remove(content.getId());
					}
					String picUrl = content.getPicUrl();
					if (FileStorage.isCachedFile(picUrl)) {
						Bitmap thumbnail = loadThumbnail(picUrl, content.getWidth(), content.getHeight());
						SoftReference<Bitmap> ref = new SoftReference<Bitmap>(thumbnail);
						thumbnailCache.put(content.getId(), ref);
						pictureView.setImageBitmap(thumbnailCache.get(content.getId()).get());
						pictureView.setBackgroundColor(Color.TRANSPARENT);
					} else {
						pictureView.setImageResource(R.drawable.content_default);
						pictureView.setBackgroundColor(Color.TRANSPARENT);
					}
				} else {
					pictureView.setImageBitmap(thumbnailCache.get(content.getId()).get());
					pictureView.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				String picUrl = content.getPicUrl();
				if (FileStorage.isCachedFile(picUrl)) {
					Bitmap thumbnail = loadThumbnail(picUrl, content.getWidth(), content.getHeight());
					pictureView.setImageBitmap(thumbnail);
					pictureView.setBackgroundColor(Color.TRANSPARENT);
				} else {
					pictureView.setImageResource(R.drawable.content_default);
					pictureView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			
			descText.setText(content.getDescription());
			
			audioLayout.setVisibility(View.GONE);
			pictureLayout.setVisibility(View.VISIBLE);
		} else {
			descText.setText(content.getDescription());
			
			audioLayout.setVisibility(View.GONE);
			pictureLayout.setVisibility(View.GONE);
		}
		
		// The description block is hidden when the text is empty.
		if (descText.getText() == null || descText.getText().toString().equals("")) {
			descLayout.setVisibility(View.GONE);
		} else {
			descLayout.setVisibility(View.VISIBLE);
		}
		
		if (content.getTitle() == null || content.getTitle().equals("")) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(content.getTitle());
		}
		
		// INVISIBLE keeps the share count's space in the layout. The love count is blanked when it
		// is zero and the user has not loved the post, and the comment count is blanked at zero.
		if (content.getShareNum() == 0) {
			shareCountText.setVisibility(View.INVISIBLE);
			shareCountText.setText("");
		} else {
			shareCountText.setVisibility(View.VISIBLE);
			shareCountText.setText(content.getShareNum() + "");
		}
		
		loveCountText.setText(content.getLoveNum() + "");
		if (content.getIsLove() == 1) {
			loveIcon.setImageResource(R.drawable.content_love_red_icon);
		} else {
			if (content.getLoveNum() > 0) {
				loveIcon.setImageResource(R.drawable.content_love_gray_icon);
			} else {
				loveIcon.setImageResource(R.drawable.content_love_gray_icon);
				loveCountText.setText("");
			}
		}
		
		if (content.getCommentNum() > 0) {
			commentIcon.setImageResource(R.drawable.content_comment_icon);
			commentCountText.setText(content.getCommentNum() + "");
		} else {
			commentIcon.setImageResource(R.drawable.content_comment_icon);
			commentCountText.setText("");
		}
	}

	/**
	 * Loaded content goes through the same id check and host update as playback changes.
	 */
	@Override
	public void onContentLoaded(AbstractJsonContent content) {
		notifyContentChanged(content);
	}
	
	/**
	 * Raises the love count of the post bound when the callback fires.
	 */
	final class ContentActionCallback implements SimpleCallback {
		@Override
		public void onCallback() {
			ContentHelper helper = new ContentHelper();
			helper.increaseLoveNum(context, content);
		}
	}
	
	/**
	 * Handlers that do nothing, passed to LoginActivity from the comment button.
	 */
	final class ContentCallbackStub implements ActionListener {
		@Override
		public void onCancel() {
		}
		
		@Override
		public void onConfirm() {	
		}
	}
	
	/**
	 * Handlers that do nothing, passed to the share dialog.
	 */
	final class PlaybackCallbackStub implements ActionListener {
		@Override
		public void onCancel() {	
		}
		
		@Override
		public void onConfirm() {
		}
	}
}
