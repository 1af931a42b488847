/*
 * Stand-in for the Tuya SDK's module registry (not served): marks a module for it, under
 * the interface it serves.
 */
package com.tuya.smart.optimus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TuyaOptimusService {
    Class<?> value();
}
