/*
 * Drives a 300x300 JoystickView, set in a FrameLayout at a 10 px margin, with raw touch events and
 * records each listener call as active flag, effect flag and x and y offsets. Offsets are taken
 * from the view centre, divided by a 100 px radius and clamped to the rim. A touch that lands in a
 * small dead zone around the centre sends nothing until a move leaves it.
 */
package indi.liji.common.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoystickViewTest {

	private FrameLayout parent;
	private JoystickView joystick;
	private final List<double[]> sent = new ArrayList<double[]>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		parent = new FrameLayout(activity);
		joystick = new JoystickView(activity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300, 300);
		lp.leftMargin = lp.topMargin = 10;
		parent.addView(joystick, lp);
		activity.setContentView(parent);
		// Idling the main looper runs the pending layout, so the view has its size before any
		// touch arrives.
		shadowOf(Looper.getMainLooper()).idle();
		joystick.setOnJoystickActionListener(new JoystickView.OnJoystickActionChangeListener() {
			@Override
			public void onActionChanged(boolean isActive, boolean playEffect, double xf, double yf) {
				// The flags are stored as 1 or 0 so that each call compares as four doubles.
				sent.add(new double[] { isActive ? 1 : 0, playEffect ? 1 : 0, xf, yf });
			}
		});
	}

	private static MotionEvent event(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	/**
	 * Takes the expected calls flattened to four values each and compares them in order within
	 * 1e-5.
	 */
	private void assertSent(double... expected) {
		assertEquals(expected.length / 4, sent.size());
		for (int i = 0; i < sent.size(); i++) {
			double[] one = new double[4];
			System.arraycopy(expected, i * 4, one, 0, 4);
			assertArrayEquals(one, sent.get(i), 1e-5);
		}
	}

	@Test
	public void pressDragAndRelease() {
		// the centre is at (150, 150) and the radius 100 px
		joystick.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 120));
		joystick.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 600, 150));
		joystick.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 600, 150));
		// Down at (200, 120) gives 50 / 100 and -30 / 100 with the effect; the move to (600, 150)
		// is clamped to the rim at (1, 0) without it; release sends an inactive call at zero.
		assertSent(1, 1, 0.5, -0.3, 1, 0, 1.0, 0.0, 0, 0, 0, 0);
	}

	@Test
	public void deadZoneWaitsForTheFirstMoveOutOfIt() {
		joystick.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 160, 140));
		// (160, 140) lies 10 px right of and 10 px above the centre, inside the dead zone, so
		// nothing is sent.
		assertSent();
		joystick.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 110));
		joystick.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 100));
		// The first move out to (150, 110) gives y -0.4 with the effect, the next to (150, 100)
		// gives y -0.5 without it.
		assertSent(1, 1, 0, -0.4, 1, 0, 0, -0.5);
	}

	@Test
	public void expandTouchAreaHandsTheParentADelegate() {
		// the view's hit rect is (10, 10, 310, 310); (4, 100) lies only in the grown one
		assertFalse(parent.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 4, 100)));
		joystick.expandTouchArea(8, 8, 8, 8);
		shadowOf(Looper.getMainLooper()).idle();
		// Growing each side by 8 px turns the hit rect (10, 10, 310, 310) into (2, 2, 318, 318).
		assertEquals(new android.graphics.Rect(2, 2, 318, 318), joystick.getTouchRect());
		// After expandTouchArea the parent hands the outside touch to the joystick through a
		// delegate, so it is now handled.
		assertTrue(parent.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 4, 100)));
	}
}
