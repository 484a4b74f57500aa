package com.zalbevan.android.app.sportsnews;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zalbevan.android.app.nfl.chiefsnews.permission.C2D_MESSAGE";
  }
}
