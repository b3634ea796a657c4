/*
 * Stand-in for the Java tools' Java parser (oracle.javatools.parser.java.v2): shared constants.
 */
package oracle.javatools.parser.java.v2;

public interface JavaConstants {
  String[] EMPTY_STRING_ARRAY = new String[0];
}
