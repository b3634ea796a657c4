/*
 * Tests the class locators that ClassLocatorFactory builds over folders, jars, zips, jmods and URL
 * paths. Each test writes a small tree of files or archives into its temporary folder with
 * TestFiles, then checks package and class listings, URLs, resources and module names. A shared
 * helper runs one fixed set of queries, so folder and jar locators over the same five entries must
 * answer alike. Other tests cover manifest Class-Path chains, re-indexing after a jar is
 * rewritten, path order, the choice between a source and a class file, interruption, and the trace
 * a debug wrapper prints.
 */
package oracle.jdeveloper.java.locator;

import static oracle.jdeveloper.java.locator.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import oracle.ide.net.URLPath;
import oracle.jdeveloper.java.filter.ClassNameFilter;
import oracle.jdeveloper.java.filter.PackageNameFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassLocatorFactoryTest {
  /**
   * One factory instance serves every test; tests only ask it for locators and never change it.
   */
  private static final ClassLocatorFactory FACTORY = ClassLocatorFactory.getInstance();

  /**
   * JUnit gives each test a fresh folder here and deletes it afterwards, so files written by one
   * test are never seen by another.
   */
  @TempDir
  File tmp;

  /**
   * Matches on the name's start only. The expected result for "B" is p.q.B, and "p.q.B" itself
   * does not start with "B", so the assertions rely on the locator passing the simple name.
   */
  private static ClassNameFilter classesStartingWith(String start) {
    return new ClassNameFilter() {
      public boolean acceptClassName(String className, String packageName) {
        return className.startsWith(start);
      }

      // Left empty: the filter's answer depends only on the fixed start given above.
      public void setMatchName(String matchName) {
      }
    };
  }

  private static PackageNameFilter packagesEndingWith(String end) {
    return new PackageNameFilter() {
      public boolean acceptPackageName(String packageName) {
        return packageName.endsWith(end);
      }

      public void setMatchName(String matchName) {
      }
    };
  }

  /**
   * A TreeSet sorts and removes duplicates whatever order the locator adds names in, which lets
   * the callers compare against sorted lists.
   */
  private static Collection<String> allClasses(BaseClassLocator locator, ClassNameFilter filter) {
    Collection<String> out = new TreeSet<String>();
    locator.getAllClasses(out, filter);
    return out;
  }

  private static Collection<String> allPackages(BaseClassLocator locator, PackageNameFilter filter) {
    Collection<String> out = new TreeSet<String>();
    locator.getAllPackages(out, filter);
    return out;
  }

  /** The queries every class locator over p/A, p/A$In, p/q/B, Top and p/res.txt answers alike. */
  private static void assertClassQueries(BaseClassLocator locator, String rootText) {
    // getPackages gives the simple names of direct sub-packages only: "p" from the root, and "q"
    // rather than "p.q" from p.
    assertEquals(List.of("p"), new ArrayList<>(locator.getPackages("")));
    assertEquals(List.of("q"), new ArrayList<>(locator.getPackages("p")));
    // Nested classes are left out: p/A$In.class is indexed but only "A" is listed. The default
    // package is asked for with "".
    assertEquals(List.of("A"), new ArrayList<>(locator.getClassesInPackage("p")));
    assertEquals(List.of("Top"), new ArrayList<>(locator.getClassesInPackage("")));
    // The full listing uses qualified names, again skips A$In, and leaves out p/res.txt because it
    // is no class file.
    assertEquals(List.of("Top", "p.A", "p.q.B"), new ArrayList<>(allClasses(locator, null)));
    assertEquals(List.of("p.q.B"), new ArrayList<>(allClasses(locator, classesStartingWith("B"))));
    assertEquals(List.of("p", "p.q"), new ArrayList<>(allPackages(locator, null)));
    assertEquals(List.of("p.q"), new ArrayList<>(allPackages(locator, packagesEndingWith("q"))));
    // The URL is the root text, the package path with '/' and the ".class" suffix, so rootText
    // must end with '/'.
    assertEquals(rootText + "p/q/B.class", String.valueOf(locator.getURL("p.q.B")));
    assertEquals(rootText + "p/A.class", String.valueOf(locator.getClassURL("p.A")));
    // A class-file locator never reports a source URL.
    assertNull(locator.getSourceURL("p.A"));
    // Both a missing class in a known package and a class in an unknown package give null rather
    // than an error.
    assertNull(locator.getURL("p.Missing"));
    assertNull(locator.getURL("x.A"));
    // Resources are found by their slash path even when they are not class files; a missing one
    // gives null.
    assertEquals(rootText + "p/res.txt", String.valueOf(locator.getResourceURL("p/res.txt")));
    assertNull(locator.getResourceURL("p/none.txt"));
  }

  @Test
  void folderOfClassesAndOfSources() throws Exception {
    // Empty class files are enough here, because only names and URLs are checked and no class file
    // is parsed.
    File classes = dir(new File(tmp, "classes"), "p/A.class", "", "p/A$In.class", "", "p/q/B.class", "", "Top.class", "",
                       "p/res.txt", "r");
    // File.toURI gives a folder URL ending in '/', which this strips; the helper is then given the
    // root with the '/' put back, so the locator must add the separator itself.
    String root = url(classes).toString().replaceAll("/$", "");
    // a root without a trailing '/'
    BaseClassLocator locator = FACTORY.getClassLocator(new URL(root));
    assertClassQueries(locator, root + "/");

    File src = dir(new File(tmp, "src"), "p/S.java", "", "p/q/T.java", "");
    // A source locator lists .java files as classes, in the same way the class locator lists
    // .class files.
    BaseClassLocator sources = FACTORY.getSourceLocator(url(src));
    assertEquals(List.of("S"), new ArrayList<>(sources.getClassesInPackage("p")));
    assertEquals(url(src) + "p/q/T.java", String.valueOf(sources.getSourceURL("p.q.T")));
    assertEquals(url(src) + "p/S.java", String.valueOf(sources.getURL("p.S")));
    // A source locator gives no class URL, and no resource URL even for a file it has indexed.
    assertNull(sources.getClassURL("p.S"));
    assertNull(sources.getResourceURL("p/S.java"));

    // found by the next query after it is added
    dir(classes, "p/C.class", "");
    // No rebuild call is made on the locator, yet the listing already holds C after A.
    assertEquals(List.of("A", "C"), new ArrayList<>(locator.getClassesInPackage("p")));
    assertNotNull(locator.getURL("p.C"));
  }

  @Test
  void jarAndZip() throws Exception {
    // An empty class path still writes a jar with a manifest but no Class-Path attribute.
    File jar = zip(new File(tmp, "lib.jar"), "", "p/A.class", "", "p/A$In.class", "", "p/q/B.class", "",
                   "Top.class", "", "p/res.txt", "r");
    // Entries in an archive are answered with jar: URLs, with "!/" between the archive and the
    // entry path.
    assertClassQueries(FACTORY.getClassLocator(url(jar)), "jar:" + url(jar) + "!/");

    // A null class path writes a plain zip without a manifest; the source locator reads it like a
    // jar.
    File zip = zip(new File(tmp, "src.zip"), null, "p/S.java", "class S {}");
    BaseClassLocator sources = FACTORY.getSourceLocator(url(zip));
    assertEquals(List.of("S"), new ArrayList<>(sources.getClassesInPackage("p")));
    assertEquals("jar:" + url(zip) + "!/p/S.java", String.valueOf(sources.getSourceURL("p.S")));
  }

  @Test
  void jarManifestClassPath() throws Exception {
    // The Class-Path entry "lib/other.jar" is resolved against the folder that holds main.jar.
    zip(new File(tmp, "lib/other.jar"), "", "o/O.class", "");
    File main = zip(new File(tmp, "main.jar"), "lib/other.jar main.jar", "m/M.class", "");
    BaseClassLocator locator = FACTORY.getClassLocator(url(main));
    assertEquals("jar:" + url(new File(tmp, "lib/other.jar")) + "!/o/O.class", String.valueOf(locator.getURL("o.O")));
    assertEquals(new TreeSet<>(List.of("m.M", "o.O")), allClasses(locator, null));
    // main.jar also names itself in its Class-Path, yet each package is listed once.
    assertEquals(List.of("m", "o"), new ArrayList<>(locator.getPackages("")));

    // two jars naming each other
    File a = zip(new File(tmp, "a.jar"), "b.jar", "a/A.class", "");
    zip(new File(tmp, "b.jar"), "a.jar", "b/B.class", "");
    // a.jar and b.jar name each other, so a lookup that fails everywhere must still return null
    // instead of looping.
    BaseClassLocator cyclic = FACTORY.getClassLocator(url(a));
    assertNull(cyclic.getURL("c.C"));
    assertEquals(new TreeSet<>(List.of("a.A", "b.B")), allClasses(cyclic, null));

    // a jar without a module descriptor, naming a modular jar
    zip(new File(tmp, "lib/modular.jar"), "", "module-info.class", moduleInfo("dep.mod"), "d/D.class", "");
    // app.jar has no module descriptor but names lib/modular.jar, which declares dep.mod.
    BaseClassLocator app = FACTORY.getClassLocator(url(zip(new File(tmp, "app.jar"), "lib/modular.jar", "m/M.class", "")));
    app.setContainsModuleClasses(true);
    // The module name "app" matches the jar file name without ".jar", as for an automatic module.
    assertEquals("app", app.getModuleNameOfClass("m.M"));
    // Classes reached through the Class-Path entry get no module name, even though their jar
    // declares one.
    assertNull(app.getModuleNameOfClass("d.D"));
  }

  @Test
  void jarRewrittenIsIndexedAgain() throws Exception {
    File jar = zip(new File(tmp, "lib.jar"), "", "p/A.class", "");
    BaseClassLocator locator = FACTORY.getClassLocator(url(jar));
    assertNull(locator.getURL("p.B"));
    // The first query above has already built the index, so this is the time of that build.
    long built = JarURLClassLocator.getLastBuiltTime();
    zip(jar, "", "p/A.class", "", "p/B.class", "");
    // The time is moved 2000 ms ahead so it surely differs from the one seen at indexing, even
    // where file times are kept in whole seconds.
    jar.setLastModified(jar.lastModified() + 2000);
    // This runs before any new lookup, so the build time must already have moved on when it is
    // read.
    assertTrue(JarURLClassLocator.getLastBuiltTime() > built);
    assertNotNull(locator.getURL("p.B"));
  }

  @Test
  void jmodFile() throws Exception {
    // A jmod holds its classes under "classes/" and other files, such as lib/x.so, beside them.
    File jmod = zip(new File(tmp, "mod.jmod"), null, "classes/module-info.class", moduleInfo("my.mod"),
                    "classes/p/A.class", "", "classes/p/A$In.class", "", "classes/p/q/B.class", "", "lib/x.so", "");
    String base = "jar:" + url(jmod) + "!/";
    // The jmod file URL and a jar: URL to its classes/ folder must both give a JmodURLClassLocator
    // with identical answers.
    for (URL root : new URL[] { url(jmod), new URL(base + "classes/") }) {
      BaseClassLocator locator = FACTORY.getClassLocator(root);
      assertTrue(locator instanceof JmodURLClassLocator);
      assertEquals(List.of("p"), new ArrayList<>(locator.getPackages("")));
      assertEquals(List.of("q"), new ArrayList<>(locator.getPackages("p")));
      assertEquals(List.of("A"), new ArrayList<>(locator.getClassesInPackage("p")));
      // Unlike the folder and jar tests, "module-info" appears among the classes; lib/x.so never
      // does.
      assertEquals(new TreeSet<>(List.of("module-info", "p.A", "p.q.B")), allClasses(locator, null));
      assertEquals(List.of("p.q.B"), new ArrayList<>(allClasses(locator, classesStartingWith("B"))));
      assertEquals(List.of("p.q"), new ArrayList<>(allPackages(locator, packagesEndingWith("q"))));
      // URLs keep the "classes/" prefix even when the root was the bare jmod file.
      assertEquals(base + "classes/p/q/B.class", String.valueOf(locator.getURL("p.q.B")));
      assertEquals(base + "classes/p/A.class", String.valueOf(locator.getClassURL("p.A")));
      // The name from the module descriptor applies to each class in the jmod; an unknown class
      // gives null.
      assertEquals("my.mod", locator.getModuleNameOfClass("p.A"));
      assertNull(locator.getModuleNameOfClass("p.Missing"));
      assertEquals(List.of("my.mod"), new ArrayList<>(locator.getAllModules()));
      assertEquals(base + "classes/module-info.class", String.valueOf(locator.getClassModuleInfoURL("my.mod")));
      // Only the jmod's own module has a module-info URL.
      assertNull(locator.getClassModuleInfoURL("other"));
    }
  }

  @Test
  void jmodOnPathWithFolder() throws Exception {
    File classes = dir(new File(tmp, "classes"), "f/F.class", "");
    File jmod = zip(new File(tmp, "x.jmod"), null, "classes/module-info.class", moduleInfo("x"),
                    "classes/p1/A.class", "", "classes/p2/q/B.class", "");
    URLPath classPath = new URLPath(url(classes));
    classPath.add(url(jmod));
    BaseClassLocator locator = FACTORY.getClassLocator(classPath);
    // The result is compared as a list, so the folder's class must come first, followed by the
    // jmod's.
    assertEquals(List.of("f.F", "module-info", "p1.A", "p2.q.B"), new ArrayList<>(locator.getAllClasses()));
    // p2 is listed although it holds no class, only the sub-package q.
    assertEquals(List.of("f", "p1", "p2", "p2.q"), new ArrayList<>(allPackages(locator, null)));
    assertEquals(List.of("f", "p1", "p2"), new ArrayList<>(locator.getPackages("")));
  }

  @Test
  void paths() throws Exception {
    File first = dir(new File(tmp, "first"), "p/A.class", "");
    File second = dir(new File(tmp, "second"), "p/A.class", "", "p/B.class", "");
    URLPath classPath = new URLPath(url(first));
    classPath.add(url(second));
    BaseClassLocator classes = FACTORY.getClassLocator(classPath);
    // p.A is in both roots; the entry listed first in the path wins.
    assertEquals(url(first) + "p/A.class", String.valueOf(classes.getURL("p.A")));
    assertEquals(url(second) + "p/B.class", String.valueOf(classes.getURL("p.B")));
    // The listing merges both roots, with A given once.
    assertEquals(List.of("A", "B"), new ArrayList<>(classes.getClassesInPackage("p")));

    File src = dir(new File(tmp, "src"), "p/A.java", "", "p/S.java", "");
    BaseClassLocator sources = FACTORY.getSourceLocator(new URLPath(url(src)));
    assertEquals(url(src) + "p/S.java", String.valueOf(sources.getSourceURL("p.S")));

    // The source path comes first and the class path second.
    BaseClassLocator path = FACTORY.getPathLocator(new URLPath(url(src)), classPath);
    File classFile = new File(first, "p/A.class");
    File sourceFile = new File(src, "p/A.java");
    // The source file is 2000 ms newer than the class file, so the source URL is expected. After
    // the class file is moved to 1_000_000_004_000 it is 2000 ms newer, and the class URL wins.
    classFile.setLastModified(1_000_000_000_000L);
    sourceFile.setLastModified(1_000_000_002_000L);
    assertEquals(url(sourceFile), path.getURL("p.A"));
    classFile.setLastModified(1_000_000_004_000L);
    assertEquals(url(classFile), path.getURL("p.A"));
    assertEquals(url(new File(src, "p/S.java")), path.getURL("p.S"));
    // A and B come from the class path and S from the source path, merged into one sorted list.
    assertEquals(List.of("A", "B", "S"), new ArrayList<>(path.getClassesInPackage("p")));

    // With no paths at all the factory returns null, while an empty URLPath gives a locator that
    // finds nothing.
    assertNull(FACTORY.getPathLocator(null, null));
    assertNull(FACTORY.getClassLocator((URLPath)null));
    BaseClassLocator empty = FACTORY.getClassLocator(new URLPath());
    assertNull(empty.getURL("p.A"));
    assertTrue(empty.getAllClasses().isEmpty());
  }

  @Test
  void interruptibleCalls() throws Exception {
    File classes = dir(new File(tmp, "classes"), "p/A.class", "");
    URLPath classPath = new URLPath(url(classes));
    BaseClassLocator path = FACTORY.getPathLocatorInterruptibly(new URLPath(), classPath);
    List<String> out = new ArrayList<>();
    path.getClassesInPackageInterruptibly("p", out);
    assertEquals(List.of("A"), out);
    // The interruptible call gives the same answer as the plain one when no interrupt is pending.
    assertEquals(path.getURL("p.A"), path.getURLInterruptibly("p.A"));

    // The flag is set before each call, and each interruptible entry point must throw
    // InterruptedException.
    Thread.currentThread().interrupt();
    assertThrows(InterruptedException.class, () -> path.getURLInterruptibly("p.A"));
    Thread.currentThread().interrupt();
    assertThrows(InterruptedException.class, () -> FACTORY.getClassLocator(classPath).getAllClassesInterruptibly(out, null));
    Thread.currentThread().interrupt();
    assertThrows(InterruptedException.class, () -> FACTORY.getClassLocatorInterruptibly(classPath));
    // The flag must not be left set after the throws, so later code on this thread does not start
    // out interrupted.
    assertFalse(Thread.interrupted());
  }

  @Test
  void debugLocatorPrintsCallsAndAnswers() throws Exception {
    File classes = dir(new File(tmp, "classes"), "p/A.class", "");
    // An empty anonymous subclass wraps the folder locator; the test then checks what it prints.
    BaseClassLocator debug = new DebugClassLocator(FACTORY.getClassLocator(url(classes))) {
    };
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is swapped for a buffer to capture the trace; finally puts the original back even
    // when an assertion fails.
    System.setOut(new PrintStream(printed, true));
    try {
      assertEquals(url(new File(classes, "p/A.class")), debug.getURL("p.A"));
      assertEquals(List.of("A"), new ArrayList<>(debug.getClassesInPackage("p")));
    }
    finally {
      System.setOut(out);
    }
    String text = printed.toString();
    // The trace is expected to hold each argument as "name = value", the answer as "url = ...",
    // and a header naming the method called.
    assertTrue(text.contains("fqClassName = p.A"), text);
    assertTrue(text.contains("url = " + url(new File(classes, "p/A.class"))), text);
    assertTrue(text.contains("----- getClassesInPackage() -----"), text);
  }
}
