package com.torrotro.xlplatform.satellite;

/**
 * Stand-in for the deployment server's plug-in API: a remote worker that can run steps.
 */
public interface Satellite {
}
