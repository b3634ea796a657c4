/*
 * Declares how callers turn a class or source file's URL, or a text buffer already held in memory,
 * into its parsed Java model; of the four methods, only createSourceFile declares IOException.
 */
package oracle.jdeveloper.java;

import java.io.IOException;
import java.net.URL;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.SourceFile;

/**
 * Provides the Java model of class and source files.
 */
public interface JavaFileProvider {
  JavaFile getFile(URL url);

  SourceFile getSourceFile(URL sourceURL);

  SourceFile getSourceFile(TextBuffer textBuffer);

  SourceFile createSourceFile(URL sourceURL) throws IOException;
}
