/*
 * Checks that a VirtualDrawable built from a state-list resource reports the largest intrinsic
 * width and height over all its states. The expected sizes are found by walking the selector's
 * states directly.
 */
package indi.liji.common.view;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VirtualDrawableTest {

	@Test
	public void aSelectorTakesTheSizeOfItsLargestState() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		StateListDrawable selector = (StateListDrawable) res.getDrawable(android.R.drawable.btn_default);
		int width = 0;
		int height = 0;
		// The width and height maxima are taken separately, so they may come from different
		// states.
		for (int i = 0; i < selector.getStateCount(); i++) {
			width = Math.max(width, selector.getStateDrawable(i).getIntrinsicWidth());
			height = Math.max(height, selector.getStateDrawable(i).getIntrinsicHeight());
		}
		VirtualDrawable sprite = new VirtualDrawable(res, android.R.drawable.btn_default);
		assertEquals(width, sprite.getWidth());
		assertEquals(height, sprite.getHeight());
	}
}
