package com.torrotro.overthere;

import java.io.File;

/**
 * Small working replacement for the connection library: a file on this machine.
 */
public class OverthereFile {
    private final File file;

    OverthereFile(File file) {
        this.file = file;
    }

    public String getPath() {
        return file.getPath();
    }

    public boolean canRead() {
        return file.canRead();
    }
}
