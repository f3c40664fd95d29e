/*
 * Draws a single line of bold text with a coloured outline by drawing it twice, once with a
 * fill-and-stroke paint and then with a plain fill paint over it. Text, size, stroke width and
 * both colour lists come from XML attributes in init or from the setters, which request layout or
 * redraw as needed. onMeasure sizes the view to the stroked text unless the size is exact and
 * caches the centre and text width that onDraw positions the text with. Colours are
 * ColorStateLists resolved against the drawable state in updateTextColors, which
 * drawableStateChanged calls again when either list is stateful.
 */
package indi.liji.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import indi.liji.common.R;

/**
 * 外描边字体
 */
public class OuterStrokeTextView2 extends View {
	
	private static final String TAG = OuterStrokeTextView2.class.getSimpleName();

	private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
	private static final int DEFAULT_STROKE_COLOR = Color.BLUE;

	private TextPaint mTextPaint;
	/**
	 * Draws the outline layer; its stroke width straddles the glyph edges, half outside and half
	 * inside.
	 */
	private TextPaint mStorkePaint;

	private String mText = "--";
	private float mTextSize = 32;
	
	private int mPaddingLeft;
	private int mPaddingTop;

	/**
	 * 描边宽度
	 */
	private int mStorkeWidth = 4;
	
	/** 当前文本宽度（未描边) */
	private int mTextWidth ;
	/**
	 * Assigned nowhere in the code shown; onDraw positions text from mTextWidth and the cached
	 * centre.
	 */
	private int mTextHeight;

	private ColorStateList mStrokeColorList;
	private ColorStateList mTextColorList;
	
	private int mCurTextColor;
	private int mCurStrokeColor;

	/** 当前布局宽（包括padding） **/
	private int mWidth;
	/** 当前布局高（包括padding） **/
	private int mHeight;

	/**
	 * Half the measured size, set in onMeasure; onDraw centres the text around this point, so
	 * drawing before a measure pass places text at the origin.
	 */
	private float mCenterXF;
	private float mCenterYF;

	/** left, center */
	private int mGravity = Gravity.CENTER;

	public OuterStrokeTextView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 从XML中得到该property的属性值
		init(context, attrs);
	}
	
	public OuterStrokeTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}
	
	public OuterStrokeTextView2(Context context) {
		super(context);
		
		init(context, null);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The super call's result is replaced below; it is kept only because setMeasuredDimension
		// is called again anyway.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		//宽度和高度的两种特殊模式额外考虑：
		//	1. MeasureSpec.AT_MOST(wrap_content)
		//  2. MeasureSpec.UNSPECIFIED(一般view内部使用)
		
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int width = 0;
		int height = 0;

		// 宽度
		if (widthMode == MeasureSpec.EXACTLY) {
			// Non-exact widths use the stroked text width plus one stroke width, e.g. text 100 px
			// and stroke 4 gives 104, and AT_MOST caps that at the parent's size.
			width = MeasureSpec.getSize(widthMeasureSpec);
		} 
		else if (widthMode == MeasureSpec.AT_MOST) {
			//wrap_content, 按描边后的文本宽度计算, 不超过父视图给出的宽度
			width = Math.min((int) Math.ceil(mStorkePaint.measureText(mText) + mStorkeWidth), MeasureSpec.getSize(widthMeasureSpec));
		}
		else if (widthMode == MeasureSpec.UNSPECIFIED) {
			//unspecified, 没有任何限制,所以可以设置任意大小,这里按描边后的文本宽度计算
			width = (int) Math.ceil(mStorkePaint.measureText(mText) + mStorkeWidth);
		} else {
			//其他模式, 同样按描边后的文本宽度计算
			width = (int) Math.ceil(mStorkePaint.measureText(mText) + mStorkeWidth);
		}

		// 高度
		if (heightMode == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} 
		else if (heightMode == MeasureSpec.AT_MOST) {
			// The height uses the font metrics, as onDraw centres ascent to descent.
			height = (int) Math.ceil(mTextPaint.descent() - mTextPaint.ascent() + mStorkeWidth);
		}
		else if (heightMode == MeasureSpec.UNSPECIFIED) {
			height = (int) Math.ceil(mTextPaint.descent() - mTextPaint.ascent() + mStorkeWidth);
		}else {
			height = (int) Math.ceil(mTextPaint.descent() - mTextPaint.ascent() + mStorkeWidth);
		}

		setMeasuredDimension(width, height);

		// Records the chosen size; padding is not added to either measured dimension.
		mWidth = width;
		mHeight = height;

		mCenterXF = getMeasuredWidth() * 0.5f;
		mCenterYF = getMeasuredHeight() * 0.5f;

		mPaddingLeft = getPaddingLeft();
		mPaddingTop = getPaddingTop();

		// Width without the stroke, used by onDraw to centre the glyphs; measured from mTextPaint,
		// which has no stroke width set.
		mTextWidth = (int) mTextPaint.measureText(mText);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Paint sizes and colours are reapplied every frame, so setters only need to update the
		// fields and invalidate.
		mTextPaint.setColor(mCurTextColor);
		mTextPaint.setTextSize(mTextSize);

		mStorkePaint.setColor(mCurStrokeColor);
		mStorkePaint.setTextSize(mTextSize);
		mStorkePaint.setStrokeWidth(mStorkeWidth);

		// 先用描边画笔绘制, 再用文字画笔覆盖绘制
		
		if (mGravity == Gravity.LEFT) {
			// Half the stroke lies left of the text, so the text starts half a stroke in.
			float tmpX = mStorkeWidth * 0.5f;
			// Baseline that centres ascent-to-descent on mCenterYF: ascent -30 and descent 8 give
			// -11, so the baseline sits 11 px below centre.
			float tmpY = mCenterYF - (mTextPaint.descent() + mTextPaint.ascent()) * 0.5f;
			canvas.drawText(mText, tmpX, tmpY, mStorkePaint);
			
			tmpY = mCenterYF - (mStorkePaint.descent() + mStorkePaint.ascent()) * 0.5f;
			canvas.drawText(mText, tmpX, tmpY, mTextPaint);
			
			return;
		}
		
		if(mGravity == Gravity.CENTER) {
			
			// Centres the unstroked width: measured width 104, text width 100 gives x = 2, half
			// the 4 px stroke, so the outline fits.
			float tmpX = mCenterXF - mTextWidth * 0.5f;
			float tmpY = mCenterYF - (mTextPaint.descent() + mTextPaint.ascent()) * 0.5f;
			canvas.drawText(mText, tmpX, tmpY, mStorkePaint);
			
			tmpY = mCenterYF - (mStorkePaint.descent() + mStorkePaint.ascent()) * 0.5f;
			canvas.drawText(mText, tmpX, tmpY, mTextPaint);
			
			return;
		}
	}
	
	@Override
	protected void drawableStateChanged() {
		Log.d(TAG, "drawableStateChanged()");
		super.drawableStateChanged();
		
		// Fixed colour lists cannot change with state, so only stateful lists need a re-resolve.
		if ((mTextColorList != null && mTextColorList.isStateful())
				|| (mStrokeColorList != null && mStrokeColorList.isStateful())) {
			updateTextColors();
		}
	}
	
	/**
	 * Attributes read here feed the fields before the paints exist; paints are built last from the
	 * final mTextSize.
	 */
	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(
					attrs, R.styleable.OuterStrokeTextView);
			
			CharSequence text = a.getText(R.styleable.OuterStrokeTextView_text);
			if (text != null) {
				setText(text.toString());
			}
			
			mTextColorList = a.getColorStateList(R.styleable.OuterStrokeTextView_textColor);
			mStrokeColorList = a.getColorStateList(R.styleable.OuterStrokeTextView_strokeColor);
			
			mTextSize = a.getDimension(R.styleable.OuterStrokeTextView_textSize, 32);
			mStorkeWidth = a.getDimensionPixelSize(R.styleable.OuterStrokeTextView_strokeWidth, 4);
			a.recycle();
		}
		
		// This runs before the paints are created. updateTextColors touches only the color lists
		// and fields, not the paints, and reads both lists, so the stroke list is set first.
		if (mStrokeColorList == null) {
			mStrokeColorList = ColorStateList.valueOf(DEFAULT_STROKE_COLOR);
		}
		setTextColor(mTextColorList != null ? mTextColorList : ColorStateList.valueOf(DEFAULT_TEXT_COLOR));
		setTextStrokeColor(mStrokeColorList);

		// 设置画笔相关属性
		{
			// Fill-only paint drawn second, so its glyphs cover the inner half of the stroke and
			// only the outer half shows as an outline.
			TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL); 
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setFakeBoldText(true);
			paint.density = getResources().getDisplayMetrics().density;
			paint.setTextSize(mTextSize);
			mTextPaint = paint;
		}
		
		{
			TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			// The round join keeps outline corners rounded instead of spiking at sharp glyph
			// angles.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setFakeBoldText(true);
			paint.setStrokeJoin(Paint.Join.ROUND);// 设置外边缘倒角
			paint.density = getResources().getDisplayMetrics().density;
			paint.setTextSize(mTextSize);
			mStorkePaint = paint;
		}
	}
	
	public void setText(String text) {
		// Null and unchanged text are ignored; a change needs a new measure because the width
		// depends on the text.
		if (!TextUtils.equals(text, mText) && text != null) {
			mText = text;
			requestLayout();
			invalidate();
		}
	}

	public void setTextSize(float textSize) {
		// Negative sizes are ignored; zero is accepted and draws no visible text.
		if (textSize >= 0) {
			mTextSize = textSize;
			
			mTextPaint.setTextSize(textSize);
			mStorkePaint.setTextSize(textSize);
			requestLayout();
			invalidate();
		}
	}
	
	public void setStrokeSize(int strokeWidth) {
		// Width feeds both the outline and the measured size, so a change triggers layout as well
		// as redraw.
		if(strokeWidth >= 0) {
			mStorkeWidth = strokeWidth;
			
			mStorkePaint.setStrokeWidth(strokeWidth);
			requestLayout();
			invalidate();
		}
	}
	
	public void setTextColor(int color) {
		mTextColorList = ColorStateList.valueOf(color);
		updateTextColors();
	}
	
	public void setTextColor(ColorStateList colors) {
		// A null list is rejected at once; the setter for stroke colour rejects null with
		// IllegalArgumentException instead.
		if (colors == null) {
			throw new NullPointerException();
		}
		mTextColorList = colors;
		updateTextColors();
	}
	
	public void setTextStrokeColor(ColorStateList colors) {
		if (colors == null) {
			throw new IllegalArgumentException();
		}
		mStrokeColorList = colors;
		updateTextColors();
	}
	
	public void setTextStrokeColor(int color) {
		mStrokeColorList = ColorStateList.valueOf(color);
		updateTextColors();
	}
	
	/**
	 * mCurTextColor and mCurStrokeColor start at 0, so the first call invalidates unless the
	 * resolved colours are fully transparent black.
	 */
	private void updateTextColors() {
		boolean inval = false;
		int[] drawableState = getDrawableState();
		
		// The default colour is used when the list has no entry for the current state.
		int color = mTextColorList.getColorForState(drawableState, DEFAULT_TEXT_COLOR);
		if (color != mCurTextColor) {
			mCurTextColor = color;
			inval = true;
		}
		
		color = mStrokeColorList.getColorForState(drawableState, DEFAULT_STROKE_COLOR);
		if (color != mCurStrokeColor) {
			mCurStrokeColor = color;
			inval = true;
		}
		
		if (inval) {
			invalidate();
		}
	}
	
	public void setGravityLeft() {
		// Only LEFT and CENTER have drawing branches in onDraw, and no setter here returns the
		// view to CENTER.
		if (mGravity != Gravity.LEFT) {
			mGravity = Gravity.LEFT;
			invalidate();
		}
	}
}
