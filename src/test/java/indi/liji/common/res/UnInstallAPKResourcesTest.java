/*
 * Checks UnInstallAPKResources, which reads resources by name from a package file given by path,
 * against the APK named by the test.apk system property. It expects a 12x8 drawable, an int array,
 * nonzero ids for names that exist and 0 for one that doesn't, and separate exceptions for a
 * missing file and a file that is no package.
 */
package indi.liji.common.res;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnInstallAPKResourcesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void readsResourcesOfTheApk() throws Exception {
		UnInstallAPKResources res = new UnInstallAPKResources(context, System.getProperty("test.apk"));
		Drawable tile = res.getDrawable("tile");
		assertEquals(12, tile.getIntrinsicWidth());
		assertEquals(8, tile.getIntrinsicHeight());
		assertArrayEquals(new int[] { 3, 1, 4 }, res.getIntArray("levels"));
		assertNotEquals(0, res.getID("fade_zoom", 3));
		assertNotEquals(0, res.getID("slide", 4));
		// An unknown name yields 0 rather than an exception.
		assertEquals(0, res.getID("missing", 3));
		res.dispose();
	}

	@Test(expected = FileNotFoundException.class)
	public void missingFile() throws Exception {
		// The temporary folder starts empty, so this path never exists.
		new UnInstallAPKResources(context, new File(tmp.getRoot(), "none.apk").getPath());
	}

	@Test(expected = UnInstallAPKResources.FileNotApkException.class)
	public void fileThatIsNoApk() throws Exception {
		// Plain text saved under an .apk name must still be refused, so the check goes by content,
		// not by extension.
		File file = tmp.newFile("text.apk");
		FileWriter writer = new FileWriter(file);
		writer.write("not a package");
		writer.close();
		new UnInstallAPKResources(context, file.getPath());
	}
}
