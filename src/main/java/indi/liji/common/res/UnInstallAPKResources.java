/*
 * Reads resources from an APK file that is not installed. init takes the package name from the
 * archive through PackageManager. It then uses reflection to build an AssetManager that points at
 * the APK, and wraps it in a Resources using the host context's display metrics and configuration.
 * Lookups turn a name and a type code into an identifier in that package, then fetch a drawable or
 * an int array. dispose, which finalize also calls, empties the Resources' drawable cache through
 * reflection and sets mRes to null.
 */
package indi.liji.common.res;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;

import indi.liji.common.util.APILevelUtil;
import indi.liji.common.util.ReflectionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 用来访问未安装的apk里面的资源
 * @Filename: UnInstallAPKResources.java
 */
public class UnInstallAPKResources {

	/**
	 * Package read from the archive; getIdentifier searches this package, not the host app's.
	 */
	private String mPackageName;
	private Resources mRes;
	/**
	 * Set only after init succeeds. dispose checks it, so a second dispose call does nothing.
	 */
	private boolean mIsLoad = false;

	private static final String ASSETMANAGER_FULL_NAME = "android.content.res.AssetManager";

	/**
	 * Type codes that getID accepts; any other code gives id 0.
	 */
	private final static int TYPE_DRAWABLE = 1;
	private final static int TYPE_INT_ARRAY = 2;
	private final static int TYPE_ANIM = 3;
	private final static int TYPE_ANIMATOR = 4;

	/**
	 * @param context
	 *            当前上下文对象
	 * @param apkFilePath
	 *            外部apk文件的路径
	 * */
	public UnInstallAPKResources(Context context, String apkFilePath)
			throws FileNotFoundException, FileNotApkException {
		if (context == null || apkFilePath == null) {
			throw new NullPointerException();
		}
		init(context, apkFilePath);
	}

	/**
	 * Runs dispose when the object is collected, so the cache is emptied even if the caller never
	 * calls dispose.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		dispose();
	}

	private void init(Context context, String apkFilePath)
			throws FileNotFoundException, FileNotApkException {
		File file = new File(apkFilePath);
		// A missing path fails here, before any package parsing.
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(apkFilePath,
				PackageManager.GET_ACTIVITIES);

		// A null result means the file could not be parsed as a package, which leads to
		// FileNotApkException.
		if (pi != null) {
			ApplicationInfo ai = pi.applicationInfo;
			mPackageName = ai.packageName;
			// 获取到的就是外部apk中对应的对象
			try {
				Class<?> assetManagerClz = Class
						.forName(ASSETMANAGER_FULL_NAME);
				// Creates an empty AssetManager; addAssetPath then adds the APK as its only source
				// of assets.
				Object asserManager = assetManagerClz.newInstance();

				Method addPathMethod = assetManagerClz.getDeclaredMethod(
						"addAssetPath", new Class[] { String.class });

				addPathMethod.invoke(asserManager, apkFilePath);
				
				Resources contextRes = context.getResources();
				DisplayMetrics dm = contextRes.getDisplayMetrics();
				Configuration conf = contextRes.getConfiguration();
				// The constructor is looked up from the runtime classes of the three arguments
				// passed to it.
				Constructor<Resources> constructor = Resources.class
						.getConstructor(asserManager.getClass(),
								dm.getClass(), conf.getClass());
				this.mRes = constructor.newInstance(asserManager, dm, conf);
				
			} catch (Exception e) {
				// Any reflective failure becomes this RuntimeException, and the cause is not kept.
				throw new RuntimeException("Resouces init fail!");
			}
		} else {
			throw new FileNotApkException();
		}

		this.mIsLoad = true;
	}

	/**
	 * @Description 根据一个资源名称获取对应的资源id
	 * @param name
	 *            : 自定义资源名称，不包含后缀名
	 * @param type
	 *            : 资源的类型
	 */
	public int getID(String name, int type) {
		// getIdentifier returns 0 when the name is not found, so both an unknown name and an
		// unknown type yield 0.
		int resID = 0;
		switch (type) {
			case TYPE_DRAWABLE:
				resID = this.mRes.getIdentifier(name, "drawable", this.mPackageName);
				break;
			case TYPE_INT_ARRAY:
				resID = this.mRes.getIdentifier(name, "array", this.mPackageName);
				break;
			case TYPE_ANIM:
				resID = this.mRes.getIdentifier(name, "anim", this.mPackageName);
				break;
			case TYPE_ANIMATOR:
				resID = this.mRes.getIdentifier(name, "animator", this.mPackageName);
				break;

			default:
				break;
		}
		 return resID;
	}

	/**
	 * get drawable
	 * 
	 * @param drawableName
	 *            drawable name in the APK
	 */
	public Drawable getDrawable(String drawableName) {
		return mRes.getDrawable(getID(drawableName, TYPE_DRAWABLE));
	}

	/**
	 * get int array.
	 * 
	 * @param arrayName
	 *            array name in the APK
	 */
	public int[] getIntArray(String arrayName) {
		return mRes.getIntArray(getID(arrayName, TYPE_INT_ARRAY));
	}

	public void dispose() {
		if (mIsLoad && mRes != null) {
			clearDrawableCache();
			mRes = null;
			mIsLoad = false;
		}
	}

	private void clearDrawableCache() {
		if (APILevelUtil.hasLollipop()) {
			// On Lollipop and above, mDrawableCache maps strings to LongSparseArrays. Below that
			// it is a single LongSparseArray. A missing field reads as null and nothing is
			// cleared.
			Object obj = ReflectionUtils.getFieldValueNoThrows("mDrawableCache", mRes);
			if (obj != null) {
				ArrayMap<String, LongSparseArray<WeakReference<Drawable.ConstantState>>> drawableCache = (ArrayMap<String, LongSparseArray<WeakReference<Drawable.ConstantState>>>) obj;
				clearDrawableCacheOnLollipopUpper(drawableCache);
			}
		} else {
			Object obj = ReflectionUtils.getFieldValueNoThrows("mDrawableCache", mRes);
			if (obj != null) {
				LongSparseArray<WeakReference<Drawable.ConstantState>> drawableCache = (LongSparseArray<WeakReference<Drawable.ConstantState>>) obj;
				clearDrawableCacheBelowLollipop(drawableCache);
			}
		}
	}

	@SuppressLint("NewApi")
	private void clearDrawableCacheOnLollipopUpper(ArrayMap<String, LongSparseArray<WeakReference<Drawable.ConstantState>>> drawableCache) {
		if (drawableCache != null) {
			final int size = drawableCache.size();
			for (int i = 0; i < size; i++) {
				LongSparseArray<WeakReference<Drawable.ConstantState>> constantStates = drawableCache.valueAt(i);
				int size0 = constantStates.size();
				WeakReference<Drawable.ConstantState> weak = null;
				for (int j = 0; j < size0; j++) {
					weak = constantStates.valueAt(j);
					// Each slot is set to null, then the weak reference is cleared, so the cache
					// no longer holds any drawable state.
					constantStates.setValueAt(j, null);
					if (weak.get() != null) {
						weak.clear();
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void clearDrawableCacheBelowLollipop(LongSparseArray<WeakReference<Drawable.ConstantState>> drawableCache) {
		if (drawableCache != null) {
			final int size = drawableCache.size();
			WeakReference<Drawable.ConstantState> weak = null;
			for (int i = 0; i < size; i++) {
				// read the entry before clearing its slot
				weak = drawableCache.valueAt(i);
				drawableCache.setValueAt(i, null);
				if (weak.get() != null) {
					weak.clear();
				}
			}
		}
	}

	/**
	 * Thrown by init when PackageManager cannot read package info from the file.
	 */
	public static class FileNotApkException extends Exception {
		private static final long serialVersionUID = 1L;

		public FileNotApkException() {
			super();
		}
	}
}
