/*
 * Exercises SourceUtils, the helpers that add imports, classes, members, comments and statements
 * to a parsed source model. Before each test, a fresh temporary folder gets Target.java and
 * Api.java, and a provider is built over it with the running JDK on its class path. Each test
 * edits the parsed files, writes them back through the provider's context and compares the written
 * text; most tests also compile that text with the system compiler, so it must be valid Java.
 * Placement helpers take an anchor element and a flag that chooses before or after it.
 */
package oracle.jdeveloper.java.util;

import static oracle.jdeveloper.java.locator.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassBody;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceHasBlock;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;
import oracle.jdeveloper.java.provider.ProviderContext;
import oracle.jdeveloper.java.provider.ProviderTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SourceUtilsTest {
  @TempDir
  File tmp;
  File src;
  ProviderTestSupport provider;
  SourceFile file;
  SourceClass target;

  @BeforeEach
  void setUp() throws Exception {
    src = dir(new File(tmp, "src"), "q/Target.java",
              "package q;\n\n/** The target. */\npublic class Target {\n  public Target(String s) {\n  }\n\n"
              + "  // works\n  public void work(int n) {\n    int x = n;\n  }\n}\n",
              "q/Api.java", "/* Api. */\npackage q;\n\npublic interface Api {\n}\n");
    // The JDK is on the path so that java.lang.String and java.lang.Integer resolve when
    // constructors are looked up by type.
    provider = new ProviderTestSupport(new ProviderContext(), src, new File(tmp, "classes"), true);
    file = provider.getSourceFile(url(new File(src, "q/Target.java")));
    target = file.getSourceClasses().get(0);
  }

  /** Writes the file back through the provider's context and reads the text written. */
  private String written(SourceFile sourceFile) throws Exception {
    assertTrue(provider.getConteXt().writeSourceFile(sourceFile));
    // Reads back from the file the model's URL names, so the text is what landed on disk.
    return Files.readString(new File(sourceFile.getURL().toURI()).toPath());
  }

  /** Compiles the written sources, so that their text is Java. */
  private void compiles() throws Exception {
    // Reads both sources from disk after writing and compiles them into a separate out folder; a
    // nonzero compiler result fails the test.
    ProviderTestSupport.compile(tmp, new File(tmp, "out"), "q/Target.java", Files.readString(new File(src, "q/Target.java").toPath()),
                                "q/Api.java", Files.readString(new File(src, "q/Api.java").toPath()));
  }

  @Test
  void importsClassesAndInterfaces() throws Exception {
    // The import goes after the package line and ahead of the class doc comment, with a blank line
    // on each side.
    SourceUtils.addImport(file, "java.util.List");
    SourceClass extra = SourceUtils.addClass(file, "Extra", Modifier.FINAL);
    // The superclass is given as text and written as given, type arguments included.
    SourceUtils.setSuperclass(extra, "java.util.ArrayList<String>");
    SourceClass marker = SourceUtils.addInterface(file, "Marker", 0);
    // On a class, a super interface becomes an implements clause; on the interface Marker below,
    // it becomes extends.
    SourceUtils.addSuperInterface(extra, "Marker");
    SourceUtils.addSuperInterface(marker, "java.io.Serializable");
    SourceFile apiFile = provider.getSourceFile(url(new File(src, "q/Api.java")));
    SourceUtils.addImport(apiFile, "java.util.Map");
    // In Api.java a block comment precedes the package line; it stays first, and the import still
    // follows the package line.
    assertEquals("/* Api. */\npackage q;\n\nimport java.util.Map;\n\npublic interface Api {\n}\n", written(apiFile));
    String text = written(file);
    assertTrue(text.startsWith("package q;\n\nimport java.util.List;\n\n/** The target. */\npublic class Target {"), text);
    // The added classes carry no public modifier, which lets them share Target.java with the
    // public class.
    assertTrue(text.contains("\nfinal class Extra extends java.util.ArrayList<String> implements Marker {\n}\n"), text);
    assertTrue(text.contains("\ninterface Marker extends java.io.Serializable {\n}\n"), text);
    compiles();
  }

  @Test
  void constructorsAndMethods() throws Exception {
    // Methods are matched by name and parameter type names, so the same name with long finds
    // nothing.
    SourceMethod work = SourceUtils.getMethod(target, "work", new String[] { "int" });
    assertNotNull(work);
    assertNull(SourceUtils.getMethod(target, "work", new String[] { "long" }));
    // getSourceConstructor matches resolved types, not type names.
    SourceMethod withString = target.getSourceConstructor(new JavaType[] { provider.getClass("java.lang.String") });
    assertEquals(1, withString.getSourceParameters().size());
    assertNull(target.getSourceConstructor(new JavaType[] { provider.getClass("java.lang.Integer") }));
    // Without an anchor, the new constructor lands ahead of the existing one, as the order checked
    // below shows.
    SourceMethod noArgs = SourceUtils.addConstructor(target, Modifier.PUBLIC);
    assertSame(noArgs, SourceUtils.getDefaultConstructor(target));
    // With false the constructor goes after the anchor work; true would place it before.
    SourceMethod second = SourceUtils.addConstructor(target, Modifier.PRIVATE, work, false);
    SourceUtils.addMethodParameter(second, "int", "a");
    SourceUtils.addMethodParameter(second, "long", "b");
    assertEquals("b", SourceUtils.getMethodParameter(second, 1).getName());
    assertNull(SourceUtils.getMethodParameter(second, 2));
    SourceMethod count = SourceUtils.addMethod(target, "int", "count", Modifier.PUBLIC);
    SourceUtils.addReturn(count.getBlock(), "0");
    // A null anchor with true puts the method first among the members.
    SourceMethod first = SourceUtils.addMethod(target, "void", "first", 0, null, true);
    SourceMethod beforeWork = SourceUtils.addMethod(target, "void", "beforeWork", 0, work, true);
    SourceMethod made = SourceUtils.createMethod(target, "void", "made", Modifier.PROTECTED);
    // createMethod makes a detached method; addMember places it after count and returns it.
    assertSame(made, SourceUtils.addMember(target, made, count, false));
    // The abstract modifier leaves the method without a body block.
    assertNull(SourceUtils.createMethod(target, "void", "shape", Modifier.PUBLIC | Modifier.ABSTRACT).getBlock());
    SourceMethod last = SourceUtils.createConstructor(target, 0);
    SourceUtils.addMethodParameter(last, "char", "c");
    // A null anchor with false appends, so Target(char c) follows made.
    SourceUtils.addMember(target, last, null, false);
    SourceUtils.addThrows(work, "java.io.IOException");
    SourceUtils.addThrows(work, "java.lang.IllegalStateException");
    // Only IllegalStateException is left in the throws clause, as the text check confirms.
    SourceUtils.removeThrows(work, "java.io.IOException");
    SourceMethod main = SourceUtils.addMainMethod(target);
    // The main method is written with the qualified parameter type java.lang.String[].
    assertSame(main, SourceUtils.getMainMethod(target));
    assertEquals("java.lang.String[]", SourceUtils.getType(file.getProvider(), "java.lang.String[]").getQualifiedName());
    assertSame(SourceUtils.getFactory(target), file.getFactory());

    SourceFile apiFile = provider.getSourceFile(url(new File(src, "q/Api.java")));
    SourceClass api = apiFile.getSourceClasses().get(0);
    // In an interface, a method with no modifiers is written without a body and ends in ';', while
    // the static one gets a body.
    SourceUtils.addMethod(api, "void", "run", 0);
    SourceUtils.addMethod(api, "int", "helper", Modifier.STATIC);
    SourceUtils.addReturn(SourceUtils.getMethod(api, "helper", null).getBlock(), "1");

    String text = written(file);
    // Constructors are in getSourceMethods too; index 2 is the original Target(String)
    // constructor.
    assertEquals(List.of(first, noArgs, target.getSourceMethods().get(2), beforeWork, work, second, count, made),
                 target.getSourceMethods().subList(0, 8));
    assertTrue(text.contains("  void first() {\n  }\n\n  public Target() {\n  }\n\n  public Target(String s) {"), text);
    assertTrue(text.contains("  // works\n  public void work(int n) throws java.lang.IllegalStateException {\n    int x = n;\n  }\n\n"
                             + "  private Target(int a, long b) {\n  }\n"), text);
    assertTrue(text.contains("  public int count() {\n    return 0;\n  }\n\n  protected void made() {\n  }\n\n  Target(char c) {\n  }\n"), text);
    assertTrue(text.contains("  public static void main(java.lang.String[] args) {\n  }\n}\n"), text);
    String apiText = written(apiFile);
    assertTrue(apiText.contains("  void run();\n\n  static int helper() {\n    return 1;\n  }\n"), apiText);
    compiles();
  }

  @Test
  void fieldsInitializersAndComments() throws Exception {
    // The initializer is given as text; null leaves the field without one.
    SourceUtils.addField(target, "int", "total", Modifier.PRIVATE, "0");
    // A name list declares both variables in one declaration.
    SourceUtils.addField(target, "int", "a, b", Modifier.PROTECTED, null);
    SourceFieldDeclaration name = SourceUtils.createField(target, "String name", Modifier.PRIVATE);
    // createField only builds the declaration, so it is added to the field list by hand.
    target.getSourceFieldDeclarations().add(name);
    // Text that does not declare a field yields null.
    assertNull(SourceUtils.createField(target, "void m() {}"));
    SourceBlock block = SourceUtils.createBlock(target);
    // The block is filled after it is attached, and its statements still reach the written text.
    SourceUtils.addStaticClassInitializer(target, block);
    SourceUtils.addLineComment(block, " in a block");
    SourceUtils.addBlankLine(block);
    // The statement text has no semicolon; one is added on writing.
    SourceUtils.addExpressionStatement(block, "System.gc()");

    SourceMethod work = SourceUtils.getMethod(target, "work", new String[] { "int" });
    // The doc comment goes below the existing line comment, right above the declaration, and the
    // tag is written on its own line.
    SourceDocComment doc = SourceUtils.addDocComment(work, "Does the work.");
    SourceUtils.addDocTag(doc, "param", "n how much");
    SourceClassBody body = (SourceClassBody)SourceElementAsList.asList(target, SourceClassBody.class).get(0);
    // Appended to the class body after the static initializer, just before the closing brace.
    SourceUtils.addLineComment(body, " the end");
    SourceUtils.addBlankLine(body);
    // With true, the line comment goes above every comment already before work.
    SourceUtils.addLineComment(work, true, " before work");
    SourceUtils.addBlankLine(work, false);
    SourceUtils.addLineComment(work.getBlock(), " in work");

    String text = written(file);
    // the comment above work stays; a blank line added shows beside the one between members
    assertTrue(text.contains("  // before work\n  // works\n  /**\n   * Does the work.\n   * @param n how much\n   */\n"
                             + "  public void work(int n) {\n    int x = n;\n    // in work\n  }\n\n\n"
                             + "  private int total = 0;\n\n  protected int a, b;\n\n  private String name;\n\n"
                             + "  static {\n    // in a block\n\n    System.gc();\n  }\n\n  // the end\n\n}\n"), text);
    compiles();
  }

  @Test
  void statementsInABlock() throws Exception {
    SourceMethod m = SourceUtils.addMethod(target, "int", "run", 0);
    SourceUtils.addMethodParameter(m, "java.util.List<Integer>", "list");
    SourceBlock b = m.getBlock();
    SourceUtils.addLocalVariableDeclaration(b, "int", "i", "1");
    // The cast picks the overload that takes an expression; null leaves s without an initializer.
    SourceUtils.addLocalVariableDeclaration(b, "String", "s", (SourceExpression)null);
    SourceUtils.addMethodCallStatement(b, "list", "add", new String[] { "i" });
    // A null target gives an unqualified call, and an assignment can serve as its argument.
    SourceUtils.addMethodCallStatement(b, null, "work", new SourceExpression[] { SourceUtils.createAssign(b, "i", "2") });
    SourceUtils.addAssignStatement(b, "s", "\"x\"");
    SourceStatement increment = SourceUtils.addExpressionStatement(b, "i++");
    // True puts i-- before the anchor and false puts println after it, giving i--, i++, println.
    SourceUtils.addExpressionStatement(b, "i--", increment, true);
    SourceUtils.addExpressionStatement(b, SourceUtils.createMethodCall(b, "System.out", "println", new String[] { "s" }),
                                       increment, false);
    SourceUtils.addStatement(b, "i += 1;");
    // A declaration given as statement text is refused; addLocalVariableDeclaration is the way to
    // declare a variable.
    assertThrows(UnsupportedOperationException.class, () -> SourceUtils.addStatement(b, "int z = 0;"));
    SourceUtils.addIfStatement(b, "i > 1", SourceUtils.createBlock(b));
    SourceBlock then = SourceUtils.createBlock(b);
    SourceUtils.addReturn(then, "i");
    // The then block is filled before the if is added, while the loop block below is filled
    // afterwards; both orders reach the text.
    SourceUtils.addIfElseStatement(b, "i > 2", then, SourceUtils.createBlock(b));
    SourceBlock loop = SourceUtils.createBlock(b);
    SourceUtils.addWhileStatement(b, "i < 5", loop);
    SourceUtils.addExpressionStatement(loop, "i++");
    SourceBlock cases = SourceUtils.createBlock(b);
    SourceUtils.addSwitchStatement(b, "i", cases);
    // Labels and statements go into the switch block in call order; a null label writes default.
    SourceUtils.addSwitchCaseLabel(cases, "1");
    SourceUtils.addStatement(cases, "break;");
    SourceUtils.addSwitchCaseLabel(cases, null);
    SourceUtils.addThrowStatement(cases, "new IllegalStateException()");
    SourceBlock tried = SourceUtils.createBlock(b);
    SourceUtils.addExpressionStatement(tried, "work(i)");
    SourceTryStatement tryStatement = SourceUtils.addTryCatchStatement(b, tried, "RuntimeException", "e", SourceUtils.createBlock(b));
    assertNull(SourceUtils.getFinallyBlock(tryStatement));
    SourceBlock fin = SourceUtils.createBlock(b);
    SourceUtils.addFinallyClause(tryStatement, fin);
    assertSame(fin, SourceUtils.getFinallyBlock(tryStatement));
    // a catch clause added after the finally clause goes before it
    SourceUtils.addCatchClause(tryStatement, "Error", "err", SourceUtils.createBlock(b));
    // createTryCatchStatement builds a detached statement, which is added here straight to the
    // block's code elements.
    b.getCodeElements().add(SourceUtils.createTryCatchStatement(b, SourceUtils.createBlock(b), "Exception", "x",
                                                                SourceUtils.createBlock(b)));
    SourceUtils.addReturn(b, "i");

    String text = written(file);
    String expected = "  int run(java.util.List<Integer> list) {\n    int i = 1;\n    String s;\n    list.add(i);\n"
      + "    work(i = 2);\n    s = \"x\";\n    i--;\n    i++;\n    System.out.println(s);\n    i += 1;\n"
      + "    if (i > 1) {\n    }\n    if (i > 2) {\n      return i;\n    } else {\n    }\n    while (i < 5) {\n      i++;\n    }\n"
      + "    switch (i) {\n      case 1:\n      break;\n      default:\n      throw new IllegalStateException();\n    }\n"
      + "    try {\n      work(i);\n    } catch (RuntimeException e) {\n    } catch (Error err) {\n    } finally {\n    }\n"
      + "    try {\n    } catch (Exception x) {\n    }\n    return i;\n  }\n";
    assertTrue(text.contains(expected), text);
    compiles();
  }

  @Test
  void editKeepsEveryComment() throws Exception {
    String original = "/*\n * Licence header.\n */\n// second header line\npackage q;\n\n// among imports\nimport java.util.List;\n"
      + "// between imports\nimport java.util.Map;\n\n/** The notes. */\npublic class Notes {\n  // loose at top\n\n"
      + "  /** Count. */\n  int count; // after count\n\n  // above work\n  public void work(int n) { // opening\n"
      + "    int x = n; // after x\n    /* before y */\n    int y = x;\n\n    int z = y;\n    // after the last statement\n  }\n\n"
      + "  void empty() {\n    // only a comment\n  }\n\n  // in another style\n  void other()\n  {\n      int a = 1;\n  }\n\n  /* above Inner */\n  static class Inner {\n  } // after Inner\n"
      + "  // loose at end\n}\n// after the class\n";
    // Adds a file with comments in every position one can take: headers, between imports, on
    // members, trailing a line, inside blocks and after the class.
    dir(src, "q/Notes.java", original);
    SourceFile notes = provider.getSourceFile(url(new File(src, "q/Notes.java")));
    SourceClass c = notes.getSourceClasses().get(0);
    // Set follows the last existing import.
    SourceUtils.addImport(notes, "java.util.Set");
    SourceMethod work = SourceUtils.getMethod(c, "work", new String[] { "int" });
    // The doc comment goes below the comment "above work", which stays.
    SourceUtils.addDocComment(work, "Works.");
    // The statement follows the comment that trails the last statement.
    SourceUtils.addExpressionStatement(work.getBlock(), "n++");
    // Inserted right after work, with a blank line before it.
    SourceUtils.addMethod(c, "void", "later", 0, work, false);
    // The new statement follows this method's layout: the brace on its own line and the six-space
    // indent.
    SourceUtils.addExpressionStatement(SourceUtils.getMethod(c, "other", null).getBlock(), "a++");
    // Appended after the loose comment at the end of the class, before the closing brace.
    SourceUtils.addField(c, "int", "added", 0, null);

    String expected = original.replace("import java.util.Map;\n", "import java.util.Map;\nimport java.util.Set;\n")
      .replace("  // above work\n", "  // above work\n  /**\n   * Works.\n   */\n")
      .replace("    // after the last statement\n  }\n", "    // after the last statement\n    n++;\n  }\n\n  void later() {\n  }\n")
      .replace("      int a = 1;\n", "      int a = 1;\n      a++;\n")
      .replace("  // loose at end\n", "  // loose at end\n  int added;\n");
    // Every original comment and all the layout survive; only the added text differs.
    assertEquals(expected, written(notes));
    ProviderTestSupport.compile(tmp, new File(tmp, "out"), "q/Notes.java", expected);
  }

  @Test
  void editsStatementsReadFromTheFile() throws Exception {
    String original = "package q;\n\nclass Tab {\n  int count;\n\n  void twice(int x)\n  {\n    int base = x;\n"
      + "    switch (x) {\n      case 1: // one\n        base++;\n    }\n    try { count = base * 2; }\n    finally { count++; }\n  }\n}\n";
    dir(src, "q/Tab.java", original);
    SourceFile tab = provider.getSourceFile(url(new File(src, "q/Tab.java")));
    SourceMethod twice = SourceUtils.getMethod(tab.getSourceClasses().get(0), "twice", new String[] { "int" });
    List<SourceElement> statements = twice.getBlock().getCodeElements();
    // Elements 0 to 2 are the base declaration, the switch and the try.
    SourceTryStatement tryStatement = (SourceTryStatement)statements.get(2);
    SourceBlock fin = SourceUtils.getFinallyBlock(tryStatement);
    assertEquals("{ count++; }", fin.toString());
    // The catch clause goes between the try block and the existing finally, which keeps its own
    // line.
    SourceUtils.addCatchClause(tryStatement, "RuntimeException", "e", SourceUtils.createBlock(fin));
    // The second child of the switch is taken as the element that holds its case block.
    SourceBlock cases = ((SourceHasBlock)((SourceSwitchStatement)statements.get(1)).getChildren().get(1)).getBlock();
    SourceUtils.addSwitchCaseLabel(cases, "2");
    // The new label and break follow base++ at six spaces, not the eight of the existing
    // statement.
    SourceUtils.addStatement(cases, "break;");

    String expected = original.replace("* 2; }\n", "* 2; } catch (RuntimeException e) {\n    }\n")
      .replace("base++;\n", "base++;\n      case 2:\n      break;\n");
    assertEquals(expected, written(tab));
    ProviderTestSupport.compile(tmp, new File(tmp, "out"), "q/Tab.java", expected);
  }

  @Test
  void methodCallsOnCastTargets() throws Exception {
    SourceBlock b = SourceUtils.addMethod(target, "void", "casts", 0).getBlock();
    // The cast target text is kept as written, without added parentheses; a null argument array
    // and an empty one both give ().
    SourceUtils.addMethodCallStatement(b, "(Runnable) task", "run", (String[])null);
    SourceUtils.addMethodCallStatement(b, "(Runnable & java.io.Serializable) task", "run", new String[0]);
    SourceExpression call = SourceUtils.createMethodCall(b, "(Foo) bar()", "go", new String[] { "1" });
    assertEquals("(Foo) bar().go(1)", call.toString());
    // Parentheses already in the target are kept.
    assertEquals("((Foo) bar()).go(1)", SourceUtils.createMethodCall(b, "((Foo) bar())", "go", new String[] { "1" }).toString());
    // an argument that is no expression is left out
    assertEquals("go(1)", SourceUtils.createMethodCall(b, null, "go", new String[] { "1", "int x =" }).toString());
    String text = written(file);
    // This test checks the text only and does not compile it.
    assertTrue(text.contains("    (Runnable) task.run();\n    (Runnable & java.io.Serializable) task.run();\n"), text);
  }
}
