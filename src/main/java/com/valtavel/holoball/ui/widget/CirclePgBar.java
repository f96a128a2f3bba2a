/*
 * Draws a circular progress ring with a percentage and an optional caption at its centre.
 * onMeasure fixes the view size and drops the cached arc bounds. onDraw rebuilds those bounds
 * through initRect when needed, then paints a white full circle, a blue arc for the progress and
 * the two text lines. setProgress and setText store their value and call invalidate, so changes
 * appear on the next draw.
 */
package com.valtavel.holoball.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条
 */

public class CirclePgBar extends View {

    private int mHeight;
    private int mWidth;
    private float mStrokeWidth = 50f;
    /**
     * Computed once from the initial stroke width of 50, giving 25; it shifts both text lines away
     * from the centre.
     */
    private float mHalfStrokeWidth = mStrokeWidth/2;
    private RectF mRect;
    /**
     * Radius to the middle of the stroke. With the stroke width it sets the wrapped size to 2 *
     * 200 + 50 = 450.
     */
    private float mRadius = 200f;
    private Paint mBackPaint;
    private Paint mFrontPaint;
    private int mProgress=0;
    /**
     * The arc is drawn as mProgress out of mMax; neither value is clamped.
     */
    private int mMax = 100;
    private Paint mTextPaint;
    private Paint mTextPaint2;
    private String text;

    public CirclePgBar(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public CirclePgBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public CirclePgBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setText(String str){
        text = str;
        invalidate();
    }

    private void init(){
        mBackPaint = new Paint();
        mBackPaint.setColor(Color.WHITE);
        mBackPaint.setAntiAlias(true);
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(mStrokeWidth);

        mFrontPaint = new Paint();
        mFrontPaint.setColor(Color.parseColor("#2196F3"));
        mFrontPaint.setAntiAlias(true);
        mFrontPaint.setStyle(Paint.Style.STROKE);
        mFrontPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.parseColor("#2196F3"));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(50);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mTextPaint2 = new Paint();
        mTextPaint2.setColor(Color.parseColor("#2196F3"));
        mTextPaint2.setAntiAlias(true);
        mTextPaint2.setTextSize(50);
        mTextPaint2.setTextAlign(Paint.Align.CENTER);

    }

    private Context context;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth=getRealSize(widthMeasureSpec);
        mHeight = getRealSize(heightMeasureSpec);
        setMeasuredDimension(mWidth,mHeight);
        // Clearing the cached bounds makes the next onDraw recompute them for the new size.
        mRect = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        initRect();
        // Casting before dividing keeps the fraction: 25 of 100 gives 90 degrees, where integer
        // division would give 0.
        float sweepAngle = (float)mProgress/mMax*360;

        canvas.drawCircle(mWidth/2,mHeight/2, mRadius,mBackPaint);
        // A start angle of -90 degrees puts the arc's start at the top, and a positive sweep runs
        // clockwise.
        canvas.drawArc(mRect,-90,sweepAngle,false,mFrontPaint);
        canvas.drawText(mProgress+"%", (mWidth / 2) + mHalfStrokeWidth,mHeight / 2 - mHalfStrokeWidth,mTextPaint);
        // An empty or null caption draws a single space, so drawText is never passed null.
        if (TextUtils.isEmpty(text)){
            canvas.drawText(" ", (mWidth / 2) + mHalfStrokeWidth,mHeight / 2 + mHalfStrokeWidth,mTextPaint2);
        }else {
            canvas.drawText(text, (mWidth / 2) + mHalfStrokeWidth, mHeight / 2 + mHalfStrokeWidth, mTextPaint2);
        }
    }

    public void setProgress(int progress){
        mProgress=progress;
        invalidate();
    }

    /**
     * AT_MOST and UNSPECIFIED both return 450, the ring diameter plus one stroke width, without
     * capping at the size in the spec. EXACTLY keeps the given size.
     */
    public int getRealSize(int measureSpec){
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode){
            case MeasureSpec.AT_MOST:
                size =(int) (mRadius*2 + mStrokeWidth);
                break;
            case MeasureSpec.UNSPECIFIED:
                size =(int) (mRadius*2 + mStrokeWidth);
                break;
            case MeasureSpec.EXACTLY:
                break;
        }
        return size;
    }

    private void initRect(){
        // The rect is built on the first draw after each measure, so it follows size changes.
        if (mRect==null) {
            mRect = new RectF();
            // Centres a square the size of the ring's diameter in the view. Example: a 450 by 450
            // view gives x = y = (450 - 400) / 2 = 25 and bounds from 25 to 425, so the 50-pixel
            // stroke reaches from 0 to 450.
            int x = (int)(mWidth - mRadius*2)/2;
            int y = (int)(mHeight - mRadius*2)/2;
            mRect.set(x,y, (int)(x + mRadius * 2),(int)(y + mRadius * 2));
        }
    }
}
