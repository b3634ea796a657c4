/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * an initializer of a class.
 */
package oracle.javatools.parser.java.v2.model;

public interface SourceClassInitializer extends SourceMember, SourceHasBlock {
}
