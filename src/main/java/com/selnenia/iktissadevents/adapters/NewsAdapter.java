/*
 * Binds each NewsItem to a news_row showing its title, description and an icon loaded
 * asynchronously by the shared ImageLoader with disc caching. Rows are recycled through a
 * ViewHolder tag. When a row is first inflated on API 11 and above, its two dashed separator
 * images are switched to software layers.
 */
package com.selnenia.iktissadevents.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.server.objects.NewsItem;
import com.selnenia.iktissadevents.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<NewsItem> {
    /**
     * An Activity rather than a plain Context, because getLayoutInflater is called on it in
     * getView.
     */
    private final Activity mContext;
    private final List<NewsItem> mList;
    DisplayImageOptions mImageOptions;
    ImageLoader mImageLoader;

    public NewsAdapter(Activity context, List<NewsItem> list) {
        super(context, R.layout.news_row, list);
        this.mContext = context;
        this.mList = list;
        this.mImageOptions = new DisplayImageOptions.Builder().cacheOnDisc()
                .build();
        this.mImageLoader = ImageLoader.getInstance();
        this.mImageLoader.init(Utils.getImageLoaderConfiguration(context));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            view = inflater.inflate(R.layout.news_row, null);
            // Do some initialization
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.dashedLine1 = (ImageView) view.findViewById(R.id.news_row_separator_1);
            viewHolder.dashedLine2 = (ImageView) view.findViewById(R.id.news_row_separator_2);
            // setLayerType exists only from API 11, so the check keeps older devices from calling
            // it, and TargetApi on the method allows the call. Only new rows need this, because
            // recycled rows keep their layer type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                viewHolder.dashedLine1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                viewHolder.dashedLine2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            viewHolder.title = (TextView) view.findViewById(R.id.news_row_title);
            viewHolder.icon = (ImageView) view.findViewById(R.id.news_row_icon);
            viewHolder.description = (TextView) view.findViewById(R.id.news_row_description);
            view.setTag(viewHolder);
        } else {
            view = convertView;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(mList.get(position).getName());
        holder.description.setText(mList.get(position).getDescription());
        // The placeholder is set first so a recycled row doesn't show the previous item's picture
        // while this one loads.
        holder.icon.setImageResource(R.drawable.event_place_holder);
        mImageLoader.displayImage(mList.get(position).getIcon(), holder.icon,
                mImageOptions);

        return view;
    }

    static class ViewHolder {
        protected TextView title;
        protected ImageView icon;
        protected TextView description;
        protected ImageView dashedLine1;
        protected ImageView dashedLine2;
    }
}
