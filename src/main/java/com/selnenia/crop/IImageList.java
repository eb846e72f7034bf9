package com.selnenia.crop;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

/**
 * A list of images that can be sent in a Parcel and is opened with a ContentResolver, then closed.
 * The index from getImageIndex is the position that getImageAt and removeImageAt take.
 */
public interface IImageList extends Parcelable {
	/** Returns the number of images in the list. */
	public int getCount();

	/** Returns the image at the given index. */
	public IImage getImageAt(int i);
	
	/** Returns the index of the image given in the arg. */
	public int getImageIndex(IImage img);
	
	/** Removes an image. */
	@SuppressWarnings("unused")
	public boolean removeImage(IImage img);
	
	/** Removes an image at the given index. */
	public boolean removeImageAt(int i);
	
	/** Returns the image specified by this URI. */
	public IImage getImageForUri(Uri uri);
	
	/** Checks the thumbnail of the image at the given index. */
	public void checkThumbnail(int imageIndex) throws IOException;
	
	/** Opens the image list. */
	public void open(ContentResolver cr);
	
	/** Closes the image list. */
	public void close();
	
	@SuppressWarnings("unused")
	public void deactivate();
	
	@SuppressWarnings("unused")
	public boolean isEmpty();
	
	@SuppressWarnings("unused")
	HashMap<String,String> getBucketIds(); 
}
