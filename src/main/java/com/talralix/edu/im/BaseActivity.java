/*
 * Empty subclass of Activity that adds no behavior of its own.
 */
package com.talralix.edu.im;

import android.app.Activity;

public class BaseActivity extends Activity {
	
}
