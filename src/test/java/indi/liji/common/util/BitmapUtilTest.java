/*
 * Checks BitmapUtil's grey conversions, its RGB_565 bitmap builder and its recycling helper on
 * tiny one-row bitmaps. Robolectric's native graphics mode makes the pixel values come from real
 * drawing.
 */
package indi.liji.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

	/**
	 * Builds an ARGB_8888 bitmap one pixel high with one pixel per given colour, left to right.
	 */
	private static Bitmap pixels(int... colors) {
		Bitmap bmp = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
		bmp.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
		return bmp;
	}

	private static void assertGrey(int expected, int color) {
		// Each channel may differ from the expected grey by up to 4 to allow for rounding.
		assertEquals(expected, Color.red(color), 4);
		assertEquals(expected, Color.green(color), 4);
		assertEquals(expected, Color.blue(color), 4);
	}

	@Test
	public void convertToGrayTakesTheMeanOfEachPixel() {
		Bitmap grey = BitmapUtil.convertToGray(pixels(Color.rgb(30, 60, 90), Color.RED));
		// The mean of 30, 60 and 90 is 60; pure red averages to 255 / 3 = 85.
		assertGrey(60, grey.getPixel(0, 0));
		assertGrey(85, grey.getPixel(1, 0));

		// Null input and a recycled bitmap both yield null instead of throwing.
		assertNull(BitmapUtil.convertToGray(null));
		Bitmap recycled = pixels(Color.RED);
		recycled.recycle();
		assertNull(BitmapUtil.convertToGray(recycled));
	}

	@Test
	public void toGrayscaleDropsSaturationAndKeepsAlpha() {
		int color = BitmapUtil.toGrayscale(pixels(Color.argb(255, 200, 40, 40))).getPixel(0, 0);
		assertEquals(Color.red(color), Color.green(color), 1);
		assertEquals(Color.red(color), Color.blue(color), 1);
		// Red 200 with 40 and 40 must come out as an even grey strictly between its darkest and
		// brightest channel, with alpha kept at 255.
		assertTrue(Color.red(color) > 40 && Color.red(color) < 200);
		assertEquals(255, Color.alpha(color));
	}

	@Test
	public void createBmpMakesAnRgb565Bitmap() {
		Bitmap bmp = BitmapUtil.createBmp(new int[] { Color.RED, Color.BLUE }, 2, 1);
		assertEquals(Bitmap.Config.RGB_565, bmp.getConfig());
		// RGB_565 holds pure red and pure blue exactly, so the pixels compare equal.
		assertEquals(Color.RED, bmp.getPixel(0, 0));
		assertEquals(Color.BLUE, bmp.getPixel(1, 0));
		assertNull(BitmapUtil.createBmp(null, 2, 1));
		// An empty colour array yields null just as a null one does.
		assertNull(BitmapUtil.createBmp(new int[0], 2, 1));
	}

	@Test
	public void recycleBitmapRecyclesOnce() {
		Bitmap bmp = pixels(Color.RED);
		BitmapUtil.recycleBitmap(bmp);
		assertTrue(bmp.isRecycled());
		// A second call on a recycled bitmap and a call with null must not throw.
		BitmapUtil.recycleBitmap(bmp);
		BitmapUtil.recycleBitmap(null);
	}
}
