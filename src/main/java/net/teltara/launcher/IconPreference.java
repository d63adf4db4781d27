/*
 * Fills a list preference with installed icon packs, found through three intent queries, with
 * "Default" as the first entry. Each entry shows the app label and stores "package/activity" as
 * its value. init runs in both constructors and again each time the dialog view is built, so packs
 * installed later appear. The first query's results are all added, while later results are added
 * only if their package is not already listed.
 */
package net.teltara.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class IconPreference extends ListPreference {

	public IconPreference(Context context) {
		super(context);
		init();
	}
	
	public IconPreference(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}

	@Override
	public View onCreateDialogView() {
		init();
		return super.onCreateDialogView();
	}
	
	/**
	 * Duplicates are judged by package name only, so a second activity from the same package is
	 * ignored.
	 */
	private boolean isAlready(ResolveInfo r,List<ResolveInfo> rs) {
		for(ResolveInfo other:rs)
			if(other.activityInfo.packageName.equals(r.activityInfo.packageName))
				return true;
		return false;
	}
	
	private void init() {
		// Get icon themes
		List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
		PackageManager pm = getContext().getPackageManager();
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
		// Both arrays have one extra slot, so index i+1 here matches apps index i.
		String[] values = new String[apps.size()+1];
		CharSequence[] names = new CharSequence[apps.size()+1];
		values[0] = "Default";
		names[0] = "Default";
		for(int i = 0; i < apps.size(); i++) {
			values[i+1] = apps.get(i).activityInfo.packageName + "/" + apps.get(i).activityInfo.name;
			names[i+1] = apps.get(i).loadLabel(pm);
		}
		setEntries(names);
		setEntryValues(values);
	}
	
}
