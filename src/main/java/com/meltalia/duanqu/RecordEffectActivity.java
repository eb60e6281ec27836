/*
 * Takes a recorded clip, converts it in the background, lets the user pick one of six effects and
 * hear the result, then sends the resulting file to ReleaseActivity. onCreate derives sibling
 * output paths from the "path" extra, runs a first pass with ToMp3.dmf into effectPath and copies
 * that output to a new file, which becomes audioPath. Buttons 2 to 6 rerun MagicUtil with other
 * .dmf files from audioPath into effectPath; button 1 replays audioPath. effectIdle blocks new
 * effects while a task runs, AppState.isDebugBuild gates playback after a task, and resumed keeps
 * playback from starting while the screen is paused.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.AudioInfo;
import com.meltalia.duanqu.data.handler.FileManager;
import com.meltalia.duanqu.model.request.group.Group;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.util.MagicUtil;

public class RecordEffectActivity extends AbstractTemplateActivity
{
    private Button rerecordButton;
    private Button nextButton;
    private AudioInfo audioInfo;
    private LinearLayout effect6Layout;

    /**
     * Sibling file <base>accompany.mp3, e.g. /x/rec.amr gives /x/recaccompany.mp3; sent onward
     * only when accompanyMixed is true.
     */
    private String accompanyPath;
    // 变声处理后的文件
    String effectPath;
    /**
     * Read with default 0 and only forwarded to ReleaseActivity.
     */
    private int recordTotalSec;
    private JsonGroup jsonGroup;
    private Group group;
    /**
     * -1 when the intent lacks the extra; forwarded unchanged.
     */
    private int enterType;
    
    /** 变声按钮 */
    private Button recordEffectButton;
    /** 底部窗口 */
    private HorizontalScrollView bottomScrollView;
    /**
     * Starts as the recorded file from the "path" extra; onCreate's task repoints it at a
     * <base>mp3.mp3 copy, which button 1 replays and later effect tasks read as input.
     */
    String audioPath;
    /**
     * Written by PlaybackStarter on its worker thread and read by stopPlayback on the UI thread.
     */
    MediaPlayer mediaPlayer;
    private Button effect1Button;
    private Button effect2Button;
    private Button effect3Button;
    private Button effect4Button;
    private Button effect5Button;
    private Button effect6Button;
    // 录制效果 提示
    private TextView effect1Text;
    private TextView effect2Text;
    private TextView effect3Text;
    private TextView effect4Text;
    private TextView effect5Text;
    private TextView effect6Text;
    // 按钮下方的布局
    private LinearLayout effect1Layout;
    private LinearLayout effect2Layout;
    private LinearLayout effect3Layout;
    private LinearLayout effect4Layout;
    private LinearLayout effect5Layout;

    /**
     * Tag values set on the six buttons and matched in effectClickListener; as final fields
     * initialised with literals they are constants and can serve as switch case labels.
     */
    private final int effectCode1 = 1;
    private final int effectCode2 = 2;
    private final int effectCode3 = 3;
    private final int effectCode4 = 4;
    private final int effectCode5 = 5;
    private final int effectCode6 = 6;
    // 放录音的胶片
    ImageView tapeImage;
    // 放录音的动画
    AnimationDrawable tapeAnimation;
    private int defaultCount = 20;
    // 是否和伴奏一起混合后变声
    private boolean accompanyMixed = false;
    // 总计个数
    private final int layoutCount = 4;
    // 变声时不能切换和提示
    boolean effectIdle = true;
    /** 每个变声效果选中时的提示 */
    private String[] promptMessages = new String[6];
    // 文字提示
    TextView promptText;
    MagicUtil magicUtil;
    // 变声方式
    private int effectIndex;
    // 传给发布界面的返回类型
    private int groupContentBackType;
    // 界面是否处于前台，前台时才播放
    boolean resumed = true;

    /**
     * Builds the UI, derives the output paths and starts the first conversion; effect buttons stay
     * blocked by effectIdle until that conversion finishes.
     */
    @Override
    protected void onCreate(Bundle trackingBar)
    {
        super.onCreate(trackingBar);
        requestWindowFeature(1);
        setContentView(R.layout.record_effect_view);

        promptMessages[0] = getString(R.string.effect_prompt_1);
        promptMessages[1] = getString(R.string.effect_prompt_2);
        promptMessages[2] = getString(R.string.effect_prompt_3);
        promptMessages[3] = getString(R.string.effect_prompt_4);
        promptMessages[4] = getString(R.string.effect_prompt_5);
        promptMessages[5] = getString(R.string.effect_prompt_6);

        jsonGroup = (JsonGroup) getIntent().getSerializableExtra("jsonGroup");
        enterType = getIntent().getIntExtra("enterType", -1);
        groupContentBackType = getIntent().getIntExtra("group_content_back_type", 0);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        rerecordButton = (Button) findViewById(R.id.leftBtn);
        rerecordButton.setText(R.string.rerecord);
        rerecordButton.setOnClickListener(backListener);
        nextButton = (Button) findViewById(R.id.rightBtn);
        nextButton.setText(R.string.next);
        nextButton.setBackgroundResource(R.drawable.next);
        nextButton.setOnClickListener(nextListener);

        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleLayout.setVisibility(View.INVISIBLE);

        audioPath = this.getIntent().getStringExtra("path");
        group = (Group) getIntent().getSerializableExtra("group");
        // Paths use the text before the last dot; with no dot in the name, effectPath and
        // accompanyPath keep their null default.
        int index = audioPath.lastIndexOf(".");
        if (index != -1)
        {
            // 变声后的文件
            effectPath = audioPath.substring(0, index) + "effect.mp3";
            // 变声时 音频和伴奏 混合一起的文件
            accompanyPath = audioPath.substring(0, index) + "accompany.mp3";
        }
        audioInfo = (AudioInfo) getIntent().getSerializableExtra("audioInfo");
        recordTotalSec = getIntent().getIntExtra("recordTotalSec", 0);

        recordEffectButton = (Button) findViewById(R.id.record_effect_btn);
        bottomScrollView = (HorizontalScrollView) findViewById(R.id.record_effect_bottom_layout);

        tapeImage = (ImageView) findViewById(R.id.tape_iv);
        // The background is an animation resource; it is later cast to AnimationDrawable to start
        // and stop the tape.
        tapeImage.setBackgroundResource(R.anim.tape_animation);
        
        // 屏幕分辨率宽度
        int screenWidth = AppState.getScreenWidth(this);

        effect1Layout = (LinearLayout) findViewById(R.id.record_effect_1_layout);
        effect2Layout = (LinearLayout) findViewById(R.id.record_effect_2_layout);
        effect3Layout = (LinearLayout) findViewById(R.id.record_effect_3_layout);
        effect4Layout = (LinearLayout) findViewById(R.id.record_effect_4_layout);
        effect5Layout = (LinearLayout) findViewById(R.id.record_effect_5_layout);
        effect6Layout = (LinearLayout) findViewById(R.id.record_effect_6_layout);

        effect1Button = (Button) findViewById(R.id.record_effect_1_btn);
        effect2Button = (Button) findViewById(R.id.record_effect_2_btn);
        effect3Button = (Button) findViewById(R.id.record_effect_3_btn);
        effect4Button = (Button) findViewById(R.id.record_effect_4_btn);
        effect5Button = (Button) findViewById(R.id.record_effect_5_btn);
        effect6Button = (Button) findViewById(R.id.record_effect_6_btn);

        effect1Button.setTag(effectCode1);
        effect1Button.setOnClickListener(effectClickListener);

        effect2Button.setTag(effectCode2);
        effect2Button.setOnClickListener(effectClickListener);

        effect3Button.setTag(effectCode3);
        effect3Button.setOnClickListener(effectClickListener);

        effect4Button.setTag(effectCode4);
        effect4Button.setOnClickListener(effectClickListener);

        effect5Button.setTag(effectCode5);
        effect5Button.setOnClickListener(effectClickListener);

        effect6Button.setTag(effectCode6);
        effect6Button.setOnClickListener(effectClickListener);

        effect1Text = (TextView) findViewById(R.id.record_effect_tv_1);
        effect1Text.setText(getString(R.string.record_effect_1));
        effect1Text.setTextSize(12f);

        effect2Text = (TextView) findViewById(R.id.record_effect_tv_2);
        effect2Text.setText(getString(R.string.record_effect_2));
        effect2Text.setTextSize(12f);

        effect3Text = (TextView) findViewById(R.id.record_effect_tv_3);
        effect3Text.setText(getString(R.string.record_effect_3));
        effect3Text.setLines(1);
        effect3Text.setTextSize(12f);

        effect4Text = (TextView) findViewById(R.id.record_effect_tv_4);
        effect4Text.setText(getString(R.string.record_effect_4));
        effect4Text.setLines(1);
        effect4Text.setTextSize(12f);

        effect5Text = (TextView) findViewById(R.id.record_effect_tv_5);
        effect5Text.setText(getString(R.string.record_effect_5));
        effect5Text.setLines(1);
        effect5Text.setTextSize(12f);

        effect6Text = (TextView) findViewById(R.id.record_effect_tv_6);
        effect6Text.setText(getString(R.string.record_effect_6));
        effect6Text.setLines(1);
        effect6Text.setTextSize(12f);
        
        // 按钮间距 算法： （屏幕宽度 - 4 * 按钮宽度） / （layoutCount + 1）
        Bitmap boundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_effect_1);
        // The bitmap is decoded only to read the icon width used in the spacing formula.
        int boundWidth = boundBitmap.getWidth();
        // Integer division; e.g. a 720-pixel screen and 120-pixel icon give (720 - 480) / 5 = 48
        // pixels, and the result is negative when four icons are wider than the screen.
        int leftMarginCount = (screenWidth - (layoutCount * boundWidth)) / (layoutCount + 1);
        LayoutParams layoutParams0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams0.leftMargin = leftMarginCount;
        effect1Layout.setLayoutParams(layoutParams0);
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.leftMargin = leftMarginCount;
        effect2Layout.setLayoutParams(layoutParams1);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.leftMargin = leftMarginCount;
        effect3Layout.setLayoutParams(layoutParams2);
        LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.leftMargin = leftMarginCount;
        effect4Layout.setLayoutParams(layoutParams3);
        LayoutParams layoutParams4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams4.leftMargin = leftMarginCount;
        effect5Layout.setLayoutParams(layoutParams4);
        LayoutParams layoutParams5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams5.leftMargin = leftMarginCount;
        // Only the last layout also gets a right margin, so the row ends with the same gap it
        // starts with.
        layoutParams5.rightMargin = leftMarginCount;
        effect6Layout.setLayoutParams(layoutParams5);

        promptText = (TextView) findViewById(R.id.prompt_tv);
        magicUtil =  new MagicUtil();
        effectIndex = 0;
        // 变声提示
        effectIdle = false;
        // Set true so onPostExecute plays the result; back and the rerecord button clear it, so a
        // task that finishes after leaving neither animates nor plays.
        AppState.isDebugBuild = true;
        final ProgressDialog dialog = showProgressDialog(R.string.data_processing);
        AsyncTask applyEffectTask = new AsyncTask<Object, Integer, Object>()
        {
            @Override
            protected Object doInBackground(Object... arg0)
            {
                if (magicUtil == null) magicUtil = new MagicUtil();
                // 转成MP3，默认效果
                magicUtil.dmApiOpen();
                // Both this task and ApplyEffectTask call open, setup, process and close in that
                // order, writing the output to effectPath.
                magicUtil.setupApk(RecordEffectActivity.this);
                magicUtil.smEffectByFile("ToMp3.dmf", audioPath, effectPath);
                // Recomputed from audioPath, which at this point still names the original
                // recording; /x/rec.amr becomes /x/recmp3.mp3.
                int index = audioPath.lastIndexOf(".");
                // 先把effectPath 写到 MP3后缀文件中，守住的是MP3后缀名
                audioPath = audioPath.substring(0, index) + "mp3.mp3";
                // The copy keeps the default conversion apart from effectPath, which later effect
                // tasks overwrite; audioPath now names the copy.
                FileManager.fileCopy(effectPath, audioPath);
                magicUtil.dmApiClose();
                return null;
            }
            @Override
            protected void onPostExecute(Object result)
            {
                // 变声处理的对话框取消
                dismissDialog(dialog);
                // onPostExecute runs on the UI thread, so re-enabling clicks here is ordered with
                // onClick calls.
                effectIdle = true;
                if (AppState.isDebugBuild == true)
                {
                    // Fetched lazily because PlaybackStarter sets tapeAnimation back to null after
                    // each clip.
                    if (tapeAnimation == null) tapeAnimation = (AnimationDrawable) tapeImage.getBackground();
                    tapeAnimation.start();
                    if (resumed)
                    {
                        // Playback gets its own thread because PlaybackStarter calls the blocking
                        // prepare().
                        Thread tid = new Thread(new PlaybackStarter(RecordEffectActivity.this,
                                audioPath));
                        tid.start();
                    }
                }
                super.onPostExecute(result);
            }
        };
        applyEffectTask.execute();
        // 跟踪
        a_2.a(this, AppState.recordEffectInterfaceEvent);
    }

    /** 点击回退键时的事件 */
    View.OnClickListener backListener = new View.OnClickListener()
    {
        // Clearing AppState.isDebugBuild first makes a task that is still running skip animation
        // and playback when it finishes.
        public void onClick(View v)
        {
            // 设置调试界面模式变量为false
            AppState.isDebugBuild = false;
            // 停止播放
            stopPlayback();
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /** 停止动画和播放 */
    private void stopPlayback()
    {
        // An IllegalStateException from the player is printed and swallowed, so the caller's next
        // steps still run.
        try
        {
            if (tapeAnimation != null) tapeAnimation.stop();
            // Stop and release happen only for a player that is currently playing.
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back does the same cleanup as the rerecord button, then leaves finishing the screen to
        // the default key handling in super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            AppState.isDebugBuild = false;
            stopPlayback();
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 对音频进行特效处理 */
    private class ApplyEffectTask extends AsyncTask<Object, Integer, Object>
    {
        /**
         * Name of the .dmf effect file handed to MagicUtil.
         */
        private final String effectFile;
        /**
         * Shown by the click handler before execute and dismissed in onPostExecute.
         */
        private final ProgressDialog dialog;

        public ApplyEffectTask(String effectFile, ProgressDialog dialog)
        {
            this.effectFile = effectFile;
            this.dialog = dialog;
        }

        @Override
        protected Object doInBackground(Object... arg0)
        {
            // Reads audioPath, the copy made by onCreate's task, and overwrites effectPath; that
            // task has finished by now because effectIdle blocks clicks until it does.
            magicUtil.dmApiOpen();
            magicUtil.setupApk(RecordEffectActivity.this);
            magicUtil.smEffectByFile(effectFile, audioPath, effectPath);
            magicUtil.dmApiClose();
            return null;
        }
        @Override
        protected void onPostExecute(Object result)
        {
            dismissDialog(dialog);
            effectIdle = true;
            if (AppState.isDebugBuild == true)
            {
                if (tapeAnimation == null) tapeAnimation = (AnimationDrawable) tapeImage.getBackground();
                tapeAnimation.start();
                // Hides the hint that the click handler made visible before starting this task.
                promptText.setVisibility(View.GONE);
                if (resumed)
                {
                    // Plays effectPath, whereas onCreate's task plays the audioPath copy.
                    Thread tid = new Thread(new PlaybackStarter(RecordEffectActivity.this,
                            effectPath));
                    tid.start();
                }
            }
            super.onPostExecute(result);
        }
    }

    /** 转向后续界面的事件 */
    View.OnClickListener nextListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // 停止音乐
            stopPlayback();
            Intent intent = new Intent(RecordEffectActivity.this, ReleaseActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("group_content_back_type", groupContentBackType);

            // effectPath holds whatever the last completed task wrote; pressing button 1 replays
            // audioPath but does not change what is sent.
            if (accompanyMixed == true)
                intent.putExtra("audioPath", accompanyPath);
            else
                intent.putExtra("audioPath", effectPath);
            intent.putExtra("recordTotalSec", recordTotalSec);
            intent.putExtra("jsonGroup", jsonGroup);
            if (group != null)
                intent.putExtra("group", group);
            intent.putExtra("enterType", enterType);
            // Stores this instance in a static AppState field, keeping it referenced while the
            // next screen runs.
            AppState.recordEffectActivity = RecordEffectActivity.this;
            // This screen is not finished, so it stays below ReleaseActivity on the back stack.
            startActivity(intent);
            // 跟踪
            a_2.a(RecordEffectActivity.this, AppState.recordEffectNextBtnEvent);
        }
    };
    /** 不同效果的不同事件 */
    View.OnClickListener effectClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Tags were set as Integer; String.valueOf then Integer.valueOf turns each into an int
            // for the switch, e.g. tag 3 reaches effectCode3.
            switch (Integer.valueOf(String.valueOf(v.getTag())))
            {
                case effectCode1:
                    // Button 1 also waits for a running task, but it only replays audioPath, so
                    // effectIdle stays true and effectPath is unchanged.
                    if (effectIdle == false)
                    {
                        // The toast names the effect of the task still running, not the one
                        // tapped.
                        Toast.makeText(RecordEffectActivity.this, promptMessages[effectIndex], Toast.LENGTH_SHORT).show();
                        return;
                    }
                    effectIndex = 0;
                    if (tapeAnimation == null) tapeAnimation = (AnimationDrawable) tapeImage.getBackground();
                    tapeAnimation.start();
                    // 界面在前台时才开始播放
                    if (resumed)
                    {
                        Thread tid = new Thread(new PlaybackStarter(RecordEffectActivity.this,
                                audioPath));
                        tid.start();
                    }
                    break;
                case effectCode2:
                    // Cases 2 to 6 differ only in effectIndex and the .dmf file; effectIdle goes
                    // false before execute so a second tap toasts instead of starting a parallel
                    // task on the same effectPath.
                    if (effectIdle == true)
                    {
                        effectIndex = 1;
                        effectIdle = false;
                        // 设置音频调试变量为true
                        AppState.isDebugBuild = true;
                        // 停止正在播放的音效
                        stopPlayback();
                        // Keeps nextListener sending effectPath rather than accompanyPath.
                        accompanyMixed = false;
                        promptText.setVisibility(View.VISIBLE);
                        ProgressDialog dialog = showProgressDialog(R.string.data_processing);
                        // Example: tapping button 2 sets effectIndex 1, so taps during processing
                        // toast promptMessages[1].
                        ApplyEffectTask asyncTask = new ApplyEffectTask("wawayin.dmf", dialog);
                        asyncTask.execute();
                    }
                    else
                        Toast.makeText(RecordEffectActivity.this, promptMessages[effectIndex], Toast.LENGTH_SHORT).show();
                    break;
                case effectCode3:
                    if (effectIdle == true)
                    {
                        effectIndex = 2;
                        effectIdle = false;
                        AppState.isDebugBuild = true;
                        stopPlayback();
                        accompanyMixed = false;
                        promptText.setVisibility(View.VISIBLE);
                        ProgressDialog dialog = showProgressDialog(R.string.data_processing);
                        // Same steps as case 2, with index 2 and its own effect file.
                        ApplyEffectTask asyncTask = new ApplyEffectTask("houzhonggan.dmf", dialog);
                        asyncTask.execute();
                    }
                    else
                        Toast.makeText(RecordEffectActivity.this, promptMessages[effectIndex], Toast.LENGTH_SHORT).show();
                    break;
                case effectCode4:
                    if (effectIdle == true)
                    {
                        effectIndex = 3;
                        effectIdle = false;
                        AppState.isDebugBuild = true;
                        stopPlayback();
                        accompanyMixed = false;
                        promptText.setVisibility(View.VISIBLE);
                        ProgressDialog dialog = showProgressDialog(R.string.data_processing);
                        // Same steps as case 2, with index 3 and its own effect file.
                        ApplyEffectTask asyncTask = new ApplyEffectTask("wanmeihunxiang.dmf", dialog);
                        asyncTask.execute();
                    }
                    else
                        Toast.makeText(RecordEffectActivity.this, promptMessages[effectIndex], Toast.LENGTH_SHORT).show();
                    break;
                case effectCode5:
                    if (effectIdle == true)
                    {
                        effectIndex = 4;
                        effectIdle = false;
                        AppState.isDebugBuild = true;
                        stopPlayback();
                        accompanyMixed = false;
                        promptText.setVisibility(View.VISIBLE);
                        ProgressDialog dialog = showProgressDialog(R.string.data_processing);
                        // Same steps as case 2, with index 4 and its own effect file.
                        ApplyEffectTask asyncTask = new ApplyEffectTask("erhe.dmf", dialog);
                        asyncTask.execute();
                    }
                    else
                        Toast.makeText(RecordEffectActivity.this, promptMessages[effectIndex], Toast.LENGTH_SHORT).show();
                    break;
                case effectCode6:
                    if (effectIdle == true)
                    {
                        effectIndex = 5;
                        effectIdle = false;
                        AppState.isDebugBuild = true;
                        stopPlayback();
                        accompanyMixed = false;
                        promptText.setVisibility(View.VISIBLE);
                        ProgressDialog dialog = showProgressDialog(R.string.data_processing);
                        // Same steps as case 2, with index 5 and its own effect file.
                        ApplyEffectTask asyncTask = new ApplyEffectTask("yonglan.dmf", dialog);
                        asyncTask.execute();
                    }
                    else
                        Toast.makeText(RecordEffectActivity.this, promptMessages[effectIndex], Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
        a_2.b(this);
        // Lets onPostExecute and button 1 start a PlaybackStarter again.
        resumed = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        a_2.a(this);
        // While paused, a finishing task still starts the tape animation but starts no player.
        resumed = false;
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the UI
     * thread and may touch views; only message code 1 has an effect, hiding promptText.
     */
    Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    promptText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

}
