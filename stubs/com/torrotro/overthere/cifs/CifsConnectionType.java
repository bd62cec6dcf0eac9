package com.torrotro.overthere.cifs;

/**
 * Small working replacement for the connection library: how a CIFS host runs commands.
 */
public enum CifsConnectionType {
    TELNET, WINRM_INTERNAL, WINRM_NATIVE
}
