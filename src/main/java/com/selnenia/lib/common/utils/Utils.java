/*
 * Reports whether a package with the given name is installed by asking PackageManager for its
 * info; NameNotFoundException means it is not.
 */
package com.selnenia.lib.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

	public static boolean isAppInstalled(Context context, String uri) {
		PackageManager packageManager = context.getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

}
