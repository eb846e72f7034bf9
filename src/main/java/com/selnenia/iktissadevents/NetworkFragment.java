/*
 * Turns an EventItem into a Networks object (id, event id and name) and shows it through a
 * NetworkEndlessAdapter on a ListView. Each edit of the filter box is passed to the adapter as the
 * new filter. The item is kept in two places: newInstance sets the field directly and also stores
 * it under the "item" argument. When the system recreates the fragment through the no-argument
 * constructor, onCreate rebuilds the field from that argument. The adapter is given the list's
 * width once layout has measured it.
 */
package com.selnenia.iktissadevents;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListView;

import com.selnenia.iktissadevents.adapters.NetworkEndlessAdapter;
import com.selnenia.iktissadevents.server.objects.EventItem;
import com.selnenia.iktissadevents.server.objects.Networks;

public class NetworkFragment extends BaseFragment {
    private Networks mNetworks;
    private EditText mFilter;
    private ListView mListView;
    private NetworkEndlessAdapter mAdapter;
    
    /**
     * Setting the field here lets a freshly built fragment skip the argument lookup in onCreate.
     * The parcelable copy is what survives recreation.
     */
    public static NetworkFragment newInstance(EventItem item){
        NetworkFragment frag = new NetworkFragment();
        frag.setNetworks(item);
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null only for an instance the system rebuilt itself, since newInstance always sets the
        // field.
        if (mNetworks == null)
            setNetworks(getArguments().<EventItem>getParcelable("item"));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.network_fragment, null);

        initIncludeLoading(view);

        initUI(view);
        return view;
        
    }
    
    private void initUI(View v){
        mListView = ((ListView) v.findViewById(R.id.network_list));
        
        // Must come after mListView is assigned, because initAdapter calls setAdapter on it.
        initAdapter();
        mFilter = (EditText) v.findViewById(R.id.network_filter);
        mFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Passes the whole current text, not just the changed span; clearing the box
                // passes an empty string.
                mAdapter.setFilter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    
    public void initAdapter() {
        mAdapter = new NetworkEndlessAdapter(this, mNetworks);
        mListView.setAdapter(mAdapter);
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Global layout fires on every layout pass and the listener is never removed.
                // While the list still measures 0 the adapter stays at 0 and the check runs again
                // next pass; after a non-zero width is set, later passes leave it alone.
                if (mAdapter.getWidth() == 0)
                    mAdapter.setWidth(mListView.getWidth());
            }
        });
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideLoading();
    }
    
    public EventItem getNetworks() {
        return mNetworks;
    }

    public void setNetworks(EventItem item) {
        // Each call replaces the object, copying only id, event id and name.
        mNetworks = new Networks();
        mNetworks.setId(item.getId());
        mNetworks.setEventId(item.getEventId());
        mNetworks.setName(item.getName());
    }
}
