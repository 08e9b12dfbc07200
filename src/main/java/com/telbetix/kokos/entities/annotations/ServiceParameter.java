package com.telbetix.kokos.entities.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A named parameter of a web service call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ServiceParameter {
    String name();
    String value();
}
