/*
 * Shows installed apps as a grid of icons and labels, in one of two modes chosen by allApps: the
 * favourites mode reads a ";"-separated list from the "favs3" preferences that may include
 * shortcuts, and the all-apps mode sorts every entry of LauncherActivity.apps by label.
 * onCreateView inflates the layout, applies the theme and calls fullRefresh, which sets the column
 * count and starts an AppTask. The task builds the parallel lists ress, draws and strs, creates an
 * AppAdapter over them and attaches the grid's touch, click and long-click handlers; onPostExecute
 * installs the adapter. The static themeType and the static icon cache are shared by every
 * instance, and fullRefresh and quickRefresh need the view that onCreateView creates.
 */
package net.teltara.launcher;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The lint suppression covers the constructor that takes a flag; the nested Favs and All classes
 * give each mode a no-argument constructor for the framework to call.
 */
@SuppressLint("ValidFragment")
public class AppsFragment extends Fragment {

    /**
     * Uses the no-argument constructor, so allApps stays false and this fragment shows favourites.
     */
    public static class Favs extends AppsFragment {

    }

    /**
     * Passes true, so this fragment shows every app, sorted by label.
     */
    public static class All extends AppsFragment {
        public All() {
            super(true);
        }
    }

    /**
     * Selects the mode: it picks which size and column preferences are read, where the list of
     * entries comes from, which long-press menu is built, and whether the static icon cache is
     * used.
     */
    public boolean allApps = false;


    public AppsFragment(boolean allApps) {
        super();
        this.allApps = allApps;
    }

    public AppsFragment() {
        super();
    }
    /**
     * Root view inflated by onCreateView. fullRefresh and quickRefresh dereference it without a
     * null check, so they may only run after onCreateView.
     */
    public View l;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only the all-apps mode passes the static cache here. AppTask skips icon loading when
        // both lists are non-null and otherwise loads everything. The favourites mode calls
        // fullRefresh(), which leaves the cache alone and passes nulls.
        Context context = getActivity();
        l = inflater.inflate(R.layout.fragment_apps, null);

        // Any theme name not handled by checkTheme leaves themeType at its previous value.
        String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("theme", "Light");
        checkTheme(theme);

        if(allApps) fullRefresh(allDraws, allStrs);
        else fullRefresh();
        return l;
    }

    /**
     * Maps a theme name to a theme type: "Light" to 0, "Dark" to 1, and both wallpaper names to 2.
     * "Auto" recurses once with "Light" or "Dark" based on the current hour. With the defaults 6
     * and 18, hour 6 gives Light, and hours 18 and 5 give Dark, because the end bound is
     * exclusive.
     */
    private void checkTheme(String theme) {
        if (theme.equals("Light")) {
            setSFTheme(0);
        } else if (theme.equals("Dark")) {
            setSFTheme(1);
        } else if (theme.equals("Auto")) {
            int hour = Calendar.getInstance(TimeZone.getDefault()).get(
                    Calendar.HOUR_OF_DAY);
            SharedPreferences p = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            if (hour >= p.getInt("dawnStart", 6) && hour < p.getInt("duskStart", 18)) {
                checkTheme("Light");
            } else {
                checkTheme("Dark");
            }
        } else if (theme.equals("System Wallpaper")
                || theme.equals("Wallpaper with Header")) {
            setSFTheme(2);
        }
    }

    /**
     * Static, so the last setSFTheme call from either fragment decides the label colours, shadows
     * and touch highlight colours of both grids. The values are 0 for light, 1 for dark and 2 for
     * wallpaper.
     */
    private static int themeType = 0;

    /**
     * Stores the type even before the view exists, so a load that finishes later still uses it.
     * The backgrounds are only changed while both the view and the activity are present. A type
     * outside 0 to 2 changes no background.
     */
    public void setSFTheme(int type) {
        themeType = type;
        if (l != null && getActivity() != null) {
            if (type == 0) {
                l.setBackgroundColor(getActivity().getResources().getColor(
                        R.color.light_back));
                l.findViewById(R.id.appsRel)
                        .setBackgroundResource(R.drawable.card_background);
            } else if (type == 1) {
                l.setBackgroundColor(getActivity().getResources().getColor(
                        R.color.dark_back));
                l.findViewById(R.id.appsRel)
                        .setBackgroundResource(R.drawable.card_dark);
            } else if (type == 2) { // Wallpaper
                l.setBackgroundColor(getActivity().getResources().getColor(
                        R.color.trans_back));
                l.findViewById(R.id.appsRel)
                        .setBackgroundColor(getActivity().getResources().getColor(
                                R.color.trans_back));
            }
            // The grid only has an adapter after the first load finishes. Notifying it makes
            // getView run again and repaint labels with the new themeType.
            GridView g = (GridView) l.findViewById(R.id.gridView1);
            if (g != null && g.getAdapter() != null) {
                ((BaseAdapter) g.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * In all-apps mode both static cache lists are cleared first, so the load that follows always
     * reads icons again.
     */
    public void fullRefresh() {
        if(allApps) {
            allDraws = null;
            allStrs = null;
        }
        fullRefresh(null, null);
    }

    /**
     * Last fully loaded all-apps icons and labels. They are static, so they survive the fragment
     * being recreated; they are written only by onSaveInstanceState and read only by onCreateView.
     */
    private static List<Drawable> allDraws;
    private static List<String> allStrs;

    /**
     * Needs the fragment to be attached and l to be set. The two lists are used together as a
     * ready-made icon and label set only when both are non-null.
     */
    public void fullRefresh(List<Drawable> startDraws, List<String> startStrs) {
        Context context = getActivity();
        GridView g = (GridView) l.findViewById(R.id.gridView1);
        SharedPreferences p = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // Default column counts are 5 for all apps and 6 for favourites.
        int cols;
        if (allApps) {
            cols = p.getInt("allColumns", 5);
        } else {
            cols = p.getInt("favColumns", 6);
        }
        // Integer arithmetic: in landscape, 6 favourite columns become 12/3 = 4, and 5 all-apps
        // columns become 15/2 = 7.
        if (!allApps && LauncherActivity.isLandscape)
            cols = (cols * 2) / 3;
        if (allApps && LauncherActivity.isLandscape)
            cols = (cols * 3) / 2;
        g.setNumColumns(cols);
        PackageManager pm = context.getPackageManager();



        // The loading text stays visible until onPostExecute hides it.
        TextView t = (TextView) l.findViewById(R.id.textView1);
        t.setTypeface(LauncherActivity.rthin);
        t.setText("Loading...");

        // Dark text goes on the light theme, and light text on both the dark and wallpaper themes.
        if (themeType == 0) {
            t.setTextColor(context.getResources().getColor(R.color.dark));
        } else {
            t.setTextColor(context.getResources().getColor(R.color.light));
        }
        // Set here and cleared in onPostExecute, so onSaveInstanceState never caches lists that
        // are still being filled.
        loading = true;
        // The package manager reaches doInBackground as params[0].
        new AppTask(g, t, allApps, startDraws, startStrs, context).execute(pm);
    }

    /**
     * Reapplies the column count and the size preferences to the existing adapter without
     * reloading icons. It casts the current adapter, so a load must already have finished.
     */
    public void quickRefresh() {
        SharedPreferences p = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        int cols;
        if (allApps) {
            cols = p.getInt("allColumns", 5);
        } else {
            cols = p.getInt("favColumns", 6);
        }
        GridView g = (GridView) l.findViewById(R.id.gridView1);
        // In landscape, the same counts as in fullRefresh.
        if (!allApps && LauncherActivity.isLandscape)
            cols = (cols * 2) / 3;
        // Same landscape scaling as in fullRefresh: 5 becomes 7, and 6 becomes 4.
        if (allApps && LauncherActivity.isLandscape)
            cols = (cols * 3) / 2;
        g.setNumColumns(cols);
        ((BaseAdapter) g.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Backs the grid with two parallel lists: ds gives the count and icons, and ns gives the label
     * at the same position, so ns must be at least as long as ds. Label colours and shadows follow
     * the outer static themeType.
     */
    public static class AppAdapter extends BaseAdapter {
        private Context ctx;
        private List<Drawable> ds;
        private List<String> ns;
        private SharedPreferences prefs;
        /**
         * When allApps is true the adapter reads the all-apps size preferences; otherwise it reads the
         * favourites ones.
         */
        private boolean allApps;
        /**
         * Pixels per dp. For example, 480 dpi gives 3.0, so a 36 dp icon becomes 108 pixels in
         * getView.
         */
        private double density;

        public AppAdapter(List<Drawable> ds, List<String> ns, boolean allApps, Context ctx) {
            this.ds = ds;
            this.ns = ns;
            density = ctx.getResources().getDisplayMetrics().densityDpi / 160.0;
            this.ctx = ctx;
            this.allApps = allApps;
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            setupSize();
        }

        @Override
        public int getCount() {
            return ds.size();
        }

        @Override
        public Drawable getItem(int position) {
            return ds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Re-reads the size preferences before the base class triggers a redraw, so quickRefresh
         * and setSFTheme pick up changed icon size, line count and text size.
         */
        @Override
        public void notifyDataSetChanged() {
            setupSize();
            super.notifyDataSetChanged();
        }

        /**
         * These starting values only last until the constructor calls setupSize. After that the
         * preference defaults apply, for example 2 lines rather than 3.
         */
        private int iconSize = 36;
        private int lines = 3;
        private int textSize = 10;

        /**
         * Reads "allSize", "allLines" and "allText" in all-apps mode, and the matching "fav" keys
         * otherwise.
         */
        public void setupSize() {
            SharedPreferences p = PreferenceManager
                    .getDefaultSharedPreferences(ctx);
            if(allApps) {
                iconSize = p.getInt("allSize", 36);
                lines = p.getInt("allLines", 2);
                textSize = p.getInt("allText", 10);
            } else {
                iconSize = p.getInt("favSize", 36);
                lines = p.getInt("favLines", 2);
                textSize = p.getInt("favText", 10);
            }
        }


        /**
         * Holds the two views of one cell so a recycled cell needs no lookups.
         */
        static class ViewHolder {
            ImageView image;
            TextView text;
        }


        /**
         * Each new cell is a vertical LinearLayout whose child 0 is the icon and whose child 1 is
         * a RelativeLayout wrapping the label. The touch handler in AppTask relies on this exact
         * structure. A recycled cell keeps the maximum icon size set when it was built, so
         * realSize only affects new cells.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // For example, 36 at density 2.0 gives 72 pixels, with the fraction truncated.
            int realSize = (int) (iconSize*density);
            ViewHolder holder;
            if (v == null) {
                LinearLayout l = new LinearLayout(ctx);
                l.setOrientation(LinearLayout.VERTICAL);
                ImageView i = new ImageView(ctx);
                i.setMaxHeight(realSize);
                i.setMaxWidth(realSize);
                i.setAdjustViewBounds(true);
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                l.addView(i);
                RelativeLayout r = new RelativeLayout(ctx);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                TextView t = new TextView(ctx);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                t.setLayoutParams(lp);
                r.addView(t);
                l.addView(r);
                v = l;
                holder = new ViewHolder();
                holder.image = i;
                holder.text = t;
                v.setTag(holder);
            } else {
                // Recycled cells were all built by the branch above, so their tag is always a
                // ViewHolder.
                holder = (ViewHolder) convertView.getTag();

            }


            // The label is wrapped in a font tag whose face comes from the "labelFont" preference,
            // default "sans-serif", and is parsed with Html.fromHtml.
            holder.text.setText(Html.fromHtml("<font face='"
                    + prefs.getString("labelFont", "sans-serif") + "'>"
                    + ns.get(position) + "</font>"));
            holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            if (themeType == 0) {
                holder.text.setTextColor(ctx.getResources().getColor(R.color.dark));
            } else {
                holder.text.setTextColor(ctx.getResources().getColor(R.color.light));
            }
            // A shadow is drawn only on the wallpaper theme. A zero radius turns off any shadow
            // left over from a recycled cell.
            if (themeType == 2) {
                holder.text.setShadowLayer(0.01f, -2f, 2f, ctx.getResources().getColor(R.color.shadow));
            } else {
                holder.text.setShadowLayer(0f, 0f, 0f, 0);
            }

            // A line count of 0 hides labels: the text becomes blanks on a single line.
            holder.text.setLines(lines);
            if (lines == 0) {
                holder.text.setText("    ");
                holder.text.setLines(1);
            }
            holder.text.setEllipsize(TextUtils.TruncateAt.END);

            // The drawable is shared with the lists, so a colour filter set by the touch handler
            // shows in this cell.
            holder.image.setImageDrawable(ds.get(position));
            return v;
        }

    }

    /**
     * Orders entries by lower-cased label, using the default locale. A null entry sorts as if its
     * label were "sf settings".
     */
    private static class NameCompare implements Comparator<ResolveInfo> {
        private PackageManager pm;

        public NameCompare(PackageManager pm) {
            this.pm = pm;
        }

        public int compare(ResolveInfo r1, ResolveInfo r2) {
            String s1 = "sf settings";
            if (r1 != null)
                s1 = r1.loadLabel(pm).toString().toLowerCase();
            String s2 = "sf settings";
            if (r2 != null)
                s2 = r2.loadLabel(pm).toString().toLowerCase();
            return s1.compareTo(s2);
        }
    }

    /**
     * One entry per grid cell, with null for a shortcut cell. Positions in ress, draws and strs
     * line up, and every handler indexes all three by grid position.
     */
    private List<ResolveInfo> ress;
    private List<Drawable> draws;
    private List<String> strs;
    // True from the start of a load until its adapter is set.
    private boolean loading;

    /**
     * Inner class, so it fills the fragment's ress, draws and strs and uses the fragment for
     * getActivity, getResources and startActivity.
     */
    public class AppTask extends AsyncTask<PackageManager, Void, AppAdapter> {


        private List<Drawable> startDraws;
        private List<String> startStrs;

        private GridView g;
        private TextView t;
        private boolean allApps;

        /**
         * Child index, relative to the first visible cell, of the highlighted cell, or -1 when
         * none is highlighted.
         */
        private int lastTouch = -1;
        /**
         * Time of the latest ACTION_DOWN; it stays 0 until the first touch, and the click handler
         * compares against it.
         */
        private long lastTime = 0;
        private Context context;

        public AppTask(GridView g, TextView t, boolean allApps, List<Drawable> startDraws, List<String> startStrs, Context context) {
            super();
            this.g = g;
            this.context = context;
            this.t = t;
            this.allApps = allApps;
            this.startDraws = startDraws;
            this.startStrs = startStrs;
        }

        /**
         * Maps a position in ress to the shortcut shown there. It is only created in favourites
         * mode, where ress holds null for that position.
         */
        private HashMap<Integer, Shortcut> shortcuts;

        @SuppressWarnings({"unchecked", "deprecation"})
        @Override
        protected AppAdapter doInBackground(PackageManager... params) {
            if (allApps)
                Log.d("LOADING", "Starting load: " + System.currentTimeMillis());
            PackageManager pm = params[0];

            if (allApps) {
                // ress refers to LauncherActivity.apps itself, so the sort reorders that shared
                // list.
                ress = LauncherActivity.apps;
                Collections.sort(ress, new NameCompare(pm));
            } else {
                List<ResolveInfo> apps = LauncherActivity.apps;
                shortcuts = new HashMap<Integer, Shortcut>();
                SharedPreferences prefs = context.getSharedPreferences(
                        "favs3", Context.MODE_PRIVATE);
                // Each entry is either "package/activity" or "shortcut/<index>". An empty
                // preference splits into one empty entry, which matches nothing.
                String[] entries = prefs.getString("favs", "").split(";");
                ress = new ArrayList<ResolveInfo>();
                // Only favourites whose activity is still in LauncherActivity.apps are shown, so
                // entries for uninstalled apps are silently skipped. A shortcut index must be
                // between 0 and size-1 to be shown, and a non-numeric index makes parseInt throw.
                for (String entry : entries) {
                    // The first app whose "package/activity" string equals the entry is added; the
                    // rest are not checked.
                    for (ResolveInfo r : apps) {
                        if (r == null)
                            continue;
                        String component = r.activityInfo.packageName + "/"
                                + r.activityInfo.name;
                        if (component.equals(entry)) {
                            ress.add(r);
                            break;
                        }
                    }
                    // For example, "shortcut/2" with three saved shortcuts adds a null cell and
                    // maps its position to LauncherActivity.shortcuts.get(2).
                    String[] parts = entry.split("/");
                    if (parts[0].equals("shortcut")) {
                        int spot = Integer.parseInt(parts[1]);
                        if (spot >= 0 && spot < LauncherActivity.shortcuts.size()) {
                            ress.add(null);
                            shortcuts.put(ress.size() - 1,
                                    LauncherActivity.shortcuts.get(spot));
                        }
                    }
                }
            }
            if (allApps)
                Log.d("LOADING", "Getting icons: " + System.currentTimeMillis());
            // A ready-made set from the cache skips all icon and label work.
            if (startDraws != null && startStrs != null) {
                draws = startDraws;
                strs = startStrs;
            } else {
                int max = ress.size();
                draws = new ArrayList<Drawable>();
                strs = new ArrayList<String>();
                SharedPreferences p = PreferenceManager
                        .getDefaultSharedPreferences(context);
                // Once the fragment is detached this returns null, and onPostExecute then installs
                // a null adapter.
                if (getActivity() == null) return null;
                // Target icon size in pixels: density times the size preference, so 2.0 × 36 = 72.
                double size = getResources().getDisplayMetrics().density;
                String pack;
                if (allApps) {
                    // Both modes read the icon pack from "favPack".
                    pack = p.getString("favPack", "Default");
                    size *= p.getInt("allSize", 36);
                } else {
                    pack = p.getString("favPack", "Default");
                    size *= p.getInt("favSize", 36);
                }
                for (int i = 0; i < max; i++) {
                    ResolveInfo r = ress.get(i);
                    // Null entries take their icon and name from the shortcut mapped to that
                    // position.
                    if (r == null) {
                        Shortcut s = shortcuts.get(i);
                        draws.add(s.icon);
                        strs.add(s.name);
                    } else {
                        if (r != null)
                            draws.add(getDrawable((int) size, pack, r));
                        else
                            draws.add(getResources().getDrawable(
                                    R.drawable.ic_launcher));
                        // The label comes from the activity, not from the application.
                        String s = "";
                        if (r != null)
                            s = r.activityInfo.loadLabel(pm).toString();
                        strs.add(s);
                    }
                }
            }
            if (allApps)
                Log.d("LOADING", "Loaded icons:  " + System.currentTimeMillis());
            // The adapter holds the same list objects as the fragment's draws and strs fields.
            AppAdapter adapter = new AppAdapter(draws, strs, allApps, context);

            // Tints the touched cell on ACTION_DOWN and clears it on any other action, including
            // moves. It returns false so the grid still handles scrolling, clicks and long
            // presses.
            g.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    final float x = event.getX();
                    // Adds the scroll offset to the y coordinate before asking the grid which
                    // position is under the finger.
                    final float y = event.getY() + g.getScrollY();

                    // pointToPosition gives an adapter position, and subtracting the first visible
                    // position turns it into a child index. For example, position 15 with 12 first
                    // visible gives child 3.
                    int pos = g.pointToPosition((int) x, (int) y);
                    pos -= g.getFirstVisiblePosition();
                    // A point between or outside cells gives no child, and the event is left to
                    // the grid.
                    if (g == null || g.getChildAt(pos) == null)
                        return false;
                    // Clear the highlight of the previously touched item
                    if (pos != lastTouch && lastTouch != -1 && g.getChildAt(lastTouch) != null) {
                        ImageView lastIcon = (ImageView) ((ViewGroup) g.getChildAt(lastTouch))
                                .getChildAt(0);
                        TextView lastLabel = (TextView) ((ViewGroup) ((ViewGroup)g.getChildAt(lastTouch))
                                .getChildAt(1)).getChildAt(0);
                        lastIcon.getDrawable().clearColorFilter();
                        lastIcon.invalidate();
                        if (themeType == 0) {
                            lastLabel.setTextColor(Color.BLACK);
                        } else {
                            lastLabel.setTextColor(Color.WHITE);
                        }
                    }
                    // These casts depend on the cell layout built in AppAdapter.getView.
                    ImageView icon = (ImageView) ((ViewGroup) g.getChildAt(pos)).getChildAt(0);
                    TextView label = (TextView) ((ViewGroup) ((ViewGroup)g.getChildAt(pos))
                            .getChildAt(1)).getChildAt(0);
                    // Records the time for the click filter, tints the icon with a colour filter
                    // and colours the label, and remembers the cell so the next touch elsewhere
                    // can clear it.
                    if (action == MotionEvent.ACTION_DOWN) {
                        lastTime = System.currentTimeMillis();
                        if (icon != null)
                            icon.getDrawable().setColorFilter(0xbb33b5e5,
                                    PorterDuff.Mode.SRC_ATOP);
                        if (icon != null)
                            icon.invalidate();
                        lastTouch = pos;
                        label.setTextColor(0xff33b5e5);
                    } else {
                        if (icon != null)
                            icon.getDrawable().clearColorFilter();
                        if (icon != null)
                            icon.invalidate();
                        // The label goes back to black on the light theme and white otherwise, the
                        // same choice onCreateView makes for text.
                        lastTouch = -1;
                        if (themeType == 0) {
                            label.setTextColor(Color.BLACK);
                        } else {
                            label.setTextColor(Color.WHITE);
                        }
                    }


                    return false;
                }
            });
            // A null entry launches the shortcut's stored intent, and a missing target activity is
            // only printed. Apps start through an explicit MAIN/LAUNCHER intent in a new task.
            // This launcher's own SettingsActivity is opened through the activity with request
            // code 309.
            g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Ignore clicks that end a long press
                    if (lastTime == 0 || lastTime + ViewConfiguration.getLongPressTimeout() >= System.currentTimeMillis()) {
                        if (ress.get(position) == null) {
                            try {
                                startActivity(shortcuts.get(position).intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else if (ress.get(position) == null
                                || !ress
                                .get(position).activityInfo.name
                                .equals("net.teltara.launcher.SettingsActivity")) {
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.LAUNCHER");
                            // Only the text before any "/" in the package name is used.
                            String packageName = ress.get(position).activityInfo.applicationInfo.packageName.split("/")[0];
                            String className = ress.get(position).activityInfo.name;
                            intent.setComponent(new ComponentName(packageName, className));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(intent);
                        } else {
                            Intent i = new Intent(context, SettingsActivity.class);
                            getActivity().startActivityForResult(i, 309);
                        }
                    }
                }

            });
            // The menu depends on the cell. A shortcut offers only removal. All apps offers Add
            // Favorite, an optional Hide App, and a "More..." submenu holding App Info, Uninstall
            // and the "Set as Action..." submenu. Favourites offers Remove Favorite, App Info,
            // Uninstall and "Set as Action...". It returns false.
            g.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                                               final View view, final int pos, long id) {
                    // Clears the remembered highlight so the next touch does not try to reset this
                    // cell.
                    lastTouch = -1;
                    PopupMenu popup = new PopupMenu(context, view);
                    if (ress.get(pos) == null) {
                        popup.getMenu().add(Menu.NONE, 20, Menu.NONE, "Remove Shortcut");
                    } else if (allApps) {
                        popup.getMenu().add(Menu.NONE, 110, Menu.NONE, "Add Favorite");
                        // Hide App is offered only when the net.teltara.launcher.plus package is
                        // installed.
                        if (SettingsFragment.appInstalled(context, "net.teltara.launcher.plus")) {
                            popup.getMenu().add(Menu.NONE, 301, Menu.NONE, "Hide App");
                        }
                        SubMenu s = popup.getMenu().addSubMenu("More...");
                        s.add(Menu.NONE, 200, Menu.NONE, "App Info");
                        s.add(Menu.NONE, 127, Menu.NONE, "Uninstall");
                        s = s.addSubMenu("Set as Action...");
                        s.add(Menu.NONE, 401, Menu.NONE, "Header Tap");
                        s.add(Menu.NONE, 402, Menu.NONE, "Header Long Press");
                        s.add(Menu.NONE, 403, Menu.NONE, "Clock Tap");
                        s.add(Menu.NONE, 404, Menu.NONE, "Clock Long Press");
                        s.add(Menu.NONE, 405, Menu.NONE, "Date Tap");
                        s.add(Menu.NONE, 406, Menu.NONE, "Date Long Press");
                    } else {
                        popup.getMenu().add(Menu.NONE, 2, Menu.NONE, "Remove Favorite");
                        popup.getMenu().add(Menu.NONE, 200, Menu.NONE, "App Info");
                        popup.getMenu().add(Menu.NONE, 127, Menu.NONE, "Uninstall");
                        SubMenu s = popup.getMenu().addSubMenu("Set as Action...");
                        s.add(Menu.NONE, 401, Menu.NONE, "Header Tap");
                        s.add(Menu.NONE, 402, Menu.NONE, "Header Long Press");
                        s.add(Menu.NONE, 403, Menu.NONE, "Clock Tap");
                        s.add(Menu.NONE, 404, Menu.NONE, "Clock Long Press");
                        s.add(Menu.NONE, 405, Menu.NONE, "Date Tap");
                        s.add(Menu.NONE, 406, Menu.NONE, "Date Long Press");
                    }

                    // Dispatches on the item id. Ids 401 to 406 all go to setCustomAction, and 301
                    // records the app in the hidden list. Returning false leaves the event
                    // unconsumed.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == 340) {
                                Intent i = new Intent(context, SettingsActivity.class);
                                getActivity().startActivityForResult(i, 309);
                            } else if (item.getItemId() == 1) {
                                Intent i = new Intent(context, EditActivity.class);
                                startActivity(i);
                            } else if (item.getItemId() == 2) {
                                removeFavorite(pos, ress, draws, strs);
                            } else if (item.getItemId() == 20) {
                                removeShortcut(pos, ress, draws, strs);
                            } else if (item.getItemId() == 127) {
                                // The uninstall itself is done by LauncherActivity.uninstallApp.
                                ApplicationInfo info = ress.get(pos).activityInfo.applicationInfo;
                                ((LauncherActivity)getActivity()).uninstallApp(info);
                            } else if (item.getItemId() == 200) {
                                String packageName = ress.get(pos).activityInfo.packageName;
                                // Opens the system app details screen for the package, excluded
                                // from recents.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
                                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (item.getItemId() == 110) {
                                addFavorite(ress.get(pos));
                            }
                            if (item.getItemId() == 301) {
                                SharedPreferences p = PreferenceManager
                                        .getDefaultSharedPreferences(context);
                                SharedPreferences.Editor e = p.edit();
                                String s = ress.get(pos).activityInfo.packageName + "/" + ress.get(pos).activityInfo.name;
                                // Appends "package/activity" to the ";"-separated "hiddenList".
                                // The default list already holds this launcher's own activity.
                                // Repeated hides add duplicates, and LauncherActivity.refreshApps
                                // reloads the app list.
                                e.putString("hiddenList", p.getString("hiddenList", "net.teltara.launcher/net.teltara.launcher.LauncherActivity") + ";" + s);
                                e.commit();
                                LauncherActivity.refreshApps(context);
                            }
                            if (item.getItemId() >= 401 && item.getItemId() <= 406) {
                                setCustomAction(item.getItemId(), ress.get(pos));
                            }
                            return false;
                        }

                    });
                    popup.show();
                    return false;
                }

            });
            return adapter;
        }

        /**
         * Maps ids 401 to 406 to the keys headerTap, headerLong, clockTap, clockLong, dateTap and
         * dateLong, and stores "package/activity" under the chosen key. The menu handler only
         * calls it with those ids.
         */
        private void setCustomAction(int itemId, ResolveInfo r) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor e = p.edit();
            String key = "";
            if (itemId == 401)
                key = "headerTap";
            if (itemId == 402)
                key = "headerLong";
            if (itemId == 403)
                key = "clockTap";
            if (itemId == 404)
                key = "clockLong";
            if (itemId == 405)
                key = "dateTap";
            if (itemId == 406)
                key = "dateLong";
            e.putString(key, r.activityInfo.packageName + "/" + r.activityInfo.name);
            e.commit();
        }

        /**
         * Component string to drawable name, taken from the icon pack's appfilter. It is built
         * during the first lookup of this task, so each load parses the file once.
         */
        private HashMap<String,String> filter;

        /**
         * Only a bitmap icon smaller than the target is scaled, always to a square of size × size.
         * A 48-pixel bitmap with target 72 becomes 72 × 72. Larger or non-bitmap icons are
         * returned unchanged.
         */
        private Drawable getDrawable(int size, String pack, ResolveInfo r) {
            if (getActivity() == null) return null;
            Drawable d = getDrawableUnsized(pack, r, true);
            if (d instanceof BitmapDrawable) {
                if (size > d.getIntrinsicHeight()) {
                    BitmapDrawable bd = (BitmapDrawable) d;
                    Bitmap b = bd.getBitmap();
                    if (getActivity() != null)
                        d = new BitmapDrawable(
                                getResources(),
                                Bitmap.createScaledBitmap(b, size, size, true));
                }
            }
            return d;
        }

        /**
         * Tries these sources in order: the pack's appfilter entry; the app's own icon when the
         * pack is "Default"; a pack drawable named after the activity class; a pack drawable named
         * after the package; and the app's own icon. For example, activity "com.example.Main"
         * looks for "com_example_main". Any failure to load the pack's resources falls back to the
         * app's own icon.
         */
        @SuppressLint("DefaultLocale")
        private Drawable getDrawableUnsized(String pack, ResolveInfo r, boolean usePackage) {
            Drawable dr = getDrawableFilter(pack, r);

            if (dr == null) {
                PackageManager pm = context.getPackageManager();
                if (pack.equals("Default"))
                    dr = r.activityInfo.loadIcon(pm);
                else {
                    // Icon pack drawables are named after the activity class, dots replaced by underscores
                    String[] names = r.activityInfo.name.toLowerCase().split(
                            "\\.");
                    String name = names[0];
                    for (int i = 1; i < names.length; i++) {
                        name += "_";
                        name += names[i];
                    }
                    try {
                        // Only the part of the pack string before the first "/" is used, as the
                        // pack's package name.
                        String[] packs = pack.split("/");
                        Resources res = pm.getResourcesForApplication(packs[0]);
                        if (res == null)
                            dr = r.activityInfo.loadIcon(pm);
                        else {
                            int id = res.getIdentifier(name, "drawable", packs[0]);
                            // A missing class-named drawable moves on to the package-named lookup.
                            if (id == 0) {
                                dr = getDrawableByPackage(pack, r, false);
                            } else {
                                Drawable d = res.getDrawable(id);
                                if (d != null)
                                    dr = d;
                                else
                                    dr = r.activityInfo.loadIcon(pm);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        dr = r.activityInfo.loadIcon(pm);
                    }
                }
            }
            return dr;
        }

        /**
         * Package "com.example.app" looks for "com_example_app". If it is missing, or the pack
         * cannot be loaded, the app's own icon is used.
         */
        private Drawable getDrawableByPackage(String pack, ResolveInfo r, boolean usePackage) {
            Drawable dr = null;
            PackageManager pm = context.getPackageManager();
            // Fall back to a drawable named after the package
            String[] names = r.activityInfo.packageName.toLowerCase().split(
                    "\\.");
            String name = names[0];
            for (int i = 1; i < names.length; i++) {
                name += "_";
                name += names[i];
            }
            try {
                String[] packs = pack.split("/");
                Resources res = pm.getResourcesForApplication(packs[0]);
                int id = res.getIdentifier(name, "drawable", packs[0]);
                if (id == 0) {
                    dr = r.activityInfo.loadIcon(pm);
                } else {
                    Drawable d = res.getDrawable(id);
                    if (d != null)
                        dr = d;
                    else
                        dr = r.activityInfo.loadIcon(pm);
                }
            } catch (PackageManager.NameNotFoundException e) {
                dr = r.activityInfo.loadIcon(pm);
            }
            return dr;
        }

        /**
         * The key has the same "ComponentInfo{package/class}" form as the appfilter component
         * attributes. Any exception, for example a missing pack, leaves the result null so the
         * caller falls back.
         */
        private Drawable getDrawableFilter(String pack, ResolveInfo r) {
            Drawable dr = null;
            PackageManager pm = context.getPackageManager();
            String[] packs = pack.split("/");
            String compName = "ComponentInfo{" + r.activityInfo.packageName + "/" + r.activityInfo.name + "}";
            try {
                Resources res = pm.getResourcesForApplication(packs[0]);
                // The map is created before parsing, so a later call uses the cache even when this
                // parse returned early.
                if (filter == null) {
                    // Parse the icon pack's appfilter once and cache component -> drawable names
                    filter = new HashMap<String,String>();
                    if (res == null)
                        return null;
                    else {
                        int xml = res.getIdentifier("appfilter", "xml", packs[0]);
                        if (xml == 0)
                            return null;
                        else {
                            XmlResourceParser parser = res.getXml(xml);
                            if (parser == null)
                                return null;
                            int eventType = parser.getEventType();
                            // Every item tag is stored in the map. The drawable is also resolved
                            // here when the tag matches the component being loaded, so the first
                            // lookup needs no second pass.
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = parser.getEventType();
                                if (eventType == XmlPullParser.START_TAG) {
                                    String tag = parser.getName();
                                    if (tag.contentEquals("item")) {
                                        String component = parser.getAttributeValue(null, "component");
                                        String drawableName = parser.getAttributeValue(null, "drawable");
                                        filter.put(component, drawableName);
                                        if (compName.equals(component)) {
                                            int id = res.getIdentifier(drawableName, "drawable", packs[0]);
                                            if (id == 0) {
                                                //No Drawable!
                                            } else {
                                                Drawable d = res.getDrawable(id);
                                                if (d != null)
                                                    dr = d;
                                            }
                                        }
                                    }
                                }
                                // The parser is advanced last, so the loop reads the current event
                                // once at the top.
                                parser.next();
                            }
                            parser.close();

                            if (dr != null) {
                                return dr;
                            }
                        }
                    }
                } else {
                    // Cached lookups return null both for components the pack does not list and
                    // for drawable names it lacks.
                    if (filter.containsKey(compName)) {
                        int id = res.getIdentifier(filter.get(compName), "drawable", packs[0]);
                        if (id == 0) {
                            return null;
                        } else {
                            return res.getDrawable(id);
                        }
                    }
                }
            } catch (Exception e) {
                //Catches if the resource or drawable doesn't exist
            }
            return dr;
        }

        /**
         * Appends "package/activity" to "favs" with a ";" separator, without checking for
         * duplicates. It then reloads the favourites fragment held by LauncherActivity.favFrag,
         * which is not necessarily this one.
         */
        @SuppressLint("CommitPrefEdits")
        private void addFavorite(ResolveInfo r) {
            SharedPreferences p = context.getSharedPreferences(
                    "favs3", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = p.edit();
            String s = p.getString("favs", "");
            if (!s.equals(""))
                s += ";";
            s += r.activityInfo.packageName + "/" + r.activityInfo.name;
            e.putString("favs", s);
            e.putBoolean("usedAlpha", true);
            e.commit();
            LauncherActivity.favFrag.fullRefresh();
        }

        /**
         * Drops every "favs" entry equal to the cell's "package/activity" and keeps the rest in
         * order. It then reloads this fragment, which rebuilds ress, draws and strs.
         */
        @SuppressLint("CommitPrefEdits")
        private void removeFavorite(int j, List<ResolveInfo> ress, List<Drawable> draws, List<String> strs) {
            SharedPreferences p = context.getSharedPreferences(
                    "favs3", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = p.edit();
            String[] favs = p.getString("favs", "").split(";");
            String target = ress.get(j).activityInfo.packageName + "/" + ress.get(j).activityInfo.name;
            String kept = "";
            for (int i = 0; i < favs.length; i++) {
                if (!favs[i].equals(target)) {
                    if (i != 0)
                        kept += ";";
                    kept += favs[i];
                }
            }
            e.putString("favs", kept);
            e.putBoolean("usedAlpha", true);
            e.commit();
            fullRefresh();
        }

        /**
         * Removes the shortcut at grid position j from the saved list. Entries that point to later
         * shortcuts are lowered by one so they still point to the same shortcut after the removal.
         * The updated list is then saved through LauncherActivity and the grid reloaded.
         */
        @SuppressLint("CommitPrefEdits")
        private void removeShortcut(int j, List<ResolveInfo> ress, List<Drawable> draws, List<String> strs) {
            SharedPreferences p = context.getSharedPreferences(
                    "favs3", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = p.edit();
            String[] favs = p.getString("favs", "").split(";");
            Shortcut shortcut = shortcuts.get(j);
            int index = LauncherActivity.shortcuts.indexOf(shortcut);
            if (index > -1 && index < LauncherActivity.shortcuts.size()) {
                String target = "shortcut/" + index;
                String kept = "";
                for (int i = 0; i < favs.length; i++) {
                    if (!favs[i].equals(target)) {
                        if (i != 0)
                            kept += ";";
                        // substring(9) skips "shortcut/". Removing index 1 from
                        // "shortcut/0;shortcut/1;shortcut/3" gives "shortcut/0;shortcut/2".
                        kept += favs[i].startsWith("shortcut/") && Integer.parseInt(favs[i].substring(9)) > index
                                ? "shortcut/" + (Integer.parseInt(favs[i].substring(9)) - 1) : favs[i];
                    }
                }
                e.putString("favs", kept);
                e.putBoolean("usedAlpha", true);
                e.commit();
                // The preference must be rewritten before this removal, because the renumbering
                // above assumes the old indexes.
                LauncherActivity.shortcuts.remove(index);
                shortcuts.remove(j);
            }
            LauncherActivity.saveShortcuts(getActivity());
            fullRefresh();
        }

        @SuppressLint("Recycle")
        @Override
        protected void onPostExecute(AppAdapter result) {
            // Cleared before the adapter is set, so a state save from here on caches these lists.
            loading = false;
            g.setAdapter(result);
            t.setVisibility(View.GONE);
            // Reapplies the background for the current themeType, which may have changed while the
            // task ran. It then asks the activity, cast from the task's context, to check its
            // theme again.
            if (getActivity() != null) {
                if (themeType == 0 && l != null) {
                    l.setBackgroundColor(getActivity().getResources().getColor(R.color.light_back));
                    (l.findViewById(R.id.appsRel))
                            .setBackgroundResource(R.drawable.card_background);
                } else if (themeType == 1 && l != null) {
                    l.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_back));
                    (l.findViewById(R.id.appsRel))
                            .setBackgroundResource(R.drawable.card_dark);
                } else if (themeType == 2 && l != null) { // Wallpaper
                    l.setBackgroundColor(getActivity().getResources().getColor(R.color.trans_back));
                    (l.findViewById(R.id.appsRel))
                            .setBackgroundColor(getActivity().getResources().getColor(R.color.trans_back));
                }
                ((LauncherActivity)context).recheckTheme();
            }
        }

    }

    @Override
    public void onSaveInstanceState (Bundle out){
        // The last loaded lists are kept in static fields. onCreateView of the all-apps view
        // passes them to fullRefresh, so icons are not loaded again; fullRefresh() clears them to
        // force a reload. Only the all-apps view writes them, and only lists that are fully loaded.
        if (allApps && !loading) {
            // Both lists are stored together, since onCreateView passes them on and AppTask uses
            // them only when both are non-null.
            allDraws = draws;
            allStrs = strs;
        }
    }

}
