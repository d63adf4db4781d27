/*
 * Robolectric tests of the launcher's widget panel: adding widgets through pick and configure
 * requests, cancelling them, removing them from a card's popup or the options menu, telling a long
 * press from swipes and taps, sizing the panel from a setting, and reordering widgets in
 * RearrangeActivity. Each test starts the launcher with TestLauncher.start, drives it through
 * menus, touches and activity results, then checks the pager's cards, the "widgetIDs" string in
 * the "widgets" preferences and the ids deleted at the app-widget service. Because the host's
 * service is a static field, the proxy set before each test must be cleared after it.
 */
package net.teltara.launcher;

import static net.teltara.launcher.TestLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupMenu;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private static final String PICK = AppWidgetManager.ACTION_APPWIDGET_PICK;
	private static final String CONFIGURE = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE;
	private static final String ID = AppWidgetManager.EXTRA_APPWIDGET_ID;
	/** Ids deleted at the app-widget service, which Robolectric leaves out. */
	private final List<Integer> deleted = new ArrayList<Integer>();

	/**
	 * Puts a dynamic proxy for IAppWidgetService into AppWidgetHost's static service field; each
	 * call returns null, and each deleteAppWidgetId call adds its second argument, the id, to
	 * deleted.
	 */
	@Before
	public void recordDeletes() throws Exception {
		Class<?> s = Class.forName("com.android.internal.appwidget.IAppWidgetService");
		ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", Proxy.newProxyInstance(
				s.getClassLoader(), new Class<?>[] { s }, (p, m, args) -> {
					if (m.getName().equals("deleteAppWidgetId"))
						deleted.add((Integer) args[1]);
					return null;
				}));
	}

	@After
	public void stopRecording() {
		// Clears the static field so a later test's host does not keep calling this test's proxy
		// and list.
		ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", null);
	}

	/**
	 * Registers a bound widget for id with the AppWidgetManager shadow; the returned info lets a
	 * test set configure before the launcher handles the pick result.
	 */
	private static AppWidgetProviderInfo bind(int id, String label) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("com.example.w", "com.example.w." + label);
		info.label = label;
		info.providerInfo = new ActivityInfo();
		info.providerInfo.applicationInfo = new ApplicationInfo();
		shadowOf(AppWidgetManager.getInstance(context())).addBoundWidget(id, info);
		return info;
	}

	private static SharedPreferences saved() {
		return context().getSharedPreferences("widgets", 0);
	}

	/** The launcher's next widget id, as the service would allocate it. */
	private static void nextId(LauncherActivity a, int id) {
		// Sets the id that the launcher's private host will hand out on its next allocation, so
		// the pick and configure requests can be checked against it.
		shadowOf((AppWidgetHost) ReflectionHelpers.getField(a, "mAppWidgetHost")).setAppWidgetIdToAllocate(id);
	}

	/** Picks an item of the options menu that the launcher inflates. */
	private static void menu(LauncherActivity a, int id) {
		// A PopupMenu's menu is used only as an empty Menu for the launcher to inflate its options
		// into; the item is then found by resource id and selected.
		Menu m = new PopupMenu(a, a.mWidgetPager).getMenu();
		a.onCreateOptionsMenu(m);
		a.onOptionsItemSelected(m.findItem(id));
	}

	/** Checks the started pick or configure request and hands its result back. */
	private static Intent answer(Activity a, String action, int id, int result) {
		// The -1 default makes the id check fail when the request lacks the extra; the result
		// intent carries the same id back, as the launcher reads it from the returned data.
		Intent i = nextStarted(a);
		assertEquals(action, i.getAction());
		assertEquals(id, i.getIntExtra(ID, -1));
		shadowOf(a).receiveResult(i, result, new Intent().putExtra(ID, id));
		return i;
	}

	private static View content(LauncherActivity a, int card) {
		// A card's widget, or its placeholder, is the first child of its widgetcontainer.
		return ((ViewGroup) a.mWidgetPager.getChildAt(card).findViewById(R.id.widgetcontainer)).getChildAt(0);
	}

	/** The widget ids of the cards in the widget pager. */
	private static List<Integer> shown(LauncherActivity a) {
		List<Integer> ids = new ArrayList<Integer>();
		// Only SFHostView contents count, so the placeholder card yields an empty list.
		for (int i = 0; i < a.mWidgetPager.getChildCount(); i++)
			if (content(a, i) instanceof SFHostView)
				ids.add(((AppWidgetHostView) content(a, i)).getAppWidgetId());
		return ids;
	}

	private static List<String> titles(PopupMenu p) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < p.getMenu().size(); i++)
			t.add(p.getMenu().getItem(i).getTitle().toString());
		return t;
	}

	@Test
	public void addedWidgetsShowAsCardsAndComeBackInOrder() {
		// Widget 5 is added by clicking the placeholder and has a configure activity, so the
		// launcher starts CONFIGURE after the pick; widget 9 has none and appears right after its
		// pick, selected as card 1. A fresh start rebuilds both from "5;9", and nothing is
		// deleted.
		LauncherActivity a = start().get();
		nextId(a, 5);
		content(a, 0).performClick();
		bind(5, "Clock").configure = new ComponentName("com.example.w", "com.example.w.Setup");
		answer(a, PICK, 5, Activity.RESULT_OK);
		assertEquals("com.example.w.Setup", answer(a, CONFIGURE, 5, Activity.RESULT_OK).getComponent().getClassName());
		assertNull(a.mWidgetPager.findViewById(R.id.view1));
		nextId(a, 9);
		menu(a, R.id.add_widget);
		bind(9, "Notes");
		answer(a, PICK, 9, Activity.RESULT_OK);
		assertEquals(Arrays.asList(5, 9), shown(a));
		assertEquals(1, a.mWidgetPager.getSelectedItemPosition());
		assertEquals("5;9", saved().getString("widgetIDs", null));
		assertEquals(Arrays.asList(5, 9), shown(start().get()));
		assertTrue(deleted.isEmpty());
	}

	@Test
	public void cancelledPickOrConfigurationDeletesTheId() {
		// The first pick is cancelled before any widget is bound; the second passes the pick but
		// cancels configuration. Each path deletes id 3 once, so deleted is [3, 3], the
		// placeholder stays and no list is saved.
		LauncherActivity a = start().get();
		nextId(a, 3);
		menu(a, R.id.add_widget);
		answer(a, PICK, 3, Activity.RESULT_CANCELED);
		bind(3, "Clock").configure = new ComponentName("com.example.w", "com.example.w.Setup");
		menu(a, R.id.add_widget);
		answer(a, PICK, 3, Activity.RESULT_OK);
		answer(a, CONFIGURE, 3, Activity.RESULT_CANCELED);
		assertEquals(Arrays.asList(3, 3), deleted);
		assertNotNull(a.mWidgetPager.findViewById(R.id.view1));
		assertFalse(saved().contains("widgetIDs"));
	}

	@Test
	public void removingWidgetsByPopupAndMenuBringsPlaceholderBack() {
		// The long press is on card 1, widget 9, so "Remove Widget" deletes 9 and leaves "5". The
		// same popup is reused to choose each entry in turn; settings are started for result with
		// request code 309.
		saved().edit().putString("widgetIDs", "5;9").commit();
		bind(5, "Clock");
		bind(9, "Notes");
		LauncherActivity a = start().get();
		content(a, 1).performLongClick();
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(Arrays.asList("Rearrange Widgets", "Remove Widget", "Add Widget", "Launcher Settings"), titles(p));
		choose(p, "Rearrange Widgets");
		assertEquals(RearrangeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		choose(p, "Add Widget");
		assertEquals(PICK, nextStarted(a).getAction());
		choose(p, "Launcher Settings");
		assertEquals(309, shadowOf(a).getNextStartedActivityForResult().requestCode);
		choose(p, "Remove Widget");
		assertEquals(Arrays.asList(5), shown(a));
		assertEquals("5", saved().getString("widgetIDs", null));
		// The options menu then removes the last widget, 5; the key stays as an empty string, and
		// a fresh start still shows the placeholder, whose popup offers only the settings.
		menu(a, R.id.remove_widget);
		assertEquals(Arrays.asList(9, 5), deleted);
		assertEquals("", saved().getString("widgetIDs", null));
		assertNotNull(a.mWidgetPager.findViewById(R.id.view1));
		a.mWidgetPager.getChildAt(0).performLongClick();
		p = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(Arrays.asList("Launcher Settings"), titles(p));
		choose(p, "Launcher Settings");
		assertEquals(309, shadowOf(a).getNextStartedActivityForResult().requestCode);
		assertNotNull(start().get().mWidgetPager.findViewById(R.id.view1));
	}

	@Test
	public void onlyALongPressOnAWidgetOpensItsPopup() {
		saved().edit().putString("widgetIDs", "5;9").commit();
		bind(5, "Clock");
		bind(9, "Notes");
		LauncherActivity a = start().get();
		// A quick swipe from x 250 to 50 moves to card 1 without a popup; a down and up with no
		// wait is a tap and opens none either.
		drag(a.mWidgetPager, 250, 100, 50, 100, false);
		assertEquals(1, a.mWidgetPager.getSelectedItemPosition());
		assertNull(ShadowPopupMenu.getLatestPopupMenu());
		touch(a.mWidgetPager, MotionEvent.ACTION_DOWN, 100, 100);
		touch(a.mWidgetPager, MotionEvent.ACTION_UP, 100, 100);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(ShadowPopupMenu.getLatestPopupMenu());
		// Holding for one second passes the long-press timeout, so the popup opens with the four
		// widget-card entries.
		touch(a.mWidgetPager, MotionEvent.ACTION_DOWN, 100, 100);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		touch(a.mWidgetPager, MotionEvent.ACTION_UP, 100, 100);
		assertEquals(4, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
	}

	/**
	 * At xhdpi one dp is two pixels, so a widgetHeight of 100 gives a 200-pixel panel, 150 gives
	 * 300 and 120 gives 240.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void widgetHeightSettingResizesThePanel() {
		prefs().edit().putInt("widgetHeight", 100).commit();
		LauncherActivity a = start().get();
		assertEquals(200, a.mWidgetPager.getLayoutParams().height);
		menu(a, R.id.launcher_settings);
		prefs().edit().putInt("widgetHeight", 150).commit();
		// Handing back a result for the settings request makes the launcher reread widgetHeight;
		// the same holds when settings are opened from the all-apps grid entry.
		shadowOf(a).receiveResult(nextStarted(a), 319, null);
		assertEquals(300, a.mWidgetPager.getLayoutParams().height);
		assertEquals(320, ViewFlow.topPixels, 0);
		tap(LauncherActivity.allFrag, "Launcher Settings");
		prefs().edit().putInt("widgetHeight", 120).commit();
		shadowOf(a).receiveResult(nextStarted(a), 319, null);
		assertEquals(240, a.mWidgetPager.getLayoutParams().height);
	}

	@Test
	public void rearrangedWidgetsKeepTheDroppedOrder() {
		// Widget 7's provider is gone; it keeps its row.
		saved().edit().putString("widgetIDs", "5;9;12;7").commit();
		bind(5, "Clock");
		bind(9, "Notes");
		bind(12, "Weather");
		LauncherActivity a = start().get();
		menu(a, R.id.rearrange_widgets);
		RearrangeActivity r = Robolectric.buildActivity(RearrangeActivity.class, nextStarted(a)).setup().get();
		TouchListView list = (TouchListView) r.findViewById(R.id.rearrangeFrag);
		ListAdapter ad = list.getAdapter();
		assertEquals(Arrays.asList("Clock", "Notes", "Weather", "Widget 7"),
				Arrays.asList(ad.getItem(0), ad.getItem(1), ad.getItem(2), ad.getItem(3)));
		// Rows 0 and 2 are Clock and Weather; the held drag picks up Clock and drops it on
		// Weather's row, so the saved order becomes 9;12;5;7 at once.
		View first = list.getChildAt(0), last = list.getChildAt(2);
		drag(list, 50, first.getTop() + 5, 50, last.getTop() + 5, true);
		assertEquals("9;12;5;7", saved().getString("widgetIDs", null));
		assertEquals("Clock", ad.getItem(2));
		// Going back restarts the launcher as a new, cleared task with exactly those two flags,
		// and a fresh start shows the saved order, 7 included.
		r.onBackPressed();
		Intent back = nextStarted(r);
		assertEquals(LauncherActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
		assertEquals(Arrays.asList(9, 12, 5, 7), shown(start().get()));
	}
}
