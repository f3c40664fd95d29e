/*
 * Checks that PartOfPictureImageView scales its picture to the view height and pans it sideways
 * one pixel per 16 ms frame while animated. It also checks that a new picture sets a new pan
 * range, that the bitmap can be dropped and reloaded, and that pictures which are no bitmap are
 * refused. The view sits at 40x100 in a FrameLayout, and the main looper is advanced by hand, so
 * each idle call stands for a span of frames.
 */
package indi.liji.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;

import indi.liji.common.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartOfPictureImageViewTest {

	private Activity activity;
	private PartOfPictureImageView view;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new PartOfPictureImageView(activity);
		FrameLayout parent = new FrameLayout(activity);
		parent.addView(view, new FrameLayout.LayoutParams(40, 100));
		activity.setContentView(parent);
		idle(0);
	}

	/**
	 * Runs the main-looper tasks due within the given time, which moves any frame-driven animation
	 * forward.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Reads one entry, such as the y scale or x translation, of the view's private draw matrix.
	 */
	private float matrix(int index) throws Exception {
		float[] values = new float[9];
		((Matrix) OuterStrokeTextView2Test.field(view, "mDrawMatrix")).getValues(values);
		return values[index];
	}

	@Test
	public void scalesThePictureToTheViewHeight() throws Exception {
		// the 200x200 picture shows 100 px high
		view.setImageResId(R.drawable.gamepad_hand_ball_bg);
		idle(0);
		// A 200 px picture in a 100 px high view is scaled by 100 / 200 = 0.5; an 80x400 bitmap
		// then gives 100 / 400 = 0.25.
		assertEquals(0.5f, matrix(Matrix.MSCALE_Y), 1e-6f);
		view.setImageDrawable(new BitmapDrawable(activity.getResources(),
				Bitmap.createBitmap(80, 400, Bitmap.Config.ARGB_8888)));
		idle(0);
		assertEquals(0.25f, matrix(Matrix.MSCALE_X), 1e-6f);
	}

	@Test
	public void pansLeftThenBackUntilCancelled() throws Exception {
		// scaled to 100 px wide in a 40 px view: the right edge shows at a 60 px offset
		view.setImageResId(R.drawable.gamepad_hand_ball_bg);
		idle(0);
		view.startAnimation();
		idle(16 * 10);
		// Ten frames of 16 ms move the picture 10 px left.
		assertEquals(-10f, matrix(Matrix.MTRANS_X), 1e-6f);
		idle(16 * 60);
		// After 70 frames in all the offset is -51, not -70, so the pan has turned back from the
		// -60 edge.
		assertEquals(-51f, matrix(Matrix.MTRANS_X), 1e-6f);
		view.cancelAnimation();
		idle(16 * 10);
		// Once cancelled, further frames leave the offset unchanged.
		assertEquals(-51f, matrix(Matrix.MTRANS_X), 1e-6f);
	}

	@Test
	public void aSecondPictureSetsANewPanRange() throws Exception {
		view.setImageResId(R.drawable.gamepad_hand_ball_bg);
		idle(0);
		// 160 px wide at scale 1 in a 40 px view: the right edge shows at a 120 px offset
		view.setImageDrawable(new BitmapDrawable(activity.getResources(),
				Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888)));
		idle(0);
		view.startAnimation();
		idle(16 * 100);
		// One hundred frames reach -100, inside the new 120 px range; the first picture's 60 px
		// limit would have turned the pan back.
		assertEquals(-100f, matrix(Matrix.MTRANS_X), 1e-6f);
	}

	@Test
	public void cleansAndRestoresThePicture() throws Exception {
		view.setImageResId(R.drawable.gamepad_hand_ball_bg);
		view.cleanBitmapRef();
		// cleanBitmapRef drops the bitmap, and restoreBitmapById reloads it from the last resource
		// id at its 200 px width.
		assertNull(OuterStrokeTextView2Test.field(view, "mBgBitmap"));
		view.restoreBitmapById();
		assertEquals(200, ((Bitmap) OuterStrokeTextView2Test.field(view, "mBgBitmap")).getWidth());
	}

	@Test
	public void refusesANullDrawableAndAResourceThatIsNoBitmap() {
		try {
			view.setImageDrawable(null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// A colour resource gives no bitmap, so it is refused just as null is.
			view.setImageResId(android.R.color.black);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
