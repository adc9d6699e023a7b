/*
 * Starts the Cordova web container and, once Cordova is initialised, loads the configured launch
 * page into it.
 */
package com.melvelio.mobile;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

@SuppressWarnings("deprecation")
public class CordovaApp extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		loadUrl(launchUrl);
	}
}
