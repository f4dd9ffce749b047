package com.ralsalor.server.ws.client;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Where the Ralsalor server's web services are: the server host (e.g. http://localhost:8080),
 * with the context path the server runs under, if any.
 */
public class ClientConfiguration {

  private static final String DEPLOY_PATH = "/ws/deploy";

  private final URL deployURL;

  /**
   * @param serverHost the server's URL
   * @throws MalformedURLException when the host is no URL of a known protocol
   * @throws URISyntaxException when the host is not a valid URI
   */
  public ClientConfiguration(String serverHost) throws MalformedURLException, URISyntaxException {
    String host = serverHost.endsWith("/") ? serverHost.substring(0, serverHost.length() - 1) : serverHost;
    deployURL = new URL(host + DEPLOY_PATH);
    deployURL.toURI();
  }

  /**
   * @return the URL of the server's deploy service
   */
  public URL getDeployURL() {
    return deployURL;
  }
}
