package com.selnenia.iktissadevents.util;

import android.text.Editable;
import android.text.Html;

import java.util.Stack;

import org.xml.sax.XMLReader;

/**
 * Renders the list tags that Html.fromHtml passes on: each item of a <ul> on its own line with a
 * bullet, each item of an <ol> with its number.
 */
public class ListTagHandler implements Html.TagHandler {

	/** One entry per open list: 0 for a <ul>, else the number of the next <ol> item. */
	private final Stack<Integer> mLists = new Stack<Integer>();

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
			if (opening) {
				mLists.push(tag.equalsIgnoreCase("ul") ? 0 : 1);
			} else if (!mLists.isEmpty()) {
				mLists.pop();
			}
			newLine(output);
		} else if (tag.equalsIgnoreCase("li")) {
			if (opening) {
				newLine(output);
				int number = mLists.isEmpty() ? 0 : mLists.peek();
				if (number == 0) {
					output.append("\u2022 ");
				} else {
					output.append(number + ". ");
					mLists.set(mLists.size() - 1, number + 1);
				}
			} else {
				newLine(output);
			}
		}
	}

	private void newLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append("\n");
		}
	}
}
