/*
 * Declares the app's custom permission name for the JPush message broadcast.
 */
package com.android.zhijiangongyi;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.android.zhijiangongyi.permission.JPUSH_MESSAGE";
  }
}
