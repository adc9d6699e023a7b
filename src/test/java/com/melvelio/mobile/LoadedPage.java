package com.melvelio.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Scanner;

/** The pages that a Cordova activity's web view (id 100) loads. */
public class LoadedPage {

	public static String url(Activity activity) {
		// Only the last loaded URL is returned, so a javascript: call replaces the page URL.
		return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
	}

	/** The asset behind a file:///android_asset/ URL, without its query or anchor; throws when it is missing. */
	public static String text(Activity activity, String url) throws IOException {
		String path = url.replaceFirst("^file:///android_asset/", "").replaceFirst("[?#].*$", "");
		// "\\A" makes the whole asset one token. An empty asset throws NoSuchElementException.
		return new Scanner(activity.getAssets().open(path), "UTF-8").useDelimiter("\\A").next();
	}
}
