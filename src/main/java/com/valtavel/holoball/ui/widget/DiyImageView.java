/*
 * A square drawing view that stacks four layers on each redraw: a solid colour fill, an optional
 * centred background image, a bitmap of styled text and a bitmap of committed finger strokes, with
 * the stroke still in progress painted on top. Layout must come first, because onMeasure forces
 * the height to equal the width and is the only place that records the size and first allocates
 * the stroke and text bitmaps that setText, setType, undo and clearPaint rebuild at that size.
 * Touch events grow a Path; lifting the finger paints it into the stroke bitmap and pushes it,
 * with a copy of its paint, onto a list that undo replays. drawText picks a font size and arranges
 * the characters flat, as an arch or as a dip, depending on the style type and the text length.
 */
package com.valtavel.holoball.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.valtavel.holoball.utils.ImageUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义控件
 */
public class DiyImageView extends View {
	/**
	 * Minimum movement in pixels on either axis before a move event extends the stroke; smaller
	 * jitters are dropped.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	// 保存Path路径的集合,用List集合来模拟栈
	private static List<DrawPath> savePath;
	/**
	 * Stroke paint for the live path and for committing it; colour and width setters change it,
	 * and each new stroke takes a snapshot of it.
	 */
	private Paint mPaint;
	/**
	 * Last accepted touch point, used as the control point of the next curve segment and as the
	 * end point on finger lift.
	 */
	private float mX, mY;// 临时点坐标
	/**
	 * Stroke in progress; non-null only between a down and an up event, and onDraw paints it only
	 * while it is non-null.
	 */
	private Path mPath;
	/**
	 * Record for the stroke in progress, pushed onto the undo list on finger lift.
	 */
	private DrawPath dp;// 记录Path路径的对象

	/**
	 * Set once, on the first measure, to the measured width; every later layer bitmap is created
	 * at this size.
	 */
	private int screenWidth; // 屏幕宽
	/**
	 * Always equal to screenWidth, since onMeasure makes the view square.
	 */
	private int screenHeight; // 屏幕高
	private Bitmap bitmapBackground = null; // 背景图
	/**
	 * Committed strokes layer, drawn above the text layer; undo and clearPaint replace it with a
	 * blank bitmap.
	 */
	private Bitmap mBitmap = null; // 画笔图
	private Bitmap mTextBitmap = null;	// 文本显示图

	/**
	 * Draws into mBitmap; it has no target until onMeasure binds it.
	 */
	private Canvas mCanvas;
	/**
	 * Draws into mTextBitmap; every text setter rebinds it to a fresh bitmap before drawText runs.
	 */
	private Canvas mTextCanvas;

	/**
	 * Holds the snapshot from the most recent getBitmap call.
	 */
	private Bitmap imgBitmap;
	private Canvas imgCanvas;
	private Paint mBitmapPaint;// 画布的画笔

	private String text = ""; // 输入显示的汉字
	/**
	 * Style number read by drawText: 1 arches multi-character text upward, 3 mirrors it downward,
	 * 2 draws a single centred line; other values draw nothing.
	 */
	private int type = 1;     // 风格类型
	/**
	 * Nothing in this class sets it to true; when true, drawChar fills each character cell green
	 * before drawing the glyph.
	 */
	private boolean textTextBg = false;	// 测试需要，要给汉字加个绿色底
	/**
	 * Colour that onDraw fills first; it stands in for the standard View background because
	 * setBackgroundColor is overridden.
	 */
	private int bgColor = Color.BLACK; // 背景色

	/**
	 * Renders the whole view, with background, text, strokes and any live stroke, into a new
	 * bitmap the size of the view. RGB_565 has no alpha channel, so transparent areas come out
	 * opaque. A new bitmap is allocated on every call.
	 */
	public Bitmap getBitmap() {
		imgBitmap = Bitmap.createBitmap(this.getWidth(),
				this.getHeight(), Bitmap.Config.RGB_565);
		imgCanvas = new Canvas(imgBitmap);

		// draw runs onDraw against this canvas, so the snapshot shows exactly what is on screen.
		this.draw(imgCanvas);

		return imgBitmap;
	}

	// 记录路径的对象
	private class DrawPath {
		/**
		 * The Path object that the view drew live; it is not changed after finger lift.
		 */
		public Path path;// 路径
		/**
		 * A copy of the stroke paint taken at touch down, so undo redraws each stroke with the
		 * colour and width it was drawn with.
		 */
		public Paint paint;// 画笔
	}

	/**
	 * All three constructors end in init, so the paints, canvases and undo list are in place
	 * whatever path inflates the view.
	 */
	public DiyImageView(Context context) {
		super(context);
		init();
	}

	public DiyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DiyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Because setBackgroundColor is overridden, this only sets bgColor to black and requests a
		// redraw; it does not set a View background drawable.
		this.setBackgroundColor(getResources().getColor(android.R.color.black));

		// The canvases start without a bitmap; onMeasure attaches them once the size is known.
		mCanvas = new Canvas();
		mTextCanvas = new Canvas();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);// Paint.DITHER_FLAG 使位图显示的更平滑
		// 初始化画笔
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置抗锯齿
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);// 设置外边缘
		mPaint.setStrokeCap(Paint.Cap.ROUND);// 形状
		mPaint.setStrokeWidth(5f);// 画笔宽度

		// savePath is static, so all instances share one list, and each new instance's init
		// replaces it with an empty list.
		savePath = new ArrayList<DrawPath>();
	}

	/**
	 * 设置背景图
	 *
	 * @param s
	 */
	public void setBackgroundImg(String s) {
		// A null or empty path leaves the current background image unchanged.
		if (null != s && !s.isEmpty()) {
			// If the file cannot be opened, the exception is printed, is stays null and no image
			// is loaded.
			FileInputStream is = null;
			try {
				is = new FileInputStream(s);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (null != is) {
				// 流只用于检查文件是否可读，用完即关闭
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The image is resized to fit only in onMeasure on the first layout; an image set
				// after that keeps the size returned here and is centred in onDraw.
				bitmapBackground = ImageUtil.getBitmapByPath(s);
				invalidate();
			}
		}
	}

	/**
	 * 设置风格类型
	 *
	 * @param c
	 */
	public void setType(int c) {
		// Needs a measured view: screenWidth and screenHeight stay 0 until onMeasure runs. The
		// fresh bitmap wipes the previous text before it is redrawn in the new style.
		mTextBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mTextCanvas.setBitmap(mTextBitmap);

		// Set before drawText, which reads type for both sizing and layout.
		type = c;
		drawText();
		invalidate();
	}

	/**
	 * 设置画笔颜色
	 *
	 * @param c
	 */
	public void setPaintColor(int c) {
		// Affects the next stroke and the next text rendering; committed strokes keep their own
		// paint copies.
		mPaint.setColor(c);
	}

	/**
	 * 获取画笔颜色
	 *
	 * @return
	 */
	public int getPaintColor() {
		return mPaint.getColor();
	}

	/**
	 * 设置画笔宽度
	 *
	 * @param c
	 */
	public void setPaintWidth(int c) {
		// Takes effect from the next touch down, when the paint is copied into the new stroke
		// record.
		mPaint.setStrokeWidth(c);
	}

	/**
	 * 设置背景颜色
	 *
	 * @param c
	 */
	@Override
	public void setBackgroundColor(int c) {
		// Stores the colour instead of calling the superclass, so onDraw paints it as the first
		// layer under everything else.
		bgColor = c;
		invalidate();
	}

	/**
	 * 获取背景颜色
	 *
	 * @return
	 */
	public int getBackgroundColor() {
		return bgColor;
	}

	/**
	 * Keeps the measured width and forces the height to match, e.g. a measured 720 x 1280 becomes
	 * 720 x 720.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int screenW = getMeasuredWidth();
		int screenH = screenW;
		setMeasuredDimension(screenW, screenH);

		// The layer bitmaps are allocated only once; undo and clearPaint later keep mBitmap
		// non-null, so a later size change does not resize the layers.
		if (mBitmap == null) {
			screenWidth = screenW;
			screenHeight = screenH;
			mBitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
			mCanvas.setBitmap(mBitmap);
			mTextBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			mTextCanvas.setBitmap(mTextBitmap);
			if (bitmapBackground != null) {
				// Scales a background image set before the first layout to the square view size.
				bitmapBackground = ImageUtil.resizeImage(bitmapBackground, screenW, screenH);
			}
		}
	}

	/**
	 * Paint order is fill colour, background image, text layer, committed strokes, live stroke, so
	 * later layers cover earlier ones.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(bgColor);

		if (bitmapBackground != null) {
			// Centres the background image, e.g. a 500 x 400 image in a 720 view gives x = 110, y
			// = 160; a larger image gets negative offsets and is cropped evenly.
			int x = (screenWidth - bitmapBackground.getWidth()) / 2;
			int y = (screenHeight - bitmapBackground.getHeight()) / 2;

			canvas.drawBitmap(bitmapBackground, x, y, null);
		}

		if (mTextBitmap != null) {
			canvas.drawBitmap(mTextBitmap, 0, 0, null);
		}

		// mBitmap is drawn without a null check, so onDraw relies on onMeasure having allocated it
		// first.
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		// Shows the stroke while the finger is still down; touch_up clears mPath once the stroke
		// is committed to mBitmap.
		if (mPath != null) {
			canvas.drawPath(mPath, mPaint);
		}
	}

	/**
	 * 设置文字
	 *
	 * @param c
	 */
	public void setText(String c) {
		// A null argument makes drawText throw on its emptiness check, which sits outside its try
		// block.
		text = c;

		// A fresh bitmap discards the previous text; with empty text drawText returns and the
		// layer stays blank.
		mTextBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mTextCanvas.setBitmap(mTextBitmap);

		drawText();
		invalidate();
	}

	/**
	 * 绘制汉字
	 */
	private void drawText() {
		// Empty text leaves the freshly cleared text layer blank.
		if (text.isEmpty()) {
			return;
		}

		try {
			float width = 0.0f;
			// Starting size for the fitting loop; a type outside 1 to 3 keeps it, and so does a
			// zero-width view, because any measured width is at least getWidth() - 100 = -100.
			int pointSize = 5;
			int color = getPaintColor();
			Paint textPaint = new Paint();
			textPaint.setColor(getPaintColor());
			textPaint.setTextSize(pointSize);

			// Grows the text size by 2 from 5 until a reference run of "国" is at least getWidth()
			// - 100 wide. For example, in a 600 px view two characters stop at the first size
			// where "国国" measures 500 px or more. The run length follows the text length, and for
			// types 1 and 3 lengths 4 and 6 use shorter runs; from 12 characters the text itself is
			// measured. Any type other than 1, 2 or 3 exits at once and draws nothing.
			while (true) {
				if (type == 1 || type == 3) {
					switch (text.length()) {
						case 1:
							width = textPaint.measureText("国");
							break;
						case 2:
							width = textPaint.measureText("国国");
							break;
						case 3:
							width = textPaint.measureText("国国国");
							break;
						case 4:
							width = textPaint.measureText("国国国");
							break;
						case 5:
							width = textPaint.measureText("国国国国");
							break;
						case 6:
							width = textPaint.measureText("国国国国");
							break;
						case 7:
							width = textPaint.measureText("国国国国国");
							break;
						case 8:
							width = textPaint.measureText("国国国国国国国国");
							break;
						case 9:
							width = textPaint.measureText("国国国国国国国国国");
							break;
						case 10:
							width = textPaint.measureText("国国国国国国国国国国");
							break;
						case 11:
							width = textPaint.measureText("国国国国国国国国国国国");
							break;
						default:
							width = textPaint.measureText(text);
					}
				} else if (type == 2) {
					switch (text.length()) {
						case 1:
							width = textPaint.measureText("国");
							break;
						case 2:
							width = textPaint.measureText("国国");
							break;
						case 3:
							width = textPaint.measureText("国国国");
							break;
						case 4:
							width = textPaint.measureText("国国国国");
							break;
						case 5:
							width = textPaint.measureText("国国国国国");
							break;
						case 6:
							width = textPaint.measureText("国国国国国国");
							break;
						case 7:
							width = textPaint.measureText("国国国国国国国");
							break;
						case 8:
							width = textPaint.measureText("国国国国国国国国");
							break;
						case 9:
							width = textPaint.measureText("国国国国国国国国国");
							break;
						case 10:
							width = textPaint.measureText("国国国国国国国国国国");
							break;
						case 11:
							width = textPaint.measureText("国国国国国国国国国国国");
							break;
						default:
							width = textPaint.measureText(text);
					}
				} else {
					break;
				}

				// Uses the current view width rather than screenWidth, so sizing follows the
				// laid-out width.
				if (width < getWidth() - 100) {
					pointSize += 2;
					textPaint.setTextSize(pointSize);
				} else {
					break;
				}
			}

			// Cell width is one character at the final size; per-character layouts place each cell
			// by this width.
			float charWidth = textPaint.measureText("国");
			textPaint.setTextSize(pointSize);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// ascent is negative, so this is the full line height rounded up; each character cell
			// uses it as its height.
			float charHeight = (float) Math.ceil(fm.descent - fm.ascent);
			float widgetWidth = getMeasuredWidth();
			float widgetHeight = getMeasuredHeight();
			Log.i("DiyImageView", "#################### widgetWidth = " + getWidth()
					+ ", widgetHeight = " + getHeight()
					+ ", charWidth = " + charWidth + ", charHeight = " + charHeight
					+ ", pointSize = " + pointSize);

			// Types 1 and 3 share their per-length cases except for the vertical direction: type 1
			// lifts the middle characters, type 3 lowers them. Lengths of 12 or more match no
			// case, so after sizing nothing is drawn.
			if (type == 1) {
				switch (text.length()) {
					// One character centred both ways in the view.
					case 1:
						float x = (getWidth() - charWidth) / 2;
						float y = (getHeight() - charHeight) / 2;
						RectF rect = new RectF(x, y, x + charWidth, y + charHeight);

						drawChar(text.substring(0, 1), color, textPaint, rect);
						break;
					case 2:
						// Two adjacent cells centred as a pair, e.g. width 600 and charWidth 200
						// gives x = 100, then 300.
						x = (widgetWidth - charWidth * 2) / 2;
						y = (widgetHeight - charHeight) / 2;

						for (int i = 0; i < text.length(); i++) {
							rect = new RectF(x, y, x + charWidth, y + charHeight);
							drawChar(text.substring(i, i+1), color, textPaint, rect);
							x = x + charWidth;

							// 有两个
							if (i >= 2) {
								break;
							}
						}
						break;
					case 3:
						// Carries the right edge of the previous cell so the next one abuts it.
						float xTmp = 0.0f;
						for (int i = 0; i < text.length(); i++) {
							if (i == 0) {
								// Three abutting cells centred as a group, e.g. width 600 and
								// charWidth 160 gives x = 60, 220, 380; only the middle one is
								// raised by charHeight / 1.3.
								x = (widgetWidth - charWidth * 3) / 2;
								y = (widgetHeight - charHeight) / 2;
							} else if (i == 1) {
								x = xTmp;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.3));
							} else if (i == 2) {
								x = xTmp;
								y = (widgetHeight - charHeight) / 2;
							} else {
								continue;
							}

							rect = new RectF(x, y, x + charWidth, y + charHeight);
							drawChar(text.substring(i, i+1), color, textPaint, rect);
							xTmp = x + charWidth;
						}
						break;
					case 4:
						for (int i = 0; i < text.length(); i++) {
							if (i == 0) {
								// The outer characters sit at the left and right edges on the
								// vertical centre, while the middle two abut at the centre line
								// and are raised.
								x = 0;
								y = (widgetHeight - charHeight) / 2;
							} else if (i == 1) {
								x = widgetWidth / 2 - charWidth;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.3));
							} else if (i == 2) {
								x = widgetWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.3));
							} else if (i == 3) {
								x = widgetWidth - charWidth;
								y = (widgetHeight - charHeight) / 2;
							} else {
								continue;
							}

							rect = new RectF(x, y, x + charWidth, y + charHeight);
							drawChar(text.substring(i, i+1), color, textPaint, rect);
						}
						break;
					case 5:
						for (int i = 0; i < text.length(); i++) {
							if (i == 0) {
								// Five characters form a symmetric arch: the ends are inset by
								// half a cell and lowered by charHeight / 1.3, the next pair is
								// one line higher and inset a quarter cell, and the middle one is
								// a further charHeight / 1.3 higher and centred.
								x = charWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.3));
							} else if (i == 1) {
								x = charWidth / 4;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.3 - charHeight));
							} else if (i == 2) {
								x = (widgetWidth - charWidth) / 2;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.3
										 - charHeight - charHeight / 1.3));
							} else if (i == 3) {
								x = widgetWidth - charWidth - charWidth / 4;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.3 - charHeight));
							} else if (i == 4) {
								x = widgetWidth - charWidth - charWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.3));
							} else {
								continue;
							}

							rect = new RectF(x, y, x + charWidth, y + charHeight);
							drawChar(text.substring(i, i+1), color, textPaint, rect);
						}
						break;
					case 6:
						// Same arch as five characters, except the two peak characters abut on
						// either side of the centre line.
						for (int i = 0; i < text.length(); i++) {
							if (i == 0) {
								x = charWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.3));
							} else if (i == 1) {
								x = charWidth / 4;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.3 - charHeight));
							} else if (i == 2) {
								x = widgetWidth / 2 - charWidth;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.3
										 - charHeight - charHeight / 1.3));
							} else if (i == 3) {
								x = widgetWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.3
										 - charHeight - charHeight / 1.3));
							} else if (i == 4) {
								x = widgetWidth - charWidth - charWidth / 4;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.3 - charHeight));
							} else if (i == 5) {
								x = widgetWidth - charWidth - charWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.3));
							} else {
								continue;
							}

							rect = new RectF(x, y, x + charWidth, y + charHeight);
							drawChar(text.substring(i, i+1), color, textPaint, rect);
						}
						break;
					case 7:
						// Seven characters use a wider drop of charHeight / 1.1 at the ends and
						// smaller steps of charHeight / 1.3 and charHeight / 1.8 towards the
						// single centred peak.
						for (int i = 0; i < text.length(); i++) {
							if (i == 0) {
								x = charWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.1));
							} else if (i == 1) {
								x = charWidth / 4;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.1 - charHeight));
							} else if (i == 2) {
								x = widgetWidth / 2 - charWidth - charWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.1
										 - charHeight - charHeight / 1.3));
							} else if (i == 3) {
								x = (widgetWidth - charWidth) / 2;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.1
										 - charHeight - charHeight / 1.3 - charHeight / 1.8));
							} else if (i == 4) {
								x = widgetWidth / 2 + charWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.1
										 - charHeight - charHeight / 1.3));
							} else if (i == 5) {
								x = widgetWidth - charWidth - charWidth / 4;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.1 - charHeight));
							} else if (i == 6) {
								x = widgetWidth - charWidth - charWidth / 2;
								y = (float) (((widgetHeight - charHeight)/ 2 + charHeight / 1.1));
							} else {
								continue;
							}

							rect = new RectF(x, y, x + charWidth, y + charHeight);
							drawChar(text.substring(i, i+1), color, textPaint, rect);
						}
						break;
					case 8:
						// Eight to eleven characters are drawn as one centred line at the fitted
						// size, not as separate cells.
						RectF centerRect = new RectF(0, 0, getWidth(), getHeight());
						textPaint.setColor(Color.TRANSPARENT);
						mTextCanvas.drawRect(centerRect, textPaint);
						textPaint.setColor(color);
						Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
						// fmi.top is negative, so this centres the top-to-bottom text box in the
						// view, e.g. height 600, top -100, bottom 30 gives (600 - 30 - 100) / 2 +
						// 100 = 335.
						float baseline8 = centerRect.top
									+ (centerRect.bottom - centerRect.top - fmi.bottom + fmi.top) / 2
									- fmi.top;
						textPaint.setTextAlign(Align.CENTER);
						mTextCanvas.drawText(text, centerRect.centerX(), baseline8, textPaint);
						break;
					case 9:
						RectF centerRect9 = new RectF(0, 0, getWidth(), getHeight());
						textPaint.setColor(Color.TRANSPARENT);
						mTextCanvas.drawRect(centerRect9, textPaint);
						textPaint.setColor(color);
						Paint.FontMetricsInt fmi9 = textPaint.getFontMetricsInt();
						float baseline9 = centerRect9.top
									+ (centerRect9.bottom - centerRect9.top - fmi9.bottom + fmi9.top) / 2
									- fmi9.top;
						textPaint.setTextAlign(Align.CENTER);
						mTextCanvas.drawText(text, centerRect9.centerX(), baseline9, textPaint);
						break;
					case 10:
						RectF centerRect10 = new RectF(0, 0, getWidth(), getHeight());
						textPaint.setColor(Color.TRANSPARENT);
						mTextCanvas.drawRect(centerRect10, textPaint);
						textPaint.setColor(color);
						Paint.FontMetricsInt fmi10 = textPaint.getFontMetricsInt();
						float baseline10 = centerRect10.top
									+ (centerRect10.bottom - centerRect10.top - fmi10.bottom + fmi10.top) / 2
									- fmi10.top;
						textPaint.setTextAlign(Align.CENTER);
						mTextCanvas.drawText(text, centerRect10.centerX(), baseline10, textPaint);
						break;
					case 11:
						RectF centerRect11 = new RectF(0, 0, getWidth(), getHeight());
						textPaint.setColor(Color.TRANSPARENT);
						mTextCanvas.drawRect(centerRect11, textPaint);
						textPaint.setColor(color);
						Paint.FontMetricsInt fmi11 = textPaint.getFontMetricsInt();
						float baseline11 = centerRect11.top
									+ (centerRect11.bottom - centerRect11.top - fmi11.bottom + fmi11.top) / 2
									- fmi11.top;
						textPaint.setTextAlign(Align.CENTER);
						mTextCanvas.drawText(text, centerRect11.centerX(), baseline11, textPaint);
						break;
				}
			} else if (type == 2) {
				// Type 2 draws any length as one centred line, using the same baseline centring as
				// the long-text cases above.
				RectF centerRect = new RectF(0, 0, getWidth(), getHeight());
				textPaint.setColor(Color.TRANSPARENT);
				mTextCanvas.drawRect(centerRect, textPaint);
				textPaint.setColor(color);
				Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
				float baseline = centerRect.top
							+ (centerRect.bottom - centerRect.top - fmi.bottom + fmi.top) / 2
							- fmi.top;
				textPaint.setTextAlign(Align.CENTER);
				mTextCanvas.drawText(text, centerRect.centerX(), baseline, textPaint);
			} else if (type == 3) {
				// Mirror of the type 1 layouts: each vertical offset that type 1 subtracts is
				// added here, so the arrangements dip instead of arch.
				switch (text.length()) {
					case 1:
						float x = (getWidth() - charWidth) / 2;
						float y = (getHeight() - charHeight) / 2;
						RectF rect = new RectF(x, y, x + charWidth, y + charHeight);

						drawChar(text.substring(0, 1), color, textPaint, rect);
						break;
					case 2:
						x = (widgetWidth - charWidth * 2) / 2;
						y = (widgetHeight - charHeight) / 2;

						for (int i = 0; i < text.length(); i++) {
							rect = new RectF(x, y, x + charWidth, y + charHeight);
							drawChar(text.substring(i, i+1), color, textPaint, rect);
							x = x + charWidth;

							if (i >= 2) {
								break;
							}
						}
						break;
					case 3:
						float xTmp = 0.0f;
						for (int i = 0; i < text.length(); i++) {
							if (i == 0) {
								x = (widgetWidth - charWidth * 3) / 2;
								y = (widgetHeight - charHeight) / 2;
							} else if (i == 1) {
								x = xTmp;
								// The middle of three characters drops below the centre line by
								// charHeight / 1.3.
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.3));
							} else if (i == 2) {
								x = xTmp;
								y = (widgetHeight - charHeight) / 2;
							} else {
								continue;
							}

							rect = new RectF(x, y, x + charWidth, y + charHeight);
							drawChar(text.substring(i, i+1), color, textPaint, rect);
							xTmp = x + charWidth;
						}
						break;
					case 4:
						// Edge characters stay on the centre line while the middle two drop and
						// abut at the centre.
						for (int i = 0; i < text.length(); i++) {
							if (i == 0) {
								x = 0;
								y = (widgetHeight - charHeight) / 2;
							} else if (i == 1) {
								x = widgetWidth / 2 - charWidth;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.3));
							} else if (i == 2) {
								x = widgetWidth / 2 + 0;
								y = (float) (((widgetHeight - charHeight) / 2 + charHeight / 1.3));
							} else if (i == 3) {
								x = widgetWidth - charWidth;
								y = (widgetHeight - charHeight) / 2;
							} else {
								continue;
							}

							rect = new RectF(x, y, x + charWidth, y + charHeight);
							drawChar(text.substring(i, i+1), color, textPaint, rect);
						}
						break;
					case 5:
						for (int i = 0; i < text.length(); i++) {
							if (i == 0) {
								x = charWidth / 2;
								// Five characters form a dip: the ends are raised by charHeight /
								// 1.3 and each step inward moves down, with the lowest one
								// centred.
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.3));
							} else if (i == 1) {
								x = charWidth / 4;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.3 + charHeight));
							} else if (i == 2) {
								x = (widgetWidth - charWidth) / 2;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.3
										 + charHeight + charHeight / 1.3));
							} else if (i == 3) {
								x = widgetWidth - charWidth - charWidth / 4;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.3 + charHeight));
							} else if (i == 4) {
								x = widgetWidth - charWidth - charWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.3));
							} else {
								continue;
							}

							rect = new RectF(x, y, x + charWidth, y + charHeight);
							drawChar(text.substring(i, i+1), color, textPaint, rect);
						}
						break;
					case 6:
						// As with five characters, but the two lowest characters abut at the
						// centre line.
						for (int i = 0; i < text.length(); i++) {
							if (i == 0) {
								x = charWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.3));
							} else if (i == 1) {
								x = charWidth / 4;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.3 + charHeight));
							} else if (i == 2) {
								x = widgetWidth / 2 - charWidth;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.3
										 + charHeight + charHeight / 1.3));
							} else if (i == 3) {
								x = widgetWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.3
										 + charHeight + charHeight / 1.3));
							} else if (i == 4) {
								x = widgetWidth - charWidth - charWidth / 4;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.3 + charHeight));
							} else if (i == 5) {
								x = widgetWidth - charWidth - charWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.3));
							} else {
								continue;
							}

							rect = new RectF(x, y, x + charWidth, y + charHeight);
							drawChar(text.substring(i, i+1), color, textPaint, rect);
						}
						break;
					case 7:
						// Seven characters start charHeight / 1.1 above the centre at the ends and
						// descend in steps to the single centred lowest character.
						for (int i = 0; i < text.length(); i++) {
							if (i == 0) {
								x = charWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.1));
							} else if (i == 1) {
								x = charWidth / 4;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.1 + charHeight));
							} else if (i == 2) {
								x = widgetWidth / 2 - charWidth - charWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.1
										 + charHeight + charHeight / 1.3));
							} else if (i == 3) {
								x = (widgetWidth - charWidth) / 2;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.1
										 + charHeight + charHeight / 1.3 + charHeight / 1.8));
							} else if (i == 4) {
								x = widgetWidth / 2 + charWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.1
										 + charHeight + charHeight / 1.3));
							} else if (i == 5) {
								x = widgetWidth - charWidth - charWidth / 4;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.1
										 + charHeight));
							} else if (i == 6) {
								x = widgetWidth - charWidth - charWidth / 2;
								y = (float) (((widgetHeight - charHeight) / 2 - charHeight / 1.1));
							} else {
								continue;
							}

							rect = new RectF(x, y, x + charWidth, y + charHeight);
							drawChar(text.substring(i, i+1), color, textPaint, rect);
						}
						break;
					case 8:
						RectF centerRect8 = new RectF(0, 0, getWidth(), getHeight());
						textPaint.setColor(Color.TRANSPARENT);
						mTextCanvas.drawRect(centerRect8, textPaint);
						textPaint.setColor(color);
						Paint.FontMetricsInt fmi8 = textPaint.getFontMetricsInt();
						float baseline8 = centerRect8.top
									+ (centerRect8.bottom - centerRect8.top - fmi8.bottom + fmi8.top) / 2
									- fmi8.top;
						textPaint.setTextAlign(Align.CENTER);
						mTextCanvas.drawText(text, centerRect8.centerX(), baseline8, textPaint);
						break;
					case 9:
						RectF centerRect9 = new RectF(0, 0, getWidth(), getHeight());
						textPaint.setColor(Color.TRANSPARENT);
						mTextCanvas.drawRect(centerRect9, textPaint);
						textPaint.setColor(color);
						Paint.FontMetricsInt fmi9 = textPaint.getFontMetricsInt();
						float baseline9 = centerRect9.top
									+ (centerRect9.bottom - centerRect9.top - fmi9.bottom + fmi9.top) / 2
									- fmi9.top;
						textPaint.setTextAlign(Align.CENTER);
						mTextCanvas.drawText(text, centerRect9.centerX(), baseline9, textPaint);
						break;
					case 10:
						RectF centerRect10 = new RectF(0, 0, getWidth(), getHeight());
						textPaint.setColor(Color.TRANSPARENT);
						mTextCanvas.drawRect(centerRect10, textPaint);
						textPaint.setColor(color);
						Paint.FontMetricsInt fmi10 = textPaint.getFontMetricsInt();
						float baseline10 = centerRect10.top
									+ (centerRect10.bottom - centerRect10.top - fmi10.bottom + fmi10.top) / 2
									- fmi10.top;
						textPaint.setTextAlign(Align.CENTER);
						mTextCanvas.drawText(text, centerRect10.centerX(), baseline10, textPaint);
						break;
					case 11:
						RectF centerRect11 = new RectF(0, 0, getWidth(), getHeight());
						textPaint.setColor(Color.TRANSPARENT);
						mTextCanvas.drawRect(centerRect11, textPaint);
						textPaint.setColor(color);
						Paint.FontMetricsInt fmi11 = textPaint.getFontMetricsInt();
						float baseline11 = centerRect11.top
									+ (centerRect11.bottom - centerRect11.top - fmi11.bottom + fmi11.top) / 2
									- fmi11.top;
						textPaint.setTextAlign(Align.CENTER);
						mTextCanvas.drawText(text, centerRect11.centerX(), baseline11, textPaint);
						break;
				}
			}
		} catch (Exception e) {
			// Any exception during sizing or drawing is printed, leaving the text layer with
			// whatever was drawn before the failure.
			e.printStackTrace();
		}
	}


	/**
	 * 画个矩形框，再画一个字
	 *
	 * @param text_
	 * @param color_
	 * @param textPaint
	 * @param rect
	 */
	private void drawChar(String text_, int color_, Paint textPaint, RectF rect) {
		// Fills the cell with the same paint, which is then switched back to the text colour.
		if (textTextBg) {
			textPaint.setColor(Color.GREEN);
			mTextCanvas.drawRect(rect, textPaint);
		}

		textPaint.setColor(color_);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Centres the glyph vertically in its cell, e.g. top 200, bottom 380, ascent -150, bottom
		// 35 gives (580 - 35 + 150) / 2 = 347.5, so the glyph spans 197.5 to 382.5 around the 290
		// centre.
		float baseline = (rect.bottom + rect.top - fm.bottom - fm.ascent) / 2;
		textPaint.setTextAlign(Align.CENTER);
		// Draws only the first character of the given string, horizontally centred on the cell.
		mTextCanvas.drawText(text_, 0, 1, rect.centerX(), baseline, textPaint);
	}

	/**
	 * 手指点下屏幕时调用
	 *
	 * @param x
	 * @param y
	 */
	private void touch_start(float x, float y) {
		// Starts the contour at the touch point and seeds mX and mY, which touch_move and touch_up
		// both read.
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	/**
	 * 手指在屏幕上滑动时调用
	 *
	 * @param x
	 * @param y
	 */
	private void touch_move(float x, float y) {
		// The axes are checked separately, e.g. from (100,100), a move to (102,103) is ignored,
		// while (105,101) is accepted because dx is 5.
		float dx = Math.abs(x - mX);
		float dy = Math.abs(mY - y);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// 从x1,y1到x2,y2画一条贝塞尔曲线，更平滑(直接mPath.lineTo也是可以的)
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			// The accepted point becomes the control point of the next segment, so the curve runs
			// through the midpoints between touch samples.
			mX = x;
			mY = y;
		}
	}

	/**
	 * 手指离开屏幕时调用
	 */
	private void touch_up() {
		// Closes the gap from the last midpoint to the last accepted point, which quadTo leaves
		// undrawn.
		mPath.lineTo(mX, mY);
		// 将一条完整的路径保存下来(相当于入栈操作)
		mCanvas.drawPath(mPath, mPaint);
		// Pushes the stroke record created at touch down; undo pops from the end of this list.
		savePath.add(dp);
		// Clearing the live path stops onDraw from painting it a second time on top of mBitmap.
		mPath = null;// 重新置空
	}

	/**
	 * 撤销的核心思想就是将画布清空，
	 * 将保存下来的Path路径最后一个移除掉，
	 * 重新将路径重画在画布上
	 */
	public void undo() {
		// Wipes all strokes; the text and background layers are not touched. Needs a measured view
		// for a non-zero size.
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);// 重新设置画布，相当于清空画布

		// With an empty list the stroke layer is still replaced with a blank bitmap, but no redraw
		// is requested here.
		if (savePath != null && savePath.size() > 0) {
			// Drops the newest stroke, then replays the rest in their original order, each with
			// its own saved paint.
			savePath.remove(savePath.size() - 1);
			for (DrawPath drawPath : savePath) {
				mCanvas.drawPath(drawPath.path, drawPath.paint);
			}
			invalidate();
		}
	}

	public void redo() {
	}

	/**
	 * 清空的主要思想就是初始化画布
	 */
	public void clearPaint() {
		// Resets the stroke and text layers together; bgColor and the background image stay.
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);// 重新设置画布，相当于清空画布

		// The text field keeps its value, so a later setType draws the same text again.
		mTextBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mTextCanvas.setBitmap(mTextBitmap);

		// Empties the undo history, so undo after clearing has nothing to replay.
		savePath.clear();
		invalidate();
	}

	/**
	 * 每次按下、离开、滑动时，都把触屏事件传递给上面写的这三个方法，手指在屏幕上滑动时会不停的重新绘制Path，
	 * 就会出现跟随手指移动的画笔
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Returning true below for every event keeps this view receiving the move and up events
		// that follow a down.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each touch down starts a new Path and record, so strokes never share a Path; the
				// record's paint is copied before touch_start adds the first point.
				mPath = new Path();
				dp = new DrawPath();
				dp.path = mPath;
				// 保存画笔副本，撤销重画时保留当时的颜色和宽度
				dp.paint = new Paint(mPaint);
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			// Commits the stroke to the bitmap and the undo list; an up event with no preceding
			// down here would find mPath null.
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
		}
		// Other actions, such as extra pointers, are consumed without changing the stroke.
		return true;
	}
}
