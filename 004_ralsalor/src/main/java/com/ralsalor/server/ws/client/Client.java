package com.ralsalor.server.ws.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * The client of the Ralsalor server's web services.
 */
public class Client {

  private final ClientConfiguration configuration;

  public Client(ClientConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * Uploads an application deployable (.wlapp) to the server's deploy service.
   * The server answers with one message a line, its level and its text apart by a tab.
   *
   * @param deployable the deployable file
   * @return the server's messages
   * @throws IOException when the server can't be reached or gives no messages
   */
  public DeployResponse deployApplication(File deployable) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) configuration.getDeployURL().openConnection();
    try {
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      connection.setFixedLengthStreamingMode(deployable.length());
      try (OutputStream out = connection.getOutputStream()) {
        Files.copy(deployable.toPath(), out);
      }
      int status = connection.getResponseCode();
      List<LeveledMessage> messages = new ArrayList<LeveledMessage>();
      InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
      if (in != null) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
          for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            messages.add(parseMessage(line));
          }
        }
      }
      if (status >= HttpURLConnection.HTTP_BAD_REQUEST && messages.isEmpty()) {
        throw new IOException("The Ralsalor server answered " + status + " " + connection.getResponseMessage() + ".");
      }
      return new DeployResponse(messages);
    } finally {
      connection.disconnect();
    }
  }

  private static LeveledMessage parseMessage(String line) throws IOException {
    int tab = line.indexOf('\t');
    try {
      return new LeveledMessage(Level.parse(line.substring(0, Math.max(tab, 0))), line.substring(tab + 1));
    } catch (IllegalArgumentException e) {
      throw new IOException("Unexpected answer from the Ralsalor server: " + line, e);
    }
  }
}
