package com.torrotro.deployit.plugin.api.flow;

/**
 * Stand-in for the deployment server's plug-in API: the log a step writes to.
 */
public interface ExecutionContext {
    void logOutput(String output);

    void logError(String error);

    void logError(String error, Throwable t);
}
