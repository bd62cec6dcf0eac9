/*
 * Checks that files can be sent to a host by writing a short text file to a temp file over a new
 * connection and then checking that the file is readable. As in the command check, the display
 * name prefers the address property over the host name. execute performs the upload first and the
 * read check second, because the check needs the file that the upload returns. Any exception gives
 * FAIL with its cause logged; otherwise the step returns SUCCESS.
 */
package com.torrotro.deployit.plugin.overthere.step;

import com.torrotro.deployit.plugin.api.flow.ExecutionContext;
import com.torrotro.deployit.plugin.api.flow.StepExitCode;
import com.torrotro.deployit.plugin.overthere.DefaultExecutionOutputHandler;
import com.torrotro.deployit.plugin.overthere.Host;
import com.torrotro.overthere.OverthereConnection;
import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.util.OverthereUtils;
import com.torrotro.xlplatform.satellite.Satellite;
import com.torrotro.xlplatform.satellite.SatelliteAware;

import static com.torrotro.deployit.plugin.api.flow.StepExitCode.FAIL;
import static com.torrotro.deployit.plugin.api.flow.StepExitCode.SUCCESS;
import static com.torrotro.deployit.plugin.overthere.DefaultExecutionOutputHandler.handleStderr;
import static com.torrotro.deployit.plugin.overthere.DefaultExecutionOutputHandler.handleStdout;

public class CheckFileTransferStep implements SatelliteAware {
    private final Host host;
    private final String hostname;

    public CheckFileTransferStep(Host host) {
        this.host = host;
        if (host.hasProperty("address")) {
            hostname = host.getProperty("address");
        } else {
            hostname = host.getName();
        }
    }

    @Override
    public String getDescription() {
        return "Check whether XL Deploy can transfer files to " + hostname;
    }

    @Override
    public int getOrder() {
        return 50;
    }

    @Override
    public StepExitCode execute(ExecutionContext ctx) throws Exception {
        // All three resources are closed in reverse order when the block exits, whether the step
        // succeeds or fails.
        try (
                DefaultExecutionOutputHandler stdoutHandler = handleStdout(ctx);
                DefaultExecutionOutputHandler stderrHandler = handleStderr(ctx);
                OverthereConnection connection = host.getConnection()
        ) {
            ctx.logOutput("Uploading file to the temporary directory...");
            OverthereFile uploadedFile = uploadFile(connection);

            ctx.logOutput("Checking read permission of uploaded file...");
            tryCanGetFilePermissions(uploadedFile);

            ctx.logOutput("Successfully transferred files to " + hostname + ".");
            return SUCCESS;
        } catch (Exception exc) {
            // Exceptions from connecting, writing, the read check or closing resources are logged
            // with their cause and mapped to FAIL.
            ctx.logError("Cannot transfer files to " + hostname + ". Please check the connection settings.", exc);
            return FAIL;
        }
    }

    private static OverthereFile uploadFile(OverthereConnection connection) {
        // The connection chooses where the temp file goes, using the prefix
        // "hostconnection-remote" and the suffix ".txt".
        OverthereFile fileToUpload = connection.getTempFile("hostconnection-remote", ".txt");
        // Writing the fixed text as UTF-8 is the upload itself; any failure here propagates to the
        // catch in execute.
        OverthereUtils.write("Contents of host connection test file", "UTF-8", fileToUpload);
        return fileToUpload;
    }

    private static void tryCanGetFilePermissions(OverthereFile uploadedFile) {
        // An unreadable file counts as a failed transfer: throwing here makes execute return FAIL.
        if (!uploadedFile.canRead()) {
            throw new RuntimeException("Cannot check read permission for file just uploaded");
        }
    }

    @Override
    public Satellite getSatellite() {
        return host.getSatellite();
    }
}
