/*
 * Draws one bitmap scaled so its height fills the view, then pans it sideways back and forth to
 * show only part of it at a time. onSizeChanged records the view size, and onLayout turns that
 * size plus the bitmap into a scale matrix, a maximum pan offset and the AnimationTimer. Each
 * timer tick rebuilds mDrawMatrix from mScaleMatrix plus a negative x shift and invalidates the
 * view, so onDraw just paints with whatever matrix is current. There is a timer only after a
 * bitmap has been laid out, so startAnimation does nothing before that.
 */
package indi.liji.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import indi.liji.common.util.APILevelUtil;

/**
 * 这是一个只显示图片的一部分的图片控件，
 * 图片按视图高度缩放后左右移动，
 * 在正向动画(向右移动)和逆向动画(向左移动)之间循环
 */
public class PartOfPictureImageView extends View {
	private static final String TAG = PartOfPictureImageView.class.getSimpleName(); 
	private static final Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/* 视图高度 */
	private int mViewHeight;
	/* 视图的宽度 */
	private int mViewWidth;
	/* 原始位图的宽度 */
	private int mDrawableWidth;
	/* 原始位图的高度 */
	private int mDrawableHeight;
	private int mRawPictureVisibleHeight = 1080;
	/* 动画循环一次的时间 */
	private int mCycleAnimationDuration = 30 * 1000;
	/* 原始位图 */
	private Bitmap mBgBitmap;
	private Matrix mDrawMatrix;
	private Matrix mScaleMatrix;
	private Handler mAniamtionHandler = new Handler();
	private AnimationTimer mAnimationTimer;
	private int mBmpResId;

	public PartOfPictureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public PartOfPictureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PartOfPictureImageView(Context context) {
		super(context);
		initView();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewHeight = h;
		mViewWidth = w;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Bitmap b = mBgBitmap;
		if (b != null) {
			int rawWidth = b.getWidth();
			int rawHeight = b.getHeight();
			// The same factor is used on both axes, so the aspect ratio holds. Example: a
			// 3000x1080 bitmap in a 1000x540 view gives sy = 0.5, a scaled width of 1500 and an
			// offset of 500.
			float sy = (float) mViewHeight / rawHeight;
			float sx = sy;
			// 计算左右最大出边界的距离
			int newMaxOffset = (int) (rawWidth * sx - mViewWidth);
			// When the scaled picture is narrower than the view, the negative difference becomes
			// positive here; a scaled width of 800 in a 1000-wide view gives 200.
			newMaxOffset = Math.abs(newMaxOffset);
			
			// The timer is built only once; each layout hands it the max offset of the current size
			// and bitmap.
			if(mAnimationTimer == null) {
				mAnimationTimer = new AnimationTimer(mAniamtionHandler, newMaxOffset, mCycleAnimationDuration);
			}
			mAnimationTimer.mMaxLeftOffset = newMaxOffset;
			// Only the offset returns to 0; the timer's direction flag keeps its value.
			mAnimationTimer.reset();
			
			final Matrix matrix = mScaleMatrix;
			matrix.reset();
			matrix.postScale(sx, sy);
			
			// The draw matrix goes back to the pure scale, so the picture sits at offset 0 until
			// the next tick adds a translation.
			final Matrix dMatrix = mDrawMatrix;
			dMatrix.reset();
			dMatrix.postConcat(mScaleMatrix);
		} 
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onDraw(Canvas canvas) {
		if(APILevelUtil.hasHONEYCOMB()) {
			Log.d("View", "是否硬件加速:" + canvas.isHardwareAccelerated());
			Log.d("View", "是否硬件加速:" + this.isHardwareAccelerated());
		}
		if (mBgBitmap != null) {
			canvas.drawBitmap(mBgBitmap, mDrawMatrix, sPaint);
		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		mScaleMatrix = new Matrix();
		mDrawMatrix = new Matrix();
		if(APILevelUtil.hasHONEYCOMB()) {
			// Forces software rendering for this view on API 11 and later.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	/**
	 * 开始动画
	 */
	public void startAnimation() {
		// Posting runs the start on the UI thread after pending layout. That way a timer created
		// by onLayout exists by then.
		this.post(new Runnable() {
			@Override
			public void run() {
				if(mAnimationTimer != null) {
					mAnimationTimer.reset();
					mAnimationTimer.start();
				}
			}
		});
	}
	
	/**
	 * 取消动画
	 */
	public void cancelAnimation() {
		this.post(new Runnable() {
			@Override
			public void run() {
				// Runs only while the timer is looping; the posted check sees the state at run
				// time, not at call time.
				if (mAnimationTimer != null && mAnimationTimer.mIsRun) {
					mAnimationTimer.cancel();
				}
			}
		});
	}

	/**
	 * 停止动画并清空位图的引用
	 */
	public void cleanBitmapRef() {
		if(mAnimationTimer != null) {
			mAnimationTimer.cancel();
			// Dropping the timer means the next onLayout with a bitmap builds a fresh one.
			// mBmpResId is kept so restoreBitmapById can reload the picture.
			mAnimationTimer = null;
		} 
		mBgBitmap = null;
	}

	/**
	 * 为视图设置图片  
	 * @param pDrawable
	 */
	public void setImageDrawable(BitmapDrawable pDrawable) {
		if (pDrawable != null && pDrawable instanceof BitmapDrawable) {
			this.mBgBitmap = pDrawable.getBitmap();
			// requestLayout makes onLayout recompute the scale and the pan range for the new
			// bitmap.
			requestLayout();
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * 设置imageView的背景图片为指定的资源图片
	 * 这个方法调用了setImageDrawable方法;
	 * @param pResId
	 */
	public void setImageResId(int pResId) {
		Resources res = getResources();
		if (res != null) {
			Drawable d = res.getDrawable(pResId);
			// Drawables that are not bitmaps, such as shapes or state lists, are rejected. The id
			// is recorded only when a bitmap was accepted.
			if (d != null && d instanceof BitmapDrawable) {
				this.mBmpResId = pResId;
				setImageDrawable((BitmapDrawable) d);
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * 用ResId自恢复图片
	 */
	public void restoreBitmapById() {
		// 0 means no resource was ever accepted by setImageResId.
		if(mBmpResId != 0) {
			setImageResId(mBmpResId);
		}
	}
	
	/**
	 * 自定义计时器
	 */
	private class AnimationTimer implements Runnable {
		private static final int FPS = 60;
		// 正向和逆向动画之间转换
		private boolean mIsPositive = false;
		// 是否在运行中
		private boolean mIsRun = false;
		private Handler mHandler = null;
		// 动画时间间隔
		private int mAnimationInterval = 50;
		// 动画周期
		private long mCycleDuration = 5000L;
		// 每次移动的距离
		private int mMoveInterval = 20;
		// 最大移动距离 左外边距
		private int mMaxLeftOffset = 0;
		// 当前图片应该偏离原始位图图片的左外边距
		private int mLeftOffset = 0;
		
		/**
		 * 
		 * @param pHandler
		 * @param pMaxLeftOffset 最大左外边距
		 * @param pCycleDuration 动画周期 
		 */
		public AnimationTimer(Handler pHandler, int pMaxLeftOffset, int pCycleDuration) {
			mHandler = pHandler;
			mMaxLeftOffset = pMaxLeftOffset;
			mCycleDuration = pCycleDuration;
			// A 16 ms delay is about 60 ticks per second. At one pixel per tick, a 500 px range
			// takes about 8 seconds per sweep.
			mAnimationInterval = 16;
			// 按周期算出的每帧移动距离，当前未使用，每次固定移动1像素
			double d = mMaxLeftOffset * 2.0 * mAnimationInterval / mCycleDuration;
			mMoveInterval = 1;
		}
		
		@Override
		public void run() {
			// Once cancel clears the flag, this tick does nothing and posts no next tick, so the
			// loop ends.
			if(mIsRun) {
				final PartOfPictureImageView view = PartOfPictureImageView.this;
				final Matrix imageMatrix = view.mDrawMatrix;
				
				final int maxLeftOffset = mMaxLeftOffset;
				imageMatrix.reset();
				imageMatrix.postConcat(view.mScaleMatrix);
				
				// A fresh timer starts with the flag false. The first tick takes the offset from 0
				// to -1, clamps it to 0 and flips the direction, so panning really begins by
				// increasing the offset.
				if (mIsPositive) {
					// 左偏移增加，图片向左移动
					mLeftOffset += mMoveInterval;
					if(mLeftOffset > maxLeftOffset) {
						// 如果已经超出边界  则改变移动方向
						mLeftOffset = maxLeftOffset;
						mIsPositive = false;
					}
				} else {
					mLeftOffset -= mMoveInterval;
					if(mLeftOffset <= 0) {
						// 如果已经超出0的边界  则改变移动方向
						mLeftOffset = 0;
						mIsPositive = true;
					}
				}
				
				// 通过改变matrix值，让图片的左外边距改变，从而实现图片的移动
				imageMatrix.postTranslate(-mLeftOffset, 0);
				// 让视图的draw方法调用
				view.invalidate();
				// 下次调用
				mHandler.postDelayed(this, mAnimationInterval);
			}
		}
		
		/**
		 * 开始
		 */
		public void start() {
			if(!mIsRun) {
				// The Handler is bound to the looper of the thread that built the view. The queued
				// run reads mIsRun when it executes, and by then the flag set next has already
				// been set.
				mHandler.post(this);
				mIsRun = true;
			}
		}
		
		/**
		 * 结束
		 */
		public void cancel() {
			// 避免反复调用
			if(mIsRun) {
				mIsRun = false;
				// Removes the pending postDelayed tick so no further frame runs.
				mHandler.removeCallbacks(this);
			}
		}
		
		/**
		 * 重置左偏移值
		 */
		public void reset() {
			mLeftOffset = 0;
		}
	}
}
