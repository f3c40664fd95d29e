/*
 * Checks that OuterStrokeTextView2 reads its custom text, colour, size and stroke attributes into
 * private fields and falls back to white text with a blue stroke when built in code. It also
 * checks that the view measures itself as the bold text's width and line height plus the stroke
 * width.
 */
package indi.liji.common.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View.MeasureSpec;

import indi.liji.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OuterStrokeTextView2Test {

	@Test
	public void customAttributesArrive() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OuterStrokeTextView2 view = new OuterStrokeTextView2(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.strokeWidth, "6px")
				.addAttribute(R.attr.strokeColor, "#ff00ff00")
				.addAttribute(R.attr.text, "Hello")
				.addAttribute(R.attr.textColor, "#ffff0000")
				.addAttribute(R.attr.textSize, "40px")
				.build());
		// Private fields are read through the field helper below, which the other view tests
		// reuse.
		assertEquals("Hello", field(view, "mText"));
		assertEquals(Color.RED, field(view, "mCurTextColor"));
		assertEquals(Color.GREEN, field(view, "mCurStrokeColor"));

		int spec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
		view.measure(spec, spec);
		Paint paint = new Paint();
		paint.setFakeBoldText(true);
		paint.setTextSize(40);
		// The expected size uses a fake-bold paint at 40 px, and the 6 px stroke width is added
		// once to each dimension before rounding up.
		assertEquals((int) Math.ceil(paint.measureText("Hello") + 6), view.getMeasuredWidth());
		// The height is the descent minus the negative ascent, plus the stroke.
		assertEquals((int) Math.ceil(paint.descent() - paint.ascent() + 6), view.getMeasuredHeight());
	}

	@Test
	public void builtInCodeTakesTheDefaultColors() throws Exception {
		OuterStrokeTextView2 view = new OuterStrokeTextView2(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals(Color.WHITE, field(view, "mCurTextColor"));
		assertEquals(Color.BLUE, field(view, "mCurStrokeColor"));
	}

	/**
	 * Reads a field declared on the object's exact class, ignoring access modifiers; inherited
	 * fields are not found.
	 */
	static Object field(Object obj, String name) throws Exception {
		java.lang.reflect.Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}
}
