package com.telbetix.kokos.entities.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The detail call of a web service. [x] in the endpoint is replaced by the record id; the first
 * parameter is the token.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface SecondaryService {
    String endpoint();
    String method() default "GET";
    ServiceParameter[] serviceParameters();
}
