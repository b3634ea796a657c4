package oracle.jdeveloper.java.locator;

import static oracle.jdeveloper.java.locator.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLPath;
import oracle.jdeveloper.java.filter.ClassNameFilter;
import oracle.jdeveloper.java.filter.PackageNameFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs against the JDK running the tests, found through java.home, and against zips written to a
 * temporary folder.
 */
class ModularizedJdkLocatorTest {
  private static final File JAVA_HOME = new File(System.getProperty("java.home"));

  @TempDir
  File tmp;

  /**
   * Reads through URLFileSystem, which must open mjdk URLs. A plain URL.openStream is compared
   * against it in the jrt test.
   */
  private static byte[] bytes(URL url) throws Exception {
    try (InputStream in = URLFileSystem.openInputStream(url)) {
      return in.readAllBytes();
    }
  }

  private static ModularizedJdkJrtfsLocator jrtfs() throws Exception {
    return ModularizedJdkJrtfsLocator.getInstance(url(new File(JAVA_HOME, "lib/jrt-fs.jar")));
  }

  /**
   * Matches the simple class name exactly.
   */
  private static ClassNameFilter named(String name) {
    return new ClassNameFilter() {
      public boolean acceptClassName(String className, String packageName) {
        return className.equals(name);
      }

      public void setMatchName(String matchName) {
      }
    };
  }

  private static PackageNameFilter under(String prefix) {
    return new PackageNameFilter() {
      public boolean acceptPackageName(String packageName) {
        return packageName.startsWith(prefix);
      }

      public void setMatchName(String matchName) {
      }
    };
  }

  @Test
  void jrtFileSystem() throws Exception {
    ModularizedJdkJrtfsLocator locator = jrtfs();
    assertTrue(locator.getAllModules().containsAll(List.of("java.base", "java.sql", "java.desktop")));
    Collection<String> out = new TreeSet<>();
    // Gives the simple names of the direct subpackages of "java".
    locator.getPackages("java", out);
    assertTrue(out.containsAll(List.of("lang", "util", "sql")), out.toString());
    out.clear();
    locator.getClassesInPackage("java.util", out);
    // Nested classes such as Map$Entry are not listed among a package's classes.
    assertTrue(out.contains("Map") && !out.contains("Map$Entry"), out.toString());
    out.clear();
    locator.getAllClasses(out, named("Connection"));
    assertTrue(out.contains("java.sql.Connection"), out.toString());
    out.clear();
    locator.getAllPackages(out, under("java.util.concurrent"));
    // The filter is a prefix test, so java.util is left out and the deeper atomic package is kept.
    assertTrue(out.contains("java.util.concurrent.atomic") && !out.contains("java.util"), out.toString());

    URL string = locator.getURL("java.lang.String");
    assertEquals("mjdk", string.getProtocol());
    // The mjdk bytes must equal what the running JDK's own loader returns for String.
    assertArrayEquals(String.class.getResourceAsStream("String.class").readAllBytes(), bytes(string));
    assertArrayEquals(bytes(string), string.openStream().readAllBytes());
    assertEquals("java.base", locator.getModuleNameOfClass("java.lang.String"));
    assertEquals("java.sql", locator.getModuleNameOfClass("java.sql.Connection"));
    URL moduleInfo = locator.getClassModuleInfoURL("java.base");
    assertTrue(bytes(moduleInfo).length > 0);
    assertNull(locator.getURL("java.lang.Missing"));

    // The class path is one folder URL. The expanded form holds more than ten entries, one
    // classes/ folder inside a .jmod per entry.
    URL[] classPath = locator.getClassPath().getEntries();
    assertEquals(1, classPath.length);
    assertTrue(URLFileSystem.isDirectory(classPath[0]));
    URL[] expanded = locator.getExpandedClassPath().getEntries();
    assertTrue(expanded.length > 10);
    assertTrue(expanded[0].toString().endsWith(".jmod!/classes/"), expanded[0].toString());
  }

  @Test
  void unreadableJrtFileSystemFindsNothing() throws Exception {
    // No JDK exists at this path. The locator is still returned and finds nothing rather than
    // throwing.
    ModularizedJdkJrtfsLocator locator = ModularizedJdkJrtfsLocator.getInstance(url(new File(tmp, "no-jdk/lib/jrt-fs.jar")));
    assertTrue(locator.getAllModules().isEmpty());
    assertTrue(locator.getAllClasses().isEmpty());
    assertNull(locator.getURL("java.lang.String"));
  }

  @Test
  void jrtClassPathThroughFolderLocator() throws Exception {
    ModularizedJdkJrtfsLocator jrt = jrtfs();
    // The factory's generic locator over the jrt class path must still hand out mjdk URLs.
    // URLFileSystem answers existence, length, parent folder and modification time for them, the
    // time being the image's.
    BaseClassLocator locator = ClassLocatorFactory.getInstance().getClassLocator(jrt.getClassPath());
    URL url = locator.getURL("java.lang.String");
    assertEquals("mjdk", url.getProtocol());
    assertTrue(URLFileSystem.exists(url));
    assertTrue(URLFileSystem.getLength(url) > 0);
    assertEquals(jrt.getLastModified(), URLFileSystem.lastModified(url));
    assertTrue(URLFileSystem.isDirectory(URLFileSystem.getParent(url)));
    assertArrayEquals(bytes(jrt.getURL("java.lang.String")), bytes(url));
    assertTrue(locator.getClassesInPackage("java.util").contains("Map"));
    // A nested class has a URL even though package listings omit it.
    assertNotNull(locator.getClassURL("java.util.Map$Entry"));
    assertTrue(locator.getPackages("java").contains("lang"));
    assertEquals("java.base", locator.getModuleNameOfClass("java.lang.String"));
    assertEquals("java.sql", locator.getModuleNameOfClass("java.sql.Connection"));
  }

  @Test
  void jmodFolder() throws Exception {
    File jmods = new File(tmp, "jmods");
    // Contents are short known texts so that reads and lengths can be checked. bin/tool lies
    // outside classes/ and is ignored. beta.jmod has no module-info, so its module name comes from
    // the file name.
    zip(new File(jmods, "alpha.mod.jmod"), null, "classes/module-info.class", moduleInfo("alpha.mod"),
        "classes/a/A.class", "AAAA", "classes/a/A$In.class", "I", "bin/tool", "");
    zip(new File(jmods, "beta.jmod"), null, "classes/b/c/B.class", "BB");
    ModularizedJdkJmodLocator locator = ModularizedJdkJmodLocator.getInstance(url(jmods));
    assertEquals(List.of("alpha.mod", "beta"), new ArrayList<>(locator.getAllModules()));
    // Wrapped in a TreeSet because the order of getPackages is not asserted.
    assertEquals(List.of("a", "b"), new ArrayList<>(new TreeSet<>(locator.getPackages(""))));
    assertEquals(List.of("A"), new ArrayList<>(locator.getClassesInPackage("a")));
    assertEquals(new TreeSet<>(List.of("a.A", "b.c.B", "module-info")), locator.getAllClasses());
    URL b = locator.getURL("b.c.B");
    assertEquals("mjdk", b.getProtocol());
    assertEquals("BB", new String(bytes(b)));
    // The length is 2, the bytes of "BB".
    assertEquals(2, URLFileSystem.getLength(b));
    assertEquals("AAAA", new String(bytes(locator.getClassURL("a.A"))));
    assertEquals("beta", locator.getModuleNameOfClass("b.c.B"));
    assertEquals("alpha.mod", locator.getModuleNameOfClass("a.A"));
    assertArrayEquals(moduleInfo("alpha.mod"), bytes(locator.getClassModuleInfoURL("alpha.mod")));
    // The class path is the folder itself. The expanded path has one classes/ entry per jmod,
    // alpha.mod first.
    assertEquals(1, locator.getClassPath().getEntries().length);
    assertEquals("jar:" + url(new File(jmods, "alpha.mod.jmod")) + "!/classes/",
                 locator.getExpandedClassPath().getEntries()[0].toString());
  }

  @Test
  void sourceZip() throws Exception {
    // The layout is the module folder first, then the package path below it.
    File srcZip = zip(new File(tmp, "src.zip"), null, "my.mod/module-info.java", "module my.mod {}",
                      "my.mod/p/A.java", "package p; class A {}", "my.mod/p/q/B.java", "package p.q; class B {}",
                      "other.mod/module-info.java", "module other.mod {}", "other.mod/o/O.java", "package o; class O {}",
                      // a module whose name begins with another's
                      "my.modern/module-info.java", "module my.modern {}", "my.modern/m/M.java", "package m; class M {}");
    ModularizedJdkSourceLocator locator = ModularizedJdkSourceLocator.getInstance(url(srcZip));
    URL a = locator.getSourceURL("p.A");
    assertEquals("mjdk", a.getProtocol());
    assertTrue(a.getPath().endsWith("p/A.java"), a.toString());
    assertEquals("package p; class A {}", new String(bytes(a)));
    assertEquals("package o; class O {}", new String(bytes(locator.getSourceURL("o.O"))));
    assertNull(locator.getClassURL("p.A"));
    assertEquals("my.mod", locator.getModuleNameOfClass("p.q.B"));
    // The module-info source URL is a plain jar URL, not an mjdk one.
    assertEquals("jar:" + url(srcZip) + "!/my.mod/module-info.java", String.valueOf(locator.getSourceModuleInfoURL("my.mod")));
    // "my.mod" is a prefix of "my.modern", but it must not claim m.M.
    assertEquals("my.modern", locator.getModuleNameOfClass("m.M"));
    assertEquals("package m; class M {}", new String(bytes(locator.getSourceURL("m.M"))));
    assertEquals(List.of("m", "o", "p"), new ArrayList<>(new TreeSet<>(locator.getPackages(""))));
    assertEquals(new TreeSet<>(List.of("my.mod", "my.modern", "other.mod")), new TreeSet<>(locator.getAllModules()));
    assertEquals(1, locator.getSourcePath().getEntries().length);
    URLPath expanded = locator.getExpandedSourcePath();
    // The expanded source path holds one entry per module folder, in name order.
    assertEquals(List.of("jar:" + url(srcZip) + "!/my.mod/", "jar:" + url(srcZip) + "!/my.modern/", "jar:" + url(srcZip) + "!/other.mod/"),
                 List.of(expanded.getEntries()).stream().map(URL::toString).toList());

    // sources under a folder of the module: one module index for all of them
    File nestedZip = zip(new File(tmp, "nested/src.zip"), null, "n.mod/module-info.java", "module n.mod {}",
                         "n.mod/share/src/n/N1.java", "package n; class N1 {}", "n.mod/share/src/n/N2.java", "package n; class N2 {}");
    ModularizedJdkSourceLocator nested = ModularizedJdkSourceLocator.getInstance(url(nestedZip));
    URL n1 = nested.getSourceURL("n.N1");
    assertEquals("package n; class N1 {}", new String(bytes(n1)));
    // N2 is found under the same share/src folder as N1. Only the class name differs in its URL.
    assertEquals(n1.toString().replace("N1", "N2"), String.valueOf(nested.getSourceURL("n.N2")));
    assertEquals("n.mod", nested.getModuleNameOfClass("n.N2"));
  }

  @Test
  void helperOnMissingEntriesAndModuleIndexes() throws Exception {
    ModularizedJdkJrtfsLocator locator = jrtfs();
    URL string = locator.getURL("java.lang.String");
    String text = string.toString();
    // A sibling of String.class that does not exist. It must report missing and fail to open with
    // FileNotFoundException, and a missing package lists as null.
    URL missing = new URL(string, text.substring(0, text.lastIndexOf('/') + 1) + "Missing.class");
    assertFalse(URLFileSystem.exists(missing));
    assertThrows(FileNotFoundException.class, () -> URLFileSystem.openInputStream(missing));
    URL missingPackage = new URL(string, text.substring(0, text.indexOf("java/lang/")) + "no/such/");
    assertFalse(URLFileSystem.exists(missingPackage));
    assertNull(URLFileSystem.list(missingPackage));

    // the same class without its module index
    URL withoutIndex = locator.getClassPath().getEntries()[0];
    // This points to the same class file through the class path folder, and the URL has a
    // different text.
    withoutIndex = new URL(withoutIndex, withoutIndex.getPath() + "java/lang/String.class");
    assertNotEquals(string.toString(), withoutIndex.toString());
    ModularizedJdkURLFileSystemHelper helper = new ModularizedJdkURLFileSystemHelper();
    // Canonicalizing adds the module index back, so both forms compare equal.
    assertEquals(string.toString(), helper.canonicalize(withoutIndex).toString());
    assertTrue(helper.equals(string, withoutIndex));
    assertFalse(helper.equals(string, locator.getURL("java.lang.Object")));
  }
}
