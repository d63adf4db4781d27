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
import com.cyridor.android.wizardpager.model.MultipleFixedChoicePage;
import com.cyridor.android.wizardpager.model.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a MultipleFixedChoicePage as a list with the current selections checked.
 */
public class MultipleChoiceFragment extends Fragment implements HasPageFragmentCallbacks {
	private static final String ARG_KEY = "key";

	private PageFragmentCallbacks mCallbacks;

	public static MultipleChoiceFragment create(String key) {
		Bundle args = new Bundle();
		args.putString(ARG_KEY, key);
		MultipleChoiceFragment f = new MultipleChoiceFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void setPageFragmentCallbacks(PageFragmentCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final MultipleFixedChoicePage page = (MultipleFixedChoicePage) mCallbacks
				.onGetPage(getArguments().getString(ARG_KEY));
		final List<String> choices = page.getChoices();
		View v = inflater.inflate(R.layout.fragment_page, container, false);
		((TextView) v.findViewById(android.R.id.title)).setText(page.getTitle());
		final ListView list = (ListView) v.findViewById(android.R.id.list);
		// The checks come from the page data, not from a saved list state of another page.
		list.setSaveEnabled(false);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_multiple_choice, choices));
		ArrayList<String> selections = page.getData().getStringArrayList(Page.SIMPLE_DATA_KEY);
		for (int i = 0; i < choices.size(); i++)
			list.setItemChecked(i, selections != null && selections.contains(choices.get(i)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> selected = new ArrayList<String>();
				for (int i = 0; i < choices.size(); i++)
					if (list.isItemChecked(i))
						selected.add(choices.get(i));
				page.getData().putStringArrayList(Page.SIMPLE_DATA_KEY, selected);
				page.notifyDataChanged();
			}
		});
		return v;
	}
}
