/*
 * Robolectric tests of SettingsActivity and the screens it opens. They check that each preference
 * change reaches the running LauncherActivity at once, through onActivityResult with request code
 * 309, or through a relaunch. Private helpers open an activity, find preferences on the settings
 * fragment's screen, move seek bars, tick boxes, click list rows and press dialog buttons. Each
 * helper calls idle afterwards, so posted work has run before the asserts. Package state is faked
 * with Robolectric's ShadowPackageManager. An installed net.teltara.launcher.plus package unlocks
 * the Plus entries, and registered intent filters make activities look like icon packs.
 */
package net.teltara.launcher;

import static net.teltara.launcher.TestLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.SpannableString;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Both relaunch flags together; assertRelaunch masks the intent's flags with this, so both
	 * must be set.
	 */
	private static final int RELAUNCH = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
	/**
	 * Icon pack values in flattened component form, the form the icon pack list offers as entry
	 * values.
	 */
	private static final String PACK = "com.example.pack/com.example.pack.Icons";
	private static final String APEX = "com.example.apex/com.example.apex.Icons";

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup runs the activity through create, start and resume, and idle then drains the
		// posted work.
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	private static SettingsActivity open() {
		return open(SettingsActivity.class, null);
	}

	private static PreferenceScreen screen(SettingsActivity s) {
		// The settings fragment is found by the id settingsFrag, and its PreferenceScreen is what
		// the key lookups search.
		return ((PreferenceFragment) s.getFragmentManager().findFragmentById(R.id.settingsFrag)).getPreferenceScreen();
	}

	private static Preference pref(SettingsActivity s, String key) {
		return screen(s).findPreference(key);
	}

	private static ListView list(SettingsActivity s) {
		return (ListView) s.findViewById(android.R.id.list);
	}

	/** Moves the entry's seek bar to progress (the value less its minimum), as a drag does. */
	private static View slide(SettingsActivity s, String key, int progress) {
		// getView builds the entry's row afresh with the settings list as parent, and the
		// container's first child is the seek bar. Example: to set favColumns to 4, callers pass 4
		// - 2, because that bar's minimum is 2.
		View v = pref(s, key).getView(null, list(s));
		((SeekBar) ((ViewGroup) v.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0)).setProgress(progress);
		idle();
		return v;
	}

	private static void check(SettingsActivity s, String key, boolean on) {
		((CheckBoxPreference) pref(s, key)).setChecked(on);
		idle();
	}

	/** A tap on the entry's row in the settings list. */
	private static void click(SettingsActivity s, Preference p) {
		ListView l = list(s);
		// Scans every row for the one holding this very Preference object, compared by identity,
		// and clicks it by position. A Preference that is not in the list is not clicked at all.
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i) == p)
				l.performItemClick(null, i, i);
		idle();
	}

	/** Presses the positive button of the dialog shown last. */
	private static void press(String title, String button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The title is matched by prefix and the positive button by its text before clicking, so
		// an unexpected dialog fails the test instead of being pressed.
		assertTrue(shadowOf(d).getTitle().toString().startsWith(title));
		Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(button, b.getText().toString());
		b.performClick();
		idle();
	}

	private static void assertRelaunch(Activity s) {
		// A relaunch means LauncherActivity started with NEW_TASK and CLEAR_TASK while the calling
		// activity is finishing.
		Intent i = nextStarted(s);
		assertEquals(LauncherActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(RELAUNCH, i.getFlags() & RELAUNCH);
		assertTrue(s.isFinishing());
	}

	private static int colour(View v) {
		// The backgrounds checked here are ColorDrawables; any other drawable makes the cast fail.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private static TextView label(AppsFragment f, int pos) {
		// Builds a fresh cell for the position from the grid's adapter and reads its label through
		// the ViewHolder stored as the cell's tag.
		View cell = grid(f).getAdapter().getView(pos, null, grid(f));
		return ((AppsFragment.AppAdapter.ViewHolder) cell.getTag()).text;
	}

	private static ShadowPackageManager pm() {
		return shadowOf(context().getPackageManager());
	}

	private static void installPlus() {
		// A bare package named net.teltara.launcher.plus is enough for the settings to treat Plus
		// as installed.
		PackageInfo p = new PackageInfo();
		p.packageName = "net.teltara.launcher.plus";
		pm().installPackage(p);
	}

	private static void register(String pkg, String action, String category) {
		// Adds the activity pkg.Icons with one filter of the given action and category; calling it
		// twice for one package adds a second filter to the same activity.
		ComponentName cn = new ComponentName(pkg, pkg + ".Icons");
		pm().addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(action);
		f.addCategory(category);
		pm().addIntentFilterForActivity(cn, f);
	}

	@Test
	public void settingsFromTheMenuReachTheLauncher() {
		installSampleApps();
		LauncherActivity a = start().get();
		shadowOf(a).clickMenuItem(R.id.launcher_settings);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(309, r.requestCode);
		SettingsActivity s = open(SettingsActivity.class, r.intent);
		// The grids and the header follow each change at once.
		slide(s, "favColumns", 4 - 2);
		assertEquals(4, grid(LauncherActivity.favFrag).getNumColumns());
		slide(s, "allText", 20 - 6);
		assertEquals(20, label(LauncherActivity.allFrag, 0).getTextSize(), 0);
		View h = LauncherActivity.hFrag.getView();
		ImageView image = (ImageView) h.findViewById(R.id.headeri);
		// The full-height value is read first, so a headerHeight of 50 must halve it, within one
		// pixel for rounding.
		int full = image.getMinimumHeight();
		slide(s, "headerHeight", 50 - 20);
		assertEquals(full / 2, image.getMinimumHeight(), 1);
		slide(s, "clockSize", 30 - 20);
		slide(s, "dateSize", 12 - 8);
		slide(s, "ampmSize", 24 - 8);
		int[] clocks = { R.id.textClock1, R.id.textClock2, R.id.textClock3 };
		int[] sizes = { 30, 12, 24 };
		for (int i = 0; i < 3; i++)
			assertEquals(sizes[i], ((TextView) h.findViewById(clocks[i])).getTextSize(), 0);
		// The widget panel and the status bar follow when the user comes back.
		slide(s, "widgetHeight", 300 - 100);
		check(s, "notifbar", false);
		s.onBackPressed();
		// The settings' result code is handed back by hand, as the framework does when the
		// launcher resumes.
		a.onActivityResult(309, shadowOf(s).getResultCode(), null);
		assertEquals(300, a.page1.findViewById(R.id.pager2).getLayoutParams().height);
		// notifbar off means the launcher's window goes fullscreen.
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void withoutPlusEntriesStayLockedAndTheStoreEntryOpensTheStore() {
		start();
		SettingsActivity s = open();
		for (String key : new String[] { "favPack", "allPack", "fontsScreen", "labelFont", "hiddenAppsButton" })
			assertFalse(key, pref(s, key).isEnabled());
		PreferenceScreen root = screen(s);
		// The store entry is the last preference on the root screen.
		Preference store = root.getPreference(root.getPreferenceCount() - 1);
		click(s, store);
		Intent i = nextStarted(s);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=net.teltara.launcher.plus", i.getDataString());
		// Without a store app: the web page, in a browser.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Web");
		pm().addActivityIfNotPresent(browser);
		pm().addIntentFilterForActivity(browser, web);
		// With checkActivities on, only the browser filter resolves anything, so the market:
		// intent fails and the launcher falls back to the http page.
		shadowOf(s.getApplication()).checkActivities(true);
		click(s, store);
		assertEquals("http://play.google.com/store/apps/details?id=net.teltara.launcher.plus", nextStarted(s).getDataString());
	}

	@Test
	public void restartAndOrientationChangeRelaunchTheLauncher() {
		start();
		SettingsActivity s = open();
		click(s, pref(s, "restart"));
		// Restart asks first; only the dialog's positive button relaunches.
		press("Restart", "Restart");
		assertRelaunch(s);

		s = open();
		((ListPreference) pref(s, "orientation")).setValue("Portrait");
		check(s, "translucent", true);
		s.onBackPressed();
		assertRelaunch(s);
		LauncherActivity a = start().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
		// The header layout with room for the status bar.
		assertTrue(LauncherActivity.hFrag.getView().getPaddingTop() > 0);
	}

	/** Robolectric's wallpaper manager draws no wallpaper: this one draws the bitmap that was set. */
	@Implements(WallpaperManager.class)
	public static class DrawnWallpaper extends ShadowWallpaperManager {
		@Implementation
		protected Drawable getDrawable() {
			// Returns the bitmap last set for the system wallpaper as a drawable, or null when
			// none was set.
			Bitmap b = getBitmap(WallpaperManager.FLAG_SYSTEM);
			return b == null ? null : new BitmapDrawable(context().getResources(), b);
		}
	}

	@Test
	@Config(shadows = DrawnWallpaper.class)
	public void wallpaperOptionsExcludeEachOther() throws Exception {
		LauncherActivity a = start().get();
		// dawnStart 24 puts the header on the night image, which is the wallpaper checked below.
		prefs().edit().putInt("dawnStart", 24).commit();
		SettingsActivity s = open();
		// Turning wallpaper on sets the header image as the system wallpaper.
		check(s, "wallpaper", true);
		WallpaperManager wm = WallpaperManager.getInstance(a);
		assertTrue(wm.hasResourceWallpaper(R.drawable.night));
		Bitmap old = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// A different bitmap is set so that the header can be compared against it.
		wm.setBitmap(old);
		// Turning wallpaperasheader on turns wallpaper off and shows the current system wallpaper
		// in the header.
		check(s, "wallpaperasheader", true);
		assertFalse(prefs().getBoolean("wallpaper", true));
		ImageView header = (ImageView) LauncherActivity.hFrag.getView().findViewById(R.id.headeri);
		assertTrue(((BitmapDrawable) header.getDrawable()).getBitmap().sameAs(old));
		press("Set system wallpaper?", "Set now");
		// Set now starts the system wallpaper picker for a result.
		IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_SET_WALLPAPER, pick.intent.getAction());
		// The picked wallpaper shows in the header once the pick is done.
		Bitmap picked = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		wm.setBitmap(picked);
		// The picker's result makes the settings reload the new wallpaper into the header.
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, null);
		assertTrue(((BitmapDrawable) header.getDrawable()).getBitmap().sameAs(picked));
		int pickedId = wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
		// Turning wallpaper back on clears wallpaperasheader, so the two options never stay on
		// together.
		check(s, "wallpaper", true);
		assertFalse(prefs().getBoolean("wallpaperasheader", true));
		// Turned on again, the header image is set as the wallpaper once more.
		assertNotEquals(pickedId, wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM));
		// Without the launcher's header, both answers leave the settings screen working.
		LauncherActivity.hFrag = null;
		check(s, "wallpaperasheader", true);
		// The negative answer is pressed, and then a late picker result arrives with no header to
		// update.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, null);
		assertFalse(s.isFinishing());
	}

	@Test
	public void themesRecolourTheLauncherAndItsScreens() {
		installSampleApps();
		LauncherActivity a = start().get();
		// duskStart 24 lets Auto's light span run to the end of the day.
		prefs().edit().putInt("duskStart", 24).commit();
		String[] themes = { "Light", "Dark", "Auto", "Auto", "Wallpaper with Header", "System Wallpaper" };
		// The types index backs: 0 light, 1 dark, 2 transparent. The two Auto runs differ only in
		// dawnStart: with 0, every hour lies from dawn to dusk, so Light (type 0); with 24, no
		// hour does, so Dark (type 1).
		int[] types = { 0, 1, 0, 1, 2, 2 };
		int[] backs = { R.color.light_back, R.color.dark_back, R.color.trans_back };
		for (int i = 0; i < themes.length; i++) {
			// Auto is Light from dawnStart up to duskStart: from 0 every hour, from 24 none.
			prefs().edit().putInt("dawnStart", i == 3 ? 24 : 0).commit();
			SettingsActivity s = open();
			((ListPreference) pref(s, "theme")).setValue(themes[i]);
			s.onBackPressed();
			// The launcher applies the theme in onActivityResult, which is called here by hand
			// with request code 309.
			a.onActivityResult(309, 319, null);
			int back = a.getColor(backs[types[i]]);
			assertEquals(themes[i], back, colour(a.findViewById(R.id.mainLayout)));
			assertEquals(back, colour(LauncherActivity.allFrag.l));
			TextView label = label(LauncherActivity.allFrag, 0);
			// Labels are dark on the light theme and light otherwise; only the wallpaper themes
			// add a shadow colour.
			assertEquals(a.getColor(types[i] == 0 ? R.color.dark : R.color.light), label.getCurrentTextColor());
			assertEquals(types[i] == 2 ? a.getColor(R.color.shadow) : 0, label.getShadowColor());
			// Every screen takes Theme_Holo for the dark type and Theme_Holo_Light_DarkActionBar
			// for the others, the wallpaper themes included.
			int holo = types[i] == 1 ? android.R.style.Theme_Holo : android.R.style.Theme_Holo_Light_DarkActionBar;
			for (Class<? extends Activity> c : Arrays.asList(SettingsActivity.class, HiddenActivity.class,
					EditActivity.class, RearrangeActivity.class))
				assertEquals(c.getName(), holo, open(c, null).getThemeResId());
		}
		// The header image leaves the system wallpaper showing.
		ImageView image = (ImageView) LauncherActivity.hFrag.getView().findViewById(R.id.headeri);
		// The header keeps a BitmapDrawable but with no bitmap, so it draws nothing over the
		// wallpaper.
		assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void hourTextFollowsTheClockFormat() {
		start();
		SettingsActivity s = open();
		String[] formats = { "12", "24" };
		String[][] texts = { { "12:00 AM", "12:00 PM", "1:00 PM" }, { "0:00", "12:00", "13:00" } };
		int[] hours = { 0, 12, 13 };
		for (int f = 0; f < 2; f++) {
			// Settings.System TIME_12_24 chooses the hour format that the summary uses.
			Settings.System.putString(s.getContentResolver(), Settings.System.TIME_12_24, formats[f]);
			for (int i = 0; i < 3; i++) {
				// dawnStart's bar starts at 0, so the progress is the hour itself. Hour 13 reads
				// 1:00 PM in 12-hour form and 13:00 in 24-hour form.
				View v = slide(s, "dawnStart", hours[i]);
				assertEquals(texts[f][i], ((TextView) v.findViewById(R.id.summary2)).getText().toString());
			}
		}
	}

	@Test
	public void hiddenAppsLeaveAllAppsAndComeBackWhenUnchecked() {
		installPlus();
		installSampleApps();
		start();
		// Hide App from the app menu adds Maps to the hidden list and takes it out of the grid at
		// once.
		choose(longPress(LauncherActivity.allFrag, "Maps"), "Hide App");
		assertFalse(labels(LauncherActivity.allFrag).contains("Maps"));
		SettingsActivity s = open();
		click(s, pref(s, "hiddenAppsButton"));
		Intent i = nextStarted(s);
		// The Plus-only hidden apps entry opens HiddenActivity.
		assertEquals(HiddenActivity.class.getName(), i.getComponent().getClassName());
		HiddenActivity h = open(HiddenActivity.class, i);
		ListView l = (ListView) h.findViewById(R.id.hiddenlist);
		// The launcher itself, hidden by default, and Maps.
		assertEquals(2, l.getCount());
		View row = l.getAdapter().getView(1, null, l);
		assertEquals("Maps", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		CheckBox box = (CheckBox) row.findViewById(R.id.checkBox1);
		assertTrue(box.isChecked());
		// Unticking Maps and going back removes it from the hidden list, and the app list shows it
		// again.
		box.setChecked(false);
		h.onBackPressed();
		idle();
		assertTrue(labels(LauncherActivity.allFrag).contains("Maps"));
	}

	@Test
	public void hiddenAppsListSkipsAppsNoLongerInstalled() {
		installPlus();
		installSampleApps();
		// The first entry names a package that is not installed, so only Maps gets a row.
		prefs().edit().putString("hiddenList", "com.example.gone/com.example.gone.MainActivity;"
				+ "com.example.maps/com.example.maps.MainActivity").commit();
		start();
		HiddenActivity h = open(HiddenActivity.class, null);
		ListView l = (ListView) h.findViewById(R.id.hiddenlist);
		assertEquals(1, l.getCount());
		View row = l.getAdapter().getView(0, null, l);
		// textView2 shows the activity's class name.
		assertEquals("com.example.maps.MainActivity", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
		// Back with Maps still checked keeps it hidden.
		h.onBackPressed();
		idle();
		assertFalse(labels(LauncherActivity.allFrag).contains("Maps"));
	}

	@Test
	public void hiddenAppsKeepEachRowsChoiceWhenRowsAreReused() {
		installPlus();
		String hidden = "";
		for (int i = 0; i < 20; i++)
			hidden += ";" + installApp("com.example.app" + i, "App " + i).flattenToString();
		// substring(1) drops the leading ';' that the loop put before the first component.
		prefs().edit().putString("hiddenList", hidden.substring(1)).commit();
		start();
		HiddenActivity h = open(HiddenActivity.class, null);
		ListView l = (ListView) h.findViewById(R.id.hiddenlist);
		((CheckBox) l.getChildAt(0).findViewById(R.id.checkBox1)).setChecked(false);
		// Scrolling down hands the unchecked row's view on to later rows.
		for (int i = 0; i < 10; i++)
			l.scrollListBy(200);
		h.onBackPressed();
		idle();
		assertTrue(labels(LauncherActivity.allFrag).contains("App 0"));
		// Only App 0 was unticked. Exactly 19 entries remain, so its choice stayed with App 0 and
		// did not pass to the rows that reused its view.
		assertEquals(19, prefs().getString("hiddenList", "").split(";").length);
	}

	@Test
	public void iconPacksAreListedAndTheGridsTakeTheirIcons() throws Exception {
		installPlus();
		installSampleApps();
		ComponentName music = installApp("com.example.music", "Music");
		// com.example.pack is registered under two filters and must still appear once in the list.
		register("com.example.pack", "org.adw.launcher.THEMES", Intent.CATEGORY_DEFAULT);
		register("com.example.pack", Intent.ACTION_MAIN, "com.fede.launcher.THEME_ICONPACK");
		register("com.example.apex", Intent.ACTION_MAIN, "com.anddoes.launcher.THEME");
		// The label Apex is what the list shows for that entry.
		pm().addActivityIfNotPresent(ComponentName.unflattenFromString(APEX)).nonLocalizedLabel = new SpannableString("Apex");
		LauncherActivity a = start().get();
		// The pack: an appfilter for Mail, and drawables named after activities and packages.
		Map<String, Integer> ids = Map.of("appfilter", 1, "dawn", R.drawable.dawn,
				"com_example_mail_mainactivity", R.drawable.day, "com_example_mail", R.drawable.dusk,
				"com_example_maps_mainactivity", R.drawable.day, "com_example_maps", R.drawable.dusk,
				"com_example_camera", R.drawable.dusk);
		XmlPullParser x = Xml.newPullParser();
		// The appfilter maps Mail's component to the drawable named dawn.
		x.setInput(new StringReader("<resources><item component=\"ComponentInfo{com.example.mail/"
				+ "com.example.mail.MainActivity}\" drawable=\"dawn\"/></resources>"));
		// A proxy passes every parser call on to x except close, which does nothing, so the same
		// parser stays usable for every getXml call.
		XmlResourceParser filter = (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { XmlResourceParser.class }, (p, m, args) -> m.getName().equals("close") ? null : m.invoke(x, args));
		Resources res = a.getResources();
		// Robolectric's package manager serves these Resources for com.example.pack. getIdentifier
		// answers from ids, with 0 for unknown names, and getXml returns the filter whatever the
		// id.
		ShadowPackageManager.resources.put("com.example.pack",
				new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					@Override
					public int getIdentifier(String name, String type, String pkg) {
						return ids.getOrDefault(name, 0);
					}

					@Override
					public XmlResourceParser getXml(int id) {
						return filter;
					}
				});
		SettingsActivity s = open();
		IconPreference favPack = (IconPreference) pref(s, "favPack");
		// Default comes first, then one entry for each pack.
		assertEquals(Arrays.asList("Default", PACK, APEX), Arrays.asList(favPack.getEntryValues()));
		assertEquals("Apex", favPack.getEntries()[2].toString());
		favPack.setValue(PACK);
		idle();
		// The appfilter first, then the activity's name, then the package's, else the app's own icon.
		int own = shadowOf(a.getPackageManager().getActivityIcon(music)).getCreatedFromResId();
		assertEquals(Arrays.asList(R.drawable.dawn, R.drawable.day, R.drawable.dusk, own),
				icons("Mail", "Maps", "Camera", "Music"));
		// Choosing the app-list pack sets the favorites pack to it; this pack has no resources.
		((ListPreference) pref(s, "allPack")).setValue(APEX);
		idle();
		assertEquals(APEX, favPack.getValue());
		assertEquals(Arrays.asList(own, own), icons("Mail", "Music"));
	}

	private static List<Integer> icons(String... apps) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String app : apps) {
			// Each label's position in the all-apps grid selects an adapter item, and that item is
			// the icon drawable whose recorded resource id is collected.
			Object d = grid(LauncherActivity.allFrag).getAdapter().getItem(position(LauncherActivity.allFrag, app));
			ids.add(shadowOf((Drawable) d).getCreatedFromResId());
		}
		return ids;
	}
}
