/*
 * Shows the widget rearranging screen, applying the saved orientation and theme preferences before
 * inflating its layout, and on back sends the user to a fresh launcher task. Orientation and theme
 * are read from the default shared preferences in onCreate. checkTheme resolves the theme string,
 * calling itself once to turn Auto or an unknown value into Light or Dark.
 */
package net.teltara.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.TimeZone;

public class RearrangeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get preferences
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);

        //set orientation
        String ori = p.getString("orientation", "Automatic");
        // Any orientation value other than these three leaves the requested orientation unchanged.
        if (ori.equals("Automatic")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else if (ori.equals("Portrait")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if (ori.equals("Landscape")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        //set theme
        String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "Light");
        // The theme is applied before setContentView so the inflated layout uses it.
        checkTheme(theme);

        //set title
        setTitle("Rearrange Widgets");

        //set content view
        setContentView(R.layout.activity_rwidgets);
    }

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
            // Auto gives Light only when the current hour lies in [dawnStart, duskStart). With the
            // defaults 6 and 18, hour 17 gives Light and hour 18 gives Dark. If dawnStart is not
            // below duskStart, every hour gives Dark.
            if ((hour >= dawnStart) && (hour < duskStart)) {
                checkTheme("Light");
            } else {
                checkTheme("Dark");
            }

            return;
        } else {
            // Unrecognised theme values fall back to Light.
            checkTheme("Light");
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, LauncherActivity.class);
        // NEW_TASK combined with CLEAR_TASK discards the current task and starts LauncherActivity
        // as the root of a new one. super.onBackPressed then finishes this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        super.onBackPressed();
    }
}
