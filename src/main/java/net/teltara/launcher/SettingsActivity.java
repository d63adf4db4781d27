/*
 * Hosts the launcher settings screen, applying the stored orientation and theme before showing the
 * settings layout. refreshSettings handles a change to one key: it marks the activity result and
 * keeps the two wallpaper checkboxes from being checked together. Depending on the key, it then
 * refreshes the fragments held in LauncherActivity's static fields (favFrag, allFrag, hFrag) or
 * updates ViewFlow.topPixels. An orientation change is recorded in changedOrientation, so that
 * going back restarts the launcher in a cleared new task instead of returning normally. A
 * wallpaper picker started from a dialog reports back through onActivityResult with request code
 * 101.
 */
package net.teltara.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.TimeZone;

public class SettingsActivity extends Activity {

    /**
     * Set by refreshSettings when the orientation key changes. It is read only in onBackPressed,
     * to decide whether to rebuild the launcher task.
     */
    private boolean changedOrientation = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get preferences
        String ori = PreferenceManager.getDefaultSharedPreferences(this).getString("orientation", "Automatic");
        if (ori.equals("Automatic")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else if (ori.equals("Portrait")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if (ori.equals("Landscape")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "Light");
        // The theme must be set before setContentView for the settings layout to use it.
        checkTheme(theme);

        setTitle("SF Launcher Settings");

        setContentView(R.layout.activity_settings);
    }

    /**
     * Auto gives Light for hours in [dawnStart, duskStart), so hour 5 with the defaults 6 and 18
     * gives Dark. Any unknown string falls back to Light through a recursive call.
     */
    private void checkTheme(String theme) {
        if (theme.equals("Light")) {
            this.setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
        } else if (theme.equals("Dark")) {
            this.setTheme(android.R.style.Theme_Holo);
        } else if (theme.equals("Auto")) {
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
            int dawnStart = p.getInt("dawnStart", 6);
            int duskStart = p.getInt("duskStart", 18);
            if ((hour >= dawnStart) && (hour < duskStart)) {
                checkTheme("Light");
            } else {
                checkTheme("Dark");
            }

            return;
        } else {
            checkTheme("Light");
        }
    }

    @Override
    public void onBackPressed() {
        //update favs
        if (LauncherActivity.favFrag != null) {
            LauncherActivity.favFrag.fullRefresh();
        }
        //update alls
        if (LauncherActivity.allFrag != null) {
            LauncherActivity.allFrag.fullRefresh();
        }
        // Without an orientation change, normal back navigation returns to the existing launcher.
        // Otherwise this activity finishes and LauncherActivity is started as the root of a
        // cleared new task, so it is created again from scratch.
        if (!changedOrientation) {
            super.onBackPressed();
        } else {
            finish();
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The wallpaper picker is done: the header reads the system wallpaper again.
        if (requestCode == 101 && LauncherActivity.hFrag != null) {
            LauncherActivity.hFrag.recheckTime(true);
        }
    }

    //method for refreshing settings
    public void refreshSettings(String key, PreferenceManager p, SharedPreferences prefs) {
        // Result code 319 is set on every change, whatever the key.
        setResult(319);

        if (key.equals("orientation")) {
            changedOrientation  = true;
        }

        //figure out if we need to care about checkbox
        if (key.equals("wallpaper")) {
            // Checking wallpaper unchecks wallpaperasheader, and the branch below does the
            // reverse, so the two are not left checked together.
            if (prefs.getBoolean("wallpaper", false)) {
                ((CheckBoxPreference) p.findPreference("wallpaperasheader")).setChecked(false);
            }
        }
        if (key.equals("wallpaperasheader")) {
            if (prefs.getBoolean("wallpaperasheader", false)) {
                ((CheckBoxPreference) p.findPreference("wallpaper")).setChecked(false);
                //ask to set as wallpaper
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                // Offers the system wallpaper picker. "Leave as is" forces a header time recheck;
                // after "Set now" onActivityResult does, once the pick is done.
                alert.setTitle("Set system wallpaper?");
                alert.setPositiveButton("Set now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
                        // Request code 101 is the value onActivityResult matches before rechecking
                        // the header.
                        startActivityForResult(pickWallpaper, 101);
                    }
                });

                alert.setNegativeButton("Leave as is", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (LauncherActivity.hFrag != null)
                            LauncherActivity.hFrag.recheckTime(true);
                    }
                });
                alert.show();
            }
        }

        //check date formatting for auto refresh
        if (LauncherActivity.hFrag != null) {
            // This runs for every changed key, not only date settings, and is skipped when hFrag
            // is null.
            LauncherActivity.hFrag.recheckTime();
        }
        //check for lines/text/columns for all refresh
        if (key.equals("allLines") || key.equals("allText") || key.equals("allColumns")) {
            // Line, text and column settings only need a quick refresh, while the pack and size
            // changes below call fullRefresh.
            LauncherActivity.allFrag.quickRefresh();
        }
        //check for pack for favorite refresh
        if (key.equals("favPack")) {
            LauncherActivity.favFrag.fullRefresh();
            LauncherActivity.allFrag.fullRefresh();
        }
        //check for pack for all refresh
        if (key.equals("allPack")) {
            //string not equal to fav
            if (!prefs.getString("favPack", "Default")
                    .equals(prefs.getString("allPack", "Default"))) {

                //set favs to allpack
                ((ListPreference)p.findPreference("favPack"))
                        .setValue(prefs.getString("allPack", "Default"));
            } else {
                LauncherActivity.favFrag.fullRefresh();
                LauncherActivity.allFrag.fullRefresh();
            }
        }
        //check for size for favorite refresh
        if (key.equals("favSize")) {
            LauncherActivity.favFrag.fullRefresh();
        }
        //check for lines/text/columns for favorite refresh
        if (key.equals("favLines") || key.equals("favText") || key.equals("favColumns")) {
            LauncherActivity.favFrag.quickRefresh();
        }
        //check for widget height changes
        if (key.equals("widgetHeight")) {
            float sfscale = getResources().getDisplayMetrics().density;
            // The height is padded by 10 and scaled by screen density. For example, the default
            // 210 at density 2.0 gives (210 + 10) * 2.0 = 440 pixels.
            ViewFlow.topPixels = (prefs.getInt(key, 210) + 10) * sfscale;
        }
        //check for theme change
        if (key.equals("theme")) {
        }
    }
}
