/*
 * Pairs an int index with a value of any type, both public and mutable.
 */
package com.jalvebex.miroro.down.model;

public class IndexedValue {

  public int index;

  public Object value;

  public IndexedValue(int i, Object v) {
    index = i;
    value = v;
  }

}
