package com.ralsalor.server.ws.client;

import java.util.logging.Level;

/**
 * A message of the server's reply, with the level it is logged at.
 */
public class LeveledMessage {

  private final Level level;

  private final String message;

  public LeveledMessage(Level level, String message) {
    this.level = level;
    this.message = message;
  }

  public Level getLevel() {
    return level;
  }

  public String getMessage() {
    return message;
  }
}
