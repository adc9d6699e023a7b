/*
 * Wraps a private SharedPreferences file for saving and reading login settings, shows short
 * toasts, and cuts a string at a marker. The constructor opens the preferences once, and the save
 * and get methods share that handle.
 */
package com.talralix.edu.im.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public class Util {
    public static final String ACCOUNT_KEY = "login_account";
    public static final String AUTOlOGIN_KEY = "login_auto";
    public static final String IMLOGIN = "im_login";
    public static final String PASSWORD_KEY = "login_password";
    private final String PREFERENCE_NAME = "login_info";
    private Context mContext;
    private SharedPreferences mSharedPreferences;

    public Util(Context mContext) {
        this.mContext = mContext;
        this.mSharedPreferences = this.mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void showMsg(String msg) {
        Toast.makeText(this.mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void saveString(String key, String value) {
        // commit writes to storage synchronously, and its boolean result is ignored.
        this.mSharedPreferences.edit().putString(key, value).commit();
    }

    public void saveBool(String key, boolean value) {
        this.mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean getRemOrLogin(String key, boolean defValue) {
        return this.mSharedPreferences.getBoolean(key, defValue);
    }

    /**
     * The first optional argument is the default; with none given, a missing key yields an empty
     * string.
     */
    public String getString(String key, String... value) {
        if (value.length > 0) {
            return this.mSharedPreferences.getString(key, value[0]);
        }
        return this.mSharedPreferences.getString(key, "");
    }

    /**
     * Returns the text before the first occurrence of trgStr, or src unchanged if absent; for
     * example, src "a@b" with trgStr "@" gives "a".
     */
    public String getLeftString(String src, String trgStr) {
        int index = src.indexOf(trgStr);
        if (index > -1) {
            return src.substring(0, index);
        }
        return src;
    }
}
