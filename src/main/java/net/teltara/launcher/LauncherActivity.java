/*
 * Builds a two-page home screen: page one holds a pager of app widgets below a header, and page
 * two holds the app list. The header and the favorites and all-apps fragments are reached through
 * static fields. onCreate applies the orientation and translucency preferences, queries launchable
 * apps minus a hidden list, and restores saved shortcuts and widget ids. It then wires the
 * adapters, package and time receivers, and a five-second timer that refreshes the header. Widgets
 * and shortcuts are saved in shared preferences as delimited strings, and adding a widget runs
 * through pick, optional configure and create steps driven by onActivityResult. The theme chosen
 * in preferences reaches the fragments and widget cards through setSFTheme.
 */
package net.teltara.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.teltara.launcher.AppsFragment.All;
import net.teltara.launcher.AppsFragment.Favs;
import net.teltara.launcher.ViewFlow.FlowStartListener;
import net.teltara.launcher.ViewFlow.ViewSwitchListener;

public class LauncherActivity extends Activity {

	// App List
	public static List<ResolveInfo> apps;
	// Widgets
	public List<View> widgets;
	/**
	 * Header fragment. In portrait it is the fragment declared in the layout; in landscape
	 * onCreate replaces it with a new instance. The timer tick and setUpdateAlarms check it for
	 * null before use.
	 */
	public static HeaderFragment hFrag;
	/**
	 * Static so the static refreshApps can refresh both list fragments; refreshApps and setSFTheme
	 * null-check each one.
	 */
	public static AppsFragment.All allFrag;
	public static AppsFragment.Favs favFrag;
	/**
	 * Set in onCreate from the display metrics: true only when height is less than width, so a
	 * square screen counts as portrait.
	 */
	public static boolean isLandscape=false;

	/**
	 * Root of the activity layout. setSFTheme colors its background, and onCreate pads its bottom
	 * by 40 dp in translucent portrait mode.
	 */
	private View mainLayout;

	/**
	 * Adapter for the widget pager. remakeWidget null-checks it because restoreWidgets runs in
	 * onCreate before the adapter is created.
	 */
	BaseAdapter mAdapter;
	// Popup view
	public View addWidget;
	// Pagers
	ViewFlow2 mWidgetPager;
	/**
	 * Widget ids are allocated and deleted through this host, and provider info is read through
	 * the manager below. Listening starts in onCreate, onStart and onResume and stops in
	 * onDestroy.
	 */
	private SFWidgetHost mAppWidgetHost;
	private AppWidgetManager mAppWidgetManager;
	/**
	 * Ids of the hosted widgets in display order, saved by saveWidgets. While hasWidgets is true,
	 * index i here matches widgets index i; createWidget and releaseWidget change both lists
	 * together.
	 */
	private List<Integer> widgetIDs;
	/**
	 * False while widgets holds only the add placeholder. It decides which long-press menu
	 * appears, whether the menu's remove entry acts, and whether createWidget clears the list
	 * first.
	 */
	private boolean hasWidgets;
	ViewFlow mViewPager;
	/**
	 * Page one of the main pager, inflated from fragment_launcher; it holds the widget pager,
	 * whose height resizeWidgets sets.
	 */
	ViewGroup page1;

	// Typefaces
	public static Typeface rthin;
	/**
	 * Both typefaces are loaded from the app's assets on each onCreate; rthin styles the view1
	 * text in each widget card.
	 */
	public static Typeface rlight;

	
	// Shortcuts
	public static List<Shortcut> shortcuts;

	/**
	 * Shared by the pagers, the decor view, the header view and the root layout, so any touch
	 * reapplies the status bar preference through updateNotif.
	 */
	private View.OnTouchListener refreshStatusBarOnTouch=new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			updateNotif();
			
			// Returning false leaves the event unconsumed, so scrolling and clicks on these views
			// still work.
			return false;
		}
		
	};
	/**
	 * Preference flag for the first-run wizard prompt.
	 */
	public static final String USED_WIZARD = "usedWizard1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView or the window throws. The overlay lets
		// content draw under the action bar, which is made transparent further down.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// Set Default Configuration
		String orientation = PreferenceManager.getDefaultSharedPreferences(
				this).getString("orientation", "Automatic");
		// An unknown value leaves the requested orientation unchanged. The same chain runs again
		// in onActivityResult after settings close.
		if (orientation.equals("Automatic"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else if (orientation.equals("Portrait"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (orientation.equals("Landscape"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// The theme is set before the layout is inflated, so the inflated views pick it up.
		if (PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("translucent", false)) {
			setTheme(R.style.AppTheme);
		}
		View contentView=getLayoutInflater().inflate(R.layout.activity_launcher, null);
		setContentView(contentView);
		SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(this);
		DisplayMetrics dm=getResources().getDisplayMetrics();
		isLandscape=dm.heightPixels<dm.widthPixels;
		// The action bar is the second child of the decor's content parent
		ViewGroup layout=(ViewGroup) contentView.getParent().getParent();
		// setOverflowFilter and the landscape flow listeners also use actionBarView.
		actionBarView = (ViewGroup) layout.getChildAt(1);
		// Forwards action bar touches to the header fragment without consuming them. The action bar
		// view inside the container takes the touches first, so it gets the listener too.
		OnTouchListener forward = new OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				
				hFrag.checkTouch(motionEvent);
				return false;
			}
			
		};
		actionBarView.setOnTouchListener(forward);
		actionBarView.getChildAt(0).setOnTouchListener(forward);
		ViewGroup.MarginLayoutParams layoutParams=(MarginLayoutParams) actionBarView.getLayoutParams();
		
        if(isLandscape){
        	// Integer math multiplies first, so a 1400 px wide landscape screen gives 1400*9/14 =
        	// 900 px rather than truncating 9/14 to zero.
        	layoutParams.width=dm.widthPixels*9/14;
        	
        }
        

		actionBarView.setLayoutParams(layoutParams);
		// Set transparent background for actionbar
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.trans));
		// Hide Title Text
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		// Setup Typefaces
		rlight = Typeface.createFromAsset(getAssets(), "fonts/light.ttf");
		rthin = Typeface.createFromAsset(getAssets(), "fonts/thin.ttf");

		// Prepare List
		PackageManager pm = getPackageManager();
		// Hidden apps are stored as "package/activity" entries joined by ';'. The default hides
		// this activity itself.
		String[] hiddenArray = p.getString(
				"hiddenList",
				"net.teltara.launcher/net.teltara.launcher.LauncherActivity")
				.split(";");
		List<String> hidden = new ArrayList<String>(Arrays.asList(hiddenArray));
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// apps is static and filled here only when null, so a recreated activity reuses the
		// existing list. refreshApps replaces the list on package broadcasts.
		if (apps == null) {
			
			apps = pm.queryIntentActivities(intent, 0);
		// After a removal, i steps back so the element that shifted into slot i is also checked.
		// For example, two hidden entries in a row are both removed.
		for (int i = 0; i < apps.size(); i++) {
				if (hidden.contains(apps.get(i).activityInfo.packageName + "/"
						+ apps.get(i).activityInfo.name)) {
					apps.remove(i);
					i--;
				}
			}
		}
		// restoreShortcuts always replaces the static shortcuts list, so the list is non-null
		// before createShortcut appends to it.
		restoreShortcuts();
		mainLayout=findViewById(R.id.mainLayout);
		if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("translucent", false)&&!isLandscape){
		    
			// 40 dp is converted with the display density, e.g. 120 px at density 3.
			mainLayout.setPadding(0, 0, 0, (int)(getResources().getDisplayMetrics().density*40));
		    
		}
		
		// END LIST PREPARATION

		mViewPager = (ViewFlow) findViewById(R.id.pager);
		// Set up action bar handler for landscape rotation
		if (isLandscape) {
			// While a swipe runs, the narrowed landscape action bar is hidden. When the flow
			// settles it shows again only on screen 0, where the header sits.
			mViewPager.flowListen=new FlowStartListener(){

				@Override
				public void onStart() {
					actionBarView.setVisibility(View.GONE);
				}

				@Override
				public void onFinish(int currentScreen) {
					if(currentScreen==0){
						actionBarView.setVisibility(View.VISIBLE);
					}else{
						actionBarView.setVisibility(View.GONE);
					}
				}
				
			};
			mViewPager.setOnViewSwitchListener(new ViewSwitchListener(){

				@Override
				public void onSwitched(View view, int position) {
					// This callback only ever shows the bar; onFinish does the hiding on other
					// pages.
					if (position==0){
						actionBarView.setVisibility(View.VISIBLE);
					}
				}

				
				
			});
		}
		// Setup Page 1
		page1 = (ViewGroup) getLayoutInflater().inflate(
				R.layout.fragment_launcher, null);
		
		hFrag = (HeaderFragment) getFragmentManager().findFragmentById(
				R.id.header);
		// A header that a landscape start left in headerContainer is brought back with the saved
		// state; it goes, so that the pages keep their width and landscape shows one header.
		android.app.Fragment restored = getFragmentManager().findFragmentById(R.id.headerContainer);
		if (restored != null)
			getFragmentManager().beginTransaction().remove(restored).commit();
		if (isLandscape){
			// Fragment commits are asynchronous, so this new fragment's getView() is still null at
			// the check below. The status-bar touch listener is therefore not attached to it here.
			hFrag=new HeaderFragment();
			// themeType still holds its initial 0 here; recheckTheme sets it near the end of
			// onCreate.
			System.out.println("Theme Type: " + themeType);
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			
			ft.add(R.id.headerContainer, hFrag);
			
			
			ft.commit();
		}
		if(hFrag==null){
			Log.d("ACTIVITY", "hFrag is null");
		}
		if(hFrag!=null&&hFrag.getView()!=null)
		hFrag.getView().setOnTouchListener(refreshStatusBarOnTouch);
		// Setup Page 2
		final View page2 = getLayoutInflater().inflate(R.layout.fragment_all,
				null);
		page2.setId(R.id.appFrag);
		// Setup two frags
		mViewPager.setAdapter(new Adapter() {

			@Override
			public int getCount() {
				// Always two pages: position 0 returns page1, and any other position returns
				// page2. Both views are built once above, so the pager receives the same instances
				// on every call.
				return 2;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return position == 0 ? page1 : page2;
			}

			@Override
			public int getViewTypeCount() {
				return 0;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public boolean isEmpty() {
				return false;
			}

			// Observers are not recorded; this adapter never reports a data change.
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {

			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {

			}

		});
		// Make a list of widgets with one entry for the add button, which is
		// present while no widgets exist
		favFrag = (Favs) getFragmentManager().findFragmentById(R.id.favsFrag);

		allFrag = (All) getFragmentManager().findFragmentById(R.id.appListFrag);
		widgets = new ArrayList<View>();
		widgetIDs = new ArrayList<Integer>();
		mAppWidgetManager = AppWidgetManager.getInstance(this);
		// startListening lets the host receive updates for the widget views it creates. onStart
		// and onResume call it again.
		mAppWidgetHost = new SFWidgetHost(this, 16031196);
		mAppWidgetHost.startListening();

		// The placeholder goes in first so remakeWidget, which inserts before the last element,
		// keeps it at the end. Two saved ids give [w1, w2, placeholder]; the placeholder is then
		// removed, leaving [w1, w2].
		View placeholder = getLayoutInflater().inflate(R.layout.titletext, null);
		placeholder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectWidget();
			}
		});
		widgets.add(placeholder);
		setupWidgets();
		restoreWidgets();
		// A size of one means no saved id produced a widget, so the placeholder stays as the only
		// page.
		hasWidgets = false;
		if (widgets.size() > 1) {
			hasWidgets = true;
			widgets.remove(placeholder);
		}
		// allow smooth scrolling between the two
		mViewPager.requestDisallowInterceptTouchEvent(true);
		// Setup pager
		mWidgetPager = (ViewFlow2) page1.findViewById(R.id.pager2);
		mWidgetPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mWidgetPager.getParent()
						.requestDisallowInterceptTouchEvent(true);
				mViewPager.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		// Setup the Adapter
		mAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				// The count follows widgets, so the placeholder counts as one page when no widgets
				// exist.
				return widgets.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				// Detach the widget from any previous parent before re-adding it
				ViewGroup p = (ViewGroup) widgets.get(position).getParent();
				 // addView throws IllegalStateException when the child already has a parent. The
				 // same widget view is returned each time the pager asks for this position.
				 if (p != null) {
				 p.removeView(widgets.get(position));
				 }
				// convertView is ignored; each call inflates a new card frame around the stored
				// widget view.
				View v = getLayoutInflater().inflate(R.layout.fragment_widget,
						null);
				if (themeType == 1) {
					v.setBackgroundColor(getResources().getColor(
							R.color.dark_back));
					v.findViewById(R.id.widgetcontainer)
							.setBackgroundResource(R.drawable.card_dark);
					// 8 dp and 10 dp in pixels with integer math, e.g. at 480 dpi: 8*480/160 = 24
					// px and 10*480/160 = 30 px.
					int eight = (8 * getResources().getDisplayMetrics().densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
					int ten = (10 * getResources().getDisplayMetrics().densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
					v.findViewById(R.id.widgetcontainer).setPadding(eight,
							eight, eight, ten);
				} else if (themeType == 2) {
					v.setBackgroundColor(getResources().getColor(
							R.color.trans_back));
					v.findViewById(R.id.widgetcontainer)
							.setBackgroundColor(
									getResources()
											.getColor(R.color.trans_back));
				}
				// Text styling applies only when the page's view1 is a TextView; otherwise t stays
				// null and the styling steps are skipped.
				View tv = widgets.get(position).findViewById(R.id.view1);
				TextView t = null;
				if (tv instanceof TextView) {
					t = (TextView) tv;
				}
				if (t != null)
					t.setTypeface(rthin);
				// Dark and wallpaper themes use light text and the light theme uses dark text. The
				// wallpaper theme also adds a small offset shadow.
				if (themeType != 0 && t != null) {
					t.setTextColor(getResources().getColor(R.color.light));
				} else if (t != null)
					t.setTextColor(getResources().getColor(R.color.dark));
				if (themeType == 2 && t != null) {
					t.setShadowLayer(0.03f, -2, 2, getResources().getColor(R.color.shadow));
				}
				// position is captured as final, so "Remove Widget" releases the page that was
				// long-pressed, not the one shown later.
				v.setOnLongClickListener(new View.OnLongClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public boolean onLongClick(View view) {
						// With only the placeholder shown, the menu offers only settings.
						if (!hasWidgets) {
							PopupMenu p = new PopupMenu(v.getContext(), v);

							p.getMenu().add("Launcher Settings");
							p.setOnMenuItemClickListener(new OnMenuItemClickListener() {

								@Override
								public boolean onMenuItemClick(MenuItem item) {
									// Items are matched by title text, so a changed menu title
									// needs the matching comparison changed too.
									if (item.getTitle().equals(
											"Launcher Settings")) {
										Intent i = new Intent(
												LauncherActivity.this,
												SettingsActivity.class);
										// Request code 309 makes onActivityResult reapply widget
										// size, theme, status bar and orientation when settings
										// close.
										startActivityForResult(i, 309);
									}
									return true;
								}
							});
							p.show();
						} else {
							PopupMenu p = new PopupMenu(v.getContext(), v);

							p.getMenu().add("Rearrange Widgets");
							p.getMenu().add("Remove Widget");
							p.getMenu().add("Add Widget");
							p.getMenu().add("Launcher Settings");
							p.setOnMenuItemClickListener(new OnMenuItemClickListener() {

								@Override
								public boolean onMenuItemClick(MenuItem item) {
									if (item.getTitle().equals("Remove Widget")) {
										releaseWidget(position);
									} else if (item.getTitle().equals(
											"Rearrange Widgets")) {
										startActivity(new Intent(
												LauncherActivity.this,
												RearrangeActivity.class));
									} else if (item.getTitle().equals(
											"Launcher Settings")) {
										Intent i = new Intent(
												LauncherActivity.this,
												SettingsActivity.class);
										startActivityForResult(i, 309);
									} else if (item.getTitle().equals(
											"Add Widget")) {
										selectWidget();
									}
									return true;
								}
							});
							p.show();
						}
						return true;
					}
				});
				// Only widget host views get the size hint and long-click flag; the placeholder is
				// skipped.
				if (hasWidgets
						&& widgets.get(position) instanceof SFHostView) {
					SFHostView awv = (SFHostView) widgets.get(position);
					DisplayMetrics d = getResources().getDisplayMetrics();
					// updateAppWidgetSize takes dp: the screen's width, and the widget height as it
					// is stored.
					int width = (int) (d.widthPixels / d.density);
					int height = PreferenceManager
							.getDefaultSharedPreferences(LauncherActivity.this)
							.getInt("widgetHeight", 200);
					// updateAppWidgetSize exists from API level 16 (Jelly Bean); older platforms
					// get no size hint.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						awv.updateAppWidgetSize(null, width, height, width,
								height);
					}
					
					awv.setLongClickable(true);
				}
				ViewGroup vg = (ViewGroup) v.findViewById(R.id.widgetcontainer);
				// Safe to add only because the detach step above ran first.
				vg.addView(widgets.get(position));
				return v;
			}

		};
		mWidgetPager.setAdapter(mAdapter);
		// Opens on the widget page rather than the app list.
		mViewPager.setSelection(0);
		
		
		mWidgetPager.setOnTouchListener(refreshStatusBarOnTouch);
		mViewPager.setOnTouchListener(refreshStatusBarOnTouch);

		// Register for events regarding any apps being updated, removed or
		// installed
		// Enables real time updates
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI; without this data scheme the filter would match
		// none of them.
		filter.addDataScheme("package");
		registerReceiver(onAppChange, filter);
		registerReceiver(timeChange, new IntentFilter(
				Intent.ACTION_TIME_CHANGED));
		// Start the periodic header time refresh
		setUpdateAlarms();

		// Forced so the theme is applied even when it matches themeType's initial 0, which
		// checkTheme would otherwise skip.
		recheckTheme(true);
		updateNotif();
		getWindow().getDecorView().setOnTouchListener(refreshStatusBarOnTouch);
findViewById(R.id.LinearLayout1).setOnTouchListener(refreshStatusBarOnTouch);
		// Resize widgets
		resizeWidgets();
		// The prompt appears once: the flag is written as soon as the dialog is shown, whichever
		// button is pressed.
		if (!p.getBoolean(USED_WIZARD, false)) {
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setTitle("Run setup wizard?");
			d.setMessage("The wizard allows you to easily configure many options. It can be accessed later from the menu.");
			d.setPositiveButton("Yes", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					startActivity(new Intent(LauncherActivity.this,
							WizardActivity.class));

				}

			});
			d.setNegativeButton("Not Now", new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					
				}
			});
			d.show();
			SharedPreferences.Editor e = p.edit();
			e.putBoolean(USED_WIZARD, true);
			e.commit();
		}
	}

	/**
	 * super is not called, so Back never finishes the launcher; it only returns both pagers to
	 * their first page.
	 */
	@Override
	public void onBackPressed() {
		mViewPager.setSelection(0);
		mWidgetPager.setSelection(0);
	}

	/**
	 * Only host views are released, so a call on the placeholder does nothing. Otherwise the id is
	 * deleted from the host, the entry is removed from both lists at the same index, and the ids
	 * are saved.
	 */
	public void releaseWidget(int index) {
		View v = widgets.get(index);
		if (v instanceof AppWidgetHostView) {
			AppWidgetHostView hostView = (AppWidgetHostView) v;

			mAppWidgetHost.deleteAppWidgetId(hostView.getAppWidgetId());
			widgets.remove(index);
			// widgetIDs.remove(index) takes an int, so it removes by position, not by value.
			widgetIDs.remove(index);
			saveWidgets();
			// Removing the last widget brings back the add placeholder, so the pager never becomes
			// empty.
			if (widgets.size() == 0) {
				hasWidgets = false;
				View placeholder = getLayoutInflater().inflate(R.layout.titletext, null);
				placeholder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectWidget();
					}
				});
				widgets.add(placeholder);
			}
			mAdapter.notifyDataSetChanged();
			// Steps the pager back one page after any removal while past page 0. For example,
			// removing the third of three widgets moves from position 2 to 1.
			int current = mWidgetPager.getSelectedItemPosition();
			if (current > 0) {
				mWidgetPager.setSelection(current - 1);
			}
		}
	}

	private void setupWidgets() {
	}

	/**
	 * The id is allocated before the picker opens and travels with it. If the pick is cancelled
	 * and the returned data carries the id, onActivityResult deletes it.
	 */
	void selectWidget() {
		int appWidgetId = this.mAppWidgetHost.allocateAppWidgetId();
		Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Attaches empty custom-info and custom-extras lists, so the picker adds no custom entries
		// beyond installed providers.
		addEmptyData(pickIntent);
		startActivityForResult(pickIntent, APPWIDGET_PICK_REQUEST);
	}

	/**
	 * Found in onCreate by position in the decor hierarchy.
	 */
	ViewGroup actionBarView;

	void addEmptyData(Intent pickIntent) {
		ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
		pickIntent.putParcelableArrayListExtra(
				AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
		ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
		pickIntent.putParcelableArrayListExtra(
				AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
	}

	
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Reapplies everything onCreate read from settings. Without force, the theme changes only when
	// its type differs from the current one.
	if(requestCode==309){
		resizeWidgets();
		recheckTheme();
		
		updateNotif();
		// Refresh orientation
		String orientation = PreferenceManager.getDefaultSharedPreferences(
				this).getString("orientation", "Automatic");
		if (orientation.equals("Automatic"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else if (orientation.equals("Portrait"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (orientation.equals("Landscape"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	// Any result for request 101, OK or not, calls the header's recheckTime(true).
	if(requestCode==101){
		hFrag.recheckTime(true);
	}
	// A pick result leads to configure or create, and a configure result leads to create. Results
	// for settings and for 101 match none of these codes.
	if (resultCode == RESULT_OK) {
		// selectWidget starts the widget picker with APPWIDGET_PICK_REQUEST.
		if (requestCode == APPWIDGET_PICK_REQUEST) {
			configureWidget(data);

		} else if (requestCode == APPWIDGET_CONFIGURE_REQUEST) {
			createWidget(data);
		}
		if (requestCode == SHORTCUT_PICK_REQUEST) {
			createShortcut(data);

		}
	} else if (resultCode == RESULT_CANCELED && data != null) {
		int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				-1);
		if (appWidgetId != -1) {
			mAppWidgetHost.deleteAppWidgetId(appWidgetId);
		}
	}
	
}

//Picking code for shortcut icon
private static final int SHORTCUT_PICK_REQUEST = 119;
// Code for picking a widget
private static final int APPWIDGET_PICK_REQUEST = 0;
// Code for configuring a widget
private static final int APPWIDGET_CONFIGURE_REQUEST = 1;

/**
 * Accepts two icon forms. One is a resource in another package, kept as package and resource name;
 * the other is a bitmap, kept Base64-encoded. Either way the shortcut is appended and saved, its
 * index is appended to the favorites string in "favs3", and the favorites fragment is rebuilt.
 */
@SuppressWarnings("deprecation")
public void createShortcut(Intent i){
	Intent shortcutIntent = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
	Parcelable iconExtra=i.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
	Intent.ShortcutIconResource icon=null;
	if(iconExtra!=null && iconExtra instanceof Intent.ShortcutIconResource){
		icon=(Intent.ShortcutIconResource)iconExtra;
	}
	
	
	
    String name=i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
    
    
    if(icon!=null){
    String packageName=icon.packageName;
    String resourceName=icon.resourceName;
    Resources res=null;
    try {
		// A missing package is only logged; res stays null and the user sees "Shortcut invalid".
		res=getPackageManager().getResourcesForApplication(packageName);
	} catch (NameNotFoundException e) {
		e.printStackTrace();
	}
    if(res!=null){
    // With null type and package, getIdentifier expects a fully qualified name such as
    // "com.example:drawable/icon".
    int id=res.getIdentifier(resourceName, null, null);
    Drawable d=res.getDrawable(id);
    Shortcut shortcut=new Shortcut();
    shortcut.name=name;
    shortcut.resourceName=resourceName;
    shortcut.packageName=packageName;
    shortcut.intent=shortcutIntent;
    shortcut.icon=d;
    shortcuts.add(shortcut);
    saveShortcuts();
    SharedPreferences prefs=getSharedPreferences("favs3", Context.MODE_PRIVATE);
    SharedPreferences.Editor e=prefs.edit();
    // Favourites refer to a shortcut by its position in shortcuts, e.g. the third one appends
    // ";shortcut/2"; removing a shortcut renumbers the entries after it.
    e.putString("favs", prefs.getString("favs", "")+";shortcut/"+(shortcuts.size()-1));
    e.commit();
    favFrag.fullRefresh();
    }else{
    	Toast.makeText(this, "Shortcut invalid", Toast.LENGTH_SHORT).show();
    }
    }else{
    	Parcelable parcel=i.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
    	// Without a resource icon, a Bitmap extra is required; a shortcut with neither form gets
    	// "Shortcut invalid".
    	if(parcel!=null && parcel instanceof Bitmap){
    		Bitmap b=(Bitmap)parcel;
    		Drawable d=new BitmapDrawable(getResources(), b);
    		Shortcut shortcut=new Shortcut();
    	    shortcut.name=name;
    	    shortcut.intent=shortcutIntent;
    	    shortcut.icon=d;
    	    // saveShortcuts writes this encoded form, so a bitmap icon survives restarts without
    	    // its source package.
    	    shortcut.encodedIcon=encodeBitmap(b);
    	    shortcuts.add(shortcut);
    	    saveShortcuts();
    	    SharedPreferences prefs=getSharedPreferences("favs3", Context.MODE_PRIVATE);
    	    SharedPreferences.Editor e=prefs.edit();
    	    e.putString("favs", prefs.getString("favs", "")+";shortcut/"+(shortcuts.size()-1));
    	    e.commit();
    	    favFrag.fullRefresh();
    	}else{
    		Toast.makeText(this, "Shortcut invalid", Toast.LENGTH_SHORT).show();
    	}
    	
    }

    }

	/**
	 * Stored format: records separated by '>', fields by '<': intent URI, name, then either a
	 * Base64 icon (3 fields) or package and resource name (4 fields). A record whose URI cannot
	 * be resolved is skipped; one whose icon package or resource is gone keeps its place, with the
	 * launcher's icon.
	 */
	public void restoreShortcuts(){
		SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(this);
		String data=p.getString("shortcuts2", null);
		// The list is replaced, not appended to, so calling this again does not duplicate entries.
		shortcuts=new ArrayList<Shortcut>();
		if(data!=null){
			if(!data.trim().equals("")){
			String[] shorts=data.split(">");
			for(String s:shorts){
				String[] items=s.split("<");
				try {
					// A record whose URI fails to parse throws here before it is added, so every
					// later shortcut sits one index lower.
					Intent i=Intent.parseUri(items[0], 0);
					String name=items[1];
					Drawable d=null;
					Shortcut shortcut=new Shortcut();
					shortcut.intent=i;
					shortcut.name=name;
					shortcut.icon=getResources().getDrawable(R.drawable.ic_launcher);
					// Favorites refer to shortcuts by index, so the shortcut is listed before its icon
					// is looked up.
					shortcuts.add(shortcut);
					// Four fields mean a resource icon; three fields mean a Base64 bitmap, handled
					// below.
					if(items.length==4){
					String packageName=items[2];
					String resourceName=items[3];
					shortcut.packageName=packageName;
					shortcut.resourceName=resourceName;
					Resources r=getPackageManager().getResourcesForApplication(packageName);
					int id=r.getIdentifier(resourceName, null, null);
					d=r.getDrawable(id);
					shortcut.icon=d;
					}else if(items.length==3){
						String encodedBitmap=items[2];
						d=new BitmapDrawable(getResources(), decodeBitmap(encodedBitmap));
						shortcut.encodedIcon=encodedBitmap;
					}
					shortcut.icon=d;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (NameNotFoundException | Resources.NotFoundException e) {
					e.printStackTrace();
				}
				
			}
			}
		}					
	}
	
	
	private String encodeBitmap(Bitmap b){
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		// PNG keeps the alpha channel, so transparent icon areas survive the round trip through
		// decodeBitmap.
		b.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] array=baos.toByteArray();
		// Base64.DEFAULT output uses only letters, digits, '+', '/', '=' and line breaks, so it
		// never contains the '<' or '>' separators.
		return Base64.encodeToString(array, Base64.DEFAULT);
	}
	
	private Bitmap decodeBitmap(String s){
		byte[] b=Base64.decode(s, Base64.DEFAULT);
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
	
	/**
	 * Every record is prefixed with '>' and the first one is stripped, so records end up
	 * separated, not led, by '>'. An empty list saves "", which restoreShortcuts reads as no
	 * shortcuts. The separators are left out of the name.
	 */
	public static void saveShortcuts(Context ctx){
		String save="";
		for(Shortcut s:shortcuts){
			save+=">";
			// toUri(0) is the counterpart of Intent.parseUri(..., 0) in restoreShortcuts.
			save+=s.intent.toUri(0)+"<";
			// String.valueOf turns a null name into the text "null".
			save+=String.valueOf(s.name).replaceAll("[<>]", "")+"<";
			if(s.encodedIcon!=null){
				save+=s.encodedIcon;
			}else{
			// A resource-icon shortcut adds two fields, giving four per record; a bitmap shortcut
			// adds one, giving three.
			save+=s.packageName+"<";
			save+=s.resourceName;
			}
		}
		if(save.length()>0){
		// e.g. ">u1<A<icon>u2<B<pkg<res" becomes "u1<A<icon>u2<B<pkg<res".
		save=save.substring(1);
		}
		SharedPreferences.Editor e=PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		e.putString("shortcuts2", save);
		e.commit();
	}
	
	/**
	 * Instance form for callers holding the activity; the static form serves code that has only a
	 * Context.
	 */
	public void saveShortcuts(){
		LauncherActivity.saveShortcuts(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {

		// Displays the menu, then tints the overflow icon
		this.getMenuInflater().inflate(R.menu.activity_launcher, m);
		// set the overflow menu color
		setOverflowFilter();

		// The overflow tint is computed from the hour when the menu is created, not on each timer
		// tick.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem m) {
		if (m.getItemId() == R.id.launcher_settings) {
			Intent i = new Intent(this, SettingsActivity.class);
			startActivityForResult(i, 309);
		} else if (m.getItemId() == R.id.add_widget) {
			selectWidget();
		} else if (m.getItemId() == R.id.add_shortcut) {
			
			startActivityForResult(
                    new Intent(Intent.ACTION_CREATE_SHORTCUT), 
                                    SHORTCUT_PICK_REQUEST);
		} else if (m.getItemId() == R.id.remove_widget) {
			// While only the placeholder is shown, the remove entry does nothing.
			if (hasWidgets)
				releaseWidget(mWidgetPager.getSelectedItemPosition());
		} else if (m.getItemId() == R.id.rearrange_favorites) {
			startActivity(new Intent(this, EditActivity.class));
		} else if (m.getItemId() == R.id.rearrange_widgets) {
			startActivity(new Intent(this, RearrangeActivity.class));
		} else if (m.getItemId() == R.id.setup_wizard) {
			startActivity(new Intent(this, WizardActivity.class));
		}
		return false;
	}

	/**
	 * Providers that declare a configure activity get it launched with the id; any other
	 * provider's widget is created at once from the pick result.
	 */
	private void configureWidget(Intent data) {
		Bundle extras = data.getExtras();
		// -1 when the extra is missing.
		int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

		AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager
				.getAppWidgetInfo(appWidgetId);
		if (appWidgetInfo.configure != null) {
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			intent.setComponent(appWidgetInfo.configure);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			startActivityForResult(intent, APPWIDGET_CONFIGURE_REQUEST);
		} else {
			createWidget(data);
		}
	}

	public void createWidget(Intent data) {
		Bundle extras = data.getExtras();
		int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager
				.getAppWidgetInfo(appWidgetId);
		AppWidgetHostView hostView = this.mAppWidgetHost.createView(this,
				appWidgetId, appWidgetInfo);
		hostView.setAppWidget(appWidgetId, appWidgetInfo);
		hostView.setPadding(0, 0, 0, 0);
		hostView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// The first real widget clears the list, dropping the placeholder, before it is appended.
		if (!hasWidgets) {
			widgets.clear();
			hasWidgets = true;
		}
		widgets.add(hostView);
		widgetIDs.add(appWidgetId);
		saveWidgets();
		mAdapter.notifyDataSetChanged();

		// Shows the new widget, which is always last.
		mWidgetPager.setSelection(widgets.size() - 1);
	}

	/**
	 * Ids are joined with ';', e.g. [12, 7, 30] is saved as "12;7;30". An empty list saves "",
	 * which restoreWidgets treats as no widgets.
	 */
	public void saveWidgets() {
		String base = "";
		if (widgetIDs.size() >= 1) {
			base += String.valueOf(widgetIDs.get(0));
			for (int i = 1; i < widgetIDs.size(); i++) {
				base += ";" + String.valueOf(widgetIDs.get(i));
			}
		}
		SharedPreferences.Editor e = getSharedPreferences("widgets",
				MODE_PRIVATE).edit();
		e.putString("widgetIDs", base);
		e.commit();
	}

	/**
	 * Expects widgetIDs to be empty and widgets to hold only the placeholder, as in onCreate; ids
	 * are remade in saved order.
	 */
	public void restoreWidgets() {
		SharedPreferences p = getSharedPreferences("widgets", MODE_PRIVATE);
		String base = p.getString("widgetIDs", "");
		if (!base.equals("")) {
			String[] pieces = base.split(";");
			for (String s : pieces) {
				// parseInt throws NumberFormatException on any piece that is not an integer.
				widgetIDs.add(Integer.parseInt(s));
			}
			for (int id : widgetIDs) {
				remakeWidget(id);
			}
		}
	}

	public void remakeWidget(int id) {
		AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager
				.getAppWidgetInfo(id);
		AppWidgetHostView hostView = this.mAppWidgetHost.createView(this, id,
				appWidgetInfo);

		hostView.setPadding(0, 0, 0, 0);
		hostView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		widgets.add(widgets.size() - 1, hostView);

		// mAdapter is still null during onCreate's restore, so no change is announced then.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the timer that onStop cancels and refreshes the header at once.
		mAppWidgetHost.startListening();
		setUpdateAlarms();
	}

	/**
	 * Timer behind the header refresh. setUpdateAlarms replaces it each time, and onStop and
	 * onDestroy cancel it.
	 */
	private Timer t;
	/**
	 * The Timer fires on its own background thread, and view work must run on the UI thread, so
	 * each tick is posted through runOnUiThread.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			if(hFrag!=null)
			hFrag.recheckTime();

		}
	};

	/**
	 * Refreshes the header once right away, then schedules a tick every 5000 ms with no initial
	 * delay. It is called from onCreate, onStart and the time-change receiver.
	 */
	private void setUpdateAlarms() {
		if(hFrag!=null)
			hFrag.recheckTime();
		if (t != null) {
			// A cancelled Timer cannot take new tasks, so a fresh one is created each time and
			// only one runs.
			t.cancel();
		}
		t = new Timer();
		t.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}

		}, 0, 5000);

	}

	private void TimerMethod() {
		this.runOnUiThread(Timer_Tick);

	}

	@Override
	public void onStop() {
		super.onStop();
		// Ticks stop while the launcher is not visible.
		if (t != null) {
			t.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mAppWidgetHost.startListening();

	}

	// Sets the color of the menu icon
	// Currently handles:
	// 1) Dawn colors
	// 2) Day colors
	// 3) Dusk colors
	// 4) Night colors
	// All of these are customizable through the preferences, default black
	// for dawn/day and white for dusk/night
	public void setOverflowFilter() {
		// Walks actionBarView's child 0, then that child's child 1, then its child 0 to reach the
		// overflow button. Each step checks child counts, and the casts expect ViewGroup,
		// ViewGroup and ImageButton at those positions.
		if (actionBarView != null && actionBarView.getChildCount() >= 1) {
			ViewGroup abview = (ViewGroup) actionBarView.getChildAt(0);
			if (abview.getChildCount() >= 2) {
				ViewGroup menuview = (ViewGroup) abview.getChildAt(1);
				if (menuview.getChildCount() >= 1) {
					final ImageButton overflow = (ImageButton) menuview
							.getChildAt(0);
					if (overflow != null) {
						SharedPreferences p = PreferenceManager
								.getDefaultSharedPreferences(LauncherActivity.this);
						int hour = Calendar
								.getInstance(TimeZone.getDefault()).get(
										Calendar.HOUR_OF_DAY);
						int color = -1;
						int dawn = p.getInt("dawnStart", 6);
						int day = p.getInt("dayStart", 8);
						int dusk = p.getInt("duskStart", 18);
						int night = p.getInt("nightStart", 20);
						int dawnC = p.getInt("colordawn", 0xFF000000);
						int dayC = p.getInt("colorday", 0xFF000000);
						int duskC = p.getInt("colordusk", 0xFFFFFFFF);
						int nightC = p.getInt("colornight", 0xFFFFFFFF);
						// With the defaults 6, 8, 18 and 20: hour 7 gives the dawn color, 12 the
						// day color, 19 the dusk color, and 21 or 3 the night color.
						if (hour >= dawn && hour < night) {
							if (hour < day) {
								color = dawnC;
							} else if (hour < dusk) {
								color = dayC;
							} else if (hour < night) {
								color = duskC;
							}
						} else {
							color = nightC;
						}
						// SRC_ATOP paints the color only over the icon's opaque pixels, so the
						// icon keeps its shape.
						overflow.setColorFilter(color,
								PorterDuff.Mode.SRC_ATOP);

					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAppWidgetHost.stopListening();
		// Both receivers were registered in onCreate; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(timeChange);
		unregisterReceiver(onAppChange);
		// A time change while stopped starts the timer again.
		if (t != null) {
			t.cancel();
		}
	}

	/**
	 * When the system clock is changed, the timer is rebuilt and the header is rechecked at once.
	 */
	BroadcastReceiver timeChange = new android.content.BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {

			setUpdateAlarms();

		}

	};
	/**
	 * Read by the widget adapter each time it builds a card; it stays 0 until recheckTheme runs in
	 * onCreate.
	 */
	public int themeType = 0;

	/**
	 * Non-forced form: the stored theme is applied only if its type differs from the current one.
	 */
	public void recheckTheme() {
		recheckTheme(false);
	}

	public void recheckTheme(boolean forceRecheck) {
		String theme = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("theme", "Light");
		checkTheme(theme, forceRecheck);
	}

	// Theme types: 0 = light, 1 = dark, 2 = transparent (wallpaper)
	private void checkTheme(String theme, boolean forceRecheck) {
		// Without force, choosing the type already in effect does nothing.
		if (theme.equals("Light")
				&& (themeType != 0 || forceRecheck)) {
			setSFTheme(0);
		} else if (theme.equals("Dark")
				&& (themeType != 1 || forceRecheck)) {
			setSFTheme(1);
		} else if (theme.equals("Auto")) {
			// Auto picks Light from dawnStart up to duskStart and Dark otherwise. With the
			// defaults 6 and 18, hour 17 is Light and hour 18 is Dark.
			int hour = Calendar.getInstance(TimeZone.getDefault()).get(
					Calendar.HOUR_OF_DAY);
			SharedPreferences p = PreferenceManager
					.getDefaultSharedPreferences(this);
			if (hour >= p.getInt("dawnStart", 6)
					&& hour < p.getInt("duskStart", 18)) {
				checkTheme("Light", forceRecheck);
			} else {
				checkTheme("Dark", forceRecheck);
			}
		} else
			if ((theme.equals("System Wallpaper") || theme.equals("Wallpaper with Header"))
				&& (themeType != 2 || forceRecheck)) {
			setSFTheme(2);
		}
	}

	/**
	 * Records the type, passes it to both list fragments, recolors the main background and makes
	 * the widget pager rebuild its cards, whose styling reads themeType.
	 */
	public void setSFTheme(int theme) {
		themeType = theme;

		if (favFrag != null)
			favFrag.setSFTheme(theme);
		if (allFrag != null)
			allFrag.setSFTheme(theme);

		if (mainLayout != null) {
			if (theme == 0)
				mainLayout.setBackgroundColor(getResources().getColor(
						R.color.light_back));
			if (theme == 1)
				mainLayout.setBackgroundColor(getResources().getColor(
						R.color.dark_back));
			if (theme == 2)
				mainLayout.setBackgroundColor(getResources().getColor(
						R.color.trans_back));
		}
		if (mWidgetPager!=null)
			((BaseAdapter)mWidgetPager.getAdapter()).notifyDataSetChanged();
	}

	public void uninstallApp(ApplicationInfo info) {
		String packageName = info.packageName;
		Uri packageUri = Uri.parse("package:" + packageName);
		// Opens the system uninstall screen for the package through a package: URI.
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		// NEW_TASK starts the screen in its own task, and EXCLUDE_FROM_RECENTS keeps that task out
		// of the recents list.
		uninstallIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(uninstallIntent);
	}

	// Status Bar Handling

	public void updateNotif() {
		// notifbar defaults to true, so the status bar shows unless the setting is turned off.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"notifbar", true)) {
			showStatusBar();
		} else {
			hideStatusBar();
		}
	}

	public void hideStatusBar() {
		// FULLSCREEN hides the status bar; showStatusBar clears this flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	}

	public void showStatusBar() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	}

	/**
	 * Any package add, remove or change rebuilds the static app list and refreshes both list
	 * fragments.
	 */
	BroadcastReceiver onAppChange = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshApps(context);
		}
	};

	public void resizeWidgets() {
		// widgetHeight is stored in dp and converted to pixels, e.g. 200 dp at density 2 is 400
		// px. The ViewFlow top and bottom values get 10 dp more, 420 px.
		int size = (int) (PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("widgetHeight", 200) * getResources()
				.getDisplayMetrics().density);
		ViewFlow.topPixels = (size + getResources().getDisplayMetrics().density * 10);
		ViewFlow.bottomPixels = (size
				+ getResources().getDisplayMetrics().density * 10);
		// The widget pager's height is set only once page1 exists.
		if (page1 != null) {

			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, size);
			page1.findViewById(R.id.pager2).setLayoutParams(par);
		}

	}
	/**
	 * Static so the receiver can call it with only a context. It repeats onCreate's query and
	 * hidden-list filter but always replaces apps, even when the list is already filled.
	 */
	public static void refreshApps(Context ctx){
		String[] hiddenArray = PreferenceManager
				.getDefaultSharedPreferences(ctx)
				.getString(
						"hiddenList",
						"net.teltara.launcher/net.teltara.launcher.LauncherActivity")
				.split(";");
		List<String> hidden = new ArrayList<String>(Arrays.asList(hiddenArray));
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		apps = ctx.getPackageManager().queryIntentActivities(intent, 0);
		for (int i = 0; i < apps.size(); i++) {
			if (hidden.contains(apps.get(i).activityInfo.packageName + "/"
					+ apps.get(i).activityInfo.name)) {
				apps.remove(i);
				i--;
			}
		}
		if (allFrag != null)
			allFrag.fullRefresh();
		if (favFrag != null)
			favFrag.fullRefresh();
	}
}
