/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * a source file, whose text buffer holds its text.
 */
package oracle.javatools.parser.java.v2.model;

import java.net.URL;
import java.util.List;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.write.SourceFileListener;
import oracle.javatools.parser.java.v2.write.SourcePreferences;
import oracle.javatools.parser.java.v2.write.SourceTransaction;

public interface SourceFile extends JavaFile, SourceElement {
  SourceFactory getFactory();

  SourcePackage getSourcePackage();

  List<String> getSourceImportNames();

  List<SourceClass> getSourceClasses();

  URL getURL();

  void setURL(URL url);

  /** @return the text buffer, holding the file's text as edited. */
  TextBuffer getTextBuffer();

  void pinTextBuffer(TextBuffer buffer);

  void unpinTextBuffer();

  JavaProvider getProvider();

  void setProvider(JavaProvider provider);

  void setPreferences(SourcePreferences preferences);

  boolean isExpired();

  void expire();

  SourceTransaction getTransaction();

  void addSourceFileListener(SourceFileListener listener);

  void clearCompiledInfo();
}
