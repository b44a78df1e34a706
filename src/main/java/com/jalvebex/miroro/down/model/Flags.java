/*
 * Holds a selected flag and a checked flag; the one-argument constructor sets selected and always
 * starts checked as false.
 */
package com.jalvebex.miroro.down.model;

public class Flags {

  public boolean selected;

  public boolean checked;

  public Flags(boolean enabled) {
    selected = enabled;
    checked = false;
  }

  public Flags(boolean selected, boolean checked) {
    this.selected = selected;
    this.checked = checked;
  }

}
