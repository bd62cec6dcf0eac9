package com.torrotro.overthere;

/**
 * Small working replacement for the connection library: the operating system family of a host.
 */
public enum OperatingSystemFamily {
    WINDOWS("C:\\windows\\temp"), UNIX("/tmp");

    private final String defaultTemporaryDirectoryPath;

    OperatingSystemFamily(String defaultTemporaryDirectoryPath) {
        this.defaultTemporaryDirectoryPath = defaultTemporaryDirectoryPath;
    }

    public String getDefaultTemporaryDirectoryPath() {
        return defaultTemporaryDirectoryPath;
    }
}
