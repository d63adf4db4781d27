package net.teltara.launcher;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.cyridor.android.wizardpager.R;
import com.cyridor.android.wizardpager.model.ModelCallbacks;
import com.cyridor.android.wizardpager.model.Page;
import com.cyridor.android.wizardpager.model.SingleFixedChoicePage;
import com.cyridor.android.wizardpager.ui.HasPageFragmentCallbacks;
import com.cyridor.android.wizardpager.ui.PageFragmentCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Walks through the pages of LauncherWizardModel one at a time and saves the answers to the
 * preferences on Finish.
 */
public class WizardActivity extends Activity implements PageFragmentCallbacks, ModelCallbacks {
	private LauncherWizardModel mModel;
	private List<Page> mPages;
	private int mCurrent;
	private Button mPrev, mNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mModel = new LauncherWizardModel(this);
		mModel.registerListener(this);
		mPages = mModel.getCurrentPageSequence();
		mPrev = (Button) findViewById(R.id.prev_button);
		mNext = (Button) findViewById(R.id.next_button);
		mPrev.setText(R.string.prev);
		mPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(mCurrent - 1);
			}
		});
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrent < mPages.size() - 1)
					showPage(mCurrent + 1);
				else
					finishWizard();
			}
		});
		// The wizard starts over on a rotation; the restored page is replaced by the first one.
		showPage(0);
	}

	@Override
	protected void onDestroy() {
		mModel.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Also reached by page fragments the system restores, before they create their views.
		if (fragment instanceof HasPageFragmentCallbacks)
			((HasPageFragmentCallbacks) fragment).setPageFragmentCallbacks(this);
	}

	private void showPage(int position) {
		mCurrent = position;
		getFragmentManager().beginTransaction()
				.replace(R.id.pager, mPages.get(position).createFragment()).commit();
		updateButtons();
	}

	private void updateButtons() {
		mPrev.setEnabled(mCurrent > 0);
		mNext.setText(mCurrent == mPages.size() - 1 ? R.string.finish : R.string.next);
	}

	@Override
	public Page onGetPage(String key) {
		return mModel.findByKey(key);
	}

	@Override
	public void onPageDataChanged(Page page) {
	}

	@Override
	public void onPageTreeChanged() {
		// Only the current page (the branch page) changes the tree, so mCurrent stays valid.
		mPages = mModel.getCurrentPageSequence();
		updateButtons();
	}

	private String value(String key) {
		return mModel.findByKey(key).getData().getString(Page.SIMPLE_DATA_KEY);
	}

	/**
	 * Stores values[i] when value is choices[i]; any other value leaves the preference as is.
	 */
	private static void putChoice(SharedPreferences.Editor e, String pref, String value,
			String[] choices, int[] values) {
		int i = Arrays.asList(choices).indexOf(value);
		if (i >= 0)
			e.putInt(pref, values[i]);
	}

	/**
	 * Shown labels keep a positive stored line count, otherwise get the grids' default 2.
	 */
	private static int labelLines(SharedPreferences p, String pref, boolean show) {
		int lines = p.getInt(pref, 2);
		return !show ? 0 : lines > 0 ? lines : 2;
	}

	private void finishWizard() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = p.edit();
		String header = value("Header Theme");
		if ("System Wallpaper".equals(header)) {
			e.putString("theme", header);
		} else if ("Cities".equals(header)) {
			e.putString("city", value("City"));
			e.putString("theme", value("Theme"));
			putChoice(e, "headerHeight", value("Header Height"),
					new String[] {"Full Height", "Half Height", "Minimal Height"},
					new int[] {100, 50, 40});
		}
		e.putString("orientation", value("Screen Orientation"));
		putChoice(e, "widgetHeight", value("Widget Panel Height"),
				new String[] {"Extra Small", "Small", "Medium", "Large", "Extra Large"},
				new int[] {150, 200, 250, 300, 350});
		// The Icon Pack page exists only with Plus installed.
		if (mModel.findByKey("Icon Pack") != null) {
			String pack = value("Icon Pack");
			for (int i = 0; i < LauncherWizardModel.packNames.length; i++) {
				if (LauncherWizardModel.packNames[i].equals(pack)) {
					e.putString("favPack", LauncherWizardModel.packPackages[i]);
					e.putString("allPack", LauncherWizardModel.packPackages[i]);
					break;
				}
			}
		}
		SingleFixedChoicePage misc = (SingleFixedChoicePage) mModel.findByKey("Misc");
		ArrayList<String> selected = misc.getData().getStringArrayList(Page.SIMPLE_DATA_KEY);
		e.putBoolean("notifbar", !selected.contains("Hide Status Bar"));
		// "Translucent System Bars" is offered only on API 19 and above.
		if (misc.getChoices().contains("Translucent System Bars"))
			e.putBoolean("translucent", selected.contains("Translucent System Bars"));
		e.putInt("favLines", labelLines(p, "favLines", selected.contains("Show Labels in Favorites")));
		e.putInt("allLines", labelLines(p, "allLines", selected.contains("Show Labels in App List")));
		e.commit();
		// Relaunch the launcher the way the Restart entry in the settings does.
		finish();
		Intent i = new Intent(this, LauncherActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}
}
