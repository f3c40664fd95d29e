/*
 * Loads a separate APK-format resource archive from external storage into a private Resources
 * object, then looks up drawables, integer arrays and view animations in it by name. The class is
 * a singleton: init must run once with a Context before getInstance, and loadResApk must succeed
 * before lookups find anything. loadResApk builds the AssetManager and Resources through
 * reflection on framework classes and stores the archive's package name and the Resources, which
 * every lookup then passes to getIdentifier. The public lookups that check isResApkLoaded return
 * null when nothing is loaded. close recycles bitmaps held in that Resources' internal drawable
 * cache, closes its assets and drops the Resources, so those lookups return null until the next
 * load.
 */
package indi.liji.common.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Xml;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PackageUtil {
	private static final String TAG = PackageUtil.class.getSimpleName();
	/**
	 * Directory name under the primary external storage root where the per-game resource files
	 * sit.
	 */
	private static final String LOBBY_RES_FILEPATH = ".LobbyRes";
	/**
	 * Taken from the archive in loadResApk and used as the package argument of every getIdentifier
	 * call.
	 */
	private String mPackageName; // 获取包名
	/**
	 * Null until loadResApk succeeds and again after close.
	 */
	private Resources mResources;// 通过反射创建一个Resources
	private Context mContext;

	private static PackageUtil mInstance;

	private PackageUtil(Context pContext) {
		mContext = pContext;
	}

	/**
	 * Only the first call creates the instance; later calls do nothing, even with a different
	 * Context.
	 */
	public final static void init(Context pContext) {
		if (mInstance == null) {
			mInstance = new PackageUtil(pContext);
		}
	}

	/**
	 * Throws a RuntimeException if init has not run.
	 */
	public static PackageUtil getInstance() {
		if (mInstance == null) {
			throw new RuntimeException("please init before use");
		}
		return mInstance;
	}

	@SuppressLint("NewApi")
	public void close() {
        // 清除Resources的内部对象缓存
		if (mResources == null) {
			return;
		}
		// The hidden field's type depends on the API level, so the branches below cast it
		// differently; below Jelly Bean nothing is cleared.
		Object drawableCache = ReflectionUtils.getFieldValueNoThrows(
				"mDrawableCache", mResources);
		if (drawableCache != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				clearDrawableCachesOnLollipopUpper(drawableCache);
			} else if (APILevelUtil.hasJellyBean()) {
				clearDrawableCacheOnJellyBeanUpper(drawableCache);
			}
		}
		// Closing the assets and nulling the field makes isResApkLoaded return false from here on.
		if (mResources != null) {
			mResources.getAssets().close();
			mResources = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void clearDrawableCacheOnJellyBeanUpper(Object cache) {
		// Before Lollipop the cache is a single LongSparseArray of weak references to drawable
		// states.
		LongSparseArray<WeakReference<ConstantState>> drawableCache = (LongSparseArray<WeakReference<ConstantState>>) cache;
		Log.d(TAG, "mDrawableCache != null " + drawableCache);

		if (drawableCache != null) {

			int size = drawableCache.size();
			Log.d(TAG, "mDrawableCache size " + size);
			for (int i = 0; i < size; i++) {
				WeakReference<ConstantState> weakReference = drawableCache
						.valueAt(i);
				Log.d(TAG, "weakReference " + (weakReference == null) + " "
						+ i);
				if (weakReference != null) {
					ConstantState constantState = weakReference.get();
					// 这个地方不知道怎么获得对象的api 所以只有采用方式反射，取根据方法名得到方法，invoke调用
					Object methodInvoke = ReflectionUtils
							.invokeMethodNoThrows(ConstantState.class,
									constantState, "getBitmap", null, null);
					Log.d(TAG, " getBitmap methodInvoke  -----"
							+ (methodInvoke == null) + " " + i);
					if (methodInvoke != null) {
						if (methodInvoke instanceof Bitmap) {
							Log.d(TAG, i + " bitmap recycle " + methodInvoke.toString());
							((Bitmap) methodInvoke).recycle();
						} else {
							Log.d(TAG, "methodInvoke  != bitmap");
						}
					}
				}
			}
			// Cleared only after the loop, so indexes stay valid while every entry is visited.
			drawableCache.clear();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void clearDrawableCachesOnLollipopUpper(Object drawableCache) {

		// From Lollipop the field holds an ArrayMap of caches; any other type is left untouched.
		if (!(drawableCache instanceof ArrayMap<?, ?>)) {
			return;
		}

		ArrayMap<String, LongSparseArray<WeakReference<ConstantState>>> drawableCaches = (ArrayMap<String, LongSparseArray<WeakReference<ConstantState>>>) drawableCache;

		final int N = drawableCaches.size();
		for (int i = 0; i < N; i++) {
			LongSparseArray<WeakReference<ConstantState>> cache = drawableCaches
					.valueAt(i);
			clearDrawableCacheLocked(cache);
		}

	}

	/**
	 * Unlike the Jelly Bean path, each live entry is set to null in place instead of clearing the
	 * whole array.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void clearDrawableCacheLocked(
			final LongSparseArray<WeakReference<ConstantState>> cache) {
		final int N = cache.size();
		for (int i = 0; i < N; i++) {
			final WeakReference<ConstantState> ref = cache.valueAt(i);
			if (ref != null) {
				final ConstantState cs = ref.get();
				if (cs != null) {
					cache.setValueAt(i, null);
					// The bitmap is read from the BitmapDrawable state's mBitmap field and
					// recycled only if that value is a Bitmap.
					Object fieldValue = ReflectionUtils.getFieldValueNoThrows(
							"android.graphics.drawable.BitmapDrawable$BitmapState", "mBitmap", cs);
					if (fieldValue != null && fieldValue instanceof Bitmap) {
						final Bitmap bitmap = (Bitmap) fieldValue;
						bitmap.recycle();
						Log.d(TAG, "Bitmap is recycled.");
					}
				}
			}
		}
	}

	/**
	 * Has no loaded check, so loadResApk must have succeeded first.
	 */
	public AssetManager getAssetManager() {
		return mResources.getAssets();
	}

	public String getResApkFilePath(int pGameId) {
		final String sdcardRootPath = FileSystemUtil
				.getPrimaryExternalStoragePath();
		// For example, with a storage root of /sdcard and game id 7 this gives
		// "/sdcard/.LobbyRes/7.res".
		return String.format(Locale.getDefault(),
				"%s/%s/%d.res", sdcardRootPath, LOBBY_RES_FILEPATH, pGameId);
	}

	/**
	 * True only when a package name, a Resources and its AssetManager are all present.
	 */
	public boolean isResApkLoaded() {
		if (TextUtils.isEmpty(mPackageName)) {
			return false;
		}
		if (mResources == null) {
			return false;
		}
		if (mResources.getAssets() == null) {
			return false;
		}
		return true;
	}

	public void loadResApk(int pGameId) throws FileNotFoundException {
		final String apkFullPath = getResApkFilePath(pGameId);
		loadResApk(apkFullPath);
	}

	/**
	 * Checks run in order: file exists, Context set, archive readable as a package; only then are
	 * the reflective steps tried.
	 */
	public void loadResApk(String pFilepath) throws FileNotFoundException {
		File file = new File(pFilepath);
		if (!file.exists()) {
			throw new FileNotFoundException(pFilepath + " is not found! ");
		}
		if (mContext == null) {
			throw new RuntimeException(" context == null ,please init before use");
		}
		PackageManager pm = mContext.getPackageManager();
		// Returns null when the file cannot be parsed as a package, which leads to the exception
		// at the end.
		PackageInfo info = pm.getPackageArchiveInfo(pFilepath,
				PackageManager.GET_ACTIVITIES);
		ApplicationInfo appInfo = null;
		if (info != null) {
			appInfo = info.applicationInfo;
			mPackageName = appInfo.packageName; // 获取包名

			Log.d(TAG, "loadApk packagename " + mPackageName);
			String PATH_PackageParser = "android.content.pm.PackageParser";
			String PATH_AssetManager = "android.content.res.AssetManager";
			try {

				// 反射得到pkgParserCls对象和pkgParserCt对象

				Class<?> pkgParserCls = Class.forName(PATH_PackageParser);
				Class<?>[] typeArgs = null; // 类型
				Object[] valueArgs = null;// 值

				// PackageParser takes no arguments from Lollipop on and the file path before it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					typeArgs = new Class[0];
					valueArgs = new Object[0];

				} else {
					typeArgs = new Class[] { String.class };
					valueArgs = new Object[] { file.getAbsolutePath() };
				}
				Constructor<?> pkgParserCt = pkgParserCls
						.getConstructor(typeArgs);
				Object pkgParser = pkgParserCt.newInstance(valueArgs);

				// 反射得到pkgParser_parsePackageMtd方法对象

				Method pkgParser_parsePackageMtd = null;

				// The parsePackage signature also changes: (File, int) from Lollipop, (File,
				// String, DisplayMetrics, int) before, with flags 0 in both.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					typeArgs = new Class[] { File.class, int.class };

					pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod(
							"parsePackage", typeArgs);
					valueArgs = new Object[] { file, 0 };

				} else {
					DisplayMetrics metrics = new DisplayMetrics();
					metrics.setToDefaults();
					typeArgs = new Class[] { File.class, String.class,
							DisplayMetrics.class, int.class };

					pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod(
							"parsePackage", typeArgs);
					valueArgs = new Object[] { file, file.getAbsolutePath(),
							metrics, 0 };

				}

				// 调用pkgParser_parsePackageMtd方法得到pkgParserPkg对象

				Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(
						pkgParser, valueArgs);

				// The parse result and its applicationInfo are only checked for null, which
				// rejects archives the parser cannot read.
				if (pkgParserPkg == null) {
					throw new RuntimeException(" pkgParserPkg == null");
				}

				// 反射获得ApplicationInfo信息

				Field appInfoFld = pkgParserPkg.getClass().getDeclaredField(
						"applicationInfo");
				if (appInfoFld.get(pkgParserPkg) == null) {
					throw new RuntimeException(" appInfoFld pkgParserPkg == null");
				}

				Resources res = null;

				Class<?> assetMagCls = Class.forName(PATH_AssetManager);
				// A fresh AssetManager becomes able to read the archive once addAssetPath is given
				// its absolute path.
				Object assetMag = assetMagCls.newInstance();
				typeArgs = new Class[1];
				typeArgs[0] = String.class;
				Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
						"addAssetPath", typeArgs);
				valueArgs = new Object[1];
				valueArgs[0] = file.getAbsolutePath();
				assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
				Resources resSuper = mContext.getResources();
				// Constructor argument types come from the host's actual DisplayMetrics and
				// Configuration objects, and their values are reused, so the loaded resources
				// resolve qualifiers against the host's screen and configuration.
				typeArgs = new Class[3];
				typeArgs[0] = assetMag.getClass();
				typeArgs[1] = resSuper.getDisplayMetrics().getClass();
				typeArgs[2] = resSuper.getConfiguration().getClass();
				Constructor<Resources> resCt = Resources.class
						.getConstructor(typeArgs);
				valueArgs = new Object[3];
				valueArgs[0] = assetMag;
				valueArgs[1] = resSuper.getDisplayMetrics();
				valueArgs[2] = resSuper.getConfiguration();
				res = resCt.newInstance(valueArgs);

				if (res == null) {
					throw new RuntimeException(" mResources == null");
				}
				// Assigned only after every step has succeeded.
				mResources = res;
			} catch (Exception e) {
				// Every exception from the reflective steps, including the null checks above, is
				// rethrown as a RuntimeException carrying only the message.
				e.printStackTrace();
				throw new RuntimeException("loadApk,exception:  "
						+ e.getMessage());
			}

		} else {
			throw new RuntimeException("ApplicationInfo == null," + pFilepath
					+ " is not apk");
		}
	}

	private int getDrawableId(String imgName) {
		if (!isResApkLoaded()) {
			return 0;
		}
		// getIdentifier returns 0 when the name does not exist, and 0 is also returned when
		// nothing is loaded.
		return mResources.getIdentifier(imgName, "drawable", mPackageName);
	}

	public Drawable getResApkDrawable(String imgName) {
		if (!isResApkLoaded()) {
			return null;
		}
		int id = getDrawableId(imgName);
		// Unknown names give null instead of an exception.
		return id == 0 ? null : mResources.getDrawable(id);
	}

	/**
	 * Has no loaded check, so it relies on getIntArray checking first.
	 */
	private int getIntArrayId(String pArrName) {

		return mResources.getIdentifier(pArrName, "array", mPackageName);
	}

	public int[] getIntArray(String pArrName) {
		if (!isResApkLoaded()) {
			return null;
		}
		int id = getIntArrayId(pArrName);
		return id == 0 ? null : mResources.getIntArray(id);
	}


	private int getAnimId(String pName){
		return mResources.getIdentifier(pName, "anim", mPackageName);
	}

	/**
	 * A missing name gives id 0, getAnimation then throws NotFoundException, which is caught and
	 * turns into a null result; the parser is closed on every path.
	 */
	public Animation getAnim(String pAnimName){
		if (!isResApkLoaded()) {
			return null;
		}
		int animid = getAnimId(pAnimName);
		Log.d(TAG, "anim id = " + animid );
		XmlResourceParser parser = null;

		try {
			parser = mResources.getAnimation(animid);

			// The host Context is used to build the animations, while their attributes come from
			// the loaded archive's parser.
			Animation anim = createAnimationFromXml(mContext, parser);
			Log.d(TAG," load ok!");
			return anim;

		} catch (NotFoundException e) {
			Log.d(TAG, "1" + e.getMessage());
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			Log.d(TAG, "2" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "3" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
		return null;
	}

	@SuppressLint("NewApi")
	public void setBackground(View view, String pImgName) {
		// Below Jelly Bean only setBackgroundDrawable exists; a null drawable clears the
		// background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(getResApkDrawable(pImgName));
		} else {
			view.setBackground(getResApkDrawable(pImgName));
		}
	}


	private static Animation createAnimationFromXml(Context c,
			XmlPullParser parser) throws XmlPullParserException, IOException {
		// The AttributeSet wraps the same parser, so each animation constructor reads the
		// attributes of the tag currently under the parser.
		return createAnimationFromXml(c, parser, null, Xml.asAttributeSet(parser));
	}

	/**
	 * Consumes tags until the end tag at the starting depth or the document end, returning the
	 * last animation made at this level. For <set><alpha/><scale/></set>, the outer call meets
	 * set, and the recursive call adds alpha and scale to it and stops at </set>. The outer call
	 * then returns the set.
	 */
	private static Animation createAnimationFromXml(Context c,
			XmlPullParser parser, AnimationSet parent, AttributeSet attrs)
			throws XmlPullParserException, IOException {

		Animation anim = null;

		int type;
		int depth = parser.getDepth();

		// Deeper end tags are skipped, so only the end tag that closes the current level stops the
		// loop.
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser
				.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {

			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			if (name.equals("set")) {
				anim = new AnimationSet(c, attrs);
				// The recursive call adds the set's children and leaves the parser on the set's
				// end tag.
				createAnimationFromXml(c, parser, (AnimationSet) anim, attrs);
			} else if (name.equals("alpha")) {
				anim = new AlphaAnimation(c, attrs);
			} else if (name.equals("scale")) {
				anim = new ScaleAnimation(c, attrs);
			} else if (name.equals("rotate")) {
				anim = new RotateAnimation(c, attrs);
			} else if (name.equals("translate")) {
				anim = new TranslateAnimation(c, attrs);
			} else {
				// This RuntimeException is not among the exceptions getAnim catches, so it reaches
				// getAnim's caller.
				throw new RuntimeException("Unknown animation name: "
						+ parser.getName());
			}

			if (parent != null) {
				parent.addAnimation(anim);
			}
		}
		return anim;

	}
	

    /**
     * Looks up the "animator" resource type; it has no loaded check and returns 0 for unknown
     * names.
     */
    public int getAnimatorId(String pName) {

        return mResources.getIdentifier(pName, "animator", mPackageName);
    }
}
