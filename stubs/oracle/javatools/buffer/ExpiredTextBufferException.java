/*
 * Stand-in for the Java tools' oracle.javatools.buffer.ExpiredTextBufferException:
 * thrown when the text buffer of an expired file is asked for.
 */
package oracle.javatools.buffer;

public class ExpiredTextBufferException extends RuntimeException {
  public ExpiredTextBufferException() {
  }
}
