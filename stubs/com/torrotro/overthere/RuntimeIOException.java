package com.torrotro.overthere;

/**
 * Small working replacement for the connection library: the unchecked failure of a connection.
 */
public class RuntimeIOException extends RuntimeException {
    public RuntimeIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
