/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.example.traffic906;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.videogo.permission.C2D_MESSAGE";
  }
}
