/*
 * Shows a seek bar value as an hour of the day instead of a raw number. The inherited status text
 * is hidden, and the summary2 view shows mCurrentValue in 24-hour or 12-hour style, following the
 * device setting. The same formatting runs on every drag and whenever the view is bound.
 */
package net.teltara.launcher;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class TimePreference extends SeekBarPreference {

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors disable the inherited value display; onProgressChanged repeats this
		// after the superclass call.
		setShowValue(false);
	}

	public TimePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setShowValue(false);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		super.onProgressChanged(seekBar, progress, fromUser);
		
		setShowValue(false);
		mStatusText.setVisibility(View.INVISIBLE);
		

		TextView t = (TextView) v.findViewById(R.id.summary2);
		t.setVisibility(View.VISIBLE);
		
		if(DateFormat.is24HourFormat(getContext()))
			t.setText(mCurrentValue + ":00");
		else{
			// 12-hour mapping traced: 0 gives 12 AM, 9 gives 9 AM, 12 gives 12 PM, 13 gives 1 PM.
			// Any value of 12 or more is PM.
			int val = mCurrentValue % 12;
			if(val==0)val=12;
			if(mCurrentValue>=12){
				t.setText(val + ":00 PM");
			}else{
				t.setText(val + ":00 AM");
			}
		}
		
		
	}

	@Override
	protected void updateView(View view) {
		super.updateView(view);
		
		// Hidden again after super.updateView, so summary2 alone shows the time.
		mStatusText.setVisibility(View.INVISIBLE);
		

		TextView t = (TextView) view.findViewById(R.id.summary2);
		t.setVisibility(View.VISIBLE);
		
		if(DateFormat.is24HourFormat(getContext()))
			t.setText(mCurrentValue + ":00");
		else{
			int val = mCurrentValue % 12;
			if(val==0)val=12;
			if(mCurrentValue>=12){
				t.setText(val + ":00 PM");
			}else{
				t.setText(val + ":00 AM");
			}
		}



	}
}
