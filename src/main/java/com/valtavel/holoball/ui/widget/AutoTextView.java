/*
 * Draws its own text in place of the EditText's normal rendering: onDraw grows a text size in
 * steps of 5 until the text fills the view width less 100 pixels. Then, by the mode set through
 * setType and the text length, it either centres the whole string or places each character at its
 * own point, so the characters form an arch (mode 1) or a bowl in the lower half (mode 3).
 * setColor and setType store state that the next draw reads, and request that draw through
 * invalidate. getBitmap runs the same draw path into a new bitmap, so the image matches what the
 * screen shows.
 */
package com.valtavel.holoball.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 自动换算文字的TextView
 */
public class AutoTextView extends EditText {

    /**
     * Text colour, applied to a fresh Paint on every onDraw; it stays black until setColor is
     * called.
     */
    private  int color = Color.BLACK;
    /**
     * These hold the last bitmap made by getBitmap and the canvas over it; each call replaces
     * both.
     */
    private Canvas imgCanvas;
    private Bitmap imgBitmap;

    /**
     * Layout mode. Modes 1 and 3 place characters one by one for lengths 3 to 7, and mode 2 always
     * centres the whole text. Any other value makes onDraw draw nothing.
     */
    private int type = 1; //1东南西北, 2上下, 3后下

    public AutoTextView(Context context) {
        super(context);
        init();
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Renders the view at its current size into a new RGB_565 bitmap through draw, which paints
     * the background and then calls onDraw. Before layout, while width or height is 0,
     * Bitmap.createBitmap throws IllegalArgumentException.
     */
    public Bitmap getBitmap() {
        imgBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        imgCanvas = new Canvas(imgBitmap);
        draw(imgCanvas);
        return imgBitmap;
    }

    /**
     * Every constructor calls this, so the view starts on a black background, which draw paints
     * beneath the custom text.
     */
    private void init(){
        setBackgroundColor(getResources().getColor(android.R.color.black));
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor(){
        return color;
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    /**
     * onDraw never calls super.onDraw, so the EditText's own text and cursor do not appear; only
     * the drawing below does.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        String str = getText().toString();
        // Empty text leaves only the background visible.
        if (str.isEmpty()) {
            return;
        }

        // The text length picks the layout. Lengths above 7 in types 1 and 3 are sized by the
        // whole text but draw nothing.
        int textLength = str.length();

        // Any exception from measuring or drawing is caught below and printed, which ends this
        // frame with whatever was already drawn.
        try {
            //设置画笔
            Paint paint = new Paint();
            paint.setColor(color);
            // Starting size. The loop below only grows it, so 5 is the smallest size ever drawn.
            int size = 5;
            paint.setTextSize(size);

            //字体大小换算
            while (true){
                float textWidth = 0;
                // A mode outside 1 to 3 leaves the loop at once, and no branch below matches it
                // either.
                if (type != 1 && type != 2 && type != 3) {
                    break;
                }
                switch (type){
                    case 1:
                    case 3:
                        // In modes 1 and 3, lengths 5 to 7 are sized by their first 4 or 5
                        // characters only, while lengths 1 to 4 measure the whole string.
                        switch (textLength){
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            default:
                                textWidth = paint.measureText(str);
                                break;
                            case 5:
                                textWidth = paint.measureText(str, 0,4);
                                break;
                            case 6:
                            case 7:
                                textWidth = paint.measureText(str, 0,5);
                                break;
                        }
                        break;
                    case 2:
                        textWidth = paint.measureText(str);
                        break;
                }
                // Grows the size by 5 until the measured width reaches the view width minus 100.
                // Example: a 600-pixel view gives a limit of 500; if the text measures about 2
                // pixels per unit of size, the size rises 5, 10, ... up to 250, the first size
                // with a width of 500. A view 100 pixels wide or less keeps size 5.
                if (textWidth < getWidth() - 100){
                    size +=5;
                    paint.setTextSize(size);
                }else {
                    break;
                }
            }

            /** 东南西北 */
            if (type ==1) {
                // From here, size holds the final text size, and the per-character layouts use it
                // as the extent of one glyph when offsetting from edges and centre.
                switch (textLength) {
                    case 1:
                    case 2:
                        Rect rt;
                        // Same test as textLength == 2. Two characters are centred in the top
                        // two-thirds of the view, and one character in the whole view.
                        if (str.length() == 2) {
                            rt = new Rect(0,0,getWidth(),getHeight()- getHeight()/3);
                        }else {
                            rt = new Rect(0,0,getWidth(),getHeight());
                        }
                        //设置背景
                        paint.setColor(Color.TRANSPARENT);
                        // Filling with a transparent colour in the default source-over mode
                        // changes no pixels, so the background stays as draw painted it.
                        canvas.drawRect(rt,paint);

                        paint.setColor(color);
                        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                        // Baseline that centres the font's top-to-bottom box in rt. Example: rt
                        // from 0 to 300 with metrics top -100 and bottom 20 gives 0 + (300 - 20 -
                        // 100) / 2 + 100 = 190, so the box runs from 90 to 210, with 90 pixels
                        // above and below.
                        int baseline = rt.top + (rt.bottom - rt.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                        //设置居中
                        paint.setTextAlign(Paint.Align.CENTER);
                        //画出文字
                        canvas.drawText(str, rt.centerX(),baseline, paint);
                        break;
                    // Three characters. The first sits at the left and the last at the right, both
                    // on a mid-height baseline and w/15 from their edge, and the middle one is
                    // centred near the top. The right x subtracts size because the paint is still
                    // left-aligned, so x is the glyph's left edge.
                    case 3:
                        paint.setColor(color);
                        canvas.drawText(str,0,1,getWidth()/15, getHeight()/2,paint);
                        canvas.drawText(str,2,3,getWidth()-getWidth()/15-size, getHeight()/2,paint);
                        canvas.drawText(str,1,2,(getWidth()-size)/2,getHeight()/15 + size,paint);
                        break;
                    // Four characters. The ends are placed as for three, and the two middle ones
                    // sit side by side near the top, 10 pixels either side of the centre line.
                    case 4:
                        paint.setColor(color);
                        canvas.drawText(str,0,1,getWidth()/15, getHeight()/2,paint);
                        canvas.drawText(str,3,4,getWidth()-getWidth()/15 -size, getHeight()/2,paint);
                        canvas.drawText(str,1,2,getWidth()/2 -size - 10,getHeight()/15 + size,paint);
                        canvas.drawText(str,2,3,getWidth()/2 + 10,getHeight()/15 + size,paint);
                        break;
                    // Five characters. The ends sit at mid-height, characters 1 and 2 sit near the
                    // top on either side of centre, and character 3 is centred 30 pixels above
                    // them.
                    case 5:
                        paint.setColor(color);
                        canvas.drawText(str,0,1, getWidth()/15, getHeight()/2,paint);
                        canvas.drawText(str,4,5, getWidth()-getWidth()/15 -size, getHeight()/2,paint);
                        canvas.drawText(str,1,2, getWidth()/2 -size - size/2,getHeight()/15 + size,paint);
                        canvas.drawText(str,2,3, getWidth()/2 + size/2,getHeight()/15 + size,paint);
                        canvas.drawText(str,3,4, getWidth()/2 - size/2,getHeight()/15 - 30 +size,paint);
                        break;
                    // Six characters form an arch. The ends sit on the mid-height baseline,
                    // characters 1 and 4 one size higher, and characters 2 and 3 one and a half
                    // sizes higher, meeting at the centre line.
                    case 6:
                        paint.setColor(color);
                        canvas.drawText(str, 0, 1, getWidth()/15, getHeight()/2, paint);
                        canvas.drawText(str, 5, 6, getWidth()-getWidth()/15-size, getHeight()/2, paint);
                        canvas.drawText(str, 1, 2, getWidth()/2 - size - size, getHeight()/2 - size, paint);
                        canvas.drawText(str, 4, 5, getWidth()/2 + size, getHeight()/2 - size, paint);
                        canvas.drawText(str, 2, 3, getWidth()/2 - size, getHeight()/2 - size - size/2, paint);
                        canvas.drawText(str, 3, 4, getWidth()/2, getHeight()/2 - size - size/2, paint);
                        break;
                    // Seven characters form a steeper arch. With size 40, the baselines from the
                    // ends inward sit 20 below mid-height, then 20, 50 and 70 above it, the last
                    // for the centre character.
                    case 7:
                        paint.setColor(color);
                        canvas.drawText (str, 0, 1, getWidth() / 15, getHeight() / 2 + size / 2, paint);
                        canvas.drawText (str, 6, 7, getWidth() - getWidth() / 15 - size, getHeight() / 2 + size/2, paint);
                        canvas.drawText (str, 1, 2, getWidth() / 2 - size-size - size/3, getHeight() / 2 - size/2, paint);
                        canvas.drawText (str, 5, 6, getWidth() / 2 + size+size/3, getHeight() / 2 - size/2 , paint);
                        canvas.drawText (str, 2, 3, getWidth() / 2 - size - size/2, getHeight() / 2 - size - size/4 , paint);
                        canvas.drawText (str, 4, 5, getWidth() / 2 + size/2, getHeight() / 2 - size - size/4 , paint);
                        canvas.drawText (str, 3, 4, getWidth() / 2 - size / 2, getHeight() / 2 - size * 2 + size/4, paint);
                        break;
                }
            }else if (type == 2) { // 上下
                // Mode 2 ignores the length and centres the whole string in the full view, using
                // the same baseline formula as mode 1.
                Rect rt = new Rect(0,0,getWidth(),getHeight());
                //设置背景
                paint.setColor(Color.TRANSPARENT);
                canvas.drawRect(rt,paint);

                paint.setColor(color);
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                int baseline = rt.top + (rt.bottom - rt.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                //设置居中
                paint.setTextAlign(Paint.Align.CENTER);
                //画出文字
                canvas.drawText(str, rt.centerX(),baseline, paint);
            }else if (type == 3) { // 左下
                // Mode 3 mirrors mode 1 into the lower half. One character fills the whole view,
                // and two are centred in the band from h/2 down to two-thirds of the height.
                // Longer texts form a bowl whose middle characters sit lower than the ends.
                switch (textLength) {
                    case 1:
                    case 2:
                        Rect rt;
                        if (str.length() == 2) {
                            rt = new Rect(0, getHeight()/2,getWidth(),getHeight()- getHeight()/3);
                        }else {
                            rt = new Rect(0,0,getWidth(),getHeight());
                        }
                        //设置背景
                        paint.setColor(Color.TRANSPARENT);
                        canvas.drawRect(rt,paint);

                        paint.setColor(color);
                        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                        int baseline = rt.top + (rt.bottom - rt.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                        //设置居中
                        paint.setTextAlign(Paint.Align.CENTER);
                        //画出文字
                        canvas.drawText(str, rt.centerX(),baseline, paint);
                        break;
                    case 3:
                        paint.setColor(color);
                        canvas.drawText(str,0,1,getWidth()/15, getHeight()/2 + getHeight()/5,paint);
                        canvas.drawText(str,2,3,getWidth()-getWidth()/15-size, getHeight()/2 + getHeight()/5,paint);
                        canvas.drawText(str,1,2,(getWidth()-size)/2,getHeight()/2 + getHeight()/4 + size/2,paint);
                        break;
                    case 4:
                        paint.setColor(color);
                        canvas.drawText(str, 0,1, getWidth()/15, getHeight()/2 + getHeight()/7, paint);
                        canvas.drawText(str, 3,4, getWidth()-getWidth()/15-size, getHeight()/2 + getHeight()/7, paint);
                        canvas.drawText (str, 1,2, getWidth() / 2 - size - 10, getHeight() / 2 + getHeight()/4 + size/2, paint);
                        canvas.drawText (str, 2,3, getWidth() / 2 + 10, getHeight() / 2  + getHeight()/4 + size/2, paint);
                        break;
                    // Five characters. The ends sit at h/2 + h/7, characters 1 and 3 sit lower on
                    // either side of centre, and character 2 is centred a further 30 pixels down;
                    // here the middle index is 2, not 3 as in mode 1.
                    case 5:
                        paint.setColor(color);
                        canvas.drawText(str,0,1, getWidth()/15, getHeight()/2 + getHeight()/7,paint);
                        canvas.drawText(str,4,5, getWidth()-getWidth()/15 -size, getHeight()/2+ getHeight()/7,paint);
                        canvas.drawText(str,1,2, getWidth()/2 -size - size/2,getHeight()/2+ getHeight()/4 + size/2 ,paint);
                        canvas.drawText(str,3,4, getWidth()/2 + size/2,getHeight()/2 + getHeight()/4+ size/2,paint);
                        canvas.drawText(str,2,3, getWidth()/2 - size/2,getHeight()/2+ getHeight()/4 + size/2 + 30,paint);
                        break;
                    case 6:
                        paint.setColor(color);
                        canvas.drawText(str, 0, 1, getWidth()/15, getHeight()/2 + getHeight()/7, paint);
                        canvas.drawText(str, 5, 6, getWidth()-getWidth()/15 -size, getHeight()/2 + getHeight()/7 , paint);
                        canvas.drawText(str, 1, 2, getWidth()/2 - size - size, getHeight()/2 + getHeight()/4 + size/3, paint);
                        canvas.drawText(str, 4, 5, getWidth()/2 + size, getHeight()/2  + getHeight()/4 + size/3 , paint);
                        canvas.drawText(str, 2, 3, getWidth()/2 - size, getHeight()/2 + getHeight()/4 + size/2 + 30, paint);
                        canvas.drawText(str, 3, 4, getWidth()/2, getHeight()/2  + getHeight()/4 + size/2 + 30, paint);
                        break;
                    // Seven characters. From the ends inward, the baselines sit at h/2, h/2 +
                    // size, h/2 + 2 size and h/2 + 2.5 size, the inverse of mode 1's arch.
                    case 7:
                        paint.setColor(color);
                        canvas.drawText (str, 0, 1, getWidth() / 15, getHeight() / 2 , paint);
                        canvas.drawText (str, 6, 7, getWidth() - getWidth() / 15 - size, getHeight() / 2 , paint);
                        canvas.drawText (str, 1, 2, getWidth() / 2 - size-size - size/3, getHeight() / 2 + size, paint);
                        canvas.drawText (str, 5, 6, getWidth() / 2 + size+size/3, getHeight() / 2  + size , paint);
                        canvas.drawText (str, 2, 3, getWidth() / 2 - size - size/2, getHeight() / 2 + size + size , paint);
                        canvas.drawText (str, 4, 5, getWidth() / 2 + size/2, getHeight() / 2 + size + size , paint);
                        canvas.drawText (str, 3, 4, getWidth() / 2 - size / 2, getHeight() / 2 + size * 2 +size/2, paint);
                        break;
                }
            }
        }catch (Exception e){
            // Errors are only printed; the next invalidate draws the view again from the start.
            e.printStackTrace();
        }
    }
}
