package com.cyridor.android.wizardpager.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the root page list and passes page changes on to the registered listeners.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {
	protected Context mContext;

	private List<ModelCallbacks> mListeners = new ArrayList<ModelCallbacks>();
	private PageList mRootPageList;

	public AbstractWizardModel(Context context) {
		// Subclasses read mContext in onNewRootPageList, so it is set first.
		mContext = context;
		mRootPageList = onNewRootPageList();
	}

	protected abstract PageList onNewRootPageList();

	@Override
	public void onPageDataChanged(Page page) {
		for (int i = 0; i < mListeners.size(); i++)
			mListeners.get(i).onPageDataChanged(page);
	}

	@Override
	public void onPageTreeChanged() {
		for (int i = 0; i < mListeners.size(); i++)
			mListeners.get(i).onPageTreeChanged();
	}

	public Page findByKey(String key) {
		return mRootPageList.findByKey(key);
	}

	public void registerListener(ModelCallbacks listener) {
		mListeners.add(listener);
	}

	public void unregisterListener(ModelCallbacks listener) {
		mListeners.remove(listener);
	}

	/**
	 * The pages the user currently walks through, following the chosen branches.
	 */
	public List<Page> getCurrentPageSequence() {
		ArrayList<Page> flattened = new ArrayList<Page>();
		mRootPageList.flattenCurrentPageSequence(flattened);
		return flattened;
	}
}
