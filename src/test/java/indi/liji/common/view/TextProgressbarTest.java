/*
 * Lays out a horizontal TextProgressbar at 200x40, sets its progress and a label, and draws it
 * onto a canvas that records calls to drawText; exactly one call must come, with the label
 * centred.
 */
package indi.liji.common.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View.MeasureSpec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextProgressbarTest {

	@Test
	public void setTextDrawsItCentredOverTheBar() {
		TextProgressbar bar = new TextProgressbar(RuntimeEnvironment.getApplication(), null,
				android.R.attr.progressBarStyleHorizontal);
		bar.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
		bar.layout(0, 0, 200, 40);
		bar.setProgress(30);
		bar.setText("30%");

		final List<Object[]> drawn = new ArrayList<Object[]>();
		// Only drawText is overridden; all other drawing goes to the real bitmap.
		bar.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(new Object[] { text, x, y, paint });
			}
		});
		assertEquals(1, drawn.size());
		Paint paint = (Paint) drawn.get(0)[3];
		assertEquals("30%", drawn.get(0)[0]);
		// x is half the 200 px width minus half the text width, which centres the text
		// horizontally.
		assertEquals(100 - paint.measureText("30%") / 2, (Float) drawn.get(0)[1], 0.01f);
		// y is the 20 px midline minus half of descent plus ascent, which centres the glyph box
		// vertically.
		assertEquals(20 - (paint.descent() + paint.ascent()) / 2, (Float) drawn.get(0)[2], 0.01f);
	}
}
