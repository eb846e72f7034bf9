/*
 * Binds a list of drawable resource ids to menu rows that each show one icon. Row views are
 * recycled through a holder kept in the view's tag, and rows alternate between two background
 * selectors by position.
 */
package com.selnenia.iktissadevents.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.SlidingMenuFragment;

import java.util.List;

public class SlidingMenuAdapter extends ArrayAdapter<Integer> {
	
	private final SlidingMenuFragment mFragment;
	private final List<Integer> mList;
	
	public SlidingMenuAdapter(SlidingMenuFragment fragment, List<Integer> list) {
		super(fragment.getActivity(), R.layout.sliding_menu_row, list);
		mFragment = fragment;
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if(convertView == null) {
			LayoutInflater inflater = mFragment.getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.sliding_menu_row, null);
			
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.sliding_menu_row_icon);
			
			view.setTag(holder);
		} else {
			view = convertView;
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		// Each list item is itself a drawable resource id and is used directly as the icon.
		holder.icon.setImageResource(mList.get(position));

		// The background is set on every bind in both branches, because a recycled row may still
		// carry the other shade. Even positions (0, 2, 4, ...) get the lighter grey selector.
		if(position%2 == 0) {
			view.setBackgroundResource(R.drawable.sliding_menu_grey_selector);
		} else {
			view.setBackgroundResource(R.drawable.sliding_menu_grey_dark_selector);
		}
		
		return view;
	}
	
	static class ViewHolder {
		protected ImageView icon;
	}

}
