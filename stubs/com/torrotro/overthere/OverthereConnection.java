package com.torrotro.overthere;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Small working replacement for the connection library: a connection to this machine (protocol
 * "local") that runs commands and hands out temporary files, removed again on close. Every other
 * protocol is refused, as those hosts are not to be had here.
 */
public class OverthereConnection implements Closeable {
    private final String temporaryDirectoryPath;
    private File sessionDirectory;
    private int tempFileCount;

    protected OverthereConnection(String temporaryDirectoryPath) {
        this.temporaryDirectoryPath = temporaryDirectoryPath;
    }

    public static OverthereConnection getConnection(String protocol, String temporaryDirectoryPath) {
        // Only the local protocol connects in this stub. The connection library itself also
        // connects over other protocols, such as cifs.
        if (!"local".equals(protocol)) {
            throw new RuntimeIOException("Cannot connect with protocol [" + protocol + "]: only local connections can be made here", null);
        }
        return new OverthereConnection(temporaryDirectoryPath);
    }

    public OperatingSystemFamily getHostOperatingSystem() {
        return File.separatorChar == '\\' ? OperatingSystemFamily.WINDOWS : OperatingSystemFamily.UNIX;
    }

    public OverthereFile getTempFile(String prefix, String suffix) {
        return getTempFile(prefix + ++tempFileCount + suffix);
    }

    public OverthereFile getTempFile(String name) {
        if (sessionDirectory == null) {
            String path = temporaryDirectoryPath != null ? temporaryDirectoryPath : getHostOperatingSystem().getDefaultTemporaryDirectoryPath();
            try {
                sessionDirectory = Files.createTempDirectory(Path.of(path), "overthere").toFile();
            } catch (IOException exc) {
                throw new RuntimeIOException("Cannot create a temporary directory in " + path, exc);
            }
        }
        return new OverthereFile(new File(sessionDirectory, name));
    }

    public int execute(OverthereExecutionOutputHandler stdoutHandler, OverthereExecutionOutputHandler stderrHandler, CmdLine cmdLine) {
        try {
            Process process = new ProcessBuilder(cmdLine.getArguments()).start();
            Thread stderrReader = new Thread(() -> handleLines(process.getErrorStream(), stderrHandler));
            stderrReader.start();
            handleLines(process.getInputStream(), stdoutHandler);
            stderrReader.join();
            return process.waitFor();
        } catch (IOException | InterruptedException exc) {
            throw new RuntimeIOException("Cannot execute " + cmdLine.getArguments(), exc);
        }
    }

    private static void handleLines(InputStream stream, OverthereExecutionOutputHandler handler) {
        new BufferedReader(new InputStreamReader(stream)).lines().forEach(handler::handleLine);
    }

    @Override
    public void close() {
        if (sessionDirectory != null) {
            for (File file : sessionDirectory.listFiles()) {
                file.delete();
            }
            sessionDirectory.delete();
        }
    }
}
