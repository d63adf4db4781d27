/*
 * Callback that returns the Page matching a given string key.
 */
package com.cyridor.android.wizardpager.ui;

import com.cyridor.android.wizardpager.model.Page;

public interface PageFragmentCallbacks {
	Page onGetPage(String key);

}
