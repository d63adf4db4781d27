package com.cyridor.android.wizardpager.model;

import android.app.Fragment;

import com.cyridor.android.wizardpager.ui.MultipleChoiceFragment;

import java.util.ArrayList;

/**
 * A page where any of a fixed list of choices may be picked. The picks are an ArrayList of
 * Strings in the data Bundle under SIMPLE_DATA_KEY.
 */
public class MultipleFixedChoicePage extends SingleFixedChoicePage {

	public MultipleFixedChoicePage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}

	@Override
	public Fragment createFragment() {
		return MultipleChoiceFragment.create(getKey());
	}

	public MultipleFixedChoicePage setSelections(ArrayList<String> selections) {
		mData.putStringArrayList(SIMPLE_DATA_KEY, selections);
		return this;
	}
}
