/*
 * Stand-in for the Java tools' Java parser (oracle.javatools.parser.java.v2): the preferences that
 * source written by the model follows; this stand-in writes one style.
 */
package oracle.javatools.parser.java.v2.write;

public class SourcePreferences {
}
