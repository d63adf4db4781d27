/*
 * Reuses the single-choice fragment with a multiple-choice list, so the page value is read and
 * written as a list of picked choices instead of one string.
 */
package com.cyridor.android.wizardpager.ui;

import android.widget.ListView;

import com.cyridor.android.wizardpager.model.Page;
import com.cyridor.android.wizardpager.model.SingleFixedChoicePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a MultipleFixedChoicePage as a list with the current selections checked.
 */
public class MultipleChoiceFragment extends SingleChoiceFragment {

	public static MultipleChoiceFragment create(String key) {
		return withKey(new MultipleChoiceFragment(), key);
	}

	@Override
	protected int choiceMode() {
		return ListView.CHOICE_MODE_MULTIPLE;
	}

	@Override
	protected void showValue(ListView list, SingleFixedChoicePage page) {
		// A page with nothing saved yet has no list, so every row is left unchecked.
		ArrayList<String> selections = page.getData().getStringArrayList(Page.SIMPLE_DATA_KEY);
		List<String> choices = page.getChoices();
		for (int i = 0; i < choices.size(); i++)
			list.setItemChecked(i, selections != null && selections.contains(choices.get(i)));
	}

	@Override
	protected void saveValue(ListView list, SingleFixedChoicePage page, int position) {
		// Rebuilt from every checked row in choice order, not from the clicked position: with
		// choices A, B, C and rows A and C checked, the list saved is [A, C].
		ArrayList<String> selected = new ArrayList<String>();
		for (int i = 0; i < page.getChoices().size(); i++)
			if (list.isItemChecked(i))
				selected.add(page.getChoices().get(i));
		page.getData().putStringArrayList(Page.SIMPLE_DATA_KEY, selected);
	}
}
