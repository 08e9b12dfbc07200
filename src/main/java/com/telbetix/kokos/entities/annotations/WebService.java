package com.telbetix.kokos.entities.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A web service data source; method is GET or POST.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface WebService {
    String name();
    String dataSourceId();
    String endpoint();
    String method() default "GET";
    ServiceParameter[] serviceParameters() default {};
}
