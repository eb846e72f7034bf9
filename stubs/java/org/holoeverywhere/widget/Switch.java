/*
 * Stand-in for HoloEverywhere's Switch (org.holoeverywhere.widget), which no registry serves: the
 * platform Switch (API 14) under that name.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Fails to load below API 14, where HoloEverywhere's Switch still works.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
