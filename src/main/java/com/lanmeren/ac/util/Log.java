package com.lanmeren.ac.util;

/**
 * Logger that discards every message.
 */
public final class Log {

  /**
   * Shared instance. Every method discards its argument, so errors passed here leave no record.
   */
  private static Log log = new Log();

  public static Log getLogger() {
    return log;
  }

  public void error(Throwable error) {
    // Intentionally does nothing.
  }

  public void warn(String message) {
    // Intentionally does nothing.
  }

  public void warn(String message, Throwable error) {
    // Intentionally does nothing.
  }

  public void debug(Throwable error) {
    // Intentionally does nothing.
  }

  public void debug(String message, Throwable error) {
    // Intentionally does nothing.
  }

}
