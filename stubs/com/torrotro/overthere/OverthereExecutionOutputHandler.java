package com.torrotro.overthere;

/**
 * Small working replacement for the connection library: receives a command's output line by line.
 */
public interface OverthereExecutionOutputHandler {
    void handleLine(String line);
}
