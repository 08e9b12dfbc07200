package com.telbetix.kokos.entities.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The column of an OAV. table is where inserts and updates write; a blank dataSourceId means the
 * first relational data source.
 */
@Repeatable(Columns.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column {
    String dataSourceId() default "";
    String table() default "";
    String columnName();
}
