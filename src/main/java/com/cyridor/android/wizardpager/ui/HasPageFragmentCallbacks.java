/*
 * Lets an implementer be handed the PageFragmentCallbacks object it should use.
 */
package com.cyridor.android.wizardpager.ui;

public interface HasPageFragmentCallbacks {
	void setPageFragmentCallbacks(PageFragmentCallbacks callbacks);

}
