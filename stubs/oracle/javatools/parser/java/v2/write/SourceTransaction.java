/*
 * Stand-in for the Java tools' Java parser (oracle.javatools.parser.java.v2): a set of changes made to a
 * source file together; this stand-in changes files at once, outside transactions.
 */
package oracle.javatools.parser.java.v2.write;

public interface SourceTransaction {
}
