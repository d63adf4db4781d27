/*
 * Declares finding a page by key and appending the current page sequence to a caller's list.
 */
package com.cyridor.android.wizardpager.model;

import java.util.ArrayList;

public interface PageTreeNode {
	Page findByKey(String key);

	void flattenCurrentPageSequence(ArrayList<Page> dest);
}
