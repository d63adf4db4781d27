package net.teltara.launcher;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the launcher in Robolectric, with a few sample apps in Robolectric's package
 * manager, and writes a picture of the home page and of the all-apps page under target/. It is
 * no test: the test run leaves it out (its name matches no test pattern); the README runs it with
 * -Dtest=LauncherStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

	private static final String[][] SAMPLE_APPS = { { "com.example.mail", "Mail" },
			{ "com.example.maps", "Maps" }, { "com.example.camera", "Camera" },
			{ "com.example.music", "Music" }, { "com.example.calendar", "Calendar" },
			{ "com.example.browser", "Browser" } };

	@Test
	public void start() throws Exception {
		// The clocks show the machine's time, not Robolectric's start at 1970.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		for (String[] app : SAMPLE_APPS)
			TestLauncher.installApp(app[0], app[1]);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// The app lists load in the background.
		for (int i = 0; i < 500 && !(loaded(LauncherActivity.allFrag) && loaded(LauncherActivity.favFrag)); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("all apps: " + TestLauncher.labels(LauncherActivity.allFrag));
		System.out.println("favorites: " + TestLauncher.labels(LauncherActivity.favFrag));
		shoot(launcher, "target/home.png");
		launcher.mViewPager.setSelection(1);
		shoot(launcher, "target/all-apps.png");
	}

	private static boolean loaded(AppsFragment f) {
		return TestLauncher.grid(f).getAdapter() != null;
	}

	private static void shoot(LauncherActivity launcher, String path) throws Exception {
		ShadowLooper.idleMainLooper();
		View decor = launcher.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(b));
		File f = new File(path);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + f.getAbsolutePath());
	}
}
