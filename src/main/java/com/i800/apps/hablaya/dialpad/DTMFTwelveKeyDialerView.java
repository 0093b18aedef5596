package com.i800.apps.hablaya.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The dial_activity view that holds the twelve keys; DTMFTwelveKeyDialer handles them.
 */
public class DTMFTwelveKeyDialerView extends LinearLayout {

	/**
	 * Inflation from XML needs this two-argument constructor.
	 */
	public DTMFTwelveKeyDialerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
