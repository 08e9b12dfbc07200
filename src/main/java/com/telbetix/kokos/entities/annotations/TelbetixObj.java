/*
 * Runtime-retained type annotation carrying two required strings, a type and a description,
 * readable through reflection.
 */
package com.telbetix.kokos.entities.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface TelbetixObj {
    String type();
    String description();
}
