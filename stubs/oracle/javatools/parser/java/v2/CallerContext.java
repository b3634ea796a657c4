/*
 * Stand-in for the Java tools' Java parser (oracle.javatools.parser.java.v2): the place in a source
 * file that names in a type are resolved from.
 */
package oracle.javatools.parser.java.v2;

import oracle.javatools.parser.java.v2.model.SourceFile;

public final class CallerContext {
  private final SourceFile _file;

  private CallerContext(SourceFile file) {
    _file = file;
  }

  /**
   * @param file the file whose provider and imports resolve names.
   * @param isStatic whether the context is static; it does not change how
   * type names resolve.
   */
  public static CallerContext createContext(SourceFile file, boolean isStatic) {
    return new CallerContext(file);
  }

  public SourceFile getSourceFile() {
    return _file;
  }
}
