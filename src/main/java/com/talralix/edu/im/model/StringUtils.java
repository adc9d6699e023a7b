/*
 * Null-or-empty checks for strings; isEmptyAddNull also treats the text "null" in any case, such
 * as "NULL", as empty.
 */
package com.talralix.edu.im.model;

public class StringUtils
{
  public static boolean isEmpty(String value)
  {
    if ((value == null) || (value.equals("")))
      return true;
    return false;
  }

  public static boolean isEmptyAddNull(String value)
  {
    if ((value == null) || (value.equals("")) || (value.equalsIgnoreCase("null")))
      return true;
    return false;
  }
}
