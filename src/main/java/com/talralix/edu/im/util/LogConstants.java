/*
 * Holds compile-time flags for debug, error and info logging, all enabled.
 */
package com.talralix.edu.im.util;

public class LogConstants {
    public static final boolean LOG_DEBUG = true;
    public static final boolean LOG_ERROR = true;
    public static final boolean LOG_INFO = true;
}
