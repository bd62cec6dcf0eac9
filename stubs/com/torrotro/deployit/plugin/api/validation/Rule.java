package com.torrotro.deployit.plugin.api.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the deployment server's plug-in API: marks an annotation type as a validation rule.
 * The server instantiates clazz() and calls it on the items the rule applies to.
 */
@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Rule {
    Class<? extends Validator<?>> clazz();

    String type();
}
