/*
 * Stand-in for the Java tools' oracle.javatools.parser.java.v2.common.AbstractPackage:
 * the base of package models, equal when their qualified names are.
 */
package oracle.javatools.parser.java.v2.common;

import java.util.Collection;

import oracle.javatools.parser.java.v2.model.JavaPackage;

public abstract class AbstractPackage implements JavaPackage {
  public abstract Collection<JavaPackage> getPackages();

  public boolean equals(Object o) {
    return o instanceof JavaPackage && getQualifiedName().equals(((JavaPackage)o).getQualifiedName());
  }

  public int hashCode() {
    return getQualifiedName().hashCode();
  }

  public String toString() {
    return getQualifiedName();
  }
}
