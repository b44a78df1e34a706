/*
 * Marks a field with the database column name it maps to; the annotation stays readable through
 * reflection at runtime.
 */
package com.jalvebex.miroro.down.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DbColumn {

  String name();

}
