/*
 * Stand-in for HoloEverywhere's ProgressBar (org.holoeverywhere.widget), which no registry serves:
 * the platform ProgressBar under that name.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressBar extends android.widget.ProgressBar {

	public ProgressBar(Context context) {
		super(context);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
