/*
 * Builds app-store links for the running app and reads its version code, always using the package
 * name of the application context. Both URI builders share one installer check. When the package
 * manager reports an installer whose name starts with the Amazon prefix, the Amazon formats are
 * used; otherwise the Google Play ones are. The app URI uses a store-app scheme, while the web URI
 * is an http page.
 */
package com.zalbevan.android.app.sportsnews.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public final class PackageHelper {
	private static final String GOOGLE_PLAY_STORE_WEB_URI_FORMAT = "http://play.google.com/store/apps/details?id=%s";
	private static final String GOOGLE_PLAY_STORE_APP_URI_FORMAT = "market://details?id=%s";
	private static final String AMAZON_APP_STORE_APP_URI_FORMAT = "amzn://apps/android?p=%s";
	private static final String AMAZON_APP_STORE_WEB_URI_FORMAT = "http://www.amazon.com/gp/mas/dl/android?p=%s";

	private static final String PACKAGE_PREFIX_AMAZON = "com.amazon";

	/**
	 * Returns the versionCode of this app's own package, or -1 when the lookup throws
	 * NameNotFoundException. The flag 0 asks for no extra package data.
	 */
	public static final int getAppVersionCode(Context context) {
		int retval = -1;
		Context applicationContext = context.getApplicationContext();
		PackageInfo packageInfo = null;
		try {
			packageInfo = applicationContext.getPackageManager()
													.getPackageInfo(applicationContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (packageInfo != null) {
			retval = packageInfo.versionCode;
		}
		
		return retval;
	}

	public static final Uri getStoreAppUri(Context context) {
		Context applicationContext = context.getApplicationContext();
		String packageName = applicationContext.getPackageName();
		Uri retval;
		if (installedFromAmazonAppStore(applicationContext)) {
			retval = Uri.parse(String.format(AMAZON_APP_STORE_APP_URI_FORMAT, packageName));
		} else {
			retval = Uri.parse(String.format(GOOGLE_PLAY_STORE_APP_URI_FORMAT, packageName));
		}
		return retval;
	}

	public static final Uri getStoreWebUri(Context context) {
		Context applicationContext = context.getApplicationContext();
		String packageName = applicationContext.getPackageName();
		Uri retval;
		if (installedFromAmazonAppStore(applicationContext)) {
			retval = Uri.parse(String.format(AMAZON_APP_STORE_WEB_URI_FORMAT, packageName));
		} else {
			retval = Uri.parse(String.format(GOOGLE_PLAY_STORE_WEB_URI_FORMAT, packageName));
		}
		return retval;
	}

	/**
	 * A null or empty installer name, as for an app with no recorded installer, counts as not
	 * Amazon, so the Google Play formats become the default.
	 */
	private static final boolean installedFromAmazonAppStore(Context context) {
		boolean retval = false;
		Context applicationContext = context.getApplicationContext();
		String installerPackageName = applicationContext.getPackageManager()
																									.getInstallerPackageName(applicationContext.getPackageName());
		if (!TextUtils.isEmpty(installerPackageName) && installerPackageName.startsWith(PACKAGE_PREFIX_AMAZON)) {
			retval = true;
		}
		return retval;
	}
}
