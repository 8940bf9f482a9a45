package com.android.zhijiangongyi;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
