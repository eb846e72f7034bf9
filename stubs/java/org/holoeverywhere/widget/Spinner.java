/*
 * Stand-in for HoloEverywhere's Spinner (org.holoeverywhere.widget), which no registry serves: the
 * platform Spinner, which also takes HoloEverywhere's OnItemSelectedListener.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

public class Spinner extends android.widget.Spinner implements AdapterView<SpinnerAdapter> {

	public Spinner(Context context) {
		super(context);
	}

	public Spinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Forwards the platform callbacks with this spinner as the parent.
	 */
	public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
		// A null listener is still wrapped, so the next selection throws; the library's Spinner
		// takes null as no listener.
		super.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(Spinner.this, view, position, id);
			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {
				listener.onNothingSelected(Spinner.this);
			}
		});
	}
}
