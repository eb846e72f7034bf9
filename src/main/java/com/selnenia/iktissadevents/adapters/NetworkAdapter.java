/*
 * Shows network contacts as rows built from network_row. Each row has a sized, asynchronously
 * loaded icon, optional company, position and country lines, a from-mobile badge, and a contact
 * button that opens SendMessageActivity. Two lists are kept: mOrigList collects every contact
 * added, and mList is what getView reads, replaced after each filter pass that matches name or
 * company against the typed text. Icon sizes come from the width given to setWidth, which
 * recomputes them and calls notifyDataSetChanged so existing rows are resized.
 */
package com.selnenia.iktissadevents.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.iktissadevents.NetworkFragment;
import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.SendMessageActivity;
import com.selnenia.iktissadevents.server.objects.Network;
import com.selnenia.iktissadevents.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NetworkAdapter extends ArrayAdapter<Network> {

    private final NetworkFragment mFragment;
    /**
     * Starts as the same list handed to the superclass, and is replaced in publishResults by each
     * filter result.
     */
    private List<Network> mList;
    /**
     * Filtering always reads this list, so contacts hidden by one filter can reappear under
     * another; it grows through addToOriginalList.
     */
    private final List<Network> mOrigList;
    private String mEventId;

    private Filter mFilter;
    DisplayImageOptions mSpeakerOptions;
    ImageLoader mImageLoader;

    /**
     * Reference pixel sizes: a 210x252 shadow and a 190x228 icon that is 30 narrower.
     * calculateSpeakerIconDimensions uses them only as ratios.
     */
    final int SHADOW_DIFF = 30;
    final int SHADOW_WIDTH = 210;
    final int SHADOW_HEIGHT = 252;
    final int ICON_WIDTH = 190;
    final int ICON_HEIGHT = 228;

    /**
     * These stay 0 until setWidth is called, so rows bound before then get width and height 0.
     */
    private int mWidth = 0;
    private int mSpeakerIconWidth = 0;
    private int mSpeakerIconHeight = 0;
    private int mShadowWidth = 0;
    private int mShadowHeight = 0;

    public NetworkAdapter(NetworkFragment frag, List<Network> list, String eventId) {
        super(frag.getActivity(), R.layout.speaker_row, list);
        this.mFragment = frag;
        this.mList = list;
        // A separate copy, so clear and add on the adapter's own list during publishResults don't
        // change the source that filtering reads.
        this.mOrigList = new ArrayList<Network>(list);
        this.mSpeakerOptions = new DisplayImageOptions.Builder().cacheOnDisc()
                .build();
        this.mImageLoader = ImageLoader.getInstance();
        // ImageLoader.getInstance returns a process-wide singleton, so this configures the same
        // loader instance that NewsAdapter also initialises.
        this.mImageLoader.init(Utils.getImageLoaderConfiguration(frag.getActivity()));
        this.mEventId = eventId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            LayoutInflater inflater = mFragment.getActivity()
                    .getLayoutInflater();
            view = inflater.inflate(R.layout.network_row, null);
            // Do some initialization
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.networkShadow = (ImageView) view.findViewById(R.id.network_row_network_icon_shadow);
            viewHolder.networkIcon = (ImageView) view
                    .findViewById(R.id.network_row_network_icon);
            viewHolder.name = (TextView) view.findViewById(R.id.network_row_name);
            viewHolder.company = (TextView) view.findViewById(R.id.network_row_company);
            viewHolder.position = (TextView) view.findViewById(R.id.network_row_position);
            viewHolder.country = (TextView) view.findViewById(R.id.network_row_country);
            viewHolder.fromMobile = (ImageView) view.findViewById(R.id.network_from_mobile);
            viewHolder.contact = (Button) view.findViewById(R.id.network_contact_btn);

            view.setTag(viewHolder);
        } else {
            view = convertView;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        // Sizes are applied on every bind, so rows inflated before setWidth get them too.
        holder.networkShadow.getLayoutParams().width = mShadowWidth;
        holder.networkShadow.getLayoutParams().height = mShadowHeight;
        holder.networkIcon.getLayoutParams().width = mSpeakerIconWidth;
        holder.networkIcon.getLayoutParams().height = mSpeakerIconHeight;
        // The placeholder goes in first so a recycled row doesn't keep showing the previous
        // contact's image while the new one loads.
        holder.networkIcon.setImageResource(R.drawable.speaker_place_holder);
        mImageLoader.displayImage(mList.get(position).getIcon(),
                holder.networkIcon, mSpeakerOptions);

        holder.name.setText(mList.get(position).getName());
        String company = mList.get(position).getCompany();
        String speakerPosition = mList.get(position).getPosition();
        String country = mList.get(position).getCountry();
        holder.company.setText(company);
        holder.position.setText(speakerPosition);
        holder.country.setText(country);

        // Empty fields use GONE so they take no space. Each field sets its visibility both ways
        // because a recycled row may have hidden it.
        if (company.length() == 0)
            holder.company.setVisibility(View.GONE);
        else
            holder.company.setVisibility(View.VISIBLE);

        if (speakerPosition.length() == 0)
            holder.position.setVisibility(View.GONE);
        else
            holder.position.setVisibility(View.VISIBLE);

        if (country.length() == 0)
            holder.country.setVisibility(View.GONE);
        else
            holder.country.setVisibility(View.VISIBLE);

        if (mList.get(position).isFromMobile()) {
            holder.fromMobile.setVisibility(View.VISIBLE);
        } else {
            holder.fromMobile.setVisibility(View.GONE);
        }

        // The button stays in the row but is disabled when the contact doesn't allow contact, so
        // its click listener won't fire.
        if (mList.get(position).isAllowToContact()) {
            holder.contact.setEnabled(true);
        } else {
            holder.contact.setEnabled(false);
        }

        holder.contact.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extras pass the current event id, this contact's id and the type "network"
                // to SendMessageActivity.
                Intent i = new Intent(mFragment.getActivity(), SendMessageActivity.class);
                i.putExtra("eventId", mEventId);
                i.putExtra("speakerNetworkId", mList.get(position).getId());
                i.putExtra("type", "network");
                mFragment.getActivity().startActivity(i);
            }
        });

        return view;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Recomputes the icon sizes and redraws, rebinding the rows that already exist.
     */
    public void setWidth(int width) {
        mWidth = width;
        calculateSpeakerIconDimensions();
        notifyDataSetChanged();
    }

    private void calculateSpeakerIconDimensions() {
        // Worked example: Math.ceil of an int is the same value, so a width of 1080 gives
        // (int)(180.36) = 180. The shadow height is 180*252/210 = 216, and shadowdiff is 5400/210
        // = 25 in integer division. The icon is then 155 wide and 155*228/190 = 186 high.
        // Multiplying before dividing keeps integer rounding loss small.
        int relativeLayoutWidth = (int) (Math.ceil(mWidth) * 0.167);
        mShadowWidth = relativeLayoutWidth;
        mShadowHeight = mShadowWidth * SHADOW_HEIGHT / SHADOW_WIDTH;

        int shadowdiff = mShadowWidth * SHADOW_DIFF / SHADOW_WIDTH;
        mSpeakerIconWidth = mShadowWidth - shadowdiff;
        mSpeakerIconHeight = mSpeakerIconWidth * ICON_HEIGHT / ICON_WIDTH;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String mEventId) {
        this.mEventId = mEventId;
    }

    public void addToOriginalList(Network n) {
        mOrigList.add(n);
    }

    static class ViewHolder {
        protected ImageView networkShadow;
        protected ImageView networkIcon;
        protected TextView name;
        protected TextView company;
        protected TextView position;
        protected TextView country;
        protected ImageView fromMobile;
        protected Button contact;
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused by every later filter call.
        if (mFilter == null)
            mFilter = new NetworkFilter();

        return mFilter;
    }

    private class NetworkFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread. Both sides are lowercased with the default
            // locale, so matching ignores case.
            constraint = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<Network> filt = new ArrayList<Network>();
                // Iterates over a snapshot copy of mOrigList instead of the live list.
                ArrayList<Network> list = new ArrayList<Network>(mOrigList);
                int l = list.size();
                Network network;
                for (int i = 0; i < l; i++) {
                    network = list.get(i);
                    // A contact matches when its name or company contains the text anywhere; for
                    // example, "ban" matches the company "National Bank".
                    if (network.getName().toLowerCase(Locale.getDefault()).contains(constraint)
                            || network.getCompany().toLowerCase(Locale.getDefault()).contains(constraint)) {
                        filt.add(network);
                    }
                }
                result.count = filt.size();
                result.values = filt;
            } else {
                // Empty text restores every contact in the original list.
                ArrayList<Network> list = new ArrayList<Network>(mOrigList);
                result.values = list;
                result.count = list.size();
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // After this point getView reads the result list. clear and add copy the same entries
            // into the ArrayAdapter's own list, so getCount matches the filtered size.
            mList = (ArrayList<Network>) results.values;
            clear();
            int l = mList.size();
            for (int i = 0; i < l; i++)
                add(mList.get(i));
        }
    }
}
