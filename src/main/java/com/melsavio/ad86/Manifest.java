/*
 * Holds one custom permission name as a string constant for use in code.
 */
package com.melsavio.ad86;

public  final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.qyxc.vip.permission.MIPUSH_RECEIVE";
  }
}
