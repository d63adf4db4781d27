package com.cyridor.android.wizardpager.model;

import java.util.ArrayList;

/**
 * A list of pages. The constructor keeps null entries, which the caller may remove.
 */
public class PageList extends ArrayList<Page> implements PageTreeNode {

	public PageList(Page... pages) {
		for (Page page : pages)
			add(page);
	}

	@Override
	public Page findByKey(String key) {
		for (Page page : this) {
			Page found = page.findByKey(key);
			if (found != null)
				return found;
		}
		return null;
	}

	@Override
	public void flattenCurrentPageSequence(ArrayList<Page> dest) {
		for (Page page : this)
			page.flattenCurrentPageSequence(dest);
	}
}
