/*
 * Runs a host's connection-check steps with a context that records every logged line, so each test
 * can assert on exit codes, log text and what is left on disk. JUnit makes a new instance per
 * test, so the log starts empty in each one. The helpers below build a host from name/value pairs
 * and execute its steps in list order.
 */
package com.torrotro.deployit.plugin.overthere;

import com.torrotro.deployit.plugin.api.flow.ExecutionContext;
import com.torrotro.deployit.plugin.api.flow.Step;
import com.torrotro.deployit.plugin.api.flow.StepExitCode;
import com.torrotro.deployit.plugin.overthere.step.CheckCommandExecutionStep;
import com.torrotro.overthere.CmdLine;
import com.torrotro.overthere.OperatingSystemFamily;
import com.torrotro.overthere.OverthereConnection;
import com.torrotro.overthere.OverthereExecutionOutputHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.torrotro.deployit.plugin.api.flow.StepExitCode.FAIL;
import static com.torrotro.deployit.plugin.api.flow.StepExitCode.SUCCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HostTest {
    @TempDir
    Path dir;

    private final List<String> log = new ArrayList<>();

    /**
     * Error lines get an "ERROR " prefix so assertions can tell them from output. The two-argument
     * form appends the throwable's message after a space, which is why the expected transfer
     * failure ends with the cause's text.
     */
    private final ExecutionContext ctx = new ExecutionContext() {
        public void logOutput(String output) {
            log.add(output);
        }

        public void logError(String error) {
            log.add("ERROR " + error);
        }

        public void logError(String error, Throwable t) {
            log.add("ERROR " + error + " " + t.getMessage());
        }
    };

    /**
     * Properties come as alternating name and value, e.g. "protocol", "local"; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Host host(Host host, String... properties) {
        host.setId("Infrastructure/test");
        for (int i = 0; i < properties.length; i += 2) {
            host.setProperty(properties[i], properties[i + 1]);
        }
        return host;
    }

    /**
     * Runs every step even after a FAIL, in the order checkConnection lists them, so both exit
     * codes can be compared.
     */
    private List<StepExitCode> checkConnection(Host host) throws Exception {
        List<StepExitCode> exitCodes = new ArrayList<>();
        for (Step step : host.checkConnection()) {
            exitCodes.add(step.execute(ctx));
        }
        return exitCodes;
    }

    @Test
    void checkConnectionListsTheTemporaryDirectoryAndTransfersAFileLeavingNothingBehind() throws Exception {
        // Gives the listing a known line to log. The last assertion then shows that a.txt is the
        // only entry left, so the transfer leaves nothing behind.
        Files.createFile(dir.resolve("a.txt"));

        assertEquals(List.of(SUCCESS, SUCCESS), checkConnection(host(new Host(), "protocol", "local", "temporaryDirectoryPath", dir.toString())));
        assertTrue(log.contains("a.txt"), log::toString);
        assertTrue(log.contains("Successfully transferred files to test."), log::toString);
        assertEquals(List.of(dir.resolve("a.txt")), Files.list(dir).toList());
    }

    @Test
    void bothStepsFailOnAMissingTemporaryDirectoryOrAnUnavailableProtocol() throws Exception {
        String missing = dir.resolve("missing").toString();
        // A missing directory is expected to make ls fail with return code 2, and to make the
        // transfer fail to create its temporary directory.
        assertEquals(List.of(FAIL, FAIL), checkConnection(host(new Host(), "protocol", "local", "temporaryDirectoryPath", missing)));
        assertTrue(log.stream().anyMatch(line -> line.startsWith("ERROR ls: ")), log::toString);
        assertTrue(log.contains("ERROR Failed to execute command on test. Return code was [2]. Please check the logs."), log::toString);
        assertTrue(log.contains("ERROR Cannot transfer files to test. Please check the connection settings. Cannot create a temporary directory in " + missing), log::toString);

        // Cleared so that log.get(0) is the first line of the cifs run.
        log.clear();
        assertEquals(List.of(FAIL, FAIL), checkConnection(host(new Host(), "protocol", "cifs", "address", "win1.example.com")));
        assertTrue(log.get(0).startsWith("ERROR Cannot execute commands on win1.example.com. Please check the connection settings. Cannot connect with protocol [cifs]"), log::toString);
    }

    @Test
    void windowsHostListsTheDefaultTemporaryDirectoryThroughCmd() throws Exception {
        List<String> commandLine = new ArrayList<>();
        // This host's connection reports WINDOWS and records the command line instead of running
        // it. With no temporaryDirectoryPath set, the expected command lists the WINDOWS default
        // directory through cmd /c.
        Host windowsHost = host(new Host() {
            @Override
            public OverthereConnection getConnection() {
                return new OverthereConnection(null) {
                    @Override
                    public OperatingSystemFamily getHostOperatingSystem() {
                        return OperatingSystemFamily.WINDOWS;
                    }

                    @Override
                    public int execute(OverthereExecutionOutputHandler stdoutHandler, OverthereExecutionOutputHandler stderrHandler, CmdLine cmdLine) {
                        commandLine.addAll(cmdLine.getArguments());
                        return 0;
                    }
                };
            }
        });

        assertEquals(SUCCESS, new CheckCommandExecutionStep(windowsHost).execute(ctx));
        assertEquals(List.of("cmd", "/c", "dir", "C:\\windows\\temp"), commandLine);
    }
}
