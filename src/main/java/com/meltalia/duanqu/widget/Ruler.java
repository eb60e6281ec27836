/*
 * Draws the characters of the R.string.alphabet text as a vertical column and reports which row a
 * finger is on. onMeasure sizes the view, fixes the drawing bounds and derives rowHeight and the
 * text size. onDraw and onTouchEvent both use that rowHeight and the same 5-pixel top margin, so
 * drawn rows and touched indices line up. Touches report in-range row indices through
 * OnLetterSelectedListener, and lifting the finger clears the selection.
 */
package com.meltalia.duanqu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meltalia.duanqu.R;

/**
 * @Description: 自定义纵向字母索引尺
 */
public class Ruler extends View {

    /**
     * Inner width used when the width spec is not EXACTLY; read from android:width with a default
     * of 12 px, and left at 0 by the Context-only constructor, which reads no attributes.
     */
    private int defaultWidth;
    private Paint paint;
    private RectF bounds = new RectF();
    /**
     * Reused one-character buffer, so onDraw does not build a String for each letter.
     */
    private char[] charBuffer = new char[1];
    /**
     * Height of one letter row in pixels, set in onMeasure and shared by drawing and touch
     * mapping.
     */
    private float rowHeight;
    private int selectedIndex;
    private CharSequence alphabet;
    private Drawable background;

    private OnLetterSelectedListener letterListener;

    public Ruler(Context context) {
        super(context);
        this.initPaint(context);
    }
    public Ruler(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }
    public Ruler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(context, attrs);
    }
    /**
     * 设置透明背景
     */
    public final void setTransparentBackground(){
        this.background = this.getResources().getDrawable(R.color.transparent);
        this.setBackgroundDrawable(background);
    }
    private void readAttributes(Context context, AttributeSet attrs) {
        int[] attrsArray = new int[] {
                android.R.attr.width
        };
        TypedArray attributes = context.obtainStyledAttributes(attrs, attrsArray);
        // getDimensionPixelOffset truncates the dimension to whole pixels; 12 is used when the
        // attribute is absent.
        defaultWidth = attributes.getDimensionPixelOffset(0, 12);
        attributes.recycle();
        initPaint(context);
    }
    /**
     * 初始化画笔
     * @param context
     */
    private void initPaint(Context context) {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(getResources().getColor(R.color.dark_grey));
        this.paint.setTextAlign(Paint.Align.CENTER);
        alphabet = context.getText(R.string.alphabet);
    }
    /**
     * 设置监听事件
     * @param listener
     */
    public final void setOnLetterSelectedListener(OnLetterSelectedListener listener) {
        this.letterListener = listener;
    }
    /**
     * 测量高宽
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width honours only an EXACTLY spec and is otherwise padding plus defaultWidth; height
        // always takes the spec size. rowHeight keeps 5 px above and below the rows and splits the
        // rest into 27: an inner height of 334 gives (334 - 10) / 27 = 12, and the text size is
        // capped at 12.
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            specWidth = this.getPaddingLeft() + defaultWidth + this.getPaddingRight();
        }
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(specWidth, measuredHeight);
        int innerWidth = specWidth - this.getPaddingLeft() - this.getPaddingRight();
        int innerHeight = measuredHeight - this.getPaddingTop() - this.getPaddingBottom();
        bounds.set(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingLeft()+ innerWidth,
                this.getPaddingTop() + innerHeight);
        rowHeight = ((float)innerHeight - 10) / 27;
        if(rowHeight > 12){
            paint.setTextSize(12);
        }else{
            paint.setTextSize(rowHeight);
        }

    }
    /**
     * 画出尺子(纵向)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The first baseline is the 5 px margin plus the font ascent below the top, so the first
        // glyph's top sits at that margin; each next letter moves down by rowHeight, centered
        // horizontally.
        float top = this.bounds.top + 5 + (-paint.ascent());
        for (int i = 0; i < this.alphabet.length(); i++) {
            char letter = this.alphabet.charAt(i);
            canvas.drawText(this.charBuffer, 0, this.place(letter), (float) bounds
                    .centerX(), top, this.paint);
            top += rowHeight;
        }
    }
    /**
     * 将字符放进字符数组并返回长度
     * @param letter
     * @return
     */
    private int place(char letter) {
        this.charBuffer[0] = letter;
        return 1;
    }
    /**
     * 监听触摸
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        selectedIndex = 0;
        int actionY = (int) event.getY();

        if (event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_DOWN) {
            // Maps Y back to a row with the same 5 px margin: paddingTop 0, rowHeight 12 and Y 41
            // give floor(36 / 12) = 3. Touches above the first letter or past the last are not
            // reported.
            selectedIndex = (int) Math.floor((actionY - this.getPaddingTop() - 5) / rowHeight);
            if (letterListener != null) {
                if (selectedIndex >= 0 && selectedIndex < this.alphabet.length()) {
                    letterListener.onLetterSelected(selectedIndex);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (letterListener != null) {
                letterListener.onSelectionCleared();
            }
        }
        // Consumes every event so the view keeps getting the moves and the final ACTION_UP.
        return true;
    }
    /**
     * 监听者接口
     */
    public static interface OnLetterSelectedListener {
        public abstract void onSelectionCleared();

        public abstract void onLetterSelected(int index);
    }

}
