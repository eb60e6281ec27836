/*
 * Lets the user pick an image and then drag or pinch it under a fixed square crop frame. onCreate
 * reads the extras, sizes the frame from the screen width, wires the cancel and crop listeners and
 * opens the source dialog. onActivityResult loads the chosen bitmap and fits it to the screen
 * through imageMatrix. onTouch rebuilds imageMatrix from savedMatrix on each move, and
 * CropClickListener later reads that matrix and the frame fields to cut the bitmap. The static
 * instance exposes the cropped bytes and the cover bytes to other screens.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.analytics.agent.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.request.group.Group;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.util.ImagePicker;

/**
 * 支持移动、放大的图片剪切 功能实现
 */
public class Touch extends AbstractTemplateActivity implements View.OnTouchListener {
	private DisplayMetrics displayMetrics;

	Bitmap bitmap;
	ImageView imageView;
	/** 右边距 */
	int rightMargin;
	/** 裁切框左边距 */
	int leftMargin;
	/** 图片剪切宽度. */
	int cropWidth;
	/** 图片剪切高度. */
	int cropHeight;
	/** 屏幕宽度. */
	int screenWidth;
	/** 存储裁切后的图片. */
	byte[] croppedImageData;
	/** 存储封面图片. */
	private byte[] coverPicData;

	private FrameLayout topLayout;

	private RelativeLayout bottomLayout;
	private ImageView previewImage;
	private Button cancelButton;
	private Button chooseButton;
	// 是从哪里进入上传图片界面的
	int enterType;
	// 内容的回退类型
	int backType;
	JsonGroup jsonGroup;
	Group group;

	private Matrix imageMatrix = null;

	/** 用于恢复图片到最近一次的变换. */
	private Matrix savedMatrix = null;

	/**
	 * 0 is idle, 1 is a one-finger drag and 2 is a two-finger zoom.
	 */
	private int touchMode = 0;

	private PointF startPoint = new PointF();

	private PointF midPoint = new PointF();

	/**
	 * Finger distance when the second pointer went down. Each zoom step scales by the current
	 * distance divided by this.
	 */
	private float oldSpacing = 1.0f;
	private static Touch instance;
	/**
	 * Passed to ImagePicker.launchPicker when the user repicks; it stays 0 here.
	 */
	private int startMode = 0;

	void setButtonsEnabled(boolean enable) {
		chooseButton.setEnabled(enable);
		cancelButton.setEnabled(enable);
	}

	public static Touch getInstance() {
		return instance;
	}

	public final byte[] getCroppedImageData() {
		return croppedImageData;
	}

	public final byte[] getCoverPicData() {
		return coverPicData;
	}

	@Override
	protected void onDestroy() {
		clearImages();
		super.onDestroy();
	}

	public final void clearImages() {
		croppedImageData = null;
		coverPicData = null;
		recycleBitmap();
	}

	/**
	 * Any message recycles the source bitmap. RecycleBitmapTimerTask sends one a second after the
	 * crop is handed on.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			recycleBitmap();
		}
	};

	/**
	 * Recycles the bitmap, detaches it from the view and nulls the field, so repeated calls do
	 * nothing.
	 */
	public final void recycleBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			if (imageView != null) {
				imageView.setImageBitmap(null);
			}
			bitmap = null;
		}
	}

	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
	}

	protected void onResume() {
		ActivityTracker.onResume(this);
		// Re-enables the buttons that the crop and cancel listeners disable before leaving or
		// repicking.
		setButtonsEnabled(true);
		super.onResume();
	}

	/**
	 * Fresh identity matrices mean the next image's fit scale in onActivityResult starts from
	 * scratch rather than from the old transform.
	 */
	final void resetMatrix() {
		imageMatrix = new Matrix();
		savedMatrix = new Matrix();
		ImagePicker.launchPicker(this, startMode);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		this.setContentView(R.layout.scale);
		jsonGroup = (JsonGroup) getIntent().getSerializableExtra("jsonGroup");
		group = (Group) getIntent().getSerializableExtra("group");
		enterType = getIntent().getIntExtra("enterType", -1);
		backType = getIntent().getIntExtra("group_content_back_type", 0);
		// The cover bytes move out of the group into coverPicData, so the group later put into the
		// crop intent carries none.
		if (group != null) {
			coverPicData = group.getCoverPicB();
			group.setCoverPicB(null);
		}
		displayMetrics = new DisplayMetrics();
		screenWidth = AppState.getScreenWidth(this);
		// Each margin is 1% of the screen width, rounded. For a 720 px screen the margins are 7
		// and the square frame is 706 by 706.
		leftMargin = (int) (0.01 * screenWidth + 0.5f);
		rightMargin = leftMargin;
		cropWidth = screenWidth - leftMargin - rightMargin;
		cropHeight = cropWidth;
		imageView = (ImageView) findViewById(R.id.imag);
		previewImage = (ImageView) findViewById(R.id.imag1);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(cropWidth, cropHeight);
		previewImage.setLayoutParams(layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomlayout);
		topLayout = (FrameLayout) findViewById(R.id.toplayout);
		bottomLayout.setVisibility(View.GONE);
		topLayout.setVisibility(View.GONE);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		chooseButton = (Button) findViewById(R.id.choose_btn);

		cancelButton.setOnClickListener(new RepickImageClickListener(this));
		chooseButton.setOnClickListener(new CropClickListener(this));

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		imageView.setOnTouchListener(this);
		imageMatrix = new Matrix();
		savedMatrix = new Matrix();
		ImagePicker.showSourceDialog(this);
	}

	public boolean onTouch(View v, MotionEvent event) {
		int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts from a snapshot, and every move replaces the matrix with the
			// snapshot plus the offset, so moves do not add up.
			savedMatrix.set(imageMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldSpacing = spacing(event);
			// Fingers under 10 px apart do not start a zoom, because a tiny base distance would
			// make the zoom ratio jump.
			if (spacing(event) > 10f) {
				savedMatrix.set(imageMatrix);
				float x = (event.getX(0) + event.getX(1)) / 2;
				float y = (event.getY(0) + event.getY(1)) / 2;
				midPoint.set(x, y);
				touchMode = 2;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {

				imageMatrix.set(savedMatrix);
				imageMatrix.postTranslate(event.getX() - startPoint.x,
						event.getY() - startPoint.y);

			} else if (touchMode == 2) {
				// pinch zooming
				float spacing = spacing(event);
				if (spacing > 10f) {
					imageMatrix.set(savedMatrix);
					// For example, fingers 100 px apart at the start and 150 px apart now give
					// scale 1.5 around their starting midpoint.
					float scale = spacing / oldSpacing;
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		}
		// The matrix is applied on every event, including events that leave it unchanged.
		imageView.setImageMatrix(imageMatrix);
		return true;
	}

	/**
	 * Distance between the first two pointers; it is only called in two-pointer states.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Result code 102 resets the matrices and reopens the picker.
		if (resultCode == 102) {
			resetMatrix();
		}
		// Request codes 111 and 112 are the picker's results; a cancel or missing data closes the
		// screen.
		if (requestCode == 111 || requestCode == 112) {
			if (resultCode != android.app.Activity.RESULT_OK) {
				finish();
				return;
			}
			if (intent == null) {
				finish();
				return;
			}
			if (intent != null) {
				Uri imageUri = intent.getData();
				if (imageUri != null) {
					bitmap = ImagePicker.loadScaledBitmap(this,
							imageUri, AppState.videoWidth,
							AppState.videoHeight);
					if (bitmap == null) {
						finish();
						return;
					}
				} else {
					// With no URI, the bitmap is taken from the data extra.
					Bundle extras = intent.getExtras();
					if (extras == null) {
						finish();
						return;
					}
					bitmap = (Bitmap) extras.get("data");
					if (bitmap == null) {
						finish();
						return;
					}
				}
				// The controls appear only once a bitmap is loaded; onCreate hid them.
				bottomLayout.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(bitmap);

				float screenWidth = AppState.getScreenWidth(this);
				float bgLayoutWidth = bitmap.getWidth();

				float screenHeight = AppState.getScreenHeight(this);
				float bgLayoutHeight = bitmap.getHeight();

				// The smaller ratio fits the whole bitmap on screen. A 1440x1440 image on a
				// 720x1280 screen gives 0.5 against 0.889, so 0.5 is used.
				float scale = 0;
				float scale2 = screenWidth / bgLayoutWidth;
				float scale3 = screenHeight / bgLayoutHeight;
				if (scale2 < scale3) {
					scale = scale2;
				} else {
					scale = scale3;
				}
				imageMatrix.postScale(scale, scale);
				imageView.setImageMatrix(imageMatrix);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/** 缩放后图片所在区域. */
	public final class CropRect {
		/** 宽度. */
		int width;
		/** 高度. */
		int height;
		/** 缩放后的宽度. */
		float scaledWidth;
		/** 缩放后的高度. */
		float scaledHeight;

		/** 缩放后图片的左边界. */
		float left;
		/** 缩放后图片的上边界. */
		float top;
		/** 缩放后图片的右边界. */
		float right;
		/** 缩放后图片的下边界. */
		float bottom;
	}

}
