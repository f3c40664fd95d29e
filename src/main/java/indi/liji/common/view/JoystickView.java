/*
 * Draws a circular joystick, a handle image over a fixed base image, and reports the handle's
 * offset from the base centre to one listener. Touch events flow from onTouchEvent into
 * handleDown, handleMove or handleUp, which clamp the handle inside the outer radius, move it with
 * moveHandleTo, then call switchToState, which calls sendKey. sendKey scales the offset by
 * 1/radius, so callbacks carry roughly -1..1 per axis. onLayout must run before touches are
 * handled, because it sets the centre, radius and dead zone that every touch path reads. Move
 * callbacks are throttled by time; first-touch and release callbacks are not.
 */
package indi.liji.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import indi.liji.common.R;

/**
 * 摇杆控件
 */
public class JoystickView extends View {

	private static final String TAG = JoystickView.class.getSimpleName();
	
	/**
	 * 死区系数
	 */
	public static final float DEAD_ZONE_FACTOR = 0.2f;
	
	/**
	 * State codes passed to switchToState; each selects which flags sendKey receives and whether
	 * the send bypasses the throttle.
	 */
	private final static int JOYSTICK_STATE_TOUCH_UP = 0;
	private final static int JOYSTICK_STATE_FIRST_TOUCH = 1;
	private final static int JOYSTICK_STATE_MOVING = 2;
	
	/**
	 * Milliseconds that must pass between two throttled MOVING callbacks; a gap of exactly 50 ms
	 * is still dropped, since sendKey needs a strictly greater gap.
	 */
	private static final long MIN_REPEAT_INTERVAL = 50;

	private OnJoystickActionChangeListener mActionListener = null;

	private float centerX = 0, centerY = 0;
	
	/**
	 * Multipliers from pixel offset to reported value; onLayout sets both to 1/100, so a handle
	 * 100 px right of centre reports x = 1.0.
	 */
	private float mRatioX = 1, mRatioY = 1;

	private static Paint mPaint = null;
	
	private float mOuterRadius = 0;

	private Rect mGlobalRect = new Rect();
	
	/**
	 * Radius in pixels around the centre where a touch does not start a drag; with the 100 px
	 * radius set in onLayout it is 20 px.
	 */
	private float mDeadZoneRegion = 0;
	
	private Rect mTouchRect = new Rect();
	
	private boolean mIsDragging = false;
    
	private long mLastSendTimeStamp = 0;

	//拖动小球
	private VirtualDrawable mHandleDrawable = null;
	
	//外壳
	private VirtualDrawable mOuterDrawable = null;

	/**
	 * Added to the computed centre in onLayout; nothing shown here changes them from 0.
	 */
	private int mHorizontalOffset = 0;
	private int mVerticalOffset = 0;

	/**
	 * 摇杆位置事件通知
	 */
	public static interface OnJoystickActionChangeListener {
		/**
		 * isActive is false only on release, playEffect is true only on first touch, and xf/yf are
		 * the handle's offset from the centre times the ratio fields, so about -1..1 each.
		 */
		void onActionChanged(boolean isActive, boolean playEffect, double xf, double yf);
	}

	public JoystickView(Context context) {
		super(context);
		initJoystickView(context, null);
	}

	public JoystickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initJoystickView(context, attrs);
	}

	public JoystickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initJoystickView(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is always square, using the smaller of the two measured sides.
		int d = Math.min(measure(widthMeasureSpec), measure(heightMeasureSpec));
		setMeasuredDimension(d, d);
	}

	@SuppressWarnings("SuspiciousNameCombination")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int w = r-l;
		int h = b-t;
			
		// Uses the larger of the view size and base image size, so a base image bigger than the
		// view keeps its centre at half the image width.
		float newCenterX = mHorizontalOffset + Math.max(w, mOuterDrawable.getWidth())  / 2;
		float newCenterY = mVerticalOffset   + Math.max(h, mOuterDrawable.getHeight()) / 2;
		
	    if (newCenterX != centerX || newCenterY != centerY) {
	    	
	        // Radius, ratios and dead zone are set only while they are still unset, on the first
	        // layout that moves the centre; later centre changes keep the 100 px radius.
	        if (centerX == 0 || centerY == 0 || mOuterRadius == 0) {
	        	mOuterRadius = 100.f;
	        	mRatioX = 1 / mOuterRadius;
	        	mRatioY = 1 / mOuterRadius;
	        	mDeadZoneRegion = mOuterRadius * DEAD_ZONE_FACTOR;
	        }
	        
	        this.centerX = newCenterX;
	        this.centerY = newCenterY;
	        mOuterDrawable.setX(centerX);
	        mOuterDrawable.setY(centerY);
	        
	        //初始化"中心"位置
            moveHandleTo(newCenterX, newCenterY);
	    } 
	    
	    //更新我的外部可视区域
	    getGlobalVisibleRect(mGlobalRect);
	}

	@Override
	protected void onDraw( Canvas canvas) {
		super.onDraw(canvas);

		mOuterDrawable.draw(canvas);
		mHandleDrawable.draw(canvas);
	}

	/**
	 * 计算单边尺寸, 未指定时默认为200
	 */
	private int measure(int measureSpec) {
		int result = 0;

		// Decode the measurement specifications.
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// With no parent limit the side defaults to 200; otherwise the spec size is taken as is,
		// for both AT_MOST and EXACTLY.
		if (specMode == MeasureSpec.UNSPECIFIED) {
			// Return a default size of 200 if no bounds are specified.
			result = 200;
		} else {
			// As you want to fill the available space
			// always return the full available bounds.
			result = specSize;
		}
		return result;
	}

	/**
	 * Always returns true so the view keeps receiving MOVE and UP for a gesture it got DOWN for;
	 * CANCEL is treated like UP, returning the handle and sending a release.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int state = event.getAction();
		switch (state) {
			case MotionEvent.ACTION_DOWN:
				handleDown(event);
				break;
			case MotionEvent.ACTION_UP:
				handleUp(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				handleUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				handleMove(event);
				break;
		}
		
		return true;
	}
	
	public Rect getTouchRect() {
		return mTouchRect;
	}

	public void setOnJoystickActionListener(OnJoystickActionChangeListener listener) {
		mActionListener = listener;
	}

	private void generateAnimator() {
	}

	/**
	 * Euclidean length of the vector (x, y); dist2 is its square.
	 */
	public static float dist(float x, float y) {
		return (float) Math.sqrt(dist2(x, y));
	}

	public static float dist2(float x, float y) {
		return x * x + y * y;
	}

	/**
	 * 
	 * 处理Up事件
	 * 
	 */
	private void handleUp(MotionEvent event) {
		// Snaps the handle back first so the release callback, which reads the handle position,
		// reports (0, 0).
		moveHandleTo(centerX, centerY);
		
		switchToState(JOYSTICK_STATE_TOUCH_UP, centerX, centerY);
	}

	/**
	 * 
	 * 处理Move消息
	 * 
	 */
	private boolean handleMove(MotionEvent event) {
		// A drag that began inside the dead zone becomes a drag through the first-touch path.
		if (!mIsDragging) {
			// The touch is retried against the dead zone from the newest point only; historical
			// points of this event are ignored, and the method returns even when the drag starts.
			mIsDragging = trySwitchToFirstTouchState(event);
			//移动最近的点
			return true;
		}
		
		float newX, newY;
		float difX, difY;
		float dist;
		float factor;
		
		int historySize = event.getHistorySize();

		// 假如移动速度很快,那么一帧内取到的MOVE事件包含的位置信息就会很多
		// 即event.x会存有多次移动的位置信息,依次展出他们.
		for (int i = 0; i < historySize + 1; i++) {
			// The last pass reads the current position after all batched historical ones, so the
			// final callback matches the latest point.
			if (i < historySize) {
				newX = event.getHistoricalX(i);
				newY = event.getHistoricalY(i);
			}else {
				newX = event.getX();
				newY = event.getY();
			}
			
			difX = newX - centerX;
			difY = newY - centerY;

			dist = dist(difX, difY);
			
			factor = dist / mOuterRadius;
			// Points past 95% of the radius are treated as outside, e.g. at 96 px the else branch
			// pushes the handle out to exactly 100 px.
			if (dist <= mOuterRadius && factor < 0.95f) {
				// 1. 在圆中
				// 移动小球到新位置
				moveHandleTo(newX, newY);
				switchToState(JOYSTICK_STATE_MOVING, newX, newY);
			} else {
				// 2. 在圆外; 放置中心点到一个圆内的位置. r当前距离比上要移动的圆的半径
				float ratio = mOuterRadius / dist;
				// Projects the touch onto the rim: centre (150,150), touch (350,150) gives dist
				// 200, ratio 0.5 and handle (250,150), reported as x = 1.0.
				float cx = centerX + difX * ratio;
				float cy = centerY + difY * ratio;
				moveHandleTo(cx, cy);
				switchToState(JOYSTICK_STATE_MOVING, cx, cy);
			}
		}
		return true;
	}
	

	/**
	 * The handle drawable position is the single source for the reported values, so it must be set
	 * before switchToState runs.
	 */
	private void moveHandleTo(float x, float y) {
		mHandleDrawable.setX(x);
		mHandleDrawable.setY(y);
		invalidate();
	}

	/**
	 * 切换状态
	 * @param newState  	要切换到的状态
	 * @param x				当前点x坐标
	 * @param y				当前点y坐标
	 */
	private void switchToState(int newState, float x, float y) {
		// Release and first touch pass passCheck = true and always reach the listener; MOVING goes
		// through the time throttle.
		switch (newState) {
		case JOYSTICK_STATE_TOUCH_UP:
			//回到原点
			sendKey(false, false, true);
			doFinish();
            
			break;
		case JOYSTICK_STATE_FIRST_TOUCH:
			//首次接触屏幕
			sendKey(true, true, true);
			break;
		case JOYSTICK_STATE_MOVING:
			sendKey(true, false, false);
			break;
		}
	}

	private void doFinish() {
	}

	/**
	 * 
	 * 处理down状态
	 * 
	 */
	private void handleDown(MotionEvent event) {
		// The drag starts only when the down point is outside the dead zone; otherwise later MOVE
		// events keep retrying.
		if (!trySwitchToFirstTouchState(event)) {
			mIsDragging = false;
		}else {
			mIsDragging = true;
		}
	}
	
	/**
	 * 尝试切换到触摸悬停状态
	 * 
	 * @param event 触摸事件
	 * @return 触摸点在死区之外时返回true
	 */
	private boolean trySwitchToFirstTouchState(MotionEvent event) {
		//NOTE, 处理按下事件
		float newX = event.getX();
		float newY = event.getY();

		float difX = newX - centerX;
		float difY = newY - centerY;
		float dist = dist(difX, difY);
		float factor; 

		// Strictly greater: a touch exactly 20 px from centre still counts as dead zone.
		if (dist > mDeadZoneRegion) {
			//1. 在外区域
			factor = dist / mOuterRadius;

			if (dist <= mOuterRadius && factor < 0.95f) {
				// 1. 在圆中
				// 移动小球到新位置
				moveHandleTo(newX, newY);
				switchToState(JOYSTICK_STATE_FIRST_TOUCH, newX, newY);
			} else {
				// 在圆外， 放置中心点到一个圆内的位置. r当前距离比上要移动的圆的半径
				float ratio = mOuterRadius / dist;
				float cx = centerX + difX * ratio;
				float cy = centerY + difY * ratio;
				moveHandleTo(cx, cy);
				switchToState(JOYSTICK_STATE_FIRST_TOUCH, cx, cy);
			}
			return true;
		}else {
			//2. 在死区域
			moveHandleTo(newX, newY);
		}
		
		// Dead-zone touches move the handle to the finger but send no callback and return false,
		// so the listener hears nothing until the finger leaves the 20 px circle.
		return false;
	}
	

	/**
	 * Only throttled sends update mLastSendTimeStamp, so first-touch and release sends do not
	 * delay the next MOVING send.
	 */
	private void sendKey(final boolean isActive, final boolean playEffect, boolean passCheck) {
		if (!passCheck) {
			long curTime = System.currentTimeMillis();
			long duration = curTime - mLastSendTimeStamp;
			if (duration > MIN_REPEAT_INTERVAL) {
				mLastSendTimeStamp = curTime;
				passCheck = true;
			}
		}

		if (passCheck) {
			// Offset is read from the handle drawable, not the touch, so clamped positions report
			// at most about 1.0 in length.
			float scaledX = (mHandleDrawable.getX() - centerX) * mRatioX;
			float scaledY = (mHandleDrawable.getY() - centerY) * mRatioY;
			
			Log.d(TAG, "sendKey() {scaledX,scaledY} = {" + scaledX + "," +scaledY + "}");

			if (mActionListener != null) {
				mActionListener.onActionChanged(isActive, playEffect, scaledX, scaledY);
			}
		}
	}

	protected void initJoystickView(Context ctx, AttributeSet attrs) {
		// mPaint is static, so each new instance replaces the paint shared by all instances.
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.FILL);
		
		this.setSoundEffectsEnabled(false);

		// Both drawables are positioned by centre coordinates in onLayout and moveHandleTo, then
		// drawn base first, handle on top, in onDraw.
		mHandleDrawable = new VirtualDrawable(getResources(), R.drawable.gamepad_hand_ball);
		mOuterDrawable = new VirtualDrawable(getResources(), R.drawable.gamepad_hand_ball_bg);
	}
	
	/**
	 * 注意此处扩大控件感触范围
	 */
	public void expandTouchArea(int left, int top, int right, int bottom) {
		final View v = this;
		final View p = (View) this.getParent();

		// Posted to the parent so the hit rect is read after layout; a view not yet laid out would
		// give an empty rect.
		p.post(new Runnable() {
			@Override
			public void run() {
				final Rect bounds = new Rect();
				v.setEnabled(true);
				v.getHitRect(bounds);
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;

				// Stores the enlarged rect in parent coordinates, as getHitRect returns; a later
				// call replaces both this rect and the parent's delegate.
				mTouchRect = bounds;
				
				final TouchDelegate delegate = new TouchDelegate(bounds, v);

				if (View.class.isInstance(v.getParent())) {
					((View) v.getParent()).setTouchDelegate(delegate);
				}
			}
		});
	}

    /**
     * Must be the view's last use: afterwards both drawable fields are null, and onDraw, onLayout
     * and every touch path read them.
     */
    public void releaseResourceSyn() {
    	mHandleDrawable.release();
    	mOuterDrawable.release();
    	
    	mHandleDrawable = null;
    	mOuterDrawable = null;
    }
	
}
