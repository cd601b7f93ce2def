/*
 * Declares the plugin push-receive permission name as a string constant.
 */
package com.fenlalia.app;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.fenlalia.app.permission.MIPUSH_RECEIVE";
  }
}
