package com.cyridor.android.wizardpager.model;

import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * A wizard page. Its key is its title, and its answer is kept in its data Bundle.
 */
public abstract class Page implements PageTreeNode {
	/**
	 * The data key under which a page keeps its value.
	 */
	public static final String SIMPLE_DATA_KEY = "_";

	protected ModelCallbacks mCallbacks;
	protected Bundle mData = new Bundle();
	protected String mTitle;

	protected Page(ModelCallbacks callbacks, String title) {
		mCallbacks = callbacks;
		mTitle = title;
	}

	public Bundle getData() {
		return mData;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getKey() {
		return mTitle;
	}

	public abstract Fragment createFragment();

	@Override
	public Page findByKey(String key) {
		return getKey().equals(key) ? this : null;
	}

	@Override
	public void flattenCurrentPageSequence(ArrayList<Page> dest) {
		dest.add(this);
	}

	public void notifyDataChanged() {
		mCallbacks.onPageDataChanged(this);
	}
}
