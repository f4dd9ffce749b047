/*
 * Ant task for the deploy runs: starts the stand-in of the Ralsalor server's deploy
 * service (DeployServer) in the Ant process, on a free port of the loopback address,
 * and sets the named property to its server host.
 */
package com.ralsalor.stubs.server;

import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class StartServerTask extends Task {

    private String property;

    public void setProperty(String property) {
        this.property = property;
    }

    @Override
    public void execute() throws BuildException {
        try {
            DeployServer server = DeployServer.start();
            getProject().setNewProperty(property, server.getServerHost());
            log("Ralsalor server stand-in listening at " + server.getServerHost());
        } catch (IOException e) {
            throw new BuildException("Could not start the Ralsalor server stand-in.", e, getLocation());
        }
    }
}
