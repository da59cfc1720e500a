/*
 * A runtime-retained method marker whose fun value BindInject's inject reads to key its action
 * table.
 */
package com.le.lebz.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a handler of the game page's bridge: fun is the page's action (lebz://...?action=fun).
 * BindInject finds these methods at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BindMethod {
    /**
     * For duplicate values, the last registered wins.
     */
    String fun();
}
