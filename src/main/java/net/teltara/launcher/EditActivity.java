/*
 * Screen for rearranging favorites that applies the orientation and theme stored in default shared
 * preferences, then sets its title and layout. checkTheme maps Auto (by hour) and any unknown
 * value onto Light or Dark, recursing once. On back, the launcher's static favorites fragment, if
 * set, is fully refreshed before the activity finishes.
 */
package net.teltara.launcher;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Calendar;
import java.util.TimeZone;

public class EditActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Set orientation
		String orientation = PreferenceManager.getDefaultSharedPreferences(this).getString("orientation", "Automatic");
		// The display size is read before any rotation takes effect, so the checks below compare
		// against the current shape.
		final DisplayMetrics dm =  getResources().getDisplayMetrics();
		if (orientation.equals("Automatic")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else if (orientation.equals("Portrait")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The display is still wider than tall despite the portrait request, so theme and
			// layout are skipped on this pass.
			if (dm.widthPixels > dm.heightPixels)
				return;
		}
		else if (orientation.equals("Landscape")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (dm.heightPixels > dm.widthPixels)
				return;
		}
		
		 //Set color theme
		String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "Light");
		// The theme must be set before setContentView so that the inflated views pick it up.
		checkTheme(theme);
		
		this.setTitle("Rearrange Favorites");
		setContentView(R.layout.activity_edit);
	}
	
	//apply the selected theme
	private void checkTheme(String theme)
	{
		if(theme.equals("Light"))
		{
			this.setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
		}
		else if(theme.equals("Dark"))
		{
			this.setTheme(android.R.style.Theme_Holo);
		}
		else if (theme.equals("Auto"))
		{
			int currentHour = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.HOUR_OF_DAY);
			SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this);
			// Light runs from dawnStart up to but not including duskStart; with the defaults 6 and
			// 18, hour 20 gives Dark.
			if(currentHour>=sp.getInt("dawnStart", 6) && currentHour < sp.getInt("duskStart", 18))
			{
				checkTheme("Light");
			}
			else
			{
				checkTheme("Dark");
			}
		}
		else
		{
			// Any unrecognized value falls back to Light.
			checkTheme("Light");
		}
	}
	
	@Override
	public void onBackPressed() {
		if (LauncherActivity.favFrag != null)
			LauncherActivity.favFrag.fullRefresh();
		super.onBackPressed();
	}
}
