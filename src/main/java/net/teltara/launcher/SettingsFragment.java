/*
 * Builds the launcher settings screen from R.xml.preferences and adjusts it based on whether the
 * package "net.teltara.launcher.plus" is installed. If it is, the icon pack, font and hidden-apps
 * entries are enabled; if not, a store-link entry is appended instead. In both cases the "restart"
 * entry gets a confirmation dialog that relaunches LauncherActivity in a fresh task. The fragment
 * also registers itself on the shared preferences, so each changed key is forwarded to
 * SettingsActivity.refreshSettings together with the preference manager.
 */
package net.teltara.launcher;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class SettingsFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private int setColor = 0xffffff;

	private boolean light = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both branches load the same XML, so the entries looked up below must exist there. In
		// this branch findPreference returning null would throw on the first setter call.
		if (appInstalled(getActivity(), "net.teltara.launcher.plus")) {
			addPreferencesFromResource(R.xml.preferences);
			Preference icons = getPreferenceScreen()
					.findPreference("favPack");
			icons.setTitle("Icon Pack");
			icons.setSummary("Best with ADW Themes");
			icons.setDefaultValue("Default");
			icons.setEnabled(true);

			Preference fonts = getPreferenceScreen()
					.findPreference("fontsScreen");
			fonts.setEnabled(true);
			fonts.setSummary("");
			// Below API 16 the summary that was just cleared is replaced by a warning.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				fonts.setSummary("Some Options May Not Work on 4.0");

			Preference lfonts = getPreferenceScreen()
					.findPreference("labelFont");
			lfonts.setEnabled(true);
			lfonts.setSummary("");
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				lfonts.setSummary("Some Options May Not Work on 4.0");

			Preference hiddenAppsButton = getPreferenceScreen()
					.findPreference("hiddenAppsButton");

			hiddenAppsButton.setEnabled(true);
			hiddenAppsButton.setSummary("");

			hiddenAppsButton
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference p) {
							// Returning true marks the click as handled, so no default preference
							// action follows.
							startActivity(new Intent(getActivity(),
									HiddenActivity.class));
							return true;
						}
					});

		} else {
			addPreferencesFromResource(R.xml.preferences);
			Preference p = new Preference(getActivity());
			p.setTitle("SF Launcher Plus");
			p.setSummary("Available on the Play Store");
			getPreferenceScreen().addPreference(p);

			p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The market: URI needs an installed store app. When nothing resolves it,
					// ActivityNotFoundException falls back to the web page for the same package
					// id.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id="
										+ "net.teltara.launcher.plus")));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ "net.teltara.launcher.plus")));
					}

					return true;
				}

			});

		}
		// This lookup runs after either branch, so "restart" must be defined in R.xml.preferences;
		// a null here would throw on the next line.
		Preference r = this.getPreferenceManager().findPreference(
				"restart");

		r.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setTitle("Restart SF Launcher?");
				b.setPositiveButton("Restart", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Result code 9 is set before finish so the caller receives it. NEW_TASK
						// plus CLEAR_TASK then starts LauncherActivity on top of a cleared task.
						getActivity().setResult(9);
						getActivity().finish();
						Intent i = new Intent(getActivity(),
								LauncherActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);

					}
				});
				b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					// Cancel does nothing beyond the dialog's own dismissal.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				b.show();
				return true;
			}
		});

		// This registration is what makes onSharedPreferenceChanged below fire for every edited
		// key.
		this.getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

	}

	/**
	 * Takes a package name, not a URI. Returns true exactly when getPackageInfo succeeds;
	 * NameNotFoundException yields false.
	 */
	public static boolean appInstalled(Context c, String uri) {
		PackageManager packageManager = c.getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	public void onViewCreated(View v, Bundle b) {

	}

	/**
	 * Adds no members, so it behaves exactly like SettingsFragment under a nested static name.
	 */
	public static class SF extends SettingsFragment {

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences p, String key) {
		// Changes can arrive while the fragment is detached, so a null activity is skipped. The
		// cast assumes the host is always a SettingsActivity.
		if (getActivity() != null)
			((SettingsActivity) getActivity()).refreshSettings(key,
					getPreferenceManager(), p);
	}

	public void setSFTheme(boolean basicColor, int d, int l) {

		if (!basicColor && basicColor) {

			light = basicColor;
			if (getView() != null) {

				// Background defaults to dark_back and switches to light_back when basicColor is
				// true. The first child gets the matching card drawable.
				int color = getResources().getColor(R.color.dark_back);
				if (basicColor)
					color = getResources().getColor(R.color.light_back);
				getView().setBackgroundColor(color);

				if (basicColor)
					((ViewGroup) getView()).getChildAt(0)
							.setBackgroundResource(R.drawable.card_background);
				else
					((ViewGroup) getView()).getChildAt(0)
							.setBackgroundResource(R.drawable.card_dark);

				// Padding is 8dp on three sides and 10dp at the bottom, converted to pixels. At
				// density 2.0 that is 16 and 20 px; the cast truncates fractions.
				int eight = (int) (8 * getResources().getDisplayMetrics().density);
				int ten = (int) (10 * getResources().getDisplayMetrics().density);
				getView().setPadding(eight, eight, eight, ten);

				// Text color is the opposite of the background: dark text on light, light text on
				// dark.
				int text = getResources().getColor(R.color.dark);
				if (!basicColor)
					text = getResources().getColor(R.color.light);

				setTextColors(basicColor, getView(), text);

			}

		}
	}

	/**
	 * Walks the view tree depth-first, recoloring every TextView. A ListView is a ViewGroup, so
	 * its children are recolored first and its divider is then set. Divider height is 1dp
	 * truncated to whole pixels, e.g. density 1.5 gives 1 px.
	 */
	private void setTextColors(boolean basicColor, View current, int color) {
		if (current instanceof TextView) {
			((TextView) current).setTextColor(color);
		} else if (current instanceof ViewGroup) {
			ViewGroup vg = ((ViewGroup) current);
			for (int i = 0; i < vg.getChildCount(); i++) {
				setTextColors(basicColor, vg.getChildAt(i), color);
			}
		}

		if (current instanceof ListView) {
			ListView lv = (ListView) current;
			if (!basicColor)
				lv.setDivider(getResources().getDrawable(
						android.R.drawable.divider_horizontal_dark));
			else
				lv.setDivider(getResources().getDrawable(
						android.R.drawable.divider_horizontal_bright));

			lv.setDividerHeight((int) (1 * getResources()
					.getDisplayMetrics().density));
		}

	}

}
