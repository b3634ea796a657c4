/*
 * Stand-in for the Java tools' oracle.javatools.mt.annotation.CodeSharingSafe:
 * marks a member as safe to share between threads.
 */
package oracle.javatools.mt.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CodeSharingSafe {
  String value();
}
