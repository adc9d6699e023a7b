/*
 * Empty activity subclassing BaseActivity; it adds no fields or behavior.
 */
package com.talralix.edu.im;

public class AddFriendActivity extends BaseActivity {

}
