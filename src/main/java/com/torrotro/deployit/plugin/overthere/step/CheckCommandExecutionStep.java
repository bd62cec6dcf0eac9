/*
 * Checks that commands can run on a host by listing the host's temporary directory over a new
 * connection. The constructor fixes a display name once, and the description and every log line
 * reuse it. execute opens both output handlers and the connection together, then runs the listing
 * through echoTmpDirContents. A zero exit code becomes SUCCESS, while a non-zero code or any
 * exception becomes FAIL. getSatellite returns the host's satellite.
 */
package com.torrotro.deployit.plugin.overthere.step;

import com.torrotro.deployit.plugin.api.flow.ExecutionContext;
import com.torrotro.deployit.plugin.api.flow.StepExitCode;
import com.torrotro.deployit.plugin.overthere.DefaultExecutionOutputHandler;
import com.torrotro.deployit.plugin.overthere.Host;
import com.torrotro.overthere.CmdLine;
import com.torrotro.overthere.OperatingSystemFamily;
import com.torrotro.overthere.OverthereConnection;
import com.torrotro.overthere.OverthereExecutionOutputHandler;
import com.torrotro.xlplatform.satellite.Satellite;
import com.torrotro.xlplatform.satellite.SatelliteAware;

import static com.torrotro.deployit.plugin.api.flow.StepExitCode.FAIL;
import static com.torrotro.deployit.plugin.api.flow.StepExitCode.SUCCESS;
import static com.torrotro.deployit.plugin.overthere.DefaultExecutionOutputHandler.handleStderr;
import static com.torrotro.deployit.plugin.overthere.DefaultExecutionOutputHandler.handleStdout;

public class CheckCommandExecutionStep implements SatelliteAware {

    private Host host;

    /**
     * Display name for messages, set only in the constructor.
     */
    private String hostname;

    public CheckCommandExecutionStep(Host host) {
        this.host = host;
        // The address property wins when present, so a host with both a name and an address is
        // shown by its address; otherwise the host name is used.
        if (host.hasProperty("address")) {
            hostname = host.getProperty("address");
        } else {
            hostname = host.getName();
        }
    }

    @Override
    public String getDescription() {
        return "Check whether XL Deploy can execute commands on " + hostname;
    }

    @Override
    public int getOrder() {
        // Order 50, the same value CheckFileTransferStep returns.
        return 50;
    }

    @Override
    public StepExitCode execute(ExecutionContext ctx) throws Exception {
        // Try-with-resources closes the connection and both handlers in reverse order when the
        // block ends, including after a FAIL return or an exception.
        try (
                DefaultExecutionOutputHandler stdoutHandler = handleStdout(ctx);
                DefaultExecutionOutputHandler stderrHandler = handleStderr(ctx);
                OverthereConnection connection = host.getConnection()
        ) {
            ctx.logOutput("Listing the contents of the temporary directory...");
            int returnCode = echoTmpDirContents(connection, stdoutHandler, stderrHandler);

            // Only exit code 0 counts as success; for example, a return code of 2 is logged with
            // its value and gives FAIL without throwing.
            if (returnCode != 0) {
                ctx.logError("Failed to execute command on " + hostname + ". Return code was [" + returnCode + "]. Please check the logs.");
                return FAIL;
            }

            ctx.logOutput("Succesfully executed commands on " + hostname + ".");

            return SUCCESS;
        } catch (Exception exc) {
            // Failures from opening the connection, running the command or closing resources all
            // land here, are logged with their cause and become FAIL instead of being rethrown.
            ctx.logError("Cannot execute commands on " + hostname + ". Please check the connection settings.", exc);
            return FAIL;
        }
    }

    /**
     * Returns the remote exit code of a directory listing; the listing's output goes to the
     * handlers passed in.
     */
    private int echoTmpDirContents(OverthereConnection connection, OverthereExecutionOutputHandler stdoutHandler, OverthereExecutionOutputHandler stderrHandler) {
        CmdLine cmdLine = new CmdLine();
        // On Windows, dir is a shell builtin, so it runs through cmd /c; every other family uses
        // ls.
        if(connection.getHostOperatingSystem() == OperatingSystemFamily.WINDOWS) {
            cmdLine.addArgument("cmd");
            cmdLine.addArgument("/c");
            cmdLine.addArgument("dir");
        } else {
            cmdLine.addArgument("ls");
        }
        // The host's configured temporary path takes precedence; when it is null, the default path
        // of the connected OS family is used.
        String tempDir = host.getTemporaryDirectoryPath();
        if (tempDir == null) {
            tempDir = connection.getHostOperatingSystem().getDefaultTemporaryDirectoryPath();
        }
        cmdLine.addArgument(tempDir);
        return connection.execute(stdoutHandler, stderrHandler, cmdLine);
    }

    @Override
    public Satellite getSatellite() {
        return host.getSatellite();
    }
}
