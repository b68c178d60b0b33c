package com.lorvotix.wps;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
