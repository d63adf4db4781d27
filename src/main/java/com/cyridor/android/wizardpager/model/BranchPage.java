package com.cyridor.android.wizardpager.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single choice page whose choices are branches. The pages of the chosen branch follow it in
 * the page sequence.
 */
public class BranchPage extends SingleFixedChoicePage {
	private HashMap<String, PageList> mBranches = new HashMap<String, PageList>();

	public BranchPage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}

	public BranchPage addBranch(String choice, Page... childPages) {
		mBranches.put(choice, new PageList(childPages));
		mChoices.add(choice);
		return this;
	}

	@Override
	public BranchPage setValue(String value) {
		super.setValue(value);
		return this;
	}

	/**
	 * Searches every branch, not only the chosen one.
	 */
	@Override
	public Page findByKey(String key) {
		if (getKey().equals(key))
			return this;
		for (PageList branch : mBranches.values()) {
			Page found = branch.findByKey(key);
			if (found != null)
				return found;
		}
		return null;
	}

	@Override
	public void flattenCurrentPageSequence(ArrayList<Page> dest) {
		super.flattenCurrentPageSequence(dest);
		PageList branch = mBranches.get(mData.getString(SIMPLE_DATA_KEY));
		if (branch != null)
			branch.flattenCurrentPageSequence(dest);
	}

	@Override
	public void notifyDataChanged() {
		// A new value picks another branch, which changes the page sequence.
		mCallbacks.onPageTreeChanged();
		super.notifyDataChanged();
	}
}
