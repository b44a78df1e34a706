/*
 * Bundles an int code, an enabled flag and an untyped payload, all set by the constructor and left
 * public.
 */
package com.jalvebex.miroro.down.model;

public class ResultHolder {

  public int code;

  public boolean enabled;

  public Object payload;

  public ResultHolder(int errorCode, boolean isEnabled, Object t) {
    code = errorCode;
    enabled = isEnabled;
    payload = t;
  }

}
