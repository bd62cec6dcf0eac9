package com.torrotro.deployit.plugin.api.flow;

/**
 * Stand-in for the deployment server's plug-in API: the outcome of a step.
 */
public enum StepExitCode {
    SUCCESS, FAIL
}
