/*
 * Wraps a configuration item's property map as a host that can open a connection, report its
 * satellite and build its connection-check task. getConnection reads protocol and
 * temporaryDirectoryPath on every call and passes the current values to
 * OverthereConnection.getConnection. checkConnection lists a command check first and then a
 * file-transfer check, both built on this host.
 */
package com.torrotro.deployit.plugin.overthere;

import com.torrotro.deployit.plugin.api.flow.Step;
import com.torrotro.deployit.plugin.api.udm.BaseConfigurationItem;
import com.torrotro.deployit.plugin.overthere.step.CheckCommandExecutionStep;
import com.torrotro.deployit.plugin.overthere.step.CheckFileTransferStep;
import com.torrotro.overthere.OverthereConnection;
import com.torrotro.xlplatform.satellite.Satellite;

import java.util.List;

/**
 * A host reached through a connection of its protocol, with its properties: address, protocol,
 * connectionType, username, password, temporaryDirectoryPath and satellite.
 */
public class Host extends BaseConfigurationItem {

    public OverthereConnection getConnection() {
        return OverthereConnection.getConnection(getProperty("protocol"), getTemporaryDirectoryPath());
    }

    public String getTemporaryDirectoryPath() {
        return getProperty("temporaryDirectoryPath");
    }

    public Satellite getSatellite() {
        return getProperty("satellite");
    }

    /**
     * Control task: the steps that check that commands run and files transfer on this host.
     */
    public List<Step> checkConnection() {
        // List.of gives an unmodifiable list, so a caller that wants to reorder the steps must
        // copy it first.
        return List.of(new CheckCommandExecutionStep(this), new CheckFileTransferStep(this));
    }
}
