/*
 * Stand-in for the Java tools' Java parser (oracle.javatools.parser.java.v2): a JavaProvider whose
 * look-ups can be interrupted, and that reaches the source elements of classes.
 */
package oracle.javatools.parser.java.v2;

import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.SourceClass;

public interface JavaProvider2 extends JavaProvider {
  JavaClass getClassInterruptibly(String fqName) throws InterruptedException;

  JavaClass getClassInterruptibly(String fqPrefix, String name) throws InterruptedException;

  JavaClass getClassByVMNameInterruptibly(String fqVMName) throws InterruptedException;

  SourceClass getSourceClass(String fqName);

  SourceClass getSourceClassInterruptibly(String fqName) throws InterruptedException;
}
