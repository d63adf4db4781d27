/*
 * Robolectric tests that start LauncherActivity through the TestLauncher helpers and check what
 * each user action starts or saves. Most tests first seed the favorites or general preferences,
 * start the launcher, and then tap cells, long-press them and pick a menu entry, drag cells, or
 * click menu items. They then read back the next started intent, the grid labels or the stored
 * preference strings. Favorites are stored as one ';'-joined string of flattened component names
 * and "shortcut/N" entries. Shortcuts are stored as '>'-joined records whose fields are joined by
 * '<'. The last test creates ExportService on its own and reads the broadcast it sends.
 */
package net.teltara.launcher;

import static net.teltara.launcher.TestLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ActionMenuView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {

	/**
	 * Flattened package/class names in the form that the favs string stores; they name two of the
	 * apps that installSampleApps installs.
	 */
	private static final String MAPS = "com.example.maps/com.example.maps.MainActivity";
	private static final String MAIL = "com.example.mail/com.example.mail.MainActivity";

	@Test
	public void tapOpensAppOrSettingsAndMenuOpensAppInfoAndUninstall() throws Exception {
		installSampleApps();
		favs().edit().putString("favs", MAPS).commit();
		// start() returns an ActivityController, and get() gives the running LauncherActivity
		// whose started intents the asserts read.
		LauncherActivity a = start().get();

		// A tap on an all-apps cell must start that exact component with FLAG_ACTIVITY_NEW_TASK
		// among its flags.
		tap(LauncherActivity.allFrag, "Mail");
		Intent i = nextStarted(a);
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.MainActivity"), i.getComponent());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		tap(LauncherActivity.favFrag, "Maps");
		assertEquals("com.example.maps", nextStarted(a).getComponent().getPackageName());
		// The settings entry in the app list is started for a result with request code 309, the
		// code that SettingsTest hands back to onActivityResult.
		tap(LauncherActivity.allFrag, "Launcher Settings");
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(309, r.requestCode);

		// The long press opens the cell's menu, and App Info starts the system details screen with
		// a package: URI built from the app's package name.
		choose(longPress(LauncherActivity.allFrag, "Camera"), "App Info");
		i = nextStarted(a);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
		assertEquals(Uri.parse("package:com.example.camera"), i.getData());
		choose(longPress(LauncherActivity.favFrag, "Maps"), "Uninstall");
		i = nextStarted(a);
		assertEquals(Intent.ACTION_DELETE, i.getAction());
		assertEquals(Uri.parse("package:com.example.maps"), i.getData());

		// A press held past the long-press timeout ends in no launch.
		shadowOf(a).clearNextStartedActivities();
		// The press goes down 5 pixels inside Mail's cell, in grid coordinates, so that the tap
		// below lands on the same cell.
		GridView g = grid(LauncherActivity.allFrag);
		View cell = g.getChildAt(position(LauncherActivity.allFrag, "Mail"));
		touch(g, MotionEvent.ACTION_DOWN, cell.getLeft() + 5, cell.getTop() + 5);
		// The press time is read from the wall clock.
		Thread.sleep(ViewConfiguration.getLongPressTimeout() + 100);
		tap(LauncherActivity.allFrag, "Mail");
		// The earlier intents were cleared, so a null here shows that neither the held press nor
		// the following tap started Mail.
		assertNull(nextStarted(a));
	}

	@Test
	public void favoriteAddAndRemoveShowAtOnceAndLastOverRestart() {
		installSampleApps();
		start();
		// Add Favorite shows the app in the favorites grid and writes the stored string at once,
		// before any restart.
		choose(longPress(LauncherActivity.allFrag, "Mail"), "Add Favorite");
		assertEquals(Arrays.asList("Mail"), labels(LauncherActivity.favFrag));
		assertEquals(MAIL, favs().getString("favs", null));
		// Starting again reloads the favorites from the stored string, so the entry must survive
		// there and not only in the grid.
		start();
		assertEquals(Arrays.asList("Mail"), labels(LauncherActivity.favFrag));
		choose(longPress(LauncherActivity.favFrag, "Mail"), "Remove Favorite");
		assertTrue(labels(LauncherActivity.favFrag).isEmpty());
		start();
		assertTrue(labels(LauncherActivity.favFrag).isEmpty());
	}

	/** A saved shortcut record with the launcher's own icon resource. */
	private static String record(String name) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/" + name)).toUri(0) + "<" + name
				+ "<net.teltara.launcher<net.teltara.launcher:drawable/ic_launcher";
	}

	@Test
	public void rearrangeSavesDraggedOrderAndBackShowsIt() {
		installSampleApps();
		prefs().edit().putString("shortcuts2", record("Docs")).commit();
		// shortcut/0 refers to the first record in shortcuts2, here Docs, so the favorites read
		// Mail, Maps, Docs.
		favs().edit().putString("favs", MAIL + ";" + MAPS + ";shortcut/0").commit();
		LauncherActivity a = start().get();
		shadowOf(a).clickMenuItem(R.id.rearrange_favorites);
		// The rearrange menu item starts EditActivity, and this builds that activity from the
		// intent it was started with.
		EditActivity e = Robolectric.buildActivity(EditActivity.class, nextStarted(a)).setup().get();
		idle();
		DragGridView d = (DragGridView) e.findViewById(R.id.dgv);
		assertEquals(3, d.getChildCount());
		// Each cell shows the app's name under its icon.
		for (int i = 0; i < 3; i++) {
			TextView label = (TextView) ((ViewGroup) d.getChildAt(i)).getChildAt(1);
			assertEquals(Arrays.asList("Mail", "Maps", "Docs").get(i), label.getText().toString());
			assertTrue(label.getHeight() > 0);
		}
		// c is a sixth of the grid's width. The drag points at c/2, 1.5c and 2.5c fall in the
		// first, second and third cells of the row.
		float c = d.getWidth() / 6f;
		// The shortcut to the first cell, then it to the second: to indexes the list without it.
		drag(d, c * 2.5f, c / 2, c / 2, c / 2, true);
		// Third cell dropped on the first: shortcut/0 is taken out of Mail;Maps;shortcut/0 and
		// inserted at index 0, shifting Mail and Maps right.
		assertEquals("shortcut/0;" + MAIL + ";" + MAPS, favs().getString("favs", null));
		drag(d, c / 2, c / 2, c * 1.5f, c / 2, true);
		// First cell dropped on the second: shortcut/0 is removed, leaving Mail;Maps, then
		// inserted at index 1 of that list, giving Mail;shortcut/0;Maps.
		assertEquals(MAIL + ";shortcut/0;" + MAPS, favs().getString("favs", null));
		e.onBackPressed();
		idle();
		// Going back from the edit screen makes the favorites grid show the saved order.
		assertEquals(Arrays.asList("Mail", "Docs", "Maps"), labels(LauncherActivity.favFrag));
	}

	@Test
	public void favoritesKeepTheirOrderAndSkipUnknownEntries() {
		installSampleApps();
		// The second shortcut's icon comes from an app that is gone, the third's from an app that lost it: both keep their place.
		prefs().edit().putString("shortcuts2", record("Docs") + ">" + record("Old").replace("<net.teltara.launcher<",
				"<com.gone<") + ">" + record("Pic").replace("ic_launcher", "gone")).commit();
		// Trace of this string: Maps; shortcut/0 is Docs; shortcut/1 is Old; com.gone is not
		// installed and is skipped; shortcut/2 is Pic; shortcut/3 has no record and is skipped;
		// the empty entry between ';;' is skipped; Mail. That gives the five labels below.
		favs().edit().putString("favs", MAPS + ";shortcut/0;shortcut/1;com.gone/com.gone.Main;shortcut/2;shortcut/3;;" + MAIL).commit();
		start();
		assertEquals(Arrays.asList("Maps", "Docs", "Old", "Pic", "Mail"), labels(LauncherActivity.favFrag));
		// A press on the shortcut whose icon package is gone.
		GridView g = grid(LauncherActivity.favFrag);
		// Child 2 is the Old shortcut, the third label in the grid.
		View cell = g.getChildAt(2);
		touch(g, MotionEvent.ACTION_DOWN, cell.getLeft() + 5, cell.getTop() + 5);
		// Its target is gone too: a tap starts nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(LauncherActivity.favFrag, "Old");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static Intent result(Intent target, String name) {
		// Builds the data a shortcut picker returns: the target intent and the name. Callers add
		// the icon as a resource extra, as a bitmap extra, or not at all.
		return new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
	}

	@Test
	public void shortcutsAddTapRemoveAndComeBackAtNextStart() {
		installSampleApps();
		favs().edit().putString("favs", MAPS).commit();
		LauncherActivity a = start().get();
		shadowOf(a).clickMenuItem(R.id.add_shortcut);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, r.intent.getAction());
		// Adding a shortcut starts the system shortcut picker for a result with request code 119,
		// and the results below are delivered with that same code.
		assertEquals(119, r.requestCode);
		Uri docs = Uri.parse("https://example.com/docs"), pic = Uri.parse("https://example.com/pic");
		a.onActivityResult(119, Activity.RESULT_OK, result(new Intent(Intent.ACTION_VIEW, docs), "Docs")
				.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(a, R.drawable.ic_launcher)));
		a.onActivityResult(119, Activity.RESULT_OK, result(new Intent(Intent.ACTION_VIEW, pic), "Pic>>")
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// Bad has neither icon extra and repeats Pic's target. It is the one left out of the grid,
		// with the toast.
		a.onActivityResult(119, Activity.RESULT_OK, result(new Intent(Intent.ACTION_VIEW, pic), "Bad"));
		idle();
		assertEquals("Shortcut invalid", ShadowToast.getTextOfLatestToast());
		// Before a restart the shown name still has '>>'; only the stored record loses the
		// separators, so after the restart it reads Pic.
		assertEquals(Arrays.asList("Maps", "Docs", "Pic>>"), labels(LauncherActivity.favFrag));
		tap(LauncherActivity.favFrag, "Docs");
		assertEquals(docs, nextStarted(a).getData());
		// Records: intent URI<name<package<resource, or intent URI<name<Base64 PNG; names lose the separators.
		String[] saved = prefs().getString("shortcuts2", "").split(">");
		assertEquals(2, saved.length);
		assertEquals(Arrays.asList("Docs", "net.teltara.launcher", "net.teltara.launcher:drawable/ic_launcher"),
				Arrays.asList(saved[0].split("<")).subList(1, 4));
		// The bitmap record has three '<' fields: the intent URI, the name and the Base64 PNG.
		assertEquals(3, saved[1].split("<").length);

		a = start().get();
		assertEquals(Arrays.asList("Maps", "Docs", "Pic"), labels(LauncherActivity.favFrag));
		// After the restart every shortcut, the bitmap one included, has its icon rebuilt from its
		// record.
		for (Shortcut s : LauncherActivity.shortcuts)
			assertNotNull(s.icon);
		// The entries after a removed one keep pointing at their own shortcuts.
		choose(longPress(LauncherActivity.favFrag, "Docs"), "Remove Shortcut");
		assertEquals(Arrays.asList("Maps", "Pic"), labels(LauncherActivity.favFrag));
		// Removing a plain favorite after a shortcut leaves only Pic, so both kinds of removal
		// work on the same string.
		choose(longPress(LauncherActivity.favFrag, "Maps"), "Remove Favorite");
		assertEquals(Arrays.asList("Pic"), labels(LauncherActivity.favFrag));
		tap(LauncherActivity.favFrag, "Pic");
		assertEquals(pic, nextStarted(a).getData());
		// A further start checks that both removals were saved, not only shown.
		start();
		assertEquals(Arrays.asList("Pic"), labels(LauncherActivity.favFrag));
	}

	private static boolean fullscreen(Activity a) {
		// True when the window has FLAG_FULLSCREEN; the tests take this as the status bar being
		// hidden.
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void headerGesturesRunTheirActions() {
		installSampleApps();
		// Installs the search app that the header tap starts by default.
		installApp("com.google.android.googlequicksearchbox", "Search");
		// Adds the alarm activity that the clock tap starts by default.
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"));
		LauncherActivity a = start().get();
		View h = LauncherActivity.hFrag.getView();
		View header = h.findViewById(R.id.headeri), clock = h.findViewById(R.id.textClock1), date = h.findViewById(R.id.textClock2);

		header.performClick();
		assertEquals("com.google.android.googlequicksearchbox", nextStarted(a).getComponent().getPackageName());
		clock.performClick();
		assertEquals("com.android.deskclock.AlarmClock", nextStarted(a).getComponent().getClassName());
		header.performLongClick();
		// With default settings, a long press on the header starts no activity.
		assertNull(nextStarted(a));

		prefs().edit().putString("dateTap", "Voice Search").putString("dateLong", "Toggle Status Bar")
				.putString("headerLong", "Toggle Theme").commit();
		date.performClick();
		assertEquals("com.google.android.googlequicksearchbox.VoiceSearchActivity", nextStarted(a).getComponent().getClassName());
		// Toggle Status Bar hides the bar and stores notifbar as false; the second long press
		// shows it again.
		date.performLongClick();
		assertTrue(fullscreen(a));
		assertFalse(prefs().getBoolean("notifbar", true));
		date.performLongClick();
		assertFalse(fullscreen(a));
		// Each panel action is checked after hideStatusBar, and the panel name is the assert
		// message, so a failure names the action that left the window fullscreen.
		for (String panel : new String[] { "Expand Notification Panel", "Expand Notifications", "Expand Quick Settings" }) {
			prefs().edit().putString("clockLong", panel).commit();
			a.hideStatusBar();
			clock.performLongClick();
			assertFalse(panel, fullscreen(a));
		}
		header.performLongClick();
		// Toggle Theme switches between Light and Dark: the first long press stores Dark with
		// themeType 1, and the second returns to 0.
		assertEquals("Dark", prefs().getString("theme", null));
		assertEquals(1, a.themeType);
		header.performLongClick();
		assertEquals(0, a.themeType);

		choose(longPress(LauncherActivity.allFrag, "Mail"), "Header Tap");
		// Header Tap from an app's menu stores that app's flattened component as the headerTap
		// value, in place of a named action.
		assertEquals(MAIL, prefs().getString("headerTap", null));
		header.performClick();
		assertEquals("com.example.mail", nextStarted(a).getComponent().getPackageName());
		// A tap on the header under the action bar, and one on its overflow button.
		View decor = a.getWindow().getDecorView();
		touch(decor, MotionEvent.ACTION_DOWN, 100, 20);
		touch(decor, MotionEvent.ACTION_UP, 100, 20);
		// idle lets the click work that was posted from the touch run before the started intent is
		// read.
		idle();
		assertEquals("com.example.mail", nextStarted(a).getComponent().getPackageName());
		touch(decor, MotionEvent.ACTION_DOWN, 300, 20);
		touch(decor, MotionEvent.ACTION_UP, 300, 20);
		idle();
		// The action bar's first child holds the ActionMenuView as its second child, and the open
		// overflow menu shows that the touch at x 300 reached its button.
		assertTrue(((ActionMenuView) ((ViewGroup) a.actionBarView.getChildAt(0)).getChildAt(1)).isOverflowMenuShowing());

		// Without the search app, or the app that a gesture names, the gesture starts nothing.
		shadowOf(context().getPackageManager()).removeActivity(
				new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.MainActivity"));
		shadowOf(a.getApplication()).checkActivities(true);
		// Search and Voice Search both need the removed search activity, and the clock names a
		// component that is not installed.
		prefs().edit().putString("headerTap", "Search").putString("dateTap", "Voice Search")
				.putString("clockTap", "com.gone/com.gone.Main").commit();
		shadowOf(a).clearNextStartedActivities();
		header.performClick();
		date.performClick();
		clock.performClick();
		assertNull(nextStarted(a));
	}

	@Test
	public void exportServiceBroadcastsSettingsAndStops() {
		favs().edit().putString("favs", MAPS + ";shortcut/0").commit();
		prefs().edit().putString("theme", "Dark").putString("city", "London").putString("orientation", "Portrait")
				.putString("favPack", "com.example.icons").putInt("favColumns", 4).commit();
		// ExportService sends its broadcast while it is being created, so the last broadcast sent
		// is the one to read.
		Service s = Robolectric.buildService(ExportService.class).create().get();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent i = sent.get(sent.size() - 1);
		assertEquals("com.example.sflauncher.EXPORT", i.getAction());
		assertEquals(MAPS + ";shortcut/0", i.getStringExtra("favorites"));
		assertEquals("Dark", i.getStringExtra("theme"));
		assertEquals("London", i.getStringExtra("city"));
		assertEquals("Portrait", i.getStringExtra("orientation"));
		// favPack travels under the extra name iconpack, while the other values keep their
		// preference keys.
		assertEquals("com.example.icons", i.getStringExtra("iconpack"));
		// favColumns is stored as an int and arrives as an int extra.
		assertEquals(4, i.getIntExtra("favColumns", 0));
		assertTrue(shadowOf(s).isStoppedBySelf());
	}
}
