/*
 * Stand-in for HoloEverywhere's AdapterView (org.holoeverywhere.widget), which no registry serves.
 * Only its listener type is used, so here it is a marker interface that the stand-in Spinner
 * implements, passed to the listener in place of the platform AdapterView.
 */
package org.holoeverywhere.widget;

import android.view.View;
import android.widget.Adapter;

public interface AdapterView<T extends Adapter> {

	public interface OnItemSelectedListener {
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(AdapterView<?> parent);
	}
}
