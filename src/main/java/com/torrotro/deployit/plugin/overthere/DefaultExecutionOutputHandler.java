/*
 * Routes a command's output into a step's log one line at a time. The two factories pick which log
 * method of the given context a handler forwards to, so a caller makes one handler for stdout and
 * one for stderr and passes both to the command it runs.
 */
package com.torrotro.deployit.plugin.overthere;

import com.torrotro.deployit.plugin.api.flow.ExecutionContext;
import com.torrotro.overthere.OverthereExecutionOutputHandler;

import java.util.function.Consumer;

/**
 * Hands each line of a command's output to the step's log: stdout as output, stderr as errors.
 */
public class DefaultExecutionOutputHandler implements OverthereExecutionOutputHandler, AutoCloseable {
    private final Consumer<String> log;

    private DefaultExecutionOutputHandler(Consumer<String> log) {
        this.log = log;
    }

    public static DefaultExecutionOutputHandler handleStdout(ExecutionContext ctx) {
        return new DefaultExecutionOutputHandler(ctx::logOutput);
    }

    public static DefaultExecutionOutputHandler handleStderr(ExecutionContext ctx) {
        return new DefaultExecutionOutputHandler(ctx::logError);
    }

    @Override
    public void handleLine(String line) {
        log.accept(line);
    }

    @Override
    public void close() {
        // Each line is logged as it arrives, so nothing is left to flush.
    }
}
