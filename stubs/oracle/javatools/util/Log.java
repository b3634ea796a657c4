/*
 * Stand-in for the Java tools' oracle.javatools.util.Log: traces through java.util.logging.
 */
package oracle.javatools.util;

import java.util.logging.Logger;

public class Log {
  private final Logger _logger;

  public Log(String name) {
    _logger = Logger.getLogger(name);
  }

  public void trace(String message) {
    _logger.finest(message);
  }
}
