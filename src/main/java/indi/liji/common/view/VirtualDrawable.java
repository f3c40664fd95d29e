/*
 * Wraps a Drawable loaded from a resource id and draws it at a position, with scale and alpha,
 * centred on that position. The constructor loads the drawable and fixes its bounds once. For a
 * state list this is the largest child size, otherwise the intrinsic size. draw moves the canvas
 * to the position, scales it and shifts it back by half the size, so the stored x and y mark the
 * drawable's centre. release drops the drawable, after which draw paints nothing. The nested Super
 * and Super0 interfaces and the inner Son class show four doSomething overloads.
 */
package indi.liji.common.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;

/**
 * 该类提供了对Drawable的缩放、平移与透明度绘制<br/>
 */
public class VirtualDrawable {
	private static final boolean DEBUG = false;
	private static final String TAG = VirtualDrawable.class.getSimpleName();
	/* xy轴的缩放比例 */
	private float mScaledX = 1f;
	private float mScaledY = 1f;
	/* xy的偏移值 */
	private float mTranslationX = 0;
	private float mTranslationY = 0;
	/* 精灵的透明度 */
	private float mAlpha = 1f;
	/* 资源 */
	private Resources mResources = null;
	/* Drawable */
	private Drawable mDrawable = null;
	/* 原始位图的宽度 */
	private int mWidth;
	/* 原始位图的高度 */
	private int mHeight;

	/**
	 * 通过指定精灵图片构造一个精灵
	 * 
	 * @param resource
	 *            必须传入一个resource
	 * @param resId
	 *            资源ID
	 */
	public VirtualDrawable(Resources resource, int resId) {
		mResources = resource;
		mDrawable = resource.getDrawable(resId);
		resizeDrawable();
	}

	/**
	 * 重新设置背景bitmap的大小
	 */
	private void resizeDrawable() {
		if (mDrawable instanceof StateListDrawable) {
			StateListDrawable stateListDrawable = (StateListDrawable) mDrawable;
			// 各状态的Drawable
			DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
			Drawable[] children = state.getChildren();
			// 得到bitmap的最大高度和宽度 drawable中可能含多个位图
			int maxWidth = 0;
			int maxHeight = 0;
			int size = state.getChildCount();
			for (int i = 0; i < size; i++) {
				Drawable d = children[i];
				maxWidth = Math.max(maxWidth, d.getIntrinsicWidth());
				// Children may differ in size, so every child gets the largest width and height.
				// For example, 40x20 and 30x50 give 40x50.
				maxHeight = Math.max(maxHeight, d.getIntrinsicHeight());
			}
			stateListDrawable.setBounds(0, 0, maxWidth, maxHeight);
			
			for (int j = 0; j < size; j++) {
				Drawable d = children[j];
				d.setBounds(0, 0, maxWidth, maxHeight);
			}
			mWidth = maxWidth;
			mHeight = maxHeight;
		} else {
			if(mDrawable != null) {
				// getIntrinsicWidth and getIntrinsicHeight give -1 for drawables with no intrinsic
				// size, and that value is then stored as the width or height.
				mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
				mWidth = mDrawable.getIntrinsicWidth();
				mHeight = mDrawable.getIntrinsicHeight();
			}
		}
	}

	/**
	 * 绘制
	 * 
	 * @param canvas
	 *            Not null
	 */
	public void draw(Canvas canvas) {
		// Returns quietly on a null canvas or after release.
		if (canvas == null || mDrawable == null) {
			return;
		}
		// Saves only the matrix; restore at the end puts back the caller's transform.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate(mTranslationX, mTranslationY);
		canvas.scale(mScaledX, mScaledY);
		// 以精灵中心为落点，通过平移修正精灵位置
		canvas.translate(-mWidth / 2, -mHeight / 2);
		// Maps the 0 to 1 alpha onto 0 to 255; 0.5 rounds to 128.
		mDrawable.setAlpha(Math.round(255 * mAlpha));
		mDrawable.draw(canvas);
		canvas.restore();
	}
	
	/**
	 * 设置精灵的x位置
	 * @param x
	 */
	public void setX(float x) {
		mTranslationX = x;
	}

	/**
	 * 设置精灵的y位置
	 * 
	 * @param y
	 */
	public void setY(float y) {
		mTranslationY = y;
	}

	/**
	 * 释放Drawable和资源
	 */
	public void release() {
		// 去掉引用
		mResources = null;
		// 去掉引用
		mDrawable = null;
	}

	/**
	 * 得到精灵位图的宽度
	 * 
	 * @return 位图的宽度
	 */
	public int getWidth() {
		return mWidth;
	}

	/**
	 * 得到精灵位图的高度
	 * 
	 * @return 位图的高度
	 */
	public int getHeight() {
		return mHeight;
	}
	
	/**
	 * 得到x方向的偏移量
	 * 
	 * @return x方向的偏移量
	 */
	public float getX() {
		return mTranslationX;
	}
	
	/**
	 * 得到y方向的偏移量
	 * 
	 * @return y方向的偏移量
	 */
	public float getY() {
		return mTranslationY;
	}
	
    public interface Super {
        public void doSomething();
    }
    
    public interface Super0 {
    	public Integer doSomething(int g);
    }
    
    /**
     * A non-static inner class, so an instance needs an enclosing VirtualDrawable. The two
     * two-argument overloads differ only in parameter order.
     */
    public class Son implements Super,Super0 {
				@Override
				public void doSomething() {
				}

				@Override
				public Integer doSomething(int g) {
					return null;
				}

				public String doSomething(int a, String b) {
					return null;
				}

				public String doSomething(String b, int a) {
					return null;
				}
    }
}
