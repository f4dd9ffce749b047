package com.ralsalor.ant.deployers;

import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.server.ws.client.Client;
import com.ralsalor.server.ws.client.ClientConfiguration;
import com.ralsalor.server.ws.client.DeployResponse;
import com.ralsalor.server.ws.client.LeveledMessage;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public abstract class AbstractDeployerTask extends Task {

  private File deployable;

  private String ralsalorServerHost;
  
  
  @Override
  public void execute() throws BuildException {
    validate();
    
    try {
      ClientConfiguration clientConfiguration = new ClientConfiguration(getRalsalorServerHost());
      Client client = new Client(clientConfiguration);
      DeployResponse deployResponse = deploy(client);
      
      logDeployResponse(deployResponse);
    } catch (MalformedURLException e) {
      throw new BuildException("Invalid Ralsalor server host.", e, getLocation());
    } catch (URISyntaxException e) {
      throw new BuildException("Invalid Ralsalor server host.", e, getLocation());
    }
  }
  
  private void logDeployResponse(DeployResponse response) {
    for (LeveledMessage printableResponse : response.getMessages()) {
      getLogger().getLogger().logp(printableResponse.getLevel(), AbstractDeployerTask.class.getName(), "logDeployResponse", printableResponse.getMessage());
    }
  }
  
  protected abstract DeployResponse deploy(Client client);
  
  protected abstract RalsalorServerLogger getLogger();
  

  private void validate() {
    if (getDeployable() == null) {
      throw new BuildException("The attribute 'deployable' must be set.", getLocation());
    }
    
    if (!getDeployable().exists()) {
      throw new BuildException("File " + getDeployable() + " not found.", getLocation());
    }
  }
  

  public File getDeployable() {
    return deployable;
  }

  public void setDeployable(File deployable) {
    this.deployable = deployable;
  }
  
  public void setRalsalorServerHost(String ralsalorServerHost) {
    this.ralsalorServerHost = ralsalorServerHost;
  }
  
  public String getRalsalorServerHost() {
    if (ralsalorServerHost == null) {
      ralsalorServerHost = "http://localhost:8080";
    }
    
    return ralsalorServerHost;
  }


}
