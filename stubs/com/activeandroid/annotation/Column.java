/*
 * Part of the small ActiveAndroid replacement (see ActiveAndroid.java): marks a stored field.
 * A unique column keeps one row per value; saving the same value again replaces that row.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean unique() default false;
}
