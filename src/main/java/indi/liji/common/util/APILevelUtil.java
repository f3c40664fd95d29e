/*
 * Static checks of whether the running device's SDK level is at least Honeycomb, Jelly Bean or
 * Lollipop; the private constructor keeps the class from being instantiated.
 */
package indi.liji.common.util;

import android.os.Build;

/**
 * 系统API版本判断
 */
public class APILevelUtil {

	private APILevelUtil() {
	}

	public static boolean hasHONEYCOMB() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
