package com.telbetix.kokos.entities.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SQL functions applied to the column and to the value when filtering, each a format with one %s,
 * e.g. UPPER(%s).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Filter {
    String fieldFunction() default "";
    String fieldValueFunction() default "";
}
