/*
 * A ProgressBar that paints a line of text over itself, centred in the bar. onMeasure caches the
 * centre point. onDraw lets the bar paint first and then draws the text on top, blended with an
 * XOR transfer mode. setText stores the string and redraws only when the value really changes;
 * null hides the text.
 */
package indi.liji.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 带文字的进度条
 */
public class TextProgressbar extends ProgressBar {
    private static final String TAG = TextProgressbar.class.getSimpleName();
    private TextPaint mTextPaint;
    private float mTextSize = 24;
    private int mTextColor = Color.BLUE;
    private float mCenterXF;
    private float mCenterYF;
    private String mText;

    public TextProgressbar(Context context) {
        super(context);
        init();
    }

    public TextProgressbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cached centre is refreshed on every measure, and onDraw relies on these values
        // rather than measuring again.
        mCenterXF = getMeasuredWidth() * 0.5f;
        mCenterYF = getMeasuredHeight() * 0.5f;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText != null) {
            mTextPaint.setTextSize(mTextSize);
            mTextPaint.setColor(mTextColor);
            
            float textWidth = mTextPaint.measureText(mText);
            // Shifts left by half the measured text width so the text is centred on mCenterXF.
            float tmpX = mCenterXF - textWidth * 0.5f;
            // Puts the middle of the glyph box on the centre line. With ascent -22 and descent 6,
            // (6 - 22) / 2 = -8, so the baseline sits 8 px below the centre.
            float tmpY = mCenterYF - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(mText, tmpX, tmpY, mTextPaint);
        }
    }

    private void init() {
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // XOR blends the text with the pixels the bar has already drawn.
        mTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
    }

    public void setText(String text) {
        // TextUtils.equals treats two nulls as equal, so clearing an already cleared text does not
        // redraw.
        boolean changed = !TextUtils.equals(mText, text);
        mText = text;
        if (changed) {
            invalidate();
        }
    }
}
