/*
 * Lists My Account menu items, using the stock one-line row for each item's name and putting its
 * icon resource on the left.
 */
package com.selnenia.iktissadevents.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnenia.iktissadevents.server.objects.MyAccountItem;

import java.util.List;

/**
 * Rows of the My Account menu: each item's name with its icon on the left.
 */
public class MyAccountAdapter extends ArrayAdapter<MyAccountItem> {

	public MyAccountAdapter(Context context, List<MyAccountItem> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// simple_list_item_1 has a TextView as its root, which makes this cast hold.
		TextView view = (TextView) super.getView(position, convertView, parent);
		MyAccountItem item = getItem(position);
		// The name is set explicitly and replaces the toString text that ArrayAdapter puts there.
		view.setText(item.getName());
		// A 0 for the other three sides means no drawable there. Only the left icon is drawn, at
		// its own size.
		view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
		return view;
	}

}
