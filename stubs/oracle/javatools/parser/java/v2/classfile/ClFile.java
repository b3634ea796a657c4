/*
 * Stand-in for the Java tools' oracle.javatools.parser.java.v2.classfile.ClFile:
 * the model of a class file, holding its one class.
 */
package oracle.javatools.parser.java.v2.classfile;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;

import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaFile;

public class ClFile implements JavaFile {
  private final JavaClass _class;
  private final URL _url;

  public ClFile(JavaClass javaClass, URL url) {
    _class = javaClass;
    _url = url;
  }

  public JavaClass getPrimaryClass() {
    return _class;
  }

  public Collection<JavaClass> getClasses() {
    return Collections.singletonList(_class);
  }

  public URL getURL() {
    return _url;
  }
}
