package com.cyridor.android.wizardpager.model;

import android.app.Fragment;

import com.cyridor.android.wizardpager.ui.SingleChoiceFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page where one of a fixed list of choices is picked. The choice is a String in the data
 * Bundle under SIMPLE_DATA_KEY.
 */
public class SingleFixedChoicePage extends Page {
	protected ArrayList<String> mChoices = new ArrayList<String>();

	public SingleFixedChoicePage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}

	@Override
	public Fragment createFragment() {
		return SingleChoiceFragment.create(getKey());
	}

	public List<String> getChoices() {
		return mChoices;
	}

	public SingleFixedChoicePage setChoices(String... choices) {
		mChoices.addAll(Arrays.asList(choices));
		return this;
	}

	public SingleFixedChoicePage setValue(String value) {
		mData.putString(SIMPLE_DATA_KEY, value);
		return this;
	}
}
