/*
 * Callbacks used by LongPressButton: start when the long-press delay elapses, and end on every
 * finger release.
 */
package com.talralix.edu.im.ui;

public interface LongPressOperation {
	public void doStartLongPress();
	
	public void doEndLongPress();
}
