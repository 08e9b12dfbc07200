package com.telbetix.kokos.sdk.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents a service method: the component and function of its FUN and the parameters it reads.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DocsServiceMethod {

    String component();

    String function();

    String description() default "";

    DocsServiceParam[] obj1() default {};

    DocsServiceParam[] p() default {};

    DocsServiceParam[] input() default {};
}
