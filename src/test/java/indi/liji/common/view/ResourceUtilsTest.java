/*
 * Checks that ResourceUtils detaches drawables from views. Clearing must leave the view without a
 * background, and for an ImageView without an image either, and must unset each drawable's
 * callback so that the drawable no longer points to the view.
 */
package indi.liji.common.view;

import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

	@Test
	public void clearAttachedBackgroundDropsTheBackground() {
		View view = new View(RuntimeEnvironment.getApplication());
		ColorDrawable background = new ColorDrawable(0xFF00FF00);
		view.setBackground(background);
		ResourceUtils.clearAttachedBackground(view);
		assertNull(view.getBackground());
		// A null callback shows the drawable was unhooked and not merely replaced.
		assertNull(background.getCallback());
	}

	@Test
	public void clearAttachedDrawableDropsImageAndBackground() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ColorDrawable image = new ColorDrawable(0xFFFF0000);
		ColorDrawable background = new ColorDrawable(0xFF0000FF);
		view.setImageDrawable(image);
		view.setBackground(background);
		ResourceUtils.clearAttachedDrawable(view);
		assertNull(view.getDrawable());
		assertNull(view.getBackground());
		// Both the image and the background must be unhooked, not only the one that is cleared
		// first.
		assertNull(image.getCallback());
		assertNull(background.getCallback());
	}
}
