/*
 * Listener interface with hooks for a changed page and a changed page tree.
 */
package com.cyridor.android.wizardpager.model;

public interface ModelCallbacks {
	void onPageDataChanged(Page page);

	void onPageTreeChanged();
}
