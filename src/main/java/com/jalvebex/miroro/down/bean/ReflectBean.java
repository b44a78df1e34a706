/*
 * Gives every subclass a toString that renders the object as JSON through JsonConverter.
 */
package com.jalvebex.miroro.down.bean;

import com.jalvebex.miroro.down.json.JsonConverter;

/**
 * 描述: 反射JSON
 */
public abstract class ReflectBean {
  @Override
  public String toString() {
    return JsonConverter.toJson(this).toString();
  }
}
