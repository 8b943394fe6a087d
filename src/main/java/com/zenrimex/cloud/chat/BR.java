/*
 * Data-binding id table holding only _all, which is 0.
 */
package com.zenrimex.cloud.chat;

public class BR {
  public static final int _all = 0;
}
