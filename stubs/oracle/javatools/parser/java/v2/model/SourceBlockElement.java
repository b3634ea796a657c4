/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * an element that may stand in a block.
 */
package oracle.javatools.parser.java.v2.model;

public interface SourceBlockElement extends SourceElement {
}
