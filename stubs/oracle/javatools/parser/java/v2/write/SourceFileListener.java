/*
 * Stand-in for the Java tools' Java parser (oracle.javatools.parser.java.v2): hears of changes to a source file.
 */
package oracle.javatools.parser.java.v2.write;

import oracle.javatools.parser.java.v2.model.SourceFile;

public interface SourceFileListener {
  void expiredUpdate(SourceFile file);

  void changeUpdate(SourceFile file, SourceTransaction transaction);
}
