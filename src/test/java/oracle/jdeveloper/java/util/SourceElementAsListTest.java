/*
 * Parses small sources through a ProviderContext and checks SourceElementAsList.
 * SourceElementAsList flattens a parse tree into a list in document order, starting with the
 * element given, and selects from that list by class, by symbol kind or by a set of kinds. Its
 * filter methods then narrow a list already made, by name, class or kind. The second test shows
 * that the walk also reaches declarations inside method bodies and statements.
 */
package oracle.jdeveloper.java.util;

import static oracle.jdeveloper.java.locator.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceHasName;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;
import oracle.jdeveloper.java.provider.ProviderContext;
import oracle.jdeveloper.java.provider.ProviderTestSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SourceElementAsListTest {
  @TempDir
  File tmp;

  /**
   * Casts every element to SourceHasName, so it only suits lists whose elements all have names.
   */
  private static List<String> names(List<SourceElement> elements) {
    return elements.stream().map(e -> ((SourceHasName)e).getName()).collect(Collectors.toList());
  }

  @Test
  void flattenAndFilterAParsedFile() throws Exception {
    File src = dir(new File(tmp, "src"), "r/Shapes.java",
                   "package r;\nclass Shapes {\n  int size;\n  void draw(int times) {\n    size++;\n  }\n"
                   + "  static class Circle {\n    void draw() {}\n  }\n}\n");
    ProviderContext context = new ProviderContext();
    // Built only so that the context can reach the source folder; the provider itself is not kept.
    new ProviderTestSupport(context, src, new File(tmp, "classes"), false);
    SourceFile file = context.getSourceFile(url(new File(src, "r/Shapes.java")), JdkVersion.JDK_1_8);
    SourceClass shapes = file.getSourceClasses().get(0);

    List<SourceElement> all = SourceElementAsList.asList(file);
    assertSame(file, all.get(0));
    // The walk goes below declarations into method blocks.
    assertTrue(all.contains(shapes) && all.contains(shapes.getSourceMethods().get(0).getBlock()));
    // No element appears twice.
    assertEquals(all.size(), all.stream().distinct().count());

    assertEquals(List.of("draw", "draw"), names(SourceElementAsList.asList(file, SourceMethod.class)));
    assertEquals(List.of("Shapes", "Circle"), names(SourceElementAsList.asList(file, SourceClass.class)));
    // Symbol kinds are taken from parsed elements rather than written as constants.
    int methodKind = shapes.getSourceMethods().get(0).getSymbolKind();
    int classKind = shapes.getSymbolKind();
    assertEquals(2, SourceElementAsList.asList(file, methodKind).size());
    // A kind array matches any listed kind and keeps document order, so classes and methods come
    // interleaved rather than grouped by kind.
    assertEquals(List.of("Shapes", "draw", "Circle", "draw"),
                 names(SourceElementAsList.asList(file, new int[] { classKind, methodKind })));

    List<SourceElement> members = SourceElementAsList.asList(shapes, SourceMember.class);
    // Five elements: Shapes itself, the size declaration, draw, Circle and Circle's draw. The
    // starting element is included when it matches.
    assertEquals(5, members.size());
    assertEquals(List.of("Circle"), names(SourceElementAsList.filterNamedElements(members, "Circle")));
    assertEquals(2, SourceElementAsList.filterNamedElements(members, "draw").size());
    List<SourceElement> fields = SourceElementAsList.filterByClass(members, SourceFieldDeclaration.class);
    assertEquals(List.of(shapes.getSourceFieldDeclarations().get(0)), fields);
    assertEquals(List.of("Shapes", "Circle"), names(SourceElementAsList.filterBySymbolKind(members, classKind)));
  }

  @Test
  void findsWhatIsNestedInStatementsRead() throws Exception {
    File src = dir(new File(tmp, "src"), "z/Tab.java", "package z;\nclass Tab {\n  void run(int x) {\n"
                   + "    for (int i = 0; i < x; i++) {\n      int base = i;\n      try { base++; } finally { x--; }\n    }\n  }\n}\n");
    ProviderContext context = new ProviderContext();
    new ProviderTestSupport(context, src, new File(tmp, "classes"), false);
    SourceFile file = context.getSourceFile(url(new File(src, "z/Tab.java")), JdkVersion.JDK_1_8);

    // The parameter x counts as a local variable, while the for-loop variable i is not in the
    // result.
    assertEquals(List.of("x", "base"), names(SourceElementAsList.asList(file, SourceLocalVariable.class)));
    List<SourceElement> base = SourceElementAsList.filterNamedElements(SourceElementAsList.asList(file), "base");
    assertTrue(base.size() == 1 && base.get(0) instanceof SourceLocalVariable);
    List<SourceElement> tries = SourceElementAsList.asList(file, SourceTryStatement.class);
    // toString gives the statement's source text as written.
    assertEquals("try { base++; } finally { x--; }", tries.get(0).toString());
  }
}
