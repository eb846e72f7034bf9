/*
 * Stand-in for the BuildConfig that ActionBarSherlock's own build generated; its sources read DEBUG.
 */
package com.actionbarsherlock;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
