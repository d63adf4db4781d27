package net.teltara.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: the device's part (sample apps), starting the launcher, and touch input. */
final class TestLauncher {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	static SharedPreferences favs() {
		return context().getSharedPreferences("favs3", 0);
	}

	/** Registers an app with a launcher activity pkg/pkg.MainActivity in the package manager. */
	static ComponentName installApp(String pkg, String label) {
		ComponentName cn = new ComponentName(pkg, pkg + ".MainActivity");
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(cn, filter);
		return cn;
	}

	static void installSampleApps() {
		installApp("com.example.mail", "Mail");
		installApp("com.example.maps", "Maps");
		installApp("com.example.camera", "Camera");
	}

	/**
	 * Starts the launcher as the system would (create, start, resume) and lets the app lists load.
	 * The lists load on the calling thread, so that each step finishes before the test goes on.
	 */
	static ActivityController<LauncherActivity> start() {
		// The app list and the all-apps icon cache are static, as in one process of the app.
		LauncherActivity.apps = null;
		ReflectionHelpers.setStaticField(AppsFragment.class, "allDraws", null);
		ReflectionHelpers.setStaticField(AppsFragment.class, "allStrs", null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<LauncherActivity> c = Robolectric.buildActivity(LauncherActivity.class).setup();
		idle();
		return c;
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	static GridView grid(AppsFragment f) {
		return (GridView) f.l.findViewById(R.id.gridView1);
	}

	static List<String> labels(AppsFragment f) {
		List<String> labels = new ArrayList<String>();
		ListAdapter a = grid(f).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View cell = a.getView(i, null, grid(f));
			labels.add(((AppsFragment.AppAdapter.ViewHolder) cell.getTag()).text.getText().toString());
		}
		return labels;
	}

	static int position(AppsFragment f, String label) {
		return labels(f).indexOf(label);
	}

	/** A tap on a grid cell, as the grid's click listener gets it. */
	static void tap(AppsFragment f, String label) {
		GridView g = grid(f);
		int pos = position(f, label);
		g.getOnItemClickListener().onItemClick(g, null, pos, pos);
	}

	/** A long press on a grid cell: opens its popup menu. */
	static PopupMenu longPress(AppsFragment f, String label) {
		GridView g = grid(f);
		int pos = position(f, label);
		g.getOnItemLongClickListener().onItemLongClick(g, new View(context()), pos, pos);
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	/** Picks the item with this title in the popup menu, looking into its submenus too. */
	static void choose(PopupMenu popup, String title) {
		MenuItem item = find(popup.getMenu(), title);
		if (item == null)
			throw new AssertionError("no menu item " + title);
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
		idle();
	}

	static MenuItem find(android.view.Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString()))
				return item;
			SubMenu sub = item.getSubMenu();
			MenuItem found = sub == null ? null : find(sub, title);
			if (found != null)
				return found;
		}
		return null;
	}

	static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static long downTime;

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Presses at (x0, y0), drags to (x1, y1) and lifts; with hold, it first holds past the
	 * long-press timeout and then moves slowly.
	 */
	static void drag(View v, float x0, float y0, float x1, float y1, boolean hold) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		ShadowLooper.idleMainLooper(hold ? 1000 : 20, TimeUnit.MILLISECONDS);
		for (int i = 1; i <= 5; i++) {
			touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
			ShadowLooper.idleMainLooper(hold ? 300 : 20, TimeUnit.MILLISECONDS);
		}
		touch(v, MotionEvent.ACTION_UP, x1, y1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}
}
