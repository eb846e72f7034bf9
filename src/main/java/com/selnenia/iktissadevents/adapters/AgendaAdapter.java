/*
 * Shows agenda items as one flat list split into sections, built from pairs whose first array
 * holds a section's header strings and whose second list holds that section's items. Every
 * position lookup walks the sections in order and adds up their sizes, so flat positions are the
 * items of all sections laid end to end. The inline section header and the pinned header both show
 * the name from index 0 and the date from index 1 of the section's array.
 */
package com.selnenia.iktissadevents.adapters;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenia.iktissadevents.AgendaFragment;
import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.composites.adapters.AmazingAdapter;
import com.selnenia.iktissadevents.server.objects.AgendaItem;

import java.util.List;

public class AgendaAdapter extends AmazingAdapter {

	private List<Pair<String[], List<AgendaItem>>> mList = null;
	private AgendaFragment mFragment;

	public AgendaAdapter(AgendaFragment fragment,
			List<Pair<String[], List<AgendaItem>>> list) {
		mList = list;
		mFragment = fragment;
	}

	@Override
	public int getCount() {
		int res = 0;
		for (int i = 0; i < mList.size(); i++) {
			res += mList.get(i).second.size();
		}
		return res;
	}

	@Override
	public AgendaItem getItem(int position) {
		// c is the flat position where the current section starts. With section sizes 3 and 2,
		// position 4 misses [0,3), c becomes 3, then 4 falls in [3,5) and the second section's
		// item at index 1 is returned.
		int c = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (position >= c && position < c + mList.get(i).second.size()) {
				return mList.get(i).second.get(position - c);
			}
			c += mList.get(i).second.size();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the flat positions, so an item's id changes when items are added before it.
		return position;
	}

	@Override
	protected void onNextPageRequested(int page) {

	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		LinearLayout header = (LinearLayout) view
				.findViewById(R.id.agenda_row_header);
		if (displaySectionHeader) {
			header.setVisibility(View.VISIBLE);
			TextView name = (TextView) header
					.findViewById(R.id.agenda_header_name);
			TextView date = (TextView) header
					.findViewById(R.id.agenda_header_date);
			name.setText(getSections()[getSectionForPosition(position)][0]);
			date.setText(getSections()[getSectionForPosition(position)][1]);
		} else {
			header.setVisibility(View.GONE);
		}
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		View res = convertView;
		if (res == null)
			res = mFragment.getActivity().getLayoutInflater()
					.inflate(R.layout.agenda_row, null);
		TextView agendaItem = (TextView) res.findViewById(R.id.agenda_agendaItem);
		// The text is the name, a blank line, then "start - end".
		agendaItem.setText(getItem(position).getName() + "\r\n\r\n" + getItem(position).getStart() + " - " + getItem(position).getEnd());
		
		// Items with no features, or a null list, get the gradient background and no arrow. Items
		// with at least one feature get the selector background and a right arrow. Both branches
		// set both values because recycled rows keep what they last showed.
		if (getItem(position).getFeatures() == null || getItem(position).getFeatures().size() == 0){
			res.setBackgroundResource(R.drawable.gradient_main);
			agendaItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		else {
			res.setBackgroundResource(R.drawable.list_selector_background);
			agendaItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_blue, 0);
		}
		
		return res;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView name = (TextView) header
				.findViewById(R.id.agenda_header_name);
		TextView date = (TextView) header
				.findViewById(R.id.agenda_header_date);
		name.setText(getSections()[getSectionForPosition(position)][0]);
		date.setText(getSections()[getSectionForPosition(position)][1]);
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped: with two sections, 5 becomes 1 and -2 becomes 0. With
		// no sections, section becomes -1, the loop never runs and 0 is returned.
		if (section < 0)
			section = 0;
		if (section >= mList.size())
			section = mList.size() - 1;
		int c = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (section == i) {
				return c;
			}
			c += mList.get(i).second.size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		int c = 0;
		for (int i = 0; i < mList.size(); i++) {
			// A section with no items never matches, so its index is never returned.
			if (position >= c && position < c + mList.get(i).second.size()) {
				return i;
			}
			c += mList.get(i).second.size();
		}
		return -1;
	}

	@Override
	public String[][] getSections() {
		String[][] res = new String[mList.size()][2];
		for (int i = 0; i < mList.size(); i++) {
			// Each section's own array replaces the row allocated above, and it must hold at least
			// two strings for the header code.
			res[i] = mList.get(i).first;
		}
		return res;
	}
}
