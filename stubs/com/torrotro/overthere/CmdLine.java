package com.torrotro.overthere;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the connection library: a command and its arguments.
 */
public class CmdLine {
    private final List<String> arguments = new ArrayList<>();

    public void addArgument(String argument) {
        arguments.add(argument);
    }

    public List<String> getArguments() {
        return arguments;
    }
}
