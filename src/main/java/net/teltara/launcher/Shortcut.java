/*
 * Plain data holder for a shortcut: its intent, name, package, icon as drawable or encoded string,
 * and resource name.
 */
package net.teltara.launcher;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class Shortcut {

	String encodedIcon;
	Drawable icon;
	Intent intent;
	String name;
	String packageName;
	String resourceName;
	
	public Shortcut(){

	}

}
