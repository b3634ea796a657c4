/*
 * Stand-in for the Java tools' Java model (oracle.javatools.parser.java.v2.model):
 * an element that owns a block.
 */
package oracle.javatools.parser.java.v2.model;

public interface SourceHasBlock extends SourceElement {
  SourceBlock getBlock();
}
