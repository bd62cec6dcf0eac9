package com.torrotro.deployit.plugin.api.validation;

/**
 * Stand-in for the deployment server's plug-in API: what a rule's class implements.
 */
public interface Validator<T> {
    void validate(T value, ValidationContext context);
}
