/*
 * Stand-in for the Java tools' oracle.javatools.parser.java.v2.JavaParser: reads
 * source text, with javaparser-core, into a full source file or a light model of its classes.
 */
package oracle.javatools.parser.java.v2;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.java.v2.internal.Reader;
import oracle.javatools.parser.java.v2.internal.symbol.JavaFileSym;
import oracle.javatools.parser.java.v2.model.SourceFile;

public final class JavaParser {
  private JavaParser() {
  }

  /** @return the language level files are read at when nothing else tells. */
  public static JdkVersion getJdkVersion() {
    return JdkVersion.JDK_10;
  }

  public static SourceFile parse(TextBuffer buffer, JdkVersion version) {
    return Reader.readFile(buffer.getString(), version);
  }

  /** @return the classes of the text by name, or null when it is no compilation unit. */
  public static JavaFileSym lightParse(TextBuffer buffer, URL url, JavaProvider provider, JdkVersion version) {
    Object[] names = Reader.readClassNames(buffer.getString());
    if (names == null)
      return null;
    List<Object[]> classes = new ArrayList<Object[]>();
    for (int i = 1; i < names.length; i++)
      classes.add((Object[])names[i]);
    return new JavaFileSym(url, provider, (String)names[0], classes);
  }
}
