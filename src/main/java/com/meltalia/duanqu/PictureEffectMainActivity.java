/*
 * Shows a cropped photo, lets the user choose between the original and eight filter files, and
 * passes the chosen picture on to ReleaseActivity. onCreate reads the group data and sizes from
 * the Intent and takes the image bytes from the saved state or from Touch. It then sizes the
 * preview and sets up the nine-entry filter strip, whose buttons carry tags 0 to 8. A filter tap
 * records its tag in selectedFilter and gives a filter file name to PictureFilterTask, which reads
 * originalImage and magicUtil and writes processedImage and ready back into this activity. The
 * next button re-encodes the chosen bytes into outputImage before starting ReleaseActivity, and
 * the static instance field lets other screens reach the live activity between onCreate and
 * onDestroy.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.request.group.Group;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.util.MagicUtil;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;

/**
 * 此Activity是滤镜主界面
 */
public class PictureEffectMainActivity extends AbstractTemplateActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before the screen is
     * created and after it is destroyed.
     */
    private static PictureEffectMainActivity instance;

    /**
     * Read from the Intent in onCreate and forwarded unchanged to ReleaseActivity by the next
     * button.
     */
    private JsonGroup jsonGroup;

    /**
     * May be null; only when it is present does onCreate take the cover image from Touch and the
     * next button forward it as an extra.
     */
    private Group group;

    /**
     * 图片的宽度
     */
    private int imageWidth;

    /**
     * 图片的高度
     */
    private int imageHeight;

    /**
     * 当前选择的滤镜类型：0为原图，1-8为8种滤镜效果
     */
    private int selectedFilter;

    /**
     * Magic效果处理工具类
     */
    MagicUtil magicUtil;

    /**
     * 返回类型，原样传给发布页面
     */
    private int backType;

    /**
     * Read from the "enterType" extra with -1 when the extra is absent, and forwarded to
     * ReleaseActivity as is.
     */
    private int enterType;

    /**
     * Encoded image bytes that every filter run starts from; onCreate decodes them immediately, so
     * they must be non-null by then, either from the saved state or from Touch.
     */
    byte[] originalImage;

    /**
     * Filtered JPEG bytes written by PictureFilterTask; null means the original is selected, and
     * the source button sets it back to null.
     */
    byte[] processedImage;

    /**
     * Filled only by the next button, so getOutputImage returns null until the user has pressed it
     * at least once.
     */
    private byte[] outputImage;

    /**
     * Stays null when no group was passed, and survives recreation through onSaveInstanceState.
     */
    private byte[] groupImage;

    public final byte[] getGroupImage() {
        return groupImage;
    }

    public final byte[] getOutputImage() {
        return outputImage;
    }

    public static PictureEffectMainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.picture_effect_main_view);

        instance = this;

        jsonGroup = (JsonGroup) this.getIntent().getSerializableExtra("jsonGroup");
        group = (Group) this.getIntent().getSerializableExtra("group");
        enterType = this.getIntent().getIntExtra("enterType", -1);
        backType = this.getIntent().getIntExtra("group_content_back_type", 0);
        imageWidth = this.getIntent().getIntExtra("imageWidth", 0);
        imageHeight = this.getIntent().getIntExtra("imageHeight", 0);
        if (savedInstanceState != null) {
            // Recreated: Touch has already cleared its images, so the ones saved below are used.
            originalImage = savedInstanceState.getByteArray("originalImage");
            groupImage = savedInstanceState.getByteArray("groupImage");
        } else if (Touch.getInstance() != null) {
            originalImage = Touch.getInstance().getCroppedImageData();
            // The cover image is only needed when a group will be forwarded.
            if (group != null) {
                groupImage = Touch.getInstance().getCoverPicData();
            }
            Touch.getInstance().clearImages();
        }

        // Decoded once, both to learn the crop's real aspect ratio and to serve as the first
        // preview.
        Bitmap cropBitmap = BitmapFactory.decodeByteArray(originalImage, 0,
                originalImage.length);
        // A square crop keeps both Intent sizes; otherwise only the shorter side is scaled by the
        // crop's pixel size over the video size. Example: imageHeight 720, a 640x360 crop and
        // AppState.videoHeight 480 give 720 * 360 / 480 = 540, with the width unchanged.
        // Multiplying before dividing keeps the integer result from rounding to zero early.
        if (cropBitmap.getWidth() != cropBitmap.getHeight()) {
            if (cropBitmap.getWidth() > cropBitmap.getHeight()) {
                this.imageHeight = this.imageHeight * cropBitmap.getHeight() / AppState.videoHeight;
            } else {
                this.imageWidth = this.imageWidth * cropBitmap.getWidth() / AppState.videoWidth;
            }
        }

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        leftButton = ((Button) findViewById(R.id.leftBtn));
        leftButton.setText(R.string.retakepicture);
        leftButton.setOnClickListener(retakeListener);

        rightButton = ((Button) findViewById(R.id.rightBtn));
        rightButton.setText(R.string.next);
        rightButton.setBackgroundResource(R.drawable.next);
        rightButton.setOnClickListener(nextListener);

        ((LinearLayout) findViewById(R.id.title_layout)).setVisibility(View.INVISIBLE);

        int screenWidth = AppState.getScreenWidth(this);
        filterImage = (ImageView) findViewById(R.id.filter_iv);
        filterFgImage = (ImageView) findViewById(R.id.filter_fg_iv);
        filterLayout = (FrameLayout) findViewById(R.id.filter_layout);
        filterBtn = (Button) this.findViewById(R.id.filer_btn);
        // Taps on this button are deliberately ignored by giving it a listener with an empty body.
        filterBtn.setOnClickListener(noopListener);
        filterBtn.setTextColor(getResources().getColor(R.color.white));

        filterScroll = (HorizontalScrollView) findViewById(R.id.filer_bottom_layout);

        srcLayout = (LinearLayout) findViewById(R.id.filter_src_layout);
        filter1Layout = (LinearLayout) findViewById(R.id.filter_1_layout);
        filter2Layout = (LinearLayout) findViewById(R.id.filter_2_layout);
        filter3Layout = (LinearLayout) findViewById(R.id.filter_3_layout);
        filter4Layout = (LinearLayout) findViewById(R.id.filter_4_layout);
        filter5Layout = (LinearLayout) findViewById(R.id.filter_5_layout);
        filter6Layout = (LinearLayout) findViewById(R.id.filter_6_layout);
        filter7Layout = (LinearLayout) findViewById(R.id.filter_7_layout);
        filter8Layout = (LinearLayout) findViewById(R.id.filter_8_layout);

        // This local imageWidth is the width of one thumbnail background and shadows the field;
        // the preview size set further down uses this.imageWidth instead.
        int imageWidth = BitmapFactory.decodeResource(getResources(), R.drawable.filter_bg_src)
                .getWidth();
        // Fits four and four-fifths thumbnails plus leftMargin across the screen and spreads what
        // is left over four gaps. Example: a 480 px screen, 80 px thumbnails and leftMargin 10
        // give (480 - 320 - 64 - 10) / 4 = 21 px. A screen narrower than that sum yields a
        // negative margin.
        int rightMargin = (screenWidth - imageWidth * 4 - imageWidth * 4 / 5 - leftMargin) / 4;

        // One params object is shared by all eight filter entries, since they need exactly the
        // same right margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = rightMargin;
        filter1Layout.setLayoutParams(params);
        filter2Layout.setLayoutParams(params);
        filter3Layout.setLayoutParams(params);
        filter4Layout.setLayoutParams(params);
        filter5Layout.setLayoutParams(params);
        filter6Layout.setLayoutParams(params);
        filter7Layout.setLayoutParams(params);
        filter8Layout.setLayoutParams(params);
        // The source entry gets its own params because it also needs leftMargin; setting that on
        // the shared object would shift every filter entry as well.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = rightMargin;
        params.leftMargin = leftMargin;
        srcLayout.setLayoutParams(params);

        // Each button's tag equals its index in promptTexts and is the value filterListener
        // switches on, so tags and prompts must stay in the same order.
        srcButton = (Button) findViewById(R.id.filter_src_btn);
        srcButton.setOnClickListener(filterListener);
        srcButton.setTag(Integer.valueOf(srcTag));
        filter1Button = (Button) findViewById(R.id.filter_1_btn);
        filter1Button.setOnClickListener(filterListener);
        filter1Button.setTag(Integer.valueOf(filter1Tag));
        filter2Button = (Button) findViewById(R.id.filter_2_btn);
        filter2Button.setOnClickListener(filterListener);
        filter2Button.setTag(Integer.valueOf(filter2Tag));
        filter3Button = (Button) findViewById(R.id.filter_3_btn);
        filter3Button.setOnClickListener(filterListener);
        filter3Button.setTag(Integer.valueOf(filter3Tag));
        filter4Button = (Button) findViewById(R.id.filter_4_btn);
        filter4Button.setOnClickListener(filterListener);
        filter4Button.setTag(Integer.valueOf(filter4Tag));
        filter5Button = (Button) findViewById(R.id.filter_5_btn);
        filter5Button.setOnClickListener(filterListener);
        filter5Button.setTag(Integer.valueOf(filter5Tag));
        filter6Button = (Button) findViewById(R.id.filter_6_btn);
        filter6Button.setOnClickListener(filterListener);
        filter6Button.setTag(Integer.valueOf(filter6Tag));
        filter7Button = (Button) findViewById(R.id.filter_7_btn);
        filter7Button.setOnClickListener(filterListener);
        filter7Button.setTag(Integer.valueOf(filter7Tag));
        filter8Button = (Button) findViewById(R.id.filter_8_btn);
        filter8Button.setOnClickListener(filterListener);
        filter8Button.setTag(Integer.valueOf(filter8Tag));

        // Label texts come from picture_effect_1 to picture_effect_9 in tag order, each set to 8
        // sp.
        srcLabel = (TextView) findViewById(R.id.filter_src_tv);
        srcLabel.setText(getString(R.string.picture_effect_1));
        srcLabel.setTextSize(8.0f);
        filter1Label = (TextView) findViewById(R.id.filter_tv_1);
        filter1Label.setText(getString(R.string.picture_effect_2));
        filter1Label.setTextSize(8.0f);
        filter2Label = (TextView) findViewById(R.id.filter_tv_2);
        filter2Label.setText(getString(R.string.picture_effect_3));
        filter2Label.setTextSize(8.0f);
        filter3Label = (TextView) findViewById(R.id.filter_tv_3);
        filter3Label.setText(getString(R.string.picture_effect_4));
        filter3Label.setTextSize(8.0f);
        filter4Label = (TextView) findViewById(R.id.filter_tv_4);
        filter4Label.setText(getString(R.string.picture_effect_5));
        filter4Label.setTextSize(8.0f);
        filter5Label = (TextView) findViewById(R.id.filter_tv_5);
        filter5Label.setText(getString(R.string.picture_effect_6));
        filter5Label.setTextSize(8.0f);
        filter6Label = (TextView) findViewById(R.id.filter_tv_6);
        filter6Label.setText(getString(R.string.picture_effect_7));
        filter6Label.setTextSize(8.0f);
        filter7Label = (TextView) findViewById(R.id.filter_tv_7);
        filter7Label.setText(getString(R.string.picture_effect_8));
        filter7Label.setTextSize(8.0f);
        filter8Label = (TextView) findViewById(R.id.filter_tv_8);
        filter8Label.setText(getString(R.string.picture_effect_9));
        filter8Label.setTextSize(8.0f);

        // Preview and overlay both take the field sizes adjusted above for the crop's aspect
        // ratio, not the thumbnail width held in the local variable.
        params = new LinearLayout.LayoutParams(
                this.imageWidth, imageHeight);
        filterImage.setLayoutParams(params);
        params = new LinearLayout.LayoutParams(
                this.imageWidth, imageHeight);
        filterFgImage.setLayoutParams(params);

        SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(cropBitmap);
        this.filterImage.setImageBitmap(bitmap.get());

        // Created once here and used by every PictureFilterTask through this field.
        magicUtil = new MagicUtil();

        // promptTexts[i] is the message shown when the user taps while filter i is still being
        // processed.
        promptTexts[0] = getString(R.string.picture_effect_prompt_1);
        promptTexts[1] = getString(R.string.picture_effect_prompt_2);
        promptTexts[2] = getString(R.string.picture_effect_prompt_3);
        promptTexts[3] = getString(R.string.picture_effect_prompt_4);
        promptTexts[4] = getString(R.string.picture_effect_prompt_5);
        promptTexts[5] = getString(R.string.picture_effect_prompt_6);
        promptTexts[6] = getString(R.string.picture_effect_prompt_7);
        promptTexts[7] = getString(R.string.picture_effect_prompt_8);
        promptTexts[8] = getString(R.string.picture_effect_prompt_9);
    }

    /**
     * 返回键时退出，其余按键交给父类处理
     *
     * @param keyCode  按键码
     * @param keyEvent 键事件
     * @return 如果该事件被处理，返回true；否则返回false
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back consumes the event and returns true without calling the parent; every other key
        // returns the parent's answer.
        boolean flag = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitWithResult();
                break;

            default:
                flag = super.onKeyDown(keyCode, keyEvent);
                break;
        }

        return flag;
    }

    /**
     * 设置结果码102后退出
     */
    private void exitWithResult() {
        // The fixed code 102 is the only result this activity sets, and both Back and the retake
        // button end here.
        this.setResult(102);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to the parent; this screen reads no result itself.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 在后台用指定的滤镜文件处理原图
     */
    private void startFilter(String filterFile) {
        // Cleared before the task starts, so further taps in filterListener show a prompt instead
        // of starting a second task; PictureFilterTask.onPostExecute sets it back to true.
        ready = false;
        ProgressDialog dialog = showProgressDialog(R.string.data_processing);
        new PictureFilterTask(this, filterFile, dialog).execute();
    }

    /**
     * 重新拍照：退出当前界面
     */
    View.OnClickListener retakeListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            exitWithResult();
        }
    };

    /**
     * 下一步：压缩图片后跳转到发布页面
     */
    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A finished filter result takes precedence; after the source button, or when no
            // filter has completed, the original bytes are used.
            if (processedImage != null) {
                outputImage = processedImage;
            } else {
                outputImage = originalImage;
            }
            Log.e("~~~~~\u56fe\u7247\u538b\u7f29\u524d\u7684~~~~~~~~~~src_pic_length", outputImage.length + "");
            // 将byte[]转化为bitmap
            Bitmap src_pic_bm = BitmapFactory.decodeByteArray(outputImage, 0, outputImage.length);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            src_pic_bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            outputImage = baos.toByteArray();
            Log.e("~~~~~\u56fe\u7247\u538b\u7f29\u540e\u7684~~~~~~~~~~src_pic_length", outputImage.length + "");
            Intent intent = new Intent(PictureEffectMainActivity.this, ReleaseActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("jsonGroup", jsonGroup);
            intent.putExtra("group_content_back_type", backType);
            // The group extra is left out entirely when no group was passed in.
            if (group != null) {
                intent.putExtra("group", group);
            }
            intent.putExtra("enterType", enterType);

            // Stores this activity in AppState before ReleaseActivity starts, in addition to the
            // static instance field.
            AppState.pictureEffectActivity = PictureEffectMainActivity.this;
            startActivity(intent);
        }
    };

    /**
     * 滤镜列表中标签tag
     */
    private final int srcTag = 0;
    /**
     * These are compile-time constants, which is what allows them to be used as case labels in
     * filterListener.
     */
    private final int filter1Tag = 1;
    private final int filter2Tag = 2;
    private final int filter3Tag = 3;
    private final int filter4Tag = 4;
    private final int filter5Tag = 5;
    private final int filter6Tag = 6;
    private final int filter7Tag = 7;
    private final int filter8Tag = 8;


    private Button leftButton;

    private Button rightButton;

    ImageView filterImage;

    ImageView filterFgImage;

    private Button filterBtn;

    private HorizontalScrollView filterScroll;

    private Button srcButton;

    private Button filter1Button;

    private Button filter2Button;

    private Button filter3Button;

    private Button filter4Button;

    private Button filter5Button;

    private Button filter6Button;

    private Button filter7Button;

    private Button filter8Button;

    private TextView srcLabel;

    private TextView filter1Label;

    private TextView filter2Label;

    private TextView filter3Label;

    private TextView filter4Label;

    private TextView filter5Label;

    private TextView filter6Label;

    private TextView filter7Label;

    private TextView filter8Label;

    private FrameLayout filterLayout;

    private LinearLayout srcLayout;

    private LinearLayout filter1Layout;

    private LinearLayout filter2Layout;

    private LinearLayout filter3Layout;

    private LinearLayout filter4Layout;

    private LinearLayout filter5Layout;

    private LinearLayout filter6Layout;

    private LinearLayout filter7Layout;

    private LinearLayout filter8Layout;

    private boolean busy = false;

    private int leftMargin = 10; // 左侧边距，像素

    /**
     * Nine slots, one per tag from 0 to 8, always indexed by selectedFilter.
     */
    private String[] promptTexts = new String[9];

    /**
     * 是否可以开始新的滤镜处理（处理过程中为false）
     */
    boolean ready = true;

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the a_2.a call in onPause.
        a_2.b(this);

        // 恢复时允许再次选择滤镜
        ready = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        a_2.a(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two source images are saved; processedImage and selectedFilter are not, so a
        // recreated screen starts again from the original picture.
        outState.putByteArray("originalImage", originalImage);
        outState.putByteArray("groupImage", groupImage);
    }

    @Override
    protected void onDestroy() {
        // Cleared first so getInstance stops handing out an activity that is being destroyed.
        instance = null;
        super.onDestroy();
    }

    /**
     * 滤镜按钮，点击不做处理
     */
    View.OnClickListener noopListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // NOOP
        }
    };

    /**
     * 滤镜列表点击：按tag显示原图或开始处理对应滤镜
     */
    View.OnClickListener filterListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Bitmap filterBitmap = null;
            // The tag is converted to a string and parsed back to an int; onCreate gives every
            // wired button an Integer tag, and any other value falls through to default.
            switch (Integer.valueOf(String.valueOf(view.getTag()))) {
                case srcTag: // 原图
                    // While a filter runs, the toast names the filter still in progress, because
                    // selectedFilter still holds that filter's tag.
                    if (!ready) {
                        Toast.makeText(PictureEffectMainActivity.this, promptTexts[selectedFilter],
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    selectedFilter = srcTag;
                    try {
                        // If decoding runs out of memory, a collection is requested and
                        // filterBitmap stays null, so the preview is cleared rather than left
                        // showing the previous filter.
                        filterBitmap = BitmapFactory.decodeByteArray(originalImage, 0, originalImage.length);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        e.printStackTrace();
                    }
                    filterImage.setImageBitmap(filterBitmap);
                    // A transparent colour and no drawable leave the overlay empty on top of the
                    // preview.
                    filterFgImage.setBackgroundColor(0);
                    filterFgImage.setImageDrawable(null);
                    // Null makes the next button fall back to originalImage.
                    processedImage = null;
                    break;

                case filter1Tag: // 滤镜1
                    // Same guard as the source case; only when ready does the tag become
                    // selectedFilter and the named filter file go to startFilter.
                    if (!ready) {
                        Toast.makeText(PictureEffectMainActivity.this, promptTexts[selectedFilter],
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    selectedFilter = filter1Tag;
                    startFilter("ziran.dmf");
                    break;

                case filter2Tag: // 滤镜2
                    if (!ready) {
                        Toast.makeText(PictureEffectMainActivity.this, promptTexts[selectedFilter],
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    selectedFilter = filter2Tag;
                    startFilter("jiaopian.dmf");
                    break;

                case filter3Tag: // 滤镜3
                    if (!ready) {
                        Toast.makeText(PictureEffectMainActivity.this, promptTexts[selectedFilter],
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    selectedFilter = filter3Tag;
                    startFilter("yangguang.dmf");
                    break;

                case filter4Tag: // 滤镜4
                    if (!ready) {
                        Toast.makeText(PictureEffectMainActivity.this, promptTexts[selectedFilter],
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    selectedFilter = filter4Tag;
                    startFilter("zhuoyi.dmf");
                    break;

                case filter5Tag: // 滤镜5
                    if (!ready) {
                        Toast.makeText(PictureEffectMainActivity.this, promptTexts[selectedFilter],
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    selectedFilter = filter5Tag;
                    startFilter("yejing.dmf");

                    break;

                case filter6Tag: // LOMO
                    if (!ready) {
                        Toast.makeText(PictureEffectMainActivity.this, promptTexts[selectedFilter],
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    selectedFilter = filter6Tag;
                    startFilter("lomo.dmf");
                    break;

                case filter7Tag: // 淡雅
                    if (!ready) {
                        Toast.makeText(PictureEffectMainActivity.this, promptTexts[selectedFilter],
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    selectedFilter = filter7Tag;
                    startFilter("danya.dmf");
                    break;

                case filter8Tag: // 怀旧
                    if (!ready) {
                        Toast.makeText(PictureEffectMainActivity.this, promptTexts[selectedFilter],
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    selectedFilter = filter8Tag;
                    startFilter("huaijiu.dmf");
                    break;

                default:
                    break;
            }

        }
    };
}
