/*
 * Builds the setup wizard's pages and preselects each one from the currently stored preferences.
 * Several helpers translate stored ints or strings into the choice labels the pages show. An Icon
 * Pack page is included only when the plus package is installed; otherwise its slot is null and is
 * removed. The static packNames and packPackages arrays are filled by getPacks and must be set
 * before getIconPackPage matches the stored pack.
 */
package net.teltara.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.cyridor.android.wizardpager.model.AbstractWizardModel;
import com.cyridor.android.wizardpager.model.BranchPage;
import com.cyridor.android.wizardpager.model.MultipleFixedChoicePage;
import com.cyridor.android.wizardpager.model.Page;
import com.cyridor.android.wizardpager.model.PageList;
import com.cyridor.android.wizardpager.model.SingleFixedChoicePage;

import java.util.ArrayList;
import java.util.List;

public class LauncherWizardModel extends AbstractWizardModel {

	public LauncherWizardModel(Context context) {
		super(context);
	}

	private SingleFixedChoicePage[] subpages;
	private SharedPreferences prefs;
	private Context ctx;
	
	/**
	 * These are the three pages added under the "Cities" branch of the Header Theme page.
	 */
	public SingleFixedChoicePage[] getSubpages() {
		return subpages;
	}
	
	@Override
	protected PageList onNewRootPageList() {
		// Assigned first because every helper called below reads ctx or prefs.
		ctx = mContext;
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		subpages = new SingleFixedChoicePage[] {
				new SingleFixedChoicePage(this, "City")
						.setChoices(ctx.getResources().getStringArray(R.array.cities))
						.setValue(prefs.getString("city", "San Francisco")),
				new SingleFixedChoicePage(this, "Theme")
						.setChoices("Light","Dark", "Wallpaper with Header")
						.setValue(getTheme()),
				new SingleFixedChoicePage(this, "Header Height")
						.setChoices("Full Height","Half Height","Minimal Height","Don't Change")
						.setValue(getHeaderHeight())
				};
		BranchPage b = new BranchPage(this, "Header Theme")
				.addBranch("Cities",subpages)
				.addBranch("System Wallpaper")
				.setValue(getHeaderTheme());
		PageList pl = new PageList(
				b,
				new SingleFixedChoicePage(this, "Screen Orientation")
						.setChoices("Automatic","Portrait","Landscape")
						.setValue(prefs.getString("orientation", "Automatic")),
				new SingleFixedChoicePage(this, "Widget Panel Height")
						.setChoices("Extra Small","Small", "Medium", "Large", "Extra Large", "Don't Change")
						.setValue(getWidgetHeight()),
				getPremiumOption(),
				new MultipleFixedChoicePage(this, "Misc")
						.setSelections(getMiscSelections())
						.setChoices(getMiscChoices())
		);
		// Remove all null pages
		for(int i = 0; i < pl.size(); i++) {
			if(pl.get(i) == null) {
				pl.remove(i);
				i--;
			}
		}
		return pl;
	}
	
	private String getWidgetHeight() {
		String s = "Don't Change";
		// Stored heights 150 to 350 in steps of 50 map to the five sizes; any other value shows
		// "Don't Change". The default 200 maps to "Small".
		int height = prefs.getInt("widgetHeight", 200);
		if(height == 150) s = "Extra Small";
		if(height == 200) s = "Small";
		if(height == 250) s = "Medium";
		if(height == 300) s = "Large";
		if(height == 350) s = "Extra Large";
		return s;
	}
	
	private String getHeaderHeight() {
		String s = "Don't Change";
		// Only 100, 50 and 40 have labels; any other stored height selects "Don't Change".
		int height = prefs.getInt("headerHeight", 100);
		if(height == 100) s = "Full Height";
		if(height == 50) s = "Half Height";
		if(height == 40) s = "Minimal Height";
		return s;
	}
	
	private ArrayList<String> getMiscSelections() {
		ArrayList<String> select = new ArrayList<String>();
		// notifbar true means the status bar is shown, so the choice is selected only when it is
		// false.
		if(!prefs.getBoolean("notifbar", true)) select.add("Hide Status Bar");
		if(prefs.getBoolean("translucent", false)) select.add("Translucent System Bars");
		if(prefs.getInt("favLines", 2) > 0) select.add("Show Labels in Favorites");
		// Both default to 2, as the grids read them: unset, the labels choices are selected.
		if(prefs.getInt("allLines", 2) > 0) select.add("Show Labels in App List");
		return select;
	}
	
	private String[] getMiscChoices() {
		// "Translucent System Bars" is offered only on KitKat and later.
		return
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
						new String[] {"Hide Status Bar","Translucent System Bars","Show Labels in Favorites","Show Labels in App List"}
						:
						new String[] {"Hide Status Bar","Show Labels in Favorites","Show Labels in App List"};
	}
	
	private String getTheme() {
		String s = prefs.getString("theme", "Light");
		// The stored "System Wallpaper" is shown under its wizard label "Wallpaper with Header".
		if(s.equals("System Wallpaper")) s = "Wallpaper with Header";
		return s;
	}
	
	private String getHeaderTheme() {
		// Any stored theme other than "System Wallpaper" selects the "Cities" branch. An unset
		// theme leaves the branch value null.
		String s = prefs.getString("theme", null);
		if(s == null) s = null;
		else if(!s.equals("System Wallpaper")) s = "Cities";
		return s;
	}
	
	private Page getPremiumOption() {
		return SettingsFragment.appInstalled(ctx, "net.teltara.launcher.plus") ? 
				getIconPackPage()
				:
				null;
	}
	
	public static String[] packNames, packPackages;
	
	private Page getIconPackPage() {
		// getPacks must run before the loop, because it fills the static arrays the loop reads.
		String[] packs = getPacks();
		String id = prefs.getString("favPack", "Default");
		String value = "Default";
		// favPack stores a "package/activity" value; the label at the same index becomes the page
		// value. With no match, the value stays "Default".
		for(int i = 0; i < packPackages.length; i++) {
			if(id.equals(packPackages[i])) {
				value = packNames[i];
				break;
			}
		}
		return new SingleFixedChoicePage(this, "Icon Pack")
				.setChoices(packs)
				.setValue(value);
	}

	private boolean isAlready(ResolveInfo r,List<ResolveInfo> rs) {
		for(ResolveInfo other:rs)
			if(other.activityInfo.packageName.equals(r.activityInfo.packageName))
				return true;
		return false;
	}
	
	/**
	 * Gathers packs the same way IconPreference does, but returns labels as Strings for the page
	 * choices.
	 */
	private String[] getPacks() {
		// Get icon themes
		List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
		PackageManager pm = ctx.getPackageManager();
		Intent iadw = new Intent("org.adw.launcher.THEMES", null);
		List<ResolveInfo> adw = pm.queryIntentActivities(iadw, 0);
		Intent ilp = new Intent(Intent.ACTION_MAIN, null);
		ilp.addCategory("com.fede.launcher.THEME_ICONPACK");
		List<ResolveInfo> lp = pm.queryIntentActivities(ilp, 0);
		Intent iapex = new Intent(Intent.ACTION_MAIN, null);
		iapex.addCategory("com.anddoes.launcher.THEME");
		List<ResolveInfo> apex = pm.queryIntentActivities(iapex, 0);
		for(ResolveInfo r:adw)
			apps.add(r);
		for(ResolveInfo r:lp) {
			if(!isAlready(r,apps))
				apps.add(r);
		}
		for(ResolveInfo r:apex) {
			if(!isAlready(r,apps))
				apps.add(r);
		}
		String[] values = new String[apps.size()+1];
		String[] names = new String[apps.size()+1];
		values[0] = "Default";
		names[0] = "Default";
		for(int i = 0; i < apps.size(); i++) {
			values[i+1] = apps.get(i).activityInfo.packageName + "/" + apps.get(i).activityInfo.name;
			names[i+1] = apps.get(i).loadLabel(pm).toString();
		}
		// Stored as parallel arrays, so index i in packNames labels the pack whose value is
		// packPackages[i]; index 0 is "Default" in both.
		LauncherWizardModel.packNames = names;
		LauncherWizardModel.packPackages = values;
		return names;
	}
	
}
