package com.selnenia.crop;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
