/*
 * Stand-in for the Tuya app framework (not served): marks a component service for the
 * framework's registry, under the interface it serves.
 */
package com.tuya.smart.components.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TuyaComponentsService {
    Class<?> value();
}
