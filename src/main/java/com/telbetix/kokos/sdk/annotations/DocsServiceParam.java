package com.telbetix.kokos.sdk.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Documents one parameter of a {@link DocsServiceMethod}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DocsServiceParam {

    String param();

    boolean optional();

    String description() default "";
}
