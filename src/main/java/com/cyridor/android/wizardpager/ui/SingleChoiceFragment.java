/*
 * Shows a choice page as a list and writes each click back to that page. The fragment keeps only
 * the page key in its arguments and asks its PageFragmentCallbacks for the page when the view is
 * built, so the callbacks must be set before onCreateView runs. Subclasses change the list through
 * choiceMode, showValue and saveValue, and every click saves the value and then notifies the page.
 */
package com.cyridor.android.wizardpager.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.android.wizardpager.R;
import com.cyridor.android.wizardpager.model.Page;
import com.cyridor.android.wizardpager.model.SingleFixedChoicePage;

/**
 * Shows a SingleFixedChoicePage (or BranchPage) as a list with the current value checked.
 */
public class SingleChoiceFragment extends Fragment implements HasPageFragmentCallbacks {
	private static final String ARG_KEY = "key";

	private PageFragmentCallbacks mCallbacks;

	public static SingleChoiceFragment create(String key) {
		return withKey(new SingleChoiceFragment(), key);
	}

	/**
	 * The key goes into the arguments Bundle, which the framework keeps when it recreates the
	 * fragment, so the page can be found again; the generic type hands a subclass back its own
	 * type.
	 */
	static <F extends Fragment> F withKey(F fragment, String key) {
		Bundle args = new Bundle();
		args.putString(ARG_KEY, key);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void setPageFragmentCallbacks(PageFragmentCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The page found under the key must be a SingleFixedChoicePage or a subclass of it, or the
		// cast fails.
		final SingleFixedChoicePage page = (SingleFixedChoicePage) mCallbacks
				.onGetPage(getArguments().getString(ARG_KEY));
		View v = inflater.inflate(R.layout.fragment_page, container, false);
		((TextView) v.findViewById(android.R.id.title)).setText(page.getTitle());
		final ListView list = (ListView) v.findViewById(android.R.id.list);
		// The checks come from the page data, not from a saved list state of another page.
		list.setSaveEnabled(false);
		list.setChoiceMode(choiceMode());
		// The row layout follows the choice mode, so a subclass returning multiple choice gets the
		// multiple-choice row layout.
		list.setAdapter(new ArrayAdapter<String>(getActivity(),
				choiceMode() == ListView.CHOICE_MODE_SINGLE
						? android.R.layout.simple_list_item_single_choice
						: android.R.layout.simple_list_item_multiple_choice, page.getChoices()));
		showValue(list, page);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saving comes before notifying, so listeners read the new value.
				saveValue(list, page, position);
				page.notifyDataChanged();
			}
		});
		return v;
	}

	protected int choiceMode() {
		return ListView.CHOICE_MODE_SINGLE;
	}

	protected void showValue(ListView list, SingleFixedChoicePage page) {
		// indexOf gives -1 when no value is stored or it is not among the choices, and then no row
		// is checked.
		int checked = page.getChoices().indexOf(page.getData().getString(Page.SIMPLE_DATA_KEY));
		if (checked >= 0)
			list.setItemChecked(checked, true);
	}

	protected void saveValue(ListView list, SingleFixedChoicePage page, int position) {
		page.getData().putString(Page.SIMPLE_DATA_KEY, page.getChoices().get(position));
	}
}
