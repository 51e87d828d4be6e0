package com.melsatia.audioplayer;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
