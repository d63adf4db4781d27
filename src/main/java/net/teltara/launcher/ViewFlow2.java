package net.teltara.launcher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The widget pager: a ViewFlow of widget cards, rebuilt whenever the widget adapter changes.
 */
public class ViewFlow2 extends ViewFlow {

	public ViewFlow2(Context context) {
		super(context);
	}

	public ViewFlow2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
