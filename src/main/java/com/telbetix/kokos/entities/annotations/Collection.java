package com.telbetix.kokos.entities.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A collection of a document data source; query is a JSON filter that every read adds.
 */
@Repeatable(Collections.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Collection {
    String dataSourceId();
    String name();
    String query() default "";
    String readOnly() default "false";
}
