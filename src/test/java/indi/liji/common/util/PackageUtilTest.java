/*
 * Walks PackageUtil through its lifecycle: init with the application, copy the test APK to the
 * path it gives for number 7, load it, read a drawable, an int array, an animation and an animator
 * id by name, and set a view's background. It then closes the package and expects loading number
 * 8, which has no file, to throw FileNotFoundException.
 */
package indi.liji.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilTest {

	@Test
	public void loadsTheResApkOfAGameAndClosesIt() throws Exception {
		PackageUtil.init(RuntimeEnvironment.getApplication());
		PackageUtil util = PackageUtil.getInstance();
		// getResApkFilePath only names the file; the test makes its folders and copies the APK
		// there before loading.
		File target = new File(util.getResApkFilePath(7));
		target.getParentFile().mkdirs();
		Files.copy(new File(System.getProperty("test.apk")).toPath(), target.toPath());

		util.loadResApk(7);
		assertTrue(util.isResApkLoaded());
		assertEquals(12, util.getResApkDrawable("tile").getIntrinsicWidth());
		assertArrayEquals(new int[] { 3, 1, 4 }, util.getIntArray("levels"));
		Animation anim = util.getAnim("fade_zoom");
		// fade_zoom is expected to be a set of two child animations with a duration of 300 ms.
		assertEquals(2, ((AnimationSet) anim).getAnimations().size());
		assertEquals(300, anim.getDuration());
		assertNotEquals(0, util.getAnimatorId("slide"));
		View view = new View(RuntimeEnvironment.getApplication());
		util.setBackground(view, "tile");
		assertEquals(8, view.getBackground().getIntrinsicHeight());

		util.close();
		// close must clear the loaded state.
		assertFalse(util.isResApkLoaded());

		try {
			util.loadResApk(8);
			fail();
		} catch (FileNotFoundException expected) {
		}
	}
}
