package com.calvoza.schoolfootball;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
