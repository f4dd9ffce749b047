package com.ralsalor.ant.deployers;

import com.ralsalor.common.log.RalsalorLogger.MessagesBundles;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.server.ws.client.Client;
import com.ralsalor.server.ws.client.DeployResponse;

import java.io.IOException;

import org.apache.tools.ant.BuildException;

/**
 * Deploys an application deployable (.wlapp), as the application builder makes it,
 * to the Ralsalor server. Its Ant name is in defaults.properties beside it.
 */
public class ApplicationDeployerTask extends AbstractDeployerTask {

  private static final RalsalorServerLogger logger = new RalsalorServerLogger(ApplicationDeployerTask.class, MessagesBundles.BUILD_TOOLS_SERVER_BUNDLE);

  @Override
  protected DeployResponse deploy(Client client) {
    logger.info("deploy", "logger.deployingApplication", getDeployable(), getRalsalorServerHost());
    try {
      return client.deployApplication(getDeployable());
    } catch (IOException e) {
      throw new BuildException("Failed to deploy " + getDeployable() + ": " + e.getMessage(), e, getLocation());
    }
  }

  @Override
  protected RalsalorServerLogger getLogger() {
    return logger;
  }
}
