/*
 * Groups items under string keys, each key owning one Category that keeps its items in insertion
 * order. Categories can be read back as a list, or flattened into one list where each key is
 * followed by its items. The plain variants follow the Hashtable's enumeration order, which is not
 * insertion order; the comparator variants sort the categories first.
 */
package com.selnenia.lib.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

public class CategorizedArrayList<T> {

	Hashtable<String, Category> hashCategories = new Hashtable<String, CategorizedArrayList<T>.Category>();

	/**
	 * A new key creates a category named after it, so getName always matches the map key.
	 */
	public void addItem(String key, T item) {
		Category cat;
		if (hashCategories.containsKey(key)) {
			cat = hashCategories.get(key);
			cat.getItems().add(item);
		} else {
			cat = new Category();
			cat.getItems().add(item);
			cat.setName(key);
			hashCategories.put(key, cat);
		}
	}

	public ArrayList<Category> getCategories() {
		ArrayList<Category> categories = new ArrayList<Category>();
		Enumeration<String> keys = hashCategories.keys();
		String key;
		if (keys != null) {
			while (keys.hasMoreElements()) {
				key = keys.nextElement();
				categories.add(hashCategories.get(key));
			}
		}
		return categories;
	}

	public ArrayList<Category> getCategories(Comparator<Category> comparator) {
		ArrayList<Category> categories = new ArrayList<Category>();
		Enumeration<String> keys = hashCategories.keys();
		String key;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			categories.add(hashCategories.get(key));
		}
		
		Collections.sort(categories, comparator);
		
		return categories;
	}

	/**
	 * Example: key "a" with items 1, 2 and key "b" with item 3 give ["a", 1, 2, "b", 3], though
	 * "b" may come first.
	 */
	public ArrayList<Object> getCategorized() {
		ArrayList<Object> categorized = new ArrayList<Object>();
		Enumeration<String> keys = hashCategories.keys();
		String key;

		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			categorized.add(key);

			Category cat = hashCategories.get(key);
			for (int i = 0; i < cat.getItems().size(); i++) {
				categorized.add(cat.getItems().get(i));
			}
		}
		return categorized;
	}

	/**
	 * Same layout as getCategorized, but categories follow the comparator's order.
	 */
	public ArrayList<Object> getCategorized(Comparator<Category> comparator) {
		ArrayList<Category> categories = getCategories(comparator);
		
		ArrayList<Object> categorized = new ArrayList<Object>();
		for(int i=0; i<categories.size(); i++){
			String key = categories.get(i).getName();
			categorized.add(key);
			Category cat = hashCategories.get(key);
			for(int j=0; j<cat.getItems().size();j++){
				categorized.add(cat.getItems().get(j));
			}
		}
		return categorized;
	}
	
	/**
	 * Inner class bound to its outer list. getItems returns the live list, so changes made through
	 * it change the category.
	 */
	public class Category {

		String name;
		ArrayList<T> items = new ArrayList<T>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ArrayList<T> getItems() {
			return items;
		}
	}
}
