/*
 * Stand-in for the Java tools' text buffer, oracle.javatools.buffer.TextBuffer:
 * the text of a file, guarded by a read-write lock.
 */
package oracle.javatools.buffer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TextBuffer {
  private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
  private String _text = "";

  TextBuffer() {
  }

  public void readLock() {
    _lock.readLock().lock();
  }

  public void readUnlock() {
    _lock.readLock().unlock();
  }

  /** Replaces the text with what the reader gives. */
  public void read(Reader reader) throws IOException {
    StringBuilder text = new StringBuilder();
    char[] chars = new char[8192];
    for (int n; (n = reader.read(chars)) >= 0;)
      text.append(chars, 0, n);
    setString(text.toString());
  }

  /** Writes the text to the writer. */
  public void write(Writer writer) throws IOException {
    writer.write(getString());
  }

  public String getString() {
    return _text;
  }

  public void setString(String text) {
    _lock.writeLock().lock();
    try {
      _text = text;
    }
    finally {
      _lock.writeLock().unlock();
    }
  }
}
