package com.torrotro.deployit.plugin.api.flow;

/**
 * Stand-in for the deployment server's plug-in API: one step of a task.
 */
public interface Step {
    String getDescription();

    int getOrder();

    StepExitCode execute(ExecutionContext ctx) throws Exception;
}
