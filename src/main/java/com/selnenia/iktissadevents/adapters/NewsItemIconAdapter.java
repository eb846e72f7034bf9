/*
 * Feeds the image pager the icon string of each of a news item's images, one page per image, in
 * list order.
 */
package com.selnenia.iktissadevents.adapters;

import android.content.Context;

import com.selnenia.iktissadevents.server.objects.NewsItemImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of a news item's images, one page per image.
 */
public class NewsItemIconAdapter extends EventItemIconAdapter {

	public NewsItemIconAdapter(Context context) {
		super(context);
	}

	/**
	 * Replaces all pages with the given images' icons, in the same order.
	 */
	public void setImages(List<NewsItemImage> images) {
		ArrayList<String> urls = new ArrayList<String>();
		for (NewsItemImage image : images) {
			urls.add(image.getIcon());
		}
		setUrls(urls);
	}
}
