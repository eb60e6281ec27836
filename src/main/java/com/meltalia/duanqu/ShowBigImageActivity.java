/*
 * Shows a cached picture full screen, shrunk to fit and centred when it opens, then lets the user
 * drag it with one finger and pinch-zoom it with two, and closes the screen on a short tap.
 * onCreate builds the starting matrix from the screen size and the bitmap size. onTouch copies
 * that matrix into savedMatrix when each gesture starts, rebuilds matrix from the copy on every
 * move, and then limits the zoom. A download icon copies the cached picture file to a save path,
 * but only if no file exists there yet.
 */
package com.meltalia.duanqu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.meltalia.duanqu.data.handler.FileManager;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;

/**
 * 功能描述：进入大图界面，大图Activity
 */
public class ShowBigImageActivity extends Activity implements View.OnTouchListener {
    ImageView imageView;
    private ImageView downloadView;
    /**
     * Read from the "content" intent extra in onCreate. Both the cache path and the save path come
     * from its picture URL.
     */
    private AbstractJsonContent content;
    /**
     * Where the first finger touched down. ACTION_UP compares the lift point with it to tell a tap
     * from a drag.
     */
    private float touchStartX;
    private float touchStartY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_big_image_view);
        downloadView = (ImageView) findViewById(R.id.dowbload_iv);
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = ShowBigImageActivity.this;
                String picUrl = content.getPicUrl();
                // The picture is copied from its local cache file rather than fetched, and only
                // for URLs that FileStorage accepts.
                if (picUrl != null && FileStorage.isValid(picUrl)) {
                    // 已保存过的图片不再复制
                    if (!FileStorage.exists(ImageUtil.getSavePath(picUrl))) {
                        String savePath = ImageUtil.getSavePath(picUrl);
                        FileManager.fileCopy(ImageUtil.getCachePath(picUrl), savePath);
                        Toast.makeText(context, context.getString(R.string.save_picture), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.picture_already_save), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        imageView = (ImageView) findViewById(R.id.imag);
        content = (AbstractJsonContent) getIntent().getSerializableExtra("content");
        // Decoded from the cache path, so the picture must already be cached under this URL before
        // the screen opens.
        bitmap = BitmapFactory.decodeFile(ImageUtil.getCachePath(content.getPicUrl()));
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // 初始化的图片的大小需要按比例填满手机屏幕
        scale = Math.min((float) displayMetrics.widthPixels / (float) bitmap.getWidth(),
                (float) displayMetrics.heightPixels / (float) bitmap.getHeight());
        // Only shrinking is applied here. With a 1080x1920 screen and a 2160x1920 bitmap, scale =
        // min(0.5, 1.0) = 0.5 and the picture is halved. A smaller picture keeps its natural size,
        // while scale keeps the larger ratio, which onTouch caps with min(scale, 1f).
        if (scale < 1) {
            matrix.postScale(scale, scale);
        }
        Matrix m = new Matrix();
        m.set(matrix);
        // Mapping the bitmap bounds through a copy of the matrix gives the picture's on-screen
        // rectangle after scaling, which the centring offsets below are worked out from.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;
        // 没有填满整个屏幕时，图片居中
        if (height < displayMetrics.heightPixels) {
            // Example: a picture 960 px tall with its top at 0 on a 1920 px screen gets deltaY =
            // (1920 - 960) / 2 - 0 = 480.
            deltaY = (displayMetrics.heightPixels - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < displayMetrics.heightPixels) {
            deltaY = imageView.getHeight() - rect.bottom;
        }
        // The horizontal axis follows the same rules: centre the picture when it is narrower than
        // the screen, otherwise move the left edge to 0 or the right edge to the screen width.
        if (width < displayMetrics.widthPixels) {
            deltaX = (displayMetrics.widthPixels - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < displayMetrics.widthPixels) {
            deltaX = displayMetrics.widthPixels - rect.right;
        }
        matrix.postTranslate(deltaX, deltaY);
        imageView.setImageMatrix(matrix);
    }

    /**
     * The live transform shown by imageView. Dragging and zooming rebuild it from savedMatrix on
     * every move, so the steps don't add up on top of each other.
     */
    Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken at ACTION_DOWN or when a two-finger zoom starts. Each move applies
     * the gesture's total offset or ratio to this snapshot.
     */
    Matrix savedMatrix = new Matrix();

    /**
     * Gesture states. ACTION_DOWN sets DRAG, a second finger landing more than 10 px away sets
     * ZOOM, and lifting any finger sets NONE.
     */
    static final int NONE = 0;
    static final int DRAG = 1; // 拖动
    static final int ZOOM = 2; // 缩放
    int mode = NONE; // 刚开始，图片为NONE状态

    PointF startPoint = new PointF();
    PointF midPoint = new PointF(); // 缩放中心点
    float oldDist = 1f; // 两指手势的距离

    DisplayMetrics displayMetrics; // 屏幕的宽高
    /**
     * Fit ratio from onCreate. min(scale, 1f) is both the starting zoom and the smallest zoom
     * onTouch allows.
     */
    float scale; // 缩放的倍数
    Bitmap bitmap; // 要显示的图片

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Masking with ACTION_MASK strips the pointer-index bits, so second-finger down and up
        // events match the POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:// 拖动状态

            // A new gesture starts as unmoved. Only a second finger sets isMoved, which makes the
            // tap test on ACTION_UP fail.
            isMoved = false;
            touchStartX = event.getX();
            touchStartY = event.getY();
            savedMatrix.set(matrix);
            // 设置开始点位置
            startPoint.set(event.getX(), event.getY());
            mode = DRAG;
            break;
        case MotionEvent.ACTION_UP:
            float endX = event.getX();
            float endY = event.getY();
            // A tap closes the screen: no second finger during the gesture, and the lift point
            // within 5 px of the touch point on each axis. For example, down at (100,100) and up
            // at (103,98) closes it. A one-finger drag that ends near where it began also counts.
            if (!isMoved && Math.abs(endX - touchStartX) < 5f && Math.abs(endY - touchStartY) < 5f) {
                finish();
            }
            mode = NONE;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            isMoved = true;
            // 两个手指触屏是缩放初始状态
            oldDist = spacing(event);
            if (spacing(event) > 10f) {
                savedMatrix.set(matrix);
                // 设置缩放中点
                midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                mode = ZOOM;
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // 手指放开是拖动或者其他动作
            mode = NONE;
            break;
        case MotionEvent.ACTION_MOVE:
            // 处理拖动
            if (mode == DRAG) {
                // Restoring the snapshot first makes the translation the total offset since
                // ACTION_DOWN, not just the step since the last event.
                matrix.set(savedMatrix);
                matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
            } // 处理缩放
            else if (mode == ZOOM) {
                float newDist = spacing(event);
                if (newDist > 10f) {
                    matrix.set(savedMatrix);
                    // This local scale hides the field of the same name. It is the finger spread
                    // relative to the start: 300 px against 150 px gives 2.0, applied around
                    // midPoint.
                    float scale = (newDist / oldDist);
                    matrix.postScale(scale, scale, midPoint.x, midPoint.y); // 缩放
                }
            }
            break;
        }
        // value[0] is the x scale entry. This matrix only ever gets uniform scales and
        // translations, so that entry is the overall zoom.
        float[] value = new float[9];
        matrix.getValues(value);
        float mScaleX = value[0];
        // The limits are checked only while zooming, so a drag never resets the scale.
        if (mode == ZOOM) {
            // Below the initial scale, setScale replaces the whole matrix, which also drops
            // any translation.
            if (mScaleX < Math.min(scale, 1f)) {
                matrix.setScale(Math.min(scale, 1f), Math.min(scale, 1f));
            }
            if (mScaleX > 4.f) {// 4.f为最大允许放大倍数
                // Going back to the snapshot holds the zoom at what it was when the two-finger
                // gesture began, so 4x is never passed.
                matrix.set(savedMatrix);
            }
        }
        imageView.setImageMatrix(matrix);
        // Returning true consumes the event, so the later MOVE and UP events of the same gesture
        // keep reaching this listener.
        return true;
    }

    /**
     * Distance between pointers 0 and 1, for example (0,0) and (30,40) give 50. It is only called
     * where a second pointer is down.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * True once a second finger has touched during the current gesture. Reset on ACTION_DOWN.
     */
    private boolean isMoved;
}
