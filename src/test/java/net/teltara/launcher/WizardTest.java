/*
 * Robolectric tests drive the setup wizard page by page, tapping list choices and the Next button,
 * then check which pages appear, the shared preferences written and the launcher relaunch. The
 * helpers read the page title, tap rows by label, press Next and call idle(), and walk until the
 * activity finishes. Launching, idling, preferences and app installs come from the statically
 * imported TestLauncher helpers.
 */
package net.teltara.launcher;

import static net.teltara.launcher.TestLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {

	private static String title(WizardActivity w) {
		return ((TextView) w.findViewById(android.R.id.title)).getText().toString();
	}

	/** Taps the choices with these labels on the page shown. */
	private static void choose(WizardActivity w, String... labels) {
		// Each label is compared by equals with every row's item, and every matching row is
		// clicked. A label with no matching row is ignored without failing.
		ListView list = (ListView) w.findViewById(android.R.id.list);
		for (String label : labels) {
			for (int i = 0; i < list.getCount(); i++) {
				if (label.equals(list.getItemAtPosition(i)))
					list.performItemClick(null, i, i);
			}
		}
	}

	private static void next(WizardActivity w) {
		w.findViewById(R.id.next_button).performClick();
		idle();
	}

	/** The titles of the pages that Next walks through, from the one shown to the last. */
	private static List<String> walk(WizardActivity w) {
		List<String> titles = new ArrayList<String>();
		// A title is recorded before each Next, so the last page's title is included. If Next
		// never finishes the activity, this loop does not end.
		while (!w.isFinishing()) {
			titles.add(title(w));
			next(w);
		}
		return titles;
	}

	@Test
	public void firstStartOffersTheWizardAndFinishingAppliesTheChoices() {
		LauncherActivity launcher = start().get();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Run setup wizard?", shadowOf(prompt).getTitle().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent i = nextStarted(launcher);
		assertEquals(WizardActivity.class.getName(), i.getComponent().getClassName());

		WizardActivity w = Robolectric.buildActivity(WizardActivity.class, i).setup().get();
		assertEquals("Header Theme", title(w));
		choose(w, "Cities");
		next(w);
		choose(w, "London");
		next(w);
		choose(w, "Dark");
		next(w);
		choose(w, "Half Height");
		next(w);
		// Screen Orientation is passed with no choice, which the test later expects to be stored
		// as "Automatic".
		next(w);
		choose(w, "Large");
		next(w);
		assertEquals("Misc", title(w));
		choose(w, "Hide Status Bar");
		assertEquals("Finish", ((Button) w.findViewById(R.id.next_button)).getText().toString());
		next(w);

		// The launcher is relaunched as the settings' restart entry does.
		Intent relaunch = nextStarted(w);
		assertEquals(LauncherActivity.class.getName(), relaunch.getComponent().getClassName());
		// Only the two task flags are masked out and compared, so any other flags on the relaunch
		// intent do not affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				relaunch.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		LauncherActivity shown = start().get();
		assertEquals(1, shown.themeType);
		// The Large choice is checked as 300 times the density, with the density cast to int
		// before multiplying.
		assertEquals(300 * (int) shown.getResources().getDisplayMetrics().density,
				shown.mWidgetPager.getLayoutParams().height);
		assertTrue((shown.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("London", prefs().getString("city", null));
		// The Half Height choice is expected to be stored as 50.
		assertEquals(50, prefs().getInt("headerHeight", 0));
		assertEquals("Automatic", prefs().getString("orientation", null));
		assertEquals(2, prefs().getInt("favLines", -1));
		assertEquals(2, prefs().getInt("allLines", -1));
	}

	@Test
	public void branchChangesThePagesAndDontChangeLeavesValues() {
		// Values are stored beforehand so the test can show that pages left unchanged keep them.
		prefs().edit().putString("theme", "System Wallpaper").putInt("widgetHeight", 220)
				.putInt("headerHeight", 70).putInt("allLines", 3).commit();
		WizardActivity w = Robolectric.buildActivity(WizardActivity.class).setup().get();
		choose(w, "Cities");
		// Both labels are tapped on the first page, and the page list that follows matches the
		// System Wallpaper theme.
		choose(w, "System Wallpaper");
		// Without Plus there is no Icon Pack page.
		assertEquals(List.of("Header Theme", "Screen Orientation", "Widget Panel Height", "Misc"), walk(w));
		assertEquals("System Wallpaper", prefs().getString("theme", null));
		assertEquals(220, prefs().getInt("widgetHeight", 0));
		assertEquals(70, prefs().getInt("headerHeight", 0));
		// The labels choice keeps a line count above 0.
		assertEquals(3, prefs().getInt("allLines", 0));

		// A new activity is built over the same preferences, so it starts from the values the
		// first walk wrote.
		w = Robolectric.buildActivity(WizardActivity.class).setup().get();
		choose(w, "Cities");
		assertEquals(List.of("Header Theme", "City", "Theme", "Header Height", "Screen Orientation",
				"Widget Panel Height", "Misc"), walk(w));
		// "Don't Change" is the header height shown for a height that no choice gives.
		assertEquals(70, prefs().getInt("headerHeight", 0));
		assertEquals("Wallpaper with Header", prefs().getString("theme", null));
	}

	@Test
	public void iconPackPageOnlyWithPlusWritesBothPacks() {
		PackageInfo plus = new PackageInfo();
		plus.packageName = "net.teltara.launcher.plus";
		// Installing the Plus package makes the Icon Pack page appear, and the pack's activity
		// answers the THEMES action.
		shadowOf(context().getPackageManager()).installPackage(plus);
		ComponentName pack = installApp("com.example.pack", "Pack");
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(pack,
				new IntentFilter("org.adw.launcher.THEMES"));
		WizardActivity w = Robolectric.buildActivity(WizardActivity.class).setup().get();
		// From Header Theme, three Nexts with no choices reach the Icon Pack page, which comes
		// fourth when Plus is installed.
		for (int i = 0; i < 3; i++)
			next(w);
		assertEquals("Icon Pack", title(w));
		choose(w, "Pack");
		walk(w);
		// The pack is stored as the package name and class name joined by a slash, and the same
		// value goes to both favPack and allPack.
		assertEquals("com.example.pack/com.example.pack.MainActivity", prefs().getString("favPack", null));
		assertEquals(prefs().getString("favPack", null), prefs().getString("allPack", null));
	}
}
