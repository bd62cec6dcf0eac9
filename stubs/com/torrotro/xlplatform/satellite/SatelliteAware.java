package com.torrotro.xlplatform.satellite;

import com.torrotro.deployit.plugin.api.flow.Step;

/**
 * Stand-in for the deployment server's plug-in API: a step that names the satellite it runs on.
 */
public interface SatelliteAware extends Step {
    Satellite getSatellite();
}
