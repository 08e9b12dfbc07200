package com.telbetix.kokos.entities.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A table of a relational data source. Exactly one of name and query is given; readOnly is "true"
 * in any case or not.
 */
@Repeatable(Tables.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
    String dataSourceId();
    String name() default "";
    String query() default "";
    String readOnly() default "false";
}
