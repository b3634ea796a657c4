/*
 * Stand-in for the Java tools' Java parser (oracle.javatools.parser.java.v2): finds the classes,
 * packages and text buffers of a Java model.
 */
package oracle.javatools.parser.java.v2;

import java.net.URL;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;

public interface JavaProvider {
  JavaClass getClass(String fqName);

  JavaClass getClass(String fqPrefix, String name);

  JavaClass getClassByVMName(String fqVMName);

  JavaType getArrayType(JavaType componentType, int dimensions);

  JavaPackage getPackage(String fqName);

  TextBuffer getTextBuffer(URL url);
}
