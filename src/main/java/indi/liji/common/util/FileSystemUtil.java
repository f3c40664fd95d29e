/*
 * Returns the absolute path of the primary external storage directory from a helper that cannot be
 * instantiated.
 */
package indi.liji.common.util;

import android.os.Environment;

/**
 * 文件系统路径
 */
public class FileSystemUtil {

	private FileSystemUtil() {
	}

	/**
	 * 主外部存储的绝对路径
	 */
	public static String getPrimaryExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
