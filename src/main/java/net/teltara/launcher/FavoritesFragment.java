/*
 * Builds a launcher grid of app icons: either every installed app sorted by label, or a saved
 * favorites list that mixes activities and shortcuts. onCreateView inflates the layout, applies
 * the theme from preferences and calls fullRefresh. fullRefresh sets the column count, shows a
 * loading title, installs a rearrange listener and starts FavTask. In the background, FavTask
 * fills the fragment's shared resolveInfos, shortcuts, drawables and labels lists, resolves icons
 * through an optional icon pack and builds one view per entry; on the UI thread it adds those
 * views to the grid and hides the title. Favorites persist in the "favs3" preferences as one
 * semicolon-joined string of "package/activity" or "shortcut/N" entries.
 */
package net.teltara.launcher;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Shows the all-apps grid or the favorites grid, chosen by allApps; the no-argument constructor
 * gives a favorites grid.
 */
@SuppressLint("ValidFragment") public class FavoritesFragment extends Fragment
{

	/**
	 * True lists every app sorted by label and reads the "all*" preferences; false lists favorites
	 * and reads the "fav*" preferences.
	 */
	public boolean allApps = false;
	/**
	 * Grid order of the entries; a null entry marks a shortcut, whose object is stored in
	 * shortcuts under the same index. FavTask and each rearrange replace the whole list.
	 */
	private List<ResolveInfo> resolveInfos;
	private List<String> labels;
	/**
	 * Root view inflated in onCreateView and null before it; fullRefresh and quickRefresh look up
	 * children in it, so they need onCreateView to have run first.
	 */
	public View l;
	/**
	 * Static, so a theme set by one instance also decides text colors in every instance and in
	 * AppAdapter.
	 */
	private static boolean isLight = true;
	/**
	 * Parallel to resolveInfos and labels: index i of each list describes the same grid cell.
	 */
	private List<Drawable> drawables;
	/**
	 * Keyed by grid position, not by the shortcut's index in LauncherActivity.shortcuts.
	 */
	private HashMap<Integer, Shortcut> shortcuts;

	public FavoritesFragment()
	{
		this(false);
	}

	public FavoritesFragment(boolean allApps)
	{
		this.allApps = allApps;
	}

	/**
	 * The theme is checked before fullRefresh so that isLight is already set when the loading
	 * title's color is chosen.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final Context context = getActivity();
		l = inflater.inflate(R.layout.fragment_favs, null);

		String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("theme", "Light");
		checkTheme(theme);

		fullRefresh();
		return l;
	}

	/**
	 * Unknown theme strings change nothing and leave isLight as it was. "Auto" resolves to Light
	 * when dawnStart <= hour < duskStart (defaults 6 and 18): hour 6 gives Light, hour 18 gives
	 * Dark.
	 */
	private void checkTheme(String theme)
	{
		if(theme.equals("Light"))
		{
			setSFTheme(true);
		}
		else if(theme.equals("Dark"))
		{
			setSFTheme(false);
		}
		else if(theme.equals("Auto"))
		{
			int hour = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.HOUR_OF_DAY);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			if(hour >= prefs.getInt("dawnStart", 6) && hour < prefs.getInt("duskStart", 18)) checkTheme("Light");
			else checkTheme("Dark");
		}
	}

	/**
	 * The flag is stored even while l is null, so onPostExecute can apply the matching background
	 * once the view exists.
	 */
	public void setSFTheme(boolean light)
	{
		isLight = light;
		if(l != null)
		{
			if(light)
			{
				l.setBackgroundColor(getActivity().getResources().getColor(R.color.light_back));
				l.findViewById(R.id.appsRel).setBackgroundResource(R.drawable.card_background);
			}
			else
			{
				l.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_back));
				l.findViewById(R.id.appsRel).setBackgroundResource(R.drawable.card_dark);
			}
		}
	}

	/**
	 * Each call starts a new FavTask that adds its views to the grid when loading finishes.
	 */
	public void fullRefresh()
	{
		Context context = getActivity();
		DragGridView grid = (DragGridView) l.findViewById(R.id.dgv);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int cols;
		if(allApps)
		{
			cols = prefs.getInt("allColumns", 5);
		}
		else
		{
			cols = prefs.getInt("favColumns", 6);
		}

		grid.setNumColumns(cols);
		PackageManager pm = context.getPackageManager();
		TextView title = (TextView) l.findViewById(R.id.textView1);
		title.setTypeface(LauncherActivity.rthin);
		title.setText("Loading...");
		if(isLight) title.setTextColor(context.getResources().getColor(R.color.dark));
		else
			title.setTextColor(context.getResources().getColor(R.color.light));
		RearrangeListener rearrangeListener = new RearrangeListener()
		{
			// Removes the item at from and reinserts it at to among the rest. With five items,
			// from=1 and to=3: the rest are [0,2,3,4], and inserting item 1 at index 3 gives
			// [0,2,3,1,4].
			@Override public void onRearrange(int from, int to)
			{
				List<String> appStrs = new ArrayList<String>();
				List<ResolveInfo> newResolveInfos = new ArrayList<ResolveInfo>();
				HashMap<Integer, Shortcut> newShortcuts = new HashMap<Integer, Shortcut>();
				int i;
				for(i = 0; i < resolveInfos.size(); i++)
				{
					ResolveInfo r = resolveInfos.get(i);
					if(i != from)
					{
						// A shortcut is saved by its position in LauncherActivity.shortcuts, as
						// "shortcut/N".
						if(r == null)
						{
							Shortcut shortcut = shortcuts.get(i);
							int index = LauncherActivity.shortcuts.indexOf(shortcut);
							appStrs.add("shortcut/" + index);
							newResolveInfos.add(null);
						}
						else
						{
							appStrs.add(r.activityInfo.packageName + "/" + r.activityInfo.name);
							newResolveInfos.add(r);
						}
					}
				}
				ResolveInfo r = resolveInfos.get(from);
				if(r == null)
				{
					Shortcut shortcut = shortcuts.get(from);
					int index = LauncherActivity.shortcuts.indexOf(shortcut);
					appStrs.add(to, "shortcut/" + index);
					newResolveInfos.add(to, null);
				}
				else
				{
					appStrs.add(to, r.activityInfo.packageName + "/" + r.activityInfo.name);
					newResolveInfos.add(to, r);
				}
				// Positions change on reorder, so the position-keyed shortcut map is rebuilt by
				// parsing N back out of each "shortcut/N" string.
				for(i = 0; i < newResolveInfos.size(); i++)
				{
					if(newResolveInfos.get(i) == null)
					{
						int index = Integer.parseInt(appStrs.get(i).split("/")[1]);
						newShortcuts.put(i, LauncherActivity.shortcuts.get(index));
					}
				}
				resolveInfos = newResolveInfos;
				shortcuts = newShortcuts;
				// The all-apps order is always by label, so only the favorites order is saved.
				if(allApps) return;
				SharedPreferences prefs = getActivity().getSharedPreferences("favs3", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// Joined with ";", the same separator doInBackground splits on. The list is
				// non-empty here because from indexed an existing entry.
				String s = appStrs.get(0);
				for(i = 1; i < appStrs.size(); i++)
				{
					s = s + ";" + appStrs.get(i);
				}
				editor.putString("favs", s);
				editor.commit();
			}
		};
		grid.setOnRearrangeListener(rearrangeListener);
		new FavTask(grid, title, allApps, context).execute(pm);
	}

	/**
	 * Only reapplies the column count; icons and labels are not reloaded.
	 */
	public void quickRefresh()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int cols;
		if(allApps)
		{
			cols = prefs.getInt("allColumns", 5);
		}
		else
		{
			cols = prefs.getInt("favColumns", 6);
		}
		DragGridView grid = (DragGridView) l.findViewById(R.id.dgv);
		grid.setNumColumns(cols);
	}

	/**
	 * Loads the entries and builds their views off the UI thread, then adds them to the grid in
	 * onPostExecute.
	 */
	public class FavTask extends AsyncTask<PackageManager, Void, List<View>>
	{
		private DragGridView grid;
		private Context context;
		private TextView title;
		private boolean showAllApps;
		/**
		 * Cache of the icon pack's appfilter entries, component string to drawable name. The first
		 * lookup builds it, and later apps in the same task reuse it.
		 */
		private HashMap<String, String> filter;

		public FavTask(DragGridView grid, TextView title, boolean showAllApps, Context context)
		{
			this.grid = grid;
			this.context = context;
			this.title = title;
			this.showAllApps = showAllApps;
		}

		/**
		 * Writes the fragment's resolveInfos, shortcuts, drawables and labels fields from the
		 * background thread.
		 */
		@Override protected List<View> doInBackground(PackageManager... params)
		{
			PackageManager pm = params[0];

			List<ResolveInfo> res;

			if(showAllApps)
			{
				resolveInfos = new ArrayList<ResolveInfo>();
				for(ResolveInfo r : LauncherActivity.apps)
				{
					resolveInfos.add(r);
				}
				Collections.sort(resolveInfos, new NameCompare(pm));
			}
			else
			{
				shortcuts = new HashMap<Integer, Shortcut>();
				res = LauncherActivity.apps;
				SharedPreferences prefs = context.getSharedPreferences("favs3", Context.MODE_PRIVATE);
				// With nothing saved, "" splits to [""], which matches no app and is not
				// "shortcut", so the favorites list comes out empty.
				String[] names = prefs.getString("favs", "").split(";");
				resolveInfos = new ArrayList<ResolveInfo>();
				// Keeps the stored order; each name takes the first app whose "package/activity"
				// string equals it.
				for(String name : names)
				{
					for(ResolveInfo r : res)
					{
						if(r == null)
						{
							continue;
						}
						String s = r.activityInfo.packageName + "/" + r.activityInfo.name;
						if(s.equals(name))
						{
							resolveInfos.add(r);
							break;
						}
					}
					// A "shortcut/N" entry adds a null placeholder and maps its new position to
					// shortcut N.
					String[] parts = name.split("/");
					if(parts[0].equals("shortcut"))
					{
						int index = Integer.parseInt(parts[1]);
						resolveInfos.add(null);
						shortcuts.put(resolveInfos.size() - 1, LauncherActivity.shortcuts.get(index));
					}
				}
			}

			drawables = new ArrayList<Drawable>();
			labels = new ArrayList<String>();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Returns null when the fragment is detached; onPostExecute then adds no views.
			if(getActivity() == null) return null;
			// Target icon size in pixels is density times the dp preference: density 2.0 with size
			// 36 gives 72.
			double size = getResources().getDisplayMetrics().density;
			String pack;
			if(showAllApps)
			{
				pack = prefs.getString("allPack", "Default");
				size *= prefs.getInt("allSize", 36);
			}
			else
			{
				pack = prefs.getString("favPack", "Default");
				size *= prefs.getInt("favSize", 36);
			}
			System.out.println(pack);
			// Shortcuts bring their own icon and name; apps get a pack-resolved icon and their
			// loaded label.
			for(int i = 0; i < resolveInfos.size(); i++)
			{
				ResolveInfo r = resolveInfos.get(i);
				if(r == null)
				{
					Shortcut s = shortcuts.get(i);
					drawables.add(s.icon);
					labels.add(s.name);
					continue;
				}
				drawables.add(getDrawable((int) size, pack, r));
				String s = r.activityInfo.loadLabel(pm).toString();
				labels.add(s);
			}

			return getViews(drawables, labels, context);
		}

		/**
		 * Reads the size, line and text preferences once and applies them to every cell.
		 */
		private List<View> getViews(List<Drawable> drawables, List<String> labels,
				Context ctx)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			int iconSize, lines, textSize;
			if(showAllApps)
			{
				iconSize = prefs.getInt("allSize", 36);
				lines = prefs.getInt("allLines", 2);
				textSize = prefs.getInt("allText", 10);
			}
			else
			{
				iconSize = prefs.getInt("favSize", 36);
				lines = prefs.getInt("favLines", 2);
				textSize = prefs.getInt("favText", 10);
			}
			// Converts the dp preference to pixels, for example 36 dp at density 1.5 gives 54 px.
			int realSize = (int) (iconSize * ctx.getResources().getDisplayMetrics().density);
			List<View> views = new ArrayList<View>();
			for(int i = 0; i < drawables.size(); i++)
			{
				views.add(getAppView(drawables.get(i), labels.get(i), ctx, realSize, lines, textSize));
			}
			return views;
		}

		/**
		 * Each cell is an icon capped at realSize square above a centered label of fixed line
		 * count; every call sets the same child size on the grid.
		 */
		private View getAppView(Drawable d, String s, Context ctx, int realSize, int lines, int textSize)
		{
			LinearLayout layout = new LinearLayout(ctx);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			ImageView image = new ImageView(ctx);
			image.setMaxHeight(realSize);
			image.setMaxWidth(realSize);
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageDrawable(d);
			layout.addView(image);
			TextView text = new TextView(ctx);
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			text.setText(s);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			text.setLines(lines);
			layout.addView(text);

			grid.setChildSize(realSize);

			return layout;
		}

		/**
		 * Only bitmaps smaller than the target are scaled up, for example a 48 px icon to 72x72.
		 * Larger bitmaps and non-bitmap drawables are returned unchanged, and the ImageView's
		 * maximum size bounds them.
		 */
		private Drawable getDrawable(int size, String pack, ResolveInfo r)
		{
			if(getActivity() == null) return null;
			Drawable d = getDrawableUnsized(pack, r, true);
			if(d instanceof BitmapDrawable)
			{
				if(size > d.getIntrinsicHeight())
				{
					BitmapDrawable bd = (BitmapDrawable) d;
					Bitmap b = bd.getBitmap();
					if(getActivity() != null)
					{
						d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(b, size, size, true));
					}
				}
			}
			return d;
		}

		/**
		 * Tries the appfilter mapping first. With "Default" it then uses the app's own icon;
		 * otherwise it looks for a pack drawable named after the activity class, then one named
		 * after the package, then falls back to the app's own icon. For example,
		 * "com.example.Main" looks up "com_example_main".
		 */
		private Drawable getDrawableUnsized(String pack, ResolveInfo r, boolean usePackage)
		{
			Drawable drawable = getDrawableFilter(pack, r);
			if(drawable == null)
			{
				PackageManager pm = context.getPackageManager();
				if(pack.equals("Default"))
				{
					drawable = r.activityInfo.loadIcon(pm);
				}
				else
				{
					// icon packs name drawables after the activity class, dots replaced by underscores
					String[] names = r.activityInfo.name.toLowerCase().split("\\.");
					String name = names[0];
					for(int i = 1; i < names.length; i++)
					{
						name += "_";
						name += names[i];
					}
					try
					{
						// Only the part of the pack value before the first "/" is used as the icon
						// pack's package name.
						String[] packs = pack.split("/");
						Resources res = pm.getResourcesForApplication(packs[0]);
						if(res == null) return r.activityInfo.loadIcon(pm);
						int id = res.getIdentifier(name, "drawable", packs[0]);
						if(id == 0) return getDrawableByPackage(pack, r, false);
						Drawable d = res.getDrawable(id);
						if(d != null) return d;
					}
					catch(PackageManager.NameNotFoundException e)
					{
						return r.activityInfo.loadIcon(pm);
					}
					drawable = r.activityInfo.loadIcon(pm);
				}
			}
			return drawable;
		}

		/**
		 * Looks for a pack drawable named after the app's package with dots turned into
		 * underscores, and falls back to the app's own icon if the pack, the name or the drawable
		 * is missing.
		 */
		private Drawable getDrawableByPackage(String pack, ResolveInfo r, boolean usePackage)
		{
			PackageManager pm = context.getPackageManager();
			String[] names = r.activityInfo.packageName.toLowerCase().split("\\.");
			String name = names[0];
			for(int i = 1; i < names.length; i++)
			{
				name += "_";
				name += names[i];
			}
			Drawable drawable;
			try
			{
				String[] packs = pack.split("/");
				Resources res = pm.getResourcesForApplication(packs[0]);
				int id = res.getIdentifier(name, "drawable", packs[0]);
				if(id == 0) drawable = r.activityInfo.loadIcon(pm);
				else
				{
					drawable = res.getDrawable(id);
					if(drawable == null) drawable = r.activityInfo.loadIcon(pm);
				}
			}
			catch(PackageManager.NameNotFoundException e)
			{
				drawable = r.activityInfo.loadIcon(pm);
			}
			return drawable;
		}

		/**
		 * The first call parses the whole appfilter.xml into filter and returns the match for the
		 * current app found during that pass; later calls only look up the map. Any exception
		 * yields null, so the caller falls back to the other lookups.
		 */
		private Drawable getDrawableFilter(String pack, ResolveInfo r)
		{
			PackageManager pm = context.getPackageManager();
			String[] packs = pack.split("/");
			// Built in the "ComponentInfo{package/class}" form, which is what the appfilter
			// component attributes are compared against.
			String compName = "ComponentInfo{" + r.activityInfo.packageName + "/" + r.activityInfo.name + "}";
			Drawable drawable;
			try
			{
				Resources res = pm.getResourcesForApplication(packs[0]);
				if(filter == null)
				{
					// Created before any early return, so a pack without appfilter.xml is not
					// parsed again; later calls find no key and return null.
					filter = new HashMap<String, String>();
					if(res == null) return null;
					int id = res.getIdentifier("appfilter", "xml", packs[0]);
					if(id == 0) return null;
					XmlResourceParser xml = res.getXml(id);
					if(xml == null) return null;
					int event = xml.getEventType();
					drawable = null;
					// The event type is read at the top and the parser advances at the bottom, so
					// each event is looked at once.
					while(event != XmlResourceParser.END_DOCUMENT)
					{
						event = xml.getEventType();
						if(event == XmlResourceParser.START_TAG && xml.getName().contentEquals("item"))
						{
							String component = xml.getAttributeValue(null, "component");
							String drawableName = xml.getAttributeValue(null, "drawable");
							filter.put(component, drawableName);
							if(compName.equals(component))
							{
								int drawableId = res.getIdentifier(drawableName, "drawable", packs[0]);
								if(drawableId != 0) drawable = res.getDrawable(drawableId);
							}
						}
						xml.next();
					}
					xml.close();
					if(drawable != null) return drawable;
				}
				else if(filter.containsKey(compName))
				{
					int drawableId = res.getIdentifier(filter.get(compName), "drawable", packs[0]);
					if(drawableId == 0) return null;
					return res.getDrawable(drawableId);
				}
				drawable = null;
			}
			catch(Exception e)
			{
				drawable = null;
			}
			return drawable;
		}

		/**
		 * The background is reapplied because setSFTheme may have changed isLight while the task
		 * was running.
		 */
		@Override protected void onPostExecute(List<View> res)
		{
			if(res != null)
			{
				for(View v : res)
				{
					grid.addView(v);
				}
			}

			title.setVisibility(View.GONE);

			if(getActivity() != null)
			{
				if(isLight && l != null)
				{
					l.setBackgroundColor(getActivity().getResources().getColor(
							R.color.light_back));
					l.findViewById(R.id.appsRel).setBackgroundResource(R.drawable.card_background);
				}
				else if(l != null)
				{
					l.setBackgroundColor(getActivity().getResources().getColor(
							R.color.dark_back));
					l.findViewById(R.id.appsRel).setBackgroundResource(R.drawable.card_dark);
				}
			}
		}

	}

	/**
	 * Adapter that builds icon-and-label cells lazily and reuses recycled views through
	 * ViewHolder.
	 */
	public static class AppAdapter extends BaseAdapter
	{
		private List<Drawable> drawables; // icons of the listed apps
		private List<String> names;
		private Context ctx;
		private double density;
		private int iconSize = 36, lines = 3, textSize = 10;
		private boolean showAllApps;

		public AppAdapter(List<Drawable> drawables, List<String> names, boolean showAllApps, Context ctx)
		{
			this.drawables = drawables;
			this.names = names;
			// densityDpi / 160 is the display density; at 320 dpi this is 2.0, so an iconSize of 36
			// becomes 72 px.
			this.density = ctx.getResources().getDisplayMetrics().densityDpi / 160.0;
			this.ctx = ctx;
			this.showAllApps = showAllApps;
			setupSize();
		}

		public int getCount()
		{
			return drawables.size();
		}

		public Drawable getItem(int position)
		{
			return drawables.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		@Override public void notifyDataSetChanged()
		{
			setupSize();
			super.notifyDataSetChanged();
		}

		/**
		 * Rereads the size, line and text preferences; notifyDataSetChanged calls it so that
		 * preference changes show on the next redraw.
		 */
		public void setupSize()
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			if(showAllApps)
			{
				iconSize = prefs.getInt("allSize", 36);
				lines = prefs.getInt("allLines", 2);
				textSize = prefs.getInt("allText", 10);
			}
			else
			{
				iconSize = prefs.getInt("favSize", 36);
				lines = prefs.getInt("favLines", 2);
				textSize = prefs.getInt("favText", 10);
			}
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The size is recomputed on each bind, so a changed iconSize takes effect; recycled
			// image views keep the maximum size from their creation.
			int realSize = (int) (iconSize * density);
			ViewHolder holder;
			if(convertView == null)
			{

				LinearLayout layout = new LinearLayout(ctx);
				layout.setOrientation(LinearLayout.VERTICAL);

				ImageView image = new ImageView(ctx);
				image.setMaxHeight(realSize);
				image.setMaxWidth(realSize);
				image.setAdjustViewBounds(true);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				layout.addView(image);
				RelativeLayout row = new RelativeLayout(ctx);
				RelativeLayout.LayoutParams params = new
						RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				TextView text = new TextView(ctx);
				text.setGravity(Gravity.CENTER_HORIZONTAL);
				text.setLayoutParams(params);

				row.addView(text);
				layout.addView(row);
				convertView = layout;
				// Objects of custom class to hold ImageView and TextView for each row.
				holder = new ViewHolder();
				holder.image = image;
				holder.text = text;
				// Set that holder as the tag for the row view.
				convertView.setTag(holder);
			}
			else
			{
				// View is being recycled, retrieve the viewHolder object from
				// the tag and set various attributes.
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(names.get(position));
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			if(isLight)
				holder.text.setTextColor(ctx.getResources().getColor(R.color.dark));
			else
				holder.text.setTextColor(ctx.getResources().getColor(R.color.light));
			holder.text.setLines(lines);
			// With zero lines the name is replaced by spaces on a single line, which hides labels
			// but keeps one text row under each icon.
			if(lines == 0)
			{
				holder.text.setText("    ");
				holder.text.setLines(1);
			}
			holder.image.setImageDrawable(drawables.get(position));
			return convertView;
		}

		/**
		 * Holds a cell's image and text views so that recycled cells skip child lookups.
		 */
		static class ViewHolder
		{

			ImageView image;
			TextView text;

		}
	}

	/**
	 * Sorts the apps alphabetically using the
	 * label.
	 */
	private static class NameCompare implements Comparator<ResolveInfo>
	{
		private PackageManager pm;

		public NameCompare(PackageManager pm)
		{
			this.pm = pm;
		}

		/**
		 * Compares labels case-insensitively by lowercasing both, and loads both labels again on
		 * every comparison.
		 */
		public int compare(ResolveInfo first, ResolveInfo second)
		{
			return first.loadLabel(pm).toString().toLowerCase().compareTo(
					second.loadLabel(pm).toString().toLowerCase());
		}
	}
}
