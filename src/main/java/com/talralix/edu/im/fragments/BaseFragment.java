package com.talralix.edu.im.fragments;

import android.app.Fragment;
import android.content.Context;

/**
 * Base of the main screen's tab fragments; MainActivity shows and hides them by this type.
 */
public class BaseFragment extends Fragment {

	/**
	 * Nothing here assigns it; subclasses set it.
	 */
	protected Context context;
}
