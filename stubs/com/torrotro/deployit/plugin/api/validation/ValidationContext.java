package com.torrotro.deployit.plugin.api.validation;

/**
 * Stand-in for the deployment server's plug-in API: collects a validator's errors.
 */
public interface ValidationContext {
    void error(String format, Object... args);
}
