/*
 * Offers two grayscale conversions. One averages each pixel's channels by hand into an RGB_565
 * bitmap. The other draws through a zero-saturation ColorMatrix onto an ARGB_8888 canvas. Each
 * conversion logs its elapsed milliseconds. The class also builds a bitmap from a pixel array and
 * recycles bitmaps that are still live.
 */
package indi.liji.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

public class BitmapUtil {
	
	private static final String TAG = BitmapUtil.class.getSimpleName();
	
	private BitmapUtil() {
	}
	
	public static Bitmap convertToGray(Bitmap pIn) {
		// A null or recycled input returns null instead of reading pixels.
		if (pIn == null || pIn.isRecycled()) {
			return null;
		}
		
		long start = System.currentTimeMillis();
		
		final int w = pIn.getWidth(), h = pIn.getHeight();
		final int[] pixels = new int[w * h]; // Transforming Image into Pixels
		final int alpha = 0xFF << 24;
		pIn.getPixels(pixels, 0, w, 0, 0, w, h);
		int color, red, green, blue, gray, loc;
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				// gets one pixel
				loc = w * i + j;
				color = pixels[loc];
				// gets RGB
				red = color & 0x00FF0000;
				red >>= 16;
				green = color & 0x0000FF00;
				green >>= 8;
				blue = color & 0x000000FF;
				// computes gray
				gray = 0xFF & ((red + green + blue) / 3);
				color = (gray << 16) | (gray << 8) | gray;
				// resets the pixel
				pixels[loc] = color;
			}
		}
		Bitmap bmp = Bitmap
				.createBitmap(w, h, Bitmap.Config.RGB_565);
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
		
		Log.d(TAG, "java convertToGray = " + (System.currentTimeMillis() - start));
		
		return bmp;
	}
	
    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        long start = System.currentTimeMillis();

        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();
        
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 replaces each pixel's colour with a weighted luminance and keeps its alpha.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);

        Log.d(TAG, "java toGrayscale = " + (System.currentTimeMillis() - start));
        
        return bmpGrayscale;
    }
    
	public static Bitmap createBmp(int[] pIn, int w, int h) {
		// Null or empty input returns null before any bitmap is allocated.
		if (pIn == null || pIn.length == 0) {
			return null;
		}
		// add pixels
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bmp.setPixels(pIn, 0, w, 0, 0, w, h);
		return bmp;
	}
	
	/**
	 * 回收未回收的位图
	 */
	public static void recycleBitmap(Bitmap bmp) {
		// Skipping bitmaps that are already recycled makes a repeated call harmless.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}
}
