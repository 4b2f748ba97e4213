package com.evvolin.kiosoft2.models;

/** The server's answer to a language choice. */
public class SelectLanguageResponse {
  private int status;
  private String message;

  public int getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }
}
