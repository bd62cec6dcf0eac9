package com.torrotro.overthere.util;

import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.RuntimeIOException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Small working replacement for the connection library: helpers on files and paths.
 */
public class OverthereUtils {
    public static void write(String contents, String charsetName, OverthereFile file) {
        try {
            Files.writeString(Path.of(file.getPath()), contents, Charset.forName(charsetName));
        } catch (IOException exc) {
            throw new RuntimeIOException("Cannot write " + file.getPath(), exc);
        }
    }

    public static String getName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
