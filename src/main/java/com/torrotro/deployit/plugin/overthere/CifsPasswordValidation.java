/*
 * Annotation that, placed on a type, binds the PasswordValidation.Validator rule under the rule
 * type "cifsPasswordCheck", kept at runtime for reflection.
 */
package com.torrotro.deployit.plugin.overthere;

import com.torrotro.deployit.plugin.api.validation.Rule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Rule(clazz = PasswordValidation.Validator.class, type = "cifsPasswordCheck")
public @interface CifsPasswordValidation {
}
