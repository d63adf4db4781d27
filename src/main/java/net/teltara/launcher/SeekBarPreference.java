/*
 * Integer preference shown as a seek bar that is created once and moved into each layout the
 * preference is bound to. The bar works in progress units from zero; the value is the progress
 * plus the minimum, and each accepted change is shown and saved at once. A value the change
 * listener refuses puts the bar back at the current value.
 */
package net.teltara.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

/**
 * Integer preference set with a seek bar between android:min and android:max. The value is
 * saved as an int under the preference's key. The units shown beside it come from the unitsLeft
 * and unitsRight attributes in the launcher's namespace.
 */
public class SeekBarPreference extends Preference implements OnSeekBarChangeListener {

	private static final String LAUNCHER_NS = "http://teltara.net/launcher";
	private static final int DEFAULT_VALUE = 50;

	private int mMinValue;
	private int mMaxValue;
	protected int mCurrentValue;
	private boolean mShowValue = true;
	private String mUnitsLeft;
	private String mUnitsRight;
	private SeekBar mSeekBar;
	protected TextView mStatusText;
	protected View v;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// The attributes are in ascending id order, as obtainStyledAttributes needs.
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.max, android.R.attr.min });
		// Without the attributes the range is 0 to 100.
		mMaxValue = a.getInt(0, 100);
		mMinValue = a.getInt(1, 0);
		a.recycle();
		mUnitsLeft = attrs.getAttributeValue(LAUNCHER_NS, "unitsLeft");
		mUnitsRight = attrs.getAttributeValue(LAUNCHER_NS, "unitsRight");
		mSeekBar = new SeekBar(context);
		// With android:min 10 and android:max 60 the bar runs from 0 to 50, and progress 20 stands
		// for the value 30.
		mSeekBar.setMax(mMaxValue - mMinValue);
		mSeekBar.setOnSeekBarChangeListener(this);
		setLayoutResource(R.layout.seek_bar_preference);
	}

	public void setShowValue(boolean show) {
		mShowValue = show;
		// Before the first bind there is no text view, so only the flag is kept.
		if (mStatusText != null)
			mStatusText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ViewGroup container = (ViewGroup) view.findViewById(R.id.seekBarPrefBarContainer);
		// A view has only one parent, so the bar is taken out of the layout it was last bound to
		// before it joins the new one.
		if (mSeekBar.getParent() != container) {
			if (mSeekBar.getParent() != null)
				((ViewGroup) mSeekBar.getParent()).removeView(mSeekBar);
			container.addView(mSeekBar, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		updateView(view);
	}

	protected void updateView(View view) {
		v = view;
		mStatusText = (TextView) view.findViewById(R.id.seekBarPrefValue);
		mStatusText.setText(String.valueOf(mCurrentValue));
		// Applies the stored visibility to the text view just found, which earlier setShowValue
		// calls could not reach.
		setShowValue(mShowValue);
		((TextView) view.findViewById(R.id.seekBarPrefUnitsLeft)).setText(mUnitsLeft);
		((TextView) view.findViewById(R.id.seekBarPrefUnitsRight)).setText(mUnitsRight);
		mSeekBar.setProgress(mCurrentValue - mMinValue);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int newValue = progress + mMinValue;
		// A listener returning false keeps the old value, and the progress is set back to it.
		if (!callChangeListener(newValue)) {
			seekBar.setProgress(mCurrentValue - mMinValue);
			return;
		}
		mCurrentValue = newValue;
		if (mStatusText != null)
			mStatusText.setText(String.valueOf(newValue));
		persistInt(newValue);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {
		// The android:defaultValue read as an int, or 50 when it has no value.
		return ta.getInt(index, DEFAULT_VALUE);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Restoring reads the saved int, falling back to the field's current value, which is 0
		// unless set before.
		if (restoreValue)
			mCurrentValue = getPersistedInt(mCurrentValue);
		else {
			// Without restoring, the default from onGetDefaultValue becomes the value and is saved
			// at once.
			mCurrentValue = (Integer) defaultValue;
			persistInt(mCurrentValue);
		}
	}
}
