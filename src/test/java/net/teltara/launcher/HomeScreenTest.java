/*
 * Robolectric tests of the home screen that a started LauncherActivity shows. They cover the
 * header with its image and three clocks, the widget pager, the favorites and all-apps grids, and
 * the two-page pager between home and the app list. Each test sets preferences, starts the
 * launcher through TestLauncher, and then sends swipes, back presses or system broadcasts. It then
 * checks which page, image, text colour or grid labels result. The header image is identified by
 * the drawable resource Robolectric records for it.
 */
package net.teltara.launcher;

import static net.teltara.launcher.TestLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private static int headerImage(LauncherActivity a) {
		// Reads the header ImageView through the static hFrag and returns the resource id that
		// Robolectric recorded for its drawable.
		ImageView i = (ImageView) LauncherActivity.hFrag.getView().findViewById(R.id.headeri);
		return shadowOf(i.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homeShowsHeaderWidgetCardFavoritesAndAllAppsWithoutHidden() {
		installSampleApps();
		favs().edit().putString("favs", "com.example.maps/com.example.maps.MainActivity").commit();
		LauncherActivity a = start().get();

		View header = LauncherActivity.hFrag.getView();
		// Any hour band gives some header image, so only a nonzero id is checked here.
		assertTrue(headerImage(a) != 0);
		assertEquals("h:mm", ((TextClock) header.findViewById(R.id.textClock1)).getFormat12Hour().toString());
		assertEquals("EEEE, MMMM d", ((TextClock) header.findViewById(R.id.textClock2)).getFormat12Hour().toString());
		assertEquals("AA", ((TextClock) header.findViewById(R.id.textClock3)).getFormat12Hour().toString());
		// With no widgets added, the widget pager shows a placeholder card.
		TextView placeholder = (TextView) a.mWidgetPager.findViewById(R.id.view1);
		assertEquals("Add Widget", placeholder.getText().toString());
		assertEquals(Arrays.asList("Maps"), labels(LauncherActivity.favFrag));
		// Sorted by label; the launcher itself is hidden by the default hidden list.
		assertEquals(Arrays.asList("Camera", "Launcher Settings", "Mail", "Maps"),
				labels(LauncherActivity.allFrag));
	}

	@Test
	public void swipeMovesBetweenHomeAndAllApps() {
		LauncherActivity a = start().get();
		int w = a.mViewPager.getWidth();
		// A drag from 80% to 20% of the width moves one page on. The selected page and a scroll of
		// exactly one width must both show it.
		drag(a.mViewPager, w * 0.8f, 300, w * 0.2f, 300, false);
		assertEquals(1, a.mViewPager.getSelectedItemPosition());
		assertEquals(w, a.mViewPager.getScrollX());
		drag(a.mViewPager, w * 0.2f, 300, w * 0.8f, 300, false);
		assertEquals(0, a.mViewPager.getSelectedItemPosition());
		assertEquals(0, a.mViewPager.getScrollX());
		// A short, slow drag falls back to the page it started on.
		drag(a.mViewPager, w * 0.6f, 300, w * 0.45f, 300, true);
		assertEquals(0, a.mViewPager.getScrollX());
	}

	@Test
	public void backReturnsToHomePage() {
		LauncherActivity a = start().get();
		// setSelection(1) jumps straight to the all-apps page, without a drag.
		a.mViewPager.setSelection(1);
		a.onBackPressed();
		assertEquals(0, a.mViewPager.getSelectedItemPosition());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeHidesActionBarWhileScrollingAndShowsItOnHome() {
		ActivityController<LauncherActivity> c = start();
		LauncherActivity a = c.get();
		// The static isLandscape flag follows the land qualifier.
		assertTrue(LauncherActivity.isLandscape);
		// The header stands beside the pager.
		assertNotNull(a.findViewById(R.id.headerContainer).findViewById(R.id.headeri));
		int w = a.mViewPager.getWidth();
		drag(a.mViewPager, w * 0.9f, 100, w * 0.1f, 100, false);
		assertEquals(1, a.mViewPager.getSelectedItemPosition());
		assertEquals(View.GONE, a.actionBarView.getVisibility());
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.actionBarView.getVisibility());
		// Turned to portrait, the landscape header goes and the pages take the screen again.
		RuntimeEnvironment.setQualifiers("port");
		// setQualifiers changes the configuration, and recreate rebuilds the activity the way a
		// rotation does.
		c.recreate();
		idle();
		assertEquals(0, ((ViewGroup) c.get().findViewById(R.id.headerContainer)).getChildCount());
		assertTrue(c.get().mViewPager.getWidth() > 0);
	}

	@Test
	public void hiddenListFilterLeavesHiddenAppsOut() {
		installSampleApps();
		// Setting hiddenList replaces the default entry, so only Maps is hidden.
		prefs().edit().putString("hiddenList", "com.example.maps/com.example.maps.MainActivity").commit();
		start();
		// Without the default entry the launcher's own activity shows too.
		assertEquals(Arrays.asList("Camera", "Launcher", "Launcher Settings", "Mail"),
				labels(LauncherActivity.allFrag));
	}

	@Test
	public void headerImageAndClockColourFollowTheHourBands() {
		LauncherActivity a = start().get();
		TextClock clock = (TextClock) LauncherActivity.hFrag.getView().findViewById(R.id.textClock1);
		// [start of dawn, day, dusk, night] making the current hour fall in each band.
		int[][] bands = { { 0, 24, 24, 24 }, { 0, 0, 24, 24 }, { 0, 0, 0, 24 }, { 24, 24, 24, 24 } };
		int[] images = { R.drawable.dawn, R.drawable.day, R.drawable.dusk, R.drawable.night };
		// Clock text is black over the dawn and day images and white over dusk and night.
		int[] colours = { Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE };
		for (int i = 0; i < bands.length; i++) {
			prefs().edit().putInt("dawnStart", bands[i][0]).putInt("dayStart", bands[i][1])
					.putInt("duskStart", bands[i][2]).putInt("nightStart", bands[i][3]).commit();
			// recheckTime applies the new band boundaries without waiting for a time broadcast.
			LauncherActivity.hFrag.recheckTime();
			assertEquals(images[i], headerImage(a));
			assertEquals(colours[i], clock.getCurrentTextColor());
		}
	}

	@Test
	public void citySetsAndUnknownCityFallBack() {
		LauncherActivity a = start().get();
		// dawnStart 24 keeps every hour before dawn, so each city shows its night image.
		prefs().edit().putInt("dawnStart", 24).commit();
		// Atlantis is no known city and falls back to night_g.
		String[] cities = { "London", "New York", "Great Plains", "Atlantis" };
		int[] nights = { R.drawable.night_l, R.drawable.night_ny, R.drawable.night_gp, R.drawable.night_g };
		for (int i = 0; i < cities.length; i++) {
			prefs().edit().putString("city", cities[i]).commit();
			// A time change makes the header check the time again.
			a.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
			idle();
			assertEquals(nights[i], headerImage(a));
		}
	}

	@Test
	public void packageBroadcastsRefreshBothGrids() {
		LauncherActivity a = start().get();
		// The favorite is stored before Notes exists, so it only shows once the added broadcast
		// makes both grids reload.
		favs().edit().putString("favs", "com.example.notes/com.example.notes.MainActivity").commit();
		ComponentName notes = installApp("com.example.notes", "Notes");
		a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		idle();
		assertTrue(labels(LauncherActivity.allFrag).contains("Notes"));
		assertEquals(Arrays.asList("Notes"), labels(LauncherActivity.favFrag));

		// Clearing the intent filter and removing the package make Notes unresolvable before the
		// removed broadcast is sent.
		shadowOf(a.getPackageManager()).clearIntentFilterForActivity(notes);
		shadowOf(a.getPackageManager()).removePackage("com.example.notes");
		a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		idle();
		assertFalse(labels(LauncherActivity.allFrag).contains("Notes"));
		assertTrue(labels(LauncherActivity.favFrag).isEmpty());
	}
}
