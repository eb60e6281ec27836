/*
 * Holds process-wide state as public static fields that any class can read and write, plus helpers
 * that fill some of them. loadSettings and getSmsSetting copy the account, user id and a numeric
 * setting out of LoginStateStore. saveDeviceInfo turns version and device data into a JSON string,
 * and the screen helpers read display metrics from an Activity's window. The final Object fields
 * are plain monitors for synchronized blocks, as loadSettings uses settingsLock.
 */
package com.meltalia.duanqu.application;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.meltalia.duanqu.DuanquLoginActivity;
import com.meltalia.duanqu.LoginActivity;
import com.meltalia.duanqu.PictureEffectMainActivity;
import com.meltalia.duanqu.RecordEffectActivity;
import com.meltalia.duanqu.RecordMainActivity;
import com.meltalia.duanqu.SettingActivity;
import com.meltalia.duanqu.Touch;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.ReturnInformation;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.util.AppInfo;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.GsonFactory;

import java.io.File;
import java.lang.reflect.Field;

public final class AppState {

    public static String pendingShareText = "";

    public static Touch touchHandler = null;

    public static SettingActivity settingActivity = null;

    public static DuanquLoginActivity duanquLoginActivity = null;

    public static PictureEffectMainActivity pictureEffectActivity = null;

    public static boolean isUpdateAvailable = false;

    public static boolean isFirstLaunch = false;

    public static int refreshCount = 0;

    public static int retryCount = 0;

    public static boolean isUploading = false;

    public static boolean isRecording = false;

    public static boolean isPlaying = false;

    public static boolean isPaused = false;

    public static boolean isSyncing = false;

    public static boolean isRefreshing = false;

    public static AbstractJsonContent currentContent = null;

    public static boolean isNetworkAvailable = false;

    public static Bundle savedState = null;

    public static int lastResultCode = -1;

    /**
     * Fixed absolute path to the package's private files directory, written as a literal rather
     * than taken from a Context.
     */
    public static String appFilesDir = "/data/data/com.meltalia.duanqu/files";

    /**
     * Each entry includes its leading "@" and the domain that follows it.
     */
    public static String[] emailSuffixes = {"@sina.cn", "@sina.com", "@vip.sina.com", "@163.com", "@qq.com", "@126.com", "@hotmail.com", "@gmail.com", "@sohu.com", "@yahoo.cn", "@appmail.example"};

    /**
     * Has no initializer, so it reads false until something assigns it.
     */
    public static boolean isDebugBuild;

    public static boolean isSmsEnabled = false;

    public static int defaultMode = 1;

    /**
     * The video frame is a 600 by 600 square, image limits are 500 wide by 600 high and thumbnails
     * are 200 square. All are mutable at run time.
     */
    public static int videoWidth = 600;

    public static int videoHeight = 600;

    public static int maxImageWidth = 500;

    public static int maxImageHeight = 600;

    public static int thumbWidth = 200;

    public static int thumbHeight = 200;

    public static boolean isDebugMode = false;
    
    public static boolean isOfflineMode = false;

    public static int maxTextLength = 150;

    /**
     * Each lock is final so its identity never changes, because synchronized blocks only exclude
     * each other when every caller locks the same instance.
     */
    public static final Object settingsLock = new Object();

    public static final Object deviceLock = new Object();

    public static final Object recordLock = new Object();

    public static final Object uploadLock = new Object();

    public static final Object downloadLock = new Object();

    public static final Object cacheLock = new Object();

    /**
     * User Account
     */
    public static String userAccount = "guest";

    /**
     * loadSettings replaces this with the stored numeric id as a decimal string, or resets it to
     * "guest" when the stored id is 0.
     */
    public static String userId = "guest";

    public static String deviceInfo = null;

    /**
     * Starts at 0 and is overwritten only when a stored setting string is non-empty. Both
     * loadSettings and getSmsSetting write it.
     */
    public static int settingValue = 0;
    
    public static int pageIndex = 0;

    /** When the posting screen reloads its groups. */
    public static boolean refreshOnResume = true, reloadGroups, forceReload;

    /**
     * Built once when the class initializes from FileStorage.getBaseDir(), so a later change to
     * the base directory does not reach this value. recordListRelativePath is the same two-segment
     * suffix without that base.
     */
    public static final String recordListDir = FileStorage.getBaseDir() + File.separator + "duanqu" + File.separator + "WJ_RecordList";

    public static final String recordListRelativePath = "duanqu" + File.separator + "WJ_RecordList";

    /**
     * Reads the account, id and setting inside settingsLock and closes the store before the lock
     * is released. Parsing the setting happens after the block, outside the lock. For example, a
     * stored id of 42 gives userId "42", and a null account gives "guest".
     */
    public static void loadSettings(final Context context) {
       String value;
       synchronized(AppState.settingsLock) {
    		LoginStateStore db = new LoginStateStore(context);
    		String account = db.getUserAccount();
    		if(account != null) {
                userAccount = account;
            } else {
                userAccount = "guest";
            }
    		
    		int id = db.getUserId();
    		if(id != 0) {
                userId = id + "";
            } else {
                userId = "guest";
            }

            value = db.getSettingValue();
            
            db.close();
       }

       // A null or empty stored value leaves settingValue as it was, and "3" becomes 3. A
       // non-numeric string makes Integer.valueOf throw NumberFormatException out of this method.
       if (null != value && !value.equals("")) {
           settingValue = Integer.valueOf(value);
       }
    }
    
    /**
     * Reads only the setting value, outside settingsLock. When the store holds null or an empty
     * string it returns whatever settingValue already held.
     */
    public static int getSmsSetting(final Context context) {
        final LoginStateStore db = new LoginStateStore(context);
        final String value = db.getSettingValue();
        db.close();

        if (null != value && !value.equals("")) {
            settingValue = Integer.valueOf(value);
        }
        return settingValue;
    }

    /**
     * The three screen helpers cast the Context to Activity to reach its window manager, so
     * callers must pass an Activity. Each call fills a fresh DisplayMetrics. Width and height are
     * raw pixels, and density is the dp-to-pixel factor: at 2.0, 100 dp is 200 pixels.
     */
    public static int getScreenWidth(final Context context) {
        final DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(final Context context) {
        final DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static float getScreenDensity(final Context context) {
        final DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * Packs the version name and device description into a ReturnInformation and stores its Gson
     * JSON in deviceInfo, which stays null until this runs.
     */
    public static void saveDeviceInfo(final Context context) {
        final String appVer = AppInfo.getAppVersionName(context);
        final String devInfo = AppInfo.getDeviceInfo(context);

        final ReturnInformation returnInformation = new ReturnInformation();
        returnInformation.setOs(devInfo);
        returnInformation.setVersion(appVer);

        deviceInfo = GsonFactory.createGson().toJson(returnInformation);
    }

    public static LoginActivity loginActivity = null;

    public static RecordEffectActivity recordEffectActivity = null;

    public static RecordMainActivity recordMainActivity = null;

    public static boolean isAppInForeground = false;
    
    public static boolean isSoundEnabled = true;
    
    public static boolean isHdEnabled = false;
    
    public static boolean isNightMode = false;

    public static boolean isVibrateEnabled = false;

    public static boolean isCameraOpen = false;
    
    public static boolean isMuted = false;
    
    public static boolean isFlashOn = false;
    
    public static boolean isFrontCamera = false;
    
    public static boolean isEditing = false;
    
    public static boolean isLocked = false;
    
    public static boolean isPreviewing = false;
    public static int currentFilterIndex = 0;
    public static int currentEffectIndex = 0;

    /**
     * These event strings are not final, so any class can change their text at run time. The
     * string value, not the field name, is what callers receive.
     */
    public static String releaseAudioTag = "releaseAudio";
    public static String releasePictureTag = "releasePicture";
    public static String releaseWordTag = "releaseWord";
    public static String clickTagEvent = "clickTag";
    public static String attentionMyEvent = "attentionMy";
    public static String meAttentionEvent = "meAttention";
    public static String clickInterestEvent = "clickInterest";
    public static String groupMembersManageEvent = "groupmembersManage";
    public static String groupMembersLookEvent = "groupmembersLook";
    public static String friendUseEvent = "friendUseDuanqu";
    public static String friendAddGroupEvent = "friendAddGroup";
    public static String taPersonAttentionEvent = "TaPersonAttention";
    public static String taPersonCenteredEvent = "TaPersonCentered";
    public static String sendLetterEvent = "sendletter";
    public static String letterInterfaceEvent = "letterInterface";
    public static String commentInterfaceEvent = "commentInterface";
    public static String commentBoxesEvent = "commentBoxes";
    public static String praiseContentEvent = "praiseContent";
    public static String phoneBindEvent = "phoneBind";
    public static String detailContentEvent = "detailContent";
    public static String tagInterfaceEvent = "tagInterface";
    public static String findInterfaceEvent = "findInterface";
    public static String dynamicInterfaceEvent = "dynamicInterface";
    public static String inputInterfaceEvent = "inputInterface";
    public static String sideInterfaceEvent = "sideInterface";
    public static String meInterfaceEvent = "meInterface";
    public static String renrenLoginEvent = "renrenLogin";
    public static String qqLoginEvent = "QQLogin";
    public static String sinaLoginEvent = "sinaLogin";
    public static String setInterfaceEvent = "setInterface";
    public static String moreBtnEvent = "moreBtn";
    public static String emailRegisterBtnEvent = "emailRegisterBtn";
    public static String emailRegisterInterfaceEvent = "emailRegisterInterface";
    public static String emailRegisterFinishEvent = "emailRegisterFinish";
    public static String newGroupBtnEvent = "newGroupBtn";
    public static String newGroupMasterplateEvent = "newGroupMasterplate";
    public static String newGroupInterfaceEvent = "newGroupInterface";
    public static String newGroupEvent = "newGroup";
    public static String recordInterfaceEvent = "recordInterface";
    public static String recordEffectInterfaceEvent = "recordEffectInterface";
    public static String recordEffectNextBtnEvent = "recordEffectNextBtn";
    public static String recordReleaseInterfaceEvent = "recordReleaseInterface";
    public static String recordReleaseBtnEvent = "recordReleaseBtn";
    
    // Get 16 bit Chinese
    public static boolean isChineseCharacter(final char ch) {
        // Counts the CJK ideograph blocks together with general punctuation, CJK symbols and
        // halfwidth or fullwidth forms. An ellipsis or a fullwidth comma therefore returns true. A
        // char holding half of a surrogate pair falls in a surrogate block, so ideographs outside
        // the 16-bit range return false.
        final Character.UnicodeBlock ub = Character.UnicodeBlock.of(ch);
        //基本、扩展A
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                //中文标点
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
    
    public static int getStatusBarHeight(final Context context) {
    	int statusBarHeight = 0;

        try {
			// Reflection reads the internal dimen field, whose value is a resource id.
			// getDimensionPixelSize then turns that id into pixels for this device. Any failure
			// along the way prints the trace and the method returns 0.
			final Class<?> c = Class.forName("com.android.internal.R$dimen");
			final Object obj = c.newInstance();
			final Field field = c.getField("status_bar_height");
	        final int x = Integer.parseInt(field.get(obj).toString());
	        statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return statusBarHeight;
    }
}
