/*
 * Lists the launcher activities currently stored as hidden and lets the user uncheck them to
 * unhide them. The "hiddenList" preference holds semicolon-separated "package/class" entries.
 * onCreate turns these into three parallel arrays (labels, names, hidden), and the adapter shares
 * the same names and hidden instances. Each checkbox toggle therefore writes straight into the
 * activity's array. onBackPressed writes only the still-checked entries back to the preference and
 * then finishes.
 */
package net.teltara.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class HiddenActivity extends Activity {
	
	private String[] names;
	private boolean[] hidden;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load orientation
		String orientation = PreferenceManager.getDefaultSharedPreferences(this).getString("orientation", "Automatic");
		if(orientation.equals("Automatic")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if(orientation.equals("Portrait")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if(orientation.equals("Landscape")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Load theme
		String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "Light");
		checkTheme(theme);
		// Done loading theme
		setTitle("Hidden Apps");
		setContentView(R.layout.activity_hidden);
		ListView lv = (ListView)findViewById(R.id.hiddenlist);
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// The default applies only when the key is absent; then the launcher's own activity counts
		// as hidden. A stored empty string splits to [""], and that entry is skipped below.
		names = p.getString("hiddenList", "net.teltara.launcher/net.teltara.launcher.LauncherActivity").split(";");
		PackageManager pack = getPackageManager();
		List<String> labels = new ArrayList<String>();
		List<String> listed = new ArrayList<String>();
		for(String s:names) {
			String[] parts = s.split("/");
			// Skip empty or malformed entries
			if(parts.length < 2)
				continue;
			ComponentName c = new ComponentName(parts[0],parts[1]);
			try {
				// Entries whose activity no longer resolves are dropped here, so they are missing
				// from names and disappear from the preference on the next save.
				ActivityInfo a = pack.getActivityInfo(c, 0);
				labels.add(a.loadLabel(pack).toString());
				listed.add(s);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Rebuilt from the kept entries only, so index i in names, labels and hidden refers to the
		// same app.
		names = listed.toArray(new String[0]);
		hidden = new boolean[labels.size()];
		// Every listed entry starts checked because each one is currently hidden.
		for(int i = 0; i < hidden.length; i++)
			hidden[i] = true;
		lv.setAdapter(new HiddenAdapter(labels,names,hidden,this));
	}
	
	/*
	 * Sets the app theme
	 */
	private void checkTheme(String theme) {
		// An "Auto" or unknown value recurses once into "Light" or "Dark", which set the style
		// directly, so the recursion stops after one step.
		if(theme.equals("Light")) {
			setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
		} else if(theme.equals("Dark")) {
			setTheme(android.R.style.Theme_Holo);
		} else if(theme.equals("Auto")) {
			Calendar c = Calendar.getInstance(TimeZone.getDefault());
			int hour = c.get(Calendar.HOUR_OF_DAY);
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
			// Light is used when dawnStart <= hour < duskStart. With the defaults 6 and 18, hour
			// 17 gives Light and hour 18 gives Dark.
			if(hour >= p.getInt("dawnStart",6) && hour < p.getInt("duskStart", 18)) {
				checkTheme("Light");
			} else {
				checkTheme("Dark");
			}
		} else {
			checkTheme("Light");
		}
	}
	
	@Override
	public void onBackPressed() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = p.edit();
		String hiddenList = "";
		// For example, hidden {true,false,true} with names {a/b,c/d,e/f} builds ";a/b;e/f", which
		// is stored as "a/b;e/f". If nothing is checked, an empty string is stored rather than the
		// default.
		for(int i = 0; i < hidden.length; i++) {
			if(hidden[i])
				hiddenList += ";" + names[i];
		}
		if(hiddenList.length() > 0)
			hiddenList = hiddenList.substring(1); // Trim leading semicolon
		e.putString("hiddenList", hiddenList);
		// commit writes synchronously, so the refresh below already sees the new list.
		e.commit();
		LauncherActivity.refreshApps(this);
		finish();
	}
	
	public static class HiddenAdapter extends BaseAdapter {

		private List<String> labels;
		private String[] names;
		private boolean[] hidden;
		private Context ctx;
		
		public HiddenAdapter(List<String> labels, String[] names, boolean[] hidden, Context ctx) {
			this.labels = labels;
			this.names = names;
			this.hidden = hidden;
			this.ctx = ctx;
		}
		
		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public Object getItem(int position) {
			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if(convertView == null) {
				convertView = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_hidden, null);
				holder.title = (TextView)convertView.findViewById(R.id.textView1);
				holder.subtitle = (TextView)convertView.findViewById(R.id.textView2);
				holder.checkbox = (CheckBox)convertView.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			if(holder.title != null && labels != null)
				holder.title.setText(labels.get(pos));
			if(holder.subtitle != null && names != null)
				holder.subtitle.setText(names[pos].split("/")[1]);
			if(holder.checkbox != null && hidden != null) {
				// The listener of the row that this view showed before must not see this change.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked(hidden[pos]);
			}
			if(holder.checkbox != null) {
				// The listener captures this row's pos and writes into the array shared with the
				// activity, which is what onBackPressed later saves.
				holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(hidden != null)
							hidden[pos] = isChecked;
					}
					
				});
			}
			return convertView;
		}
		
		static class ViewHolder {
			TextView title;
			TextView subtitle;
			CheckBox checkbox;
		}
		
	}

}
