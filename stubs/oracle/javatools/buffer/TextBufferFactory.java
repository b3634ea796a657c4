/*
 * Stand-in for the Java tools' oracle.javatools.buffer.TextBufferFactory.
 */
package oracle.javatools.buffer;

public final class TextBufferFactory {
  private TextBufferFactory() {
  }

  public static TextBuffer createTextBuffer() {
    return new TextBuffer();
  }

  public static TextBuffer createArrayTextBuffer() {
    return new TextBuffer();
  }
}
