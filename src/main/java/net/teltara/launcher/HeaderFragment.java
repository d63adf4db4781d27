/*
 * Draws the launcher's header: a picture chosen by the hour of day, or the current system
 * wallpaper, with three TextClock views for time, date and AM/PM laid over it. recheckTime is the
 * central pass: onCreateView and every tap or long press run it, and it first calls initTimes to
 * reload band hours, colors, text sizes and the picture set from the default SharedPreferences.
 * The hour then picks one of four bands (dawn, day, dusk, night), which decides both the picture,
 * optionally pushed to the system wallpaper by updateWall, and the clock text color. Taps and long
 * presses map the touched view to a preference whose value headerAction runs.
 */
package net.teltara.launcher;

import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

public class HeaderFragment extends Fragment {
    /**
     * Start hours (0 to 23) of the four bands. A band runs from its start up to the next start,
     * and night wraps past midnight to dawn. With these defaults, hour 7 is dawn, 12 is day, 19 is
     * dusk, and 22 or 3 is night. initTimes overwrites them on every recheck.
     */
    private int dawn  =6;
    private int day   =8;
    private int dusk  =18;
    private int night =20;
    /**
     * Drawable id last written to the system wallpaper by updateWall. -1 means none, so the next
     * band image is always written.
     */
    private int lastD =-1;

    /**
     * Drawable ids for the four bands. initTimes replaces them with the set for the "city"
     * preference.
     */
    private int dawnD = R.drawable.dawn;
    private int dayD = R.drawable.day;
    private int duskD = R.drawable.dusk;
    private int nightD = R.drawable.night;

    /**
     * Text colors for the clocks in each band. initTimes reads them with these values as defaults,
     * so a missing color key keeps the current value.
     */
    private int dawnC = Color.parseColor("#000000");
    private int dayC  = Color.parseColor("#000000");
    private int duskC = Color.parseColor("#ffffff");
    private int nightC = Color.parseColor("#ffffff");

    /**
     * Text sizes in sp for the time, date and AM/PM clocks.
     */
    private int clockSize = 52;
    private int dateSize = 16;
    private int ampmSize = 16;

    private View v;
    /**
     * Static, so the cached wallpaper image is shared by all instances of this fragment and kept
     * across recreation. It is cleared by recheckTime(true) and whenever the band pictures are
     * shown, so the next wallpaper-header pass reads the wallpaper again.
     */
    private static Drawable wallpaperDrawable = null;

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(final View v)
        {
            // Runs a full recheck before acting, so the header and colors are current at the
            // moment of the tap.
            recheckTime();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());

            String pref = "clockTap";
            String def = "Clock";
            // The header image uses the "headerTap" key and the date clock (textClock2) uses
            // "dateTap". The time and AM/PM clocks both fall through to "clockTap".
            if(v instanceof ImageView) {
                pref = "headerTap";
                def = "Search";
            }
            else if(v.getId() == R.id.textClock2) {
                pref = "dateTap";
                def = "Clock";
            }
            String action = prefs.getString(pref, def);
            headerAction(action, v.getContext());
        }
    };

    private View.OnLongClickListener longpress = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Same key selection as a tap, using the "Long" keys, all defaulting to "None", which
            // headerAction ignores. Returning true consumes the press, so no tap follows it.
            recheckTime();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());

            String pref = "clockLong";
            String def = "None";
            if(view instanceof ImageView) {
                pref = "headerLong";
                def = "None";
            }
            else if(view.getId() == R.id.textClock2) {
                pref = "dateLong";
                def = "None";
            }
            String action = prefs.getString(pref, def);
            headerAction(action, view.getContext());
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean translucent= PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("translucent", false);
        DisplayMetrics d = getResources().getDisplayMetrics();

        // The second layout is used only when the translucent preference is on and the screen is
        // taller than wide.
        if(translucent && d.heightPixels > d.widthPixels)
        {
            // Inflated without a parent, so the layout's root layout params are not applied
            // against the container.
            v = inflater.inflate(R.layout.fragment_header2, null);
        }
        else
        {
            v = inflater.inflate(R.layout.fragment_header, null);
        }

        // Fills in the image, clock formats and listeners before the view is returned. The same
        // pass runs again on every tap.
        recheckTime();

        return v;
    }

    public void recheckTime() {
        recheckTime(false);
    }

    /**
     * With wp true, the cached wallpaper image is dropped so a changed system wallpaper is read
     * again on this pass.
     */
    public void recheckTime(boolean wp) {
        if(wp)
            wallpaperDrawable = null;
        // Returns early when the fragment is detached or its view is not inflated yet, since
        // everything below reads the view, resources and preferences.
        if(getActivity() == null || getResources() == null || v == null)
            return;

        // Must run before the band checks below, because it loads the band hours and drawable ids
        // they use.
        initTimes();

        ImageView i = (ImageView) v.findViewById(R.id.headeri);
        // Listeners are set again on each pass; setting the same listener again has no further
        // effect.
        i.setOnClickListener(click);
        i.setOnLongClickListener(longpress);
        int hour = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.HOUR_OF_DAY);

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean wallpaperAsHeader = p.getBoolean("wallpaperasheader", false);
        // While the wallpaper preference is off, lastD is reset. Turning the preference on then
        // makes the next updateWall write the current band image even if it matches the last one
        // written.
        if(!p.getBoolean("wallpaper", false))
            lastD = -1;
        if(!wallpaperAsHeader)
        {
            // Hours from dawn up to night choose dawn, day or dusk by the first start the hour has
            // not reached. Every other hour, including those after midnight, is night.
            if (hour >= dawn && hour<night)
            {
                if(hour>=dawn && hour<day)
                {
                    i.setImageResource(dawnD);
                    updateWall(dawnD);
                }
                else if(hour<dusk) {
                    i.setImageResource(dayD);
                    updateWall(dayD);
                }
                else if(hour<night) {
                    i.setImageResource(duskD);
                    updateWall(duskD);
                }
            }
            else {
                i.setImageResource(nightD);
                updateWall(nightD);
            }
            // Dropping the cache here makes a later switch to wallpaper-as-header load the current
            // wallpaper instead of an old copy.
            wallpaperDrawable = null;
        }
        else
        {
            // The wallpaper is read from WallpaperManager only on the first pass after the cache
            // was cleared; later passes reuse the cached image.
            if(wallpaperDrawable == null) {
                WallpaperManager wm = WallpaperManager.getInstance(getActivity());
                Drawable d = wm.getDrawable();
                i.setImageDrawable(d);
                wallpaperDrawable = d;
            }
            else {
                i.setImageDrawable(wallpaperDrawable);
            }
        }

        // No header image in the system wallpaper theme

        if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("theme", "Light").equals("System Wallpaper")) {
            // This runs after both branches above, so it also removes a wallpaper image placed
            // there.
            i.setImageBitmap(null);
        }

        i.setAdjustViewBounds(true);

        // The header height keeps a 1700 by 769 proportion of the screen width, scaled by the
        // headerHeight percentage. For example, a width of 1080 gives 769 times 1080/1700, about
        // 488 px; headerHeight 50 gives 244 px. On a screen wider than tall the result is divided
        // by 3.
        double width = getResources().getDisplayMetrics().widthPixels;
        double dmod = width/1700.0;
        int trueHeight = (int) (769.0 * dmod);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int headerHeight = prefs.getInt("headerHeight", 100);
        int realHeightPx = (int) (trueHeight*(headerHeight/100.0));

        if (width > getResources().getDisplayMetrics().heightPixels) {
            realHeightPx = realHeightPx / 3;
        }

        // Outside landscape the image is held to exactly the computed height and cropped around
        // its center to fill it.
        if(!LauncherActivity.isLandscape) {
            i.setMaxHeight(realHeightPx);
            i.setMinimumHeight(realHeightPx);

            i.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The image is also forced to the full screen width, but only when the computed height
        // exceeds 100 px.
        if(realHeightPx > 100 && !LauncherActivity.isLandscape)
        {
            i.setMaxWidth((int)width);
            i.setMinimumWidth((int)width);
        }

        // In landscape no size limits are set; bounds adjustment is turned off and the image is
        // center-cropped to whatever space the layout gives it.
        if(LauncherActivity.isLandscape) {
            i.setAdjustViewBounds(false);
            i.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        i.setVisibility(View.VISIBLE);

        final TextClock t1 = (TextClock) v.findViewById(R.id.textClock1);
        final TextClock t2 = (TextClock) v.findViewById(R.id.textClock2);
        final TextClock t3 = (TextClock) v.findViewById(R.id.textClock3);

        // The clock views are optional: the whole text setup is skipped unless all three exist in
        // the inflated layout.
        if(t1!=null && t2!=null && t3!=null && getActivity() != null)
        {
            // Before Jelly Bean the typefaces are set directly on the views; wrap then adds only
            // bold and italic spans for the light, thin and condensed families. Sizes above 35 sp
            // get the thin face, smaller ones the light face.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Typeface font = LauncherActivity.rthin;

                t1.setTypeface(font);

                if(clockSize > 35)
                    font = LauncherActivity.rthin;
                else
                    font = LauncherActivity.rlight;

                if(dateSize > 35)
                    t2.setTypeface(LauncherActivity.rthin);
                else
                    t2.setTypeface(LauncherActivity.rlight);
                if(ampmSize > 35)
                    t3.setTypeface(LauncherActivity.rthin);
                else
                    t3.setTypeface(LauncherActivity.rlight);
            }
            // Each format is wrapped in spans built from that clock's Font, Bold and Italic
            // preferences. The 12- and 24-hour formats show hours plus minutes.
            t1.setFormat12Hour(wrap("h:mm", 0));
            t1.setFormat24Hour(wrap("kk:mm", 0));

            t3.setFormat12Hour(wrap("AA", 2));
            // An empty 24-hour format leaves the AM/PM clock blank when the device uses 24-hour
            // time.
            t3.setFormat24Hour("");

            t2.setFormat12Hour(wrap("EEEE, MMMM d", 1));
            t2.setFormat24Hour(wrap("EEEE, MMMM d", 1));

            // The following code makes large and small-sized texts align correctly.
            double density = getResources().getDisplayMetrics().density;
            // The shift grows with the gap between clock and date sizes and is taken from the 4 dp
            // top and bottom margins. For example, sizes 52 and 16 at density 3 give (36 × 3) / 6
            // = 18 px, so each margin becomes 12 − 18 = −6 px, pulling the big clock up.
            int shift = (int) (((double)clockSize - (double)dateSize)*density / 6.0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) t1.getLayoutParams();
            lp.setMargins(lp.leftMargin, (int)((4.0*density)-shift), lp.rightMargin, (int)((4.0*density)-shift));
            t1.setGravity(Gravity.TOP);
            int clockColor = 0;
            // Uses the same bands as the picture choice, so the text color always matches the band
            // picture shown.
            if (hour >= dawn && hour<night)
            {
                if(hour<day) {
                    clockColor=dawnC;
                }
                else if(hour<dusk) {
                    clockColor=dayC;
                }
                else if(hour<night) {
                    clockColor=duskC;
                }
            }
            else {
                clockColor=nightC;
            }
            t1.setTextColor(clockColor);
            t2.setTextColor(clockColor);
            t3.setTextColor(clockColor);

            // Shadows should be visible on the clock color if it's a different shade of black/white
            int shadowColor = Color.GRAY;
            // Only pure black gets the lighter gray shadow; any other color, including white, uses
            // the mid gray.
            if(clockColor == Color.BLACK) {
                shadowColor = Color.LTGRAY;
            }

            // The shadow is offset 2 px left and 2 px down with a near-zero blur radius, giving a
            // sharp drop shadow.
            t1.setShadowLayer(0.01f, -2, 2, shadowColor);
            t2.setShadowLayer(0.01f, -2, 2, shadowColor);
            t3.setShadowLayer(0.01f, -2, 2, shadowColor);

            t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, clockSize);
            t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, dateSize);
            t3.setTextSize(TypedValue.COMPLEX_UNIT_SP, ampmSize);

            // Make sure the TextClocks are layered on top of the ImageView so they can be clicked
            t1.bringToFront();
            t2.bringToFront();
            t3.bringToFront();

            // All three clocks share the same listeners. The listeners pick the preference key by
            // view id, so the time and AM/PM clocks both act as the clock.
            t1.setOnClickListener(click);
            t1.setOnLongClickListener(longpress);

            t2.setOnClickListener(click);
            t2.setOnLongClickListener(longpress);

            t3.setOnClickListener(click);
            t3.setOnLongClickListener(longpress);
        }

        // After the header is updated, the activity is asked to recheck its theme and overflow
        // filter. Each call is guarded because the activity can be detached at this point.
        if(getActivity() != null)
            ((LauncherActivity) getActivity()).recheckTheme();
        if(getActivity() != null)
            ((LauncherActivity) getActivity()).setOverflowFilter();
    }

    /**
     * which 0, 1 and 2 select the "clock", "date" and "ampm" preference prefixes, such as
     * "dateFont", "dateBold" and "dateItalic". Only the clock defaults to the thin font. Bold plus
     * italic gives BOLD_ITALIC.
     */
    private SpannableString wrap(String s, int which) {
        // Each span covers the whole format string, from 0 to its length.
        SpannableString span = new SpannableString(s);
        String prefix = "clock";
        if(which == 1)
            prefix = "date";
        if(which == 2)
            prefix = "ampm";

        // Only the clock (which 0) defaults to the thin font.
        String dfont="sans-serif-thin";
        if(which > 0)
            dfont="sans-serif-light";

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String font=p.getString(prefix+"Font",dfont);

        // On these older versions, these three families get style spans only, with no
        // TypefaceSpan; recheckTime sets their typeface on the view instead. Any other font name,
        // or any newer version, goes to the branch below and gets a TypefaceSpan.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN &&
                (font.equals("sans-serif-light") ||
                        font.equals("sans-serif-thin") ||
                        font.equals("sans-serif-condensed"))) {
            if (p.getBoolean(prefix + "Bold", false) && p.getBoolean(prefix + "Italic", false)) {
                span.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (p.getBoolean(prefix + "Italic", false))
                span.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else if (p.getBoolean(prefix + "Bold", false))
                span.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
            if (p.getBoolean(prefix + "Bold", false) && p.getBoolean(prefix + "Italic", false)) {
                span.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (p.getBoolean(prefix + "Italic", false))
                span.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else if (p.getBoolean(prefix + "Bold", false))
                span.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The family name is passed to TypefaceSpan as stored in the preference.
            span.setSpan(new TypefaceSpan(font), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return span;
    }

    /**
     * Sets the system wallpaper only when the "wallpaper" preference is on and the band image
     * changed. This way repeated rechecks within a band do not rewrite it. lastD is updated before
     * the call, so a failed set is not retried until the band changes. recheckTime clears lastD while
     * the preference is off, so turning it on sets the wallpaper at once.
     */
    private void updateWall(int resid) {
        // Nothing happens when the fragment has no activity, and lastD is left unchanged in that
        // case.
        if(getActivity() != null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (lastD != resid && p.getBoolean("wallpaper", false)) {
                lastD = resid;

                WallpaperManager wm = WallpaperManager.getInstance(getActivity());
                try {
                    wm.setResource(lastD);
                } catch (IOException e) {
                    // A failure to set the wallpaper is only printed; the header image is already
                    // set regardless.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each call re-reads every setting, so preference changes show up on the next recheck without
     * recreating the fragment.
     */
    private void initTimes() {
        if(getActivity() != null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
            clockSize = p.getInt("clockSize", 52);
            dateSize = p.getInt("dateSize", 16);
            // ampmSize falls back to the dateSize read on the line above, so this read must stay
            // after that one.
            ampmSize = p.getInt("ampmSize", dateSize);

            dawn = p.getInt("dawnStart", 6);
            day = p.getInt("dayStart", 8);
            dusk = p.getInt("duskStart", 18);
            night = p.getInt("nightStart", 20);

            dawnC = p.getInt("colordawn", dawnC);
            dayC = p.getInt("colorday", dayC);
            duskC = p.getInt("colordusk", duskC);
            nightC = p.getInt("colornight", nightC);

            String city = p.getString("city", "San Francisco");

            // Each known city name selects its own four band drawables. Any other value falls
            // through to the last set, and a missing key selects the first set.
            if (city.equals("San Francisco")) {
                dawnD = R.drawable.dawn;
                dayD = R.drawable.day;
                duskD = R.drawable.dusk;
                nightD = R.drawable.night;
            } else if (city.equals("London")) {
                dawnD = R.drawable.dawn_l;
                dayD = R.drawable.day_l;
                duskD = R.drawable.dusk_l;
                nightD = R.drawable.night_l;
            } else if (city.equals("Paris")) {
                dawnD = R.drawable.dawn_f;
                dayD = R.drawable.day_f;
                duskD = R.drawable.dusk_f;
                nightD = R.drawable.night_f;
            } else if (city.equals("Austin")) {
                dawnD = R.drawable.dawn_a;
                dayD = R.drawable.day_a;
                duskD = R.drawable.dusk_a;
                nightD = R.drawable.night_a;
            } else if (city.equals("Beach")) {
                dawnD = R.drawable.dawn_p;
                dayD = R.drawable.day_p;
                duskD = R.drawable.dusk_p;
                nightD = R.drawable.night_p;
            } else if (city.equals("Berlin")) {
                dawnD = R.drawable.dawn_b;
                dayD = R.drawable.day_b;
                duskD = R.drawable.dusk_b;
                nightD = R.drawable.night_b;
            } else if (city.equals("Chicago")) {
                dawnD = R.drawable.dawn_c;
                dayD = R.drawable.day_c;
                duskD = R.drawable.dusk_c;
                nightD = R.drawable.night_c;
            } else if (city.equals("Great Plains")) {
                dawnD = R.drawable.dawn_gp;
                dayD = R.drawable.day_gp;
                duskD = R.drawable.dusk_gp;
                nightD = R.drawable.night_gp;
            } else if (city.equals("New York")) {
                dawnD = R.drawable.dawn_ny;
                dayD = R.drawable.day_ny;
                duskD = R.drawable.dusk_ny;
                nightD = R.drawable.night_ny;
            } else if (city.equals("Seattle")) {
                dawnD = R.drawable.dawn_s;
                dayD = R.drawable.day_s;
                duskD = R.drawable.dusk_s;
                nightD = R.drawable.night_s;
            } else if (city.equals("Tahoe")) {
                dawnD = R.drawable.dawn_t;
                dayD = R.drawable.day_t;
                duskD = R.drawable.dusk_t;
                nightD = R.drawable.night_t;
            } else {
                dawnD = R.drawable.dawn_g;
                dayD = R.drawable.day_g;
                duskD = R.drawable.dusk_g;
                nightD = R.drawable.night_g;
            }
        }
    }

    private void waitToClose(View v) {
    }

    /**
     * Runs one named header action from the preferences. "None" does nothing; any unrecognized
     * name is treated as a target activity.
     */
    private void headerAction(String action, Context ctx) {
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        final SharedPreferences.Editor e = p.edit();
        if(action.equals("Search")) {
            // The launch intent is null when the package is not installed, and then nothing is
            // started.
            Intent search = ctx.getPackageManager().getLaunchIntentForPackage("com.google.android.googlequicksearchbox");
            if(search != null)
                ctx.startActivity(search);
        }
        else if(action.equals("Voice Search")) {
            // Up to Ice Cream Sandwich MR1 the voice search package's launch intent is started;
            // later versions start an explicit voice search activity component.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                ctx.startActivity(ctx.getPackageManager().getLaunchIntentForPackage("com.google.android.voicesearch"));
            else {
                Intent voiceSearch = new Intent();
                final String packageName = "com.google.android.googlequicksearchbox";
                final String className = ".VoiceSearchActivity";
                // The class name is the package name plus ".VoiceSearchActivity", so the component
                // is fully qualified.
                voiceSearch.setComponent(new ComponentName(packageName,
                        packageName + className));
                try {
                    // Started through the fragment, not the passed context; a missing activity is
                    // printed and ignored.
                    startActivity(voiceSearch);
                } catch(ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }
        else if(action.equals("Clock")) {
            openClock(ctx);
        }
        else if(action.equals("Expand Notification Panel")) {
            ((LauncherActivity)getActivity()).showStatusBar();
            try
            {
                // The three expand actions call StatusBarManager methods by reflection. Any
                // failure, such as a missing method or a refused call, is printed and ignored, and
                // the status bar has already been shown.
                Object service  = ctx.getSystemService("statusbar");
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method expand = statusbarManager.getMethod("expand");
                expand.invoke(service);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            waitToClose(new View(ctx));
        }
        else if(action.equals("Expand Notifications")) {
            ((LauncherActivity)getActivity()).showStatusBar();
            try
            {
                Object service  = ctx.getSystemService("statusbar");
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method expand = statusbarManager.getMethod("expandNotificationsPanel");
                expand.invoke(service);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            waitToClose(new View(ctx));
        }
        else if(action.equals("Expand Quick Settings")) {
            ((LauncherActivity)getActivity()).showStatusBar();
            try
            {
                Object service  = ctx.getSystemService("statusbar");
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method expand = statusbarManager.getMethod("expandSettingsPanel");
                expand.invoke(service);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            waitToClose(new View(ctx));
        }
        else if(action.equals("Toggle Status Bar")) {
            // The flag defaults to true, so the first toggle on a fresh install stores false.
            // commit writes synchronously before the activity is asked to update.
            e.putBoolean("notifbar", !p.getBoolean("notifbar", true));
            e.commit();
            ((LauncherActivity)getActivity()).updateNotif();
        }
        else if(action.equals("Toggle Theme")) {
            String theme = p.getString("theme", "Light");
            // Light and Dark swap. Auto is replaced by a fixed theme: Dark when the hour is at
            // least dawn and below both dusk and night, otherwise Light. Any other theme is
            // written back unchanged apart from the recheck.
            if (theme.equals("Light"))
                e.putString("theme", "Dark");
            else if (theme.equals("Dark"))
                e.putString("theme", "Light");
            else if(theme.equals("Auto"))
            {
                int hour = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.HOUR_OF_DAY);
                if (hour >= dawn && hour<night
                        && (hour<dusk || hour >= night)) {
                    e.putString("theme", "Dark");
                }
                else {
                    e.putString("theme", "Light");
                }
            }
            e.commit();
            ((LauncherActivity)getActivity()).recheckTheme();
        }
        else if (!action.equals("None")) {
            // The action is read as "package/class": the part before the first slash is the
            // package and the next part is the activity class.
            String[] name = action.split("/");
            Intent i = new Intent();
            i.setClassName(name[0], name[1]);
            try {
                // A missing activity is printed and ignored, so a stale saved action does nothing.
                startActivity(i);
            } catch(ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    // Known vendor clock apps, tried in order; the first one installed is launched.
    private void openClock(final Context c) {

        final PackageManager packageManager = c.getPackageManager();
        // The intent carries the MAIN action and LAUNCHER category; its component is filled in by
        // the loop below.
        final Intent alarmClockIntent    = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        final String[][] clockImpls = {
                {"Standard Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
                {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },
                {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock",  "com.motorola.blur.alarmclock.AlarmClock"},
                {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage","com.sec.android.app.clockpackage.ClockPackage"}
        };

        boolean foundClockImpl = false;

        for(int i=0; i<clockImpls.length; i++) {
            final String vendor = clockImpls[i][0];
            final String packageName = clockImpls[i][1];
            final String className = clockImpls[i][2];
            try {
                final ComponentName cn = new ComponentName(packageName, className);
                // getActivityInfo throws NameNotFoundException when the component is not
                // installed. In that case the entry is skipped and the next one is tried.
                packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
                alarmClockIntent.setComponent(cn);
                foundClockImpl = true;
                break;
            } catch (PackageManager.NameNotFoundException e) { }
        }
        // When none of the components is installed, nothing is started.
        if (foundClockImpl) {
            c.startActivity(alarmClockIntent);
        }
    }

    /**
     * Forwards a touch event to this fragment's root view, so the header's views receive it
     * through normal dispatch.
     */
    public void checkTouch(MotionEvent m) {
        getView().dispatchTouchEvent(m);

    }
}
