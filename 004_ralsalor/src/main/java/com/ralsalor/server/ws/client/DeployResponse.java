package com.ralsalor.server.ws.client;

import java.util.List;

/**
 * The server's reply to a deploy: its messages, in the order it gave them.
 */
public class DeployResponse {

  private final List<LeveledMessage> messages;

  public DeployResponse(List<LeveledMessage> messages) {
    this.messages = messages;
  }

  public List<LeveledMessage> getMessages() {
    return messages;
  }
}
