package com.talralix.edu.im.model;

public class StringUtils
{
  /**
   * True for null or "" only; whitespace counts as non-empty.
   */
  public static boolean isEmpty(String paramString)
  {
    if ((paramString == null) || (paramString.equals("")))
      return true;
    return false;
  }

  public static boolean isEmptyAddNull(String paramString)
  {
    // Also treats the literal text "null", in any case, as empty.
    if ((paramString == null) || (paramString.equals("")) || (paramString.equalsIgnoreCase("null")))
      return true;
    return false;
  }
}
