/*
 * Tests CachedFileProvider through ProviderTestSupport, over a source folder and a folder of
 * classes compiled in setUp. Classes are looked up by dotted name, VM name, array and generic
 * forms, and from source only or from class files with their source found later. Further tests
 * check packages and their annotations, light and full file models, what the caches keep and when
 * flushCache, notifyOfChange and createSourceFile replace entries, and class loaders that load and
 * run the compiled classes. p.Main and p.Helper exist both as class files and in a source file,
 * while package s exists only as source.
 */
package oracle.jdeveloper.java.provider;

import static oracle.jdeveloper.java.locator.TestFiles.*;
import static oracle.jdeveloper.java.provider.ProviderTestSupport.compile;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.internal.symbol.JavaFileSym;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CachedFileProviderTest {
  /**
   * A fresh folder for each test, so classes compiled in one test never leak into another.
   */
  @TempDir
  File tmp;
  /**
   * These fields are set anew by setUp before each test.
   */
  File src;
  File classes;
  ProviderTestSupport provider;

  @BeforeEach
  void setUp() throws Exception {
    classes = new File(tmp, "classes");
    // compile takes path and text pairs and the output folder; the tests then find p.Outer, its
    // nested classes and p.Runner as class files under classes.
    compile(tmp, classes,
            "p/Outer.java", "package p; public class Outer { public static class Inner { public class Deep {} } }",
            "p/Main.java", "package p; public class Main {} class Helper {}",
            "p/Runner.java", "package p; public class Runner { public static String run() { return \"ran \" + new Outer.Inner(); } }",
            "p/package-info.java", "@Deprecated package p;");
    // A file that is not a class, used both for the null answer of getFile and for the loaders'
    // resource lookup.
    dir(classes, "p/data.txt", "data");
    src = dir(new File(tmp, "src"), "p/Main.java", "package p;\npublic class Main {}\nclass Helper {\n  int x;\n}\n",
              "s/Src.java", "package s;\nimport java.util.List;\npublic class Src {\n  public static class Nested {}\n}\n",
              "s/package-info.java", "@Deprecated\npackage s;\n");
    // This makes the source p/Main.java far older than the freshly compiled class files, so the
    // class file is found first for p.Main and p.Helper.
    new File(src, "p/Main.java").setLastModified(1_000_000_000_000L);
    provider = new ProviderTestSupport(new ProviderContext(), src, classes, true);
  }

  /**
   * Null-safe, so a failed lookup shows up as a null name in the assertion instead of an
   * exception.
   */
  private static String name(JavaType type) {
    return type == null ? null : type.getQualifiedName();
  }

  @Test
  void classesByName() throws Exception {
    assertEquals("p.Outer.Inner", name(provider.getClass("p.Outer.Inner")));
    // Dotted names reach nested classes at any depth, while the VM name separates them with '$'.
    assertEquals("p/Outer$Inner$Deep", provider.getClass("p.Outer.Inner.Deep").getVMName());
    // Platform classes resolve as well as the test's own folders.
    assertEquals("java.util.Map.Entry", name(provider.getClass("java.util.Map.Entry")));
    JavaClass nested = provider.getClass("s.Src.Nested");
    assertEquals("s/Src$Nested", nested.getVMName());
    // s.Src.Nested exists only in source, so it is either a source element itself or is linked to
    // one.
    assertTrue(nested.isSourceElement() || nested.getSourceElement() != null);
    // Array suffixes and primitive names are accepted; type arguments are dropped and the raw
    // class is returned.
    assertEquals("int[][]", name(provider.getClass("int[][]")));
    JavaClass strings = provider.getClass("java.lang.String[]");
    assertTrue(strings.isArray());
    assertEquals("java.lang.String", name(strings.getComponentType()));
    assertTrue(provider.getClass("int").isPrimitive());
    assertEquals("java.util.List", name(provider.getClass("java.util.List<java.lang.String>")));
    // A missing top-level class, a missing nested class and a leading dot all give null.
    assertNull(provider.getClass("p.Missing"));
    assertNull(provider.getClass("p.Outer.Missing"));
    assertNull(provider.getClass(".p.Outer"));
    // The two-argument form takes the outer name and then the nested path below it.
    assertEquals("p.Outer.Inner", name(provider.getClass("p.Outer", "Inner")));
    assertEquals("p.Outer.Inner", name(provider.getClassInterruptibly("p.Outer.Inner")));
    assertEquals("p.Outer.Inner", name(provider.getClassInterruptibly("p", "Outer.Inner")));
    // With the flag set beforehand, the interruptible lookup throws instead of answering.
    Thread.currentThread().interrupt();
    assertThrows(InterruptedException.class, () -> provider.getClassInterruptibly("p.Outer"));
  }

  @Test
  void classesByVMNameAndSourceClasses() throws Exception {
    // VM names use '/' and '$'; a trailing "[]" gives the array type.
    assertEquals("java.util.Map.Entry", name(provider.getClassByVMName("java/util/Map$Entry")));
    JavaClass entries = provider.getClassByVMName("java/util/Map$Entry[]");
    assertEquals("java.util.Map.Entry[]", name(entries));
    assertEquals("p.Outer.Inner.Deep", name(provider.getClassByVMNameInterruptibly("p/Outer$Inner$Deep")));
    assertNull(provider.getClassByVMName("p/Outer$Missing"));

    SourceClass nested = provider.getSourceClass("s.Src.Nested");
    assertEquals("s.Src.Nested", nested.getQualifiedName());
    assertTrue(nested.getOwningSourceFile().getURL().toString().endsWith("s/Src.java"));
    // found as a class file, its source through the class file's SourceFile hint
    assertFalse(provider.getClass("p.Helper").isSourceElement());
    SourceClass helper = provider.getSourceClass("p.Helper");
    assertEquals("p.Helper", helper.getQualifiedName());
    assertTrue(helper.getOwningSourceFile().getURL().toString().endsWith("p/Main.java"));
    // p.Outer has no source file under src, so no source class is found.
    assertNull(provider.getSourceClass("p.Outer"));
  }

  @Test
  void packages() {
    JavaPackage p = provider.getPackage("p");
    List<String> classNames = p.getDeclaredClasses().stream().map(JavaClass::getQualifiedName).sorted().collect(Collectors.toList());
    // Only inclusion is checked, so an exact list of declared classes is not required.
    assertTrue(classNames.containsAll(List.of("p.Helper", "p.Main", "p.Outer", "p.Runner")), classNames.toString());
    assertTrue(provider.getPackage("").getPackages().containsAll(List.of(p, provider.getPackage("s"))));
    // A package's owner is the package one level up; the root package has none.
    assertEquals("java", provider.getPackage("java.util").getOwningPackage().getQualifiedName());
    assertNull(provider.getPackage("").getOwningPackage());
    assertTrue(p.exists());
    assertTrue(provider.getPackage("java.util").exists());
    // A package with no classes does not exist, although an object for it is still returned.
    assertFalse(provider.getPackage("p.none").exists());
    assertNull(provider.getPackage(".p"));
    // p.getPackage("q") names no real package, yet its owning package is still p, and p holds
    // Outer.
    assertEquals("p.Outer", name(p.getPackage("q").getOwningPackage().getDeclaredClasses().stream()
                                  .filter(c -> c.getName().equals("Outer")).findFirst().orElse(null)));

    // The annotation from the compiled package-info prints qualified, while the one read from
    // source prints as written.
    assertEquals("[@java.lang.Deprecated]", p.getDeclaredAnnotations().toString());
    assertEquals("[@Deprecated]", provider.getPackage("s").getDeclaredAnnotations().toString());
    assertTrue(provider.getPackage("").getDeclaredAnnotations().isEmpty());
  }

  @Test
  void filesLightAndFull() throws Exception {
    URL source = url(new File(src, "s/Src.java"));
    // getFile on a source URL gives a light JavaFileSym; asking its class for the source element
    // gives the full model, and that model shares the SourceFile returned by getSourceFile.
    JavaFile light = provider.getFile(source);
    assertTrue(light instanceof JavaFileSym);
    assertEquals("s.Src", light.getPrimaryClass().getRawName());
    SourceClass full = light.getPrimaryClass().getSourceElement();
    assertEquals("s.Src", full.getQualifiedName());
    assertSame(provider.getSourceFile(source), full.getOwningSourceFile());
    assertEquals(List.of("java.util.List"), full.getOwningSourceFile().getSourceImportNames());

    JavaFile classFile = provider.getFile(url(new File(classes, "p/Outer.class")));
    assertEquals("p.Outer", classFile.getPrimaryClass().getQualifiedName());
    // A URL to a file that is neither source nor class gives null.
    assertNull(provider.getFile(url(new File(classes, "p/data.txt"))));

    // The system property is cleared in finally so the other tests, which run in the same JVM,
    // keep light files.
    System.setProperty("NO_LIGHT_SOURCE_FILES", "true");
    try {
      ProviderTestSupport full2 = new ProviderTestSupport(new ProviderContext(), src, classes, false);
      assertTrue(full2.getFile(source) instanceof SourceFile);
      assertEquals(JdkVersion.JDK_1_4, full2.getJdkVersion());
    }
    finally {
      System.clearProperty("NO_LIGHT_SOURCE_FILES");
    }
    assertEquals(JdkVersion.JDK_10, provider.getJdkVersion());

    JavaClass outer = provider.getClass("p.Outer");
    // Rank 0 gives back the same class, rank 2 a two-dimensional array, and a negative rank is
    // rejected.
    assertSame(outer, provider.getArrayType(outer, 0));
    assertEquals("p.Outer[][]", name(provider.getArrayType(outer, 2)));
    assertThrows(IllegalArgumentException.class, () -> provider.getArrayType(outer, -1));
  }

  @Test
  void caching() throws Exception {
    JavaClass outer = provider.getClass("p.Outer");
    // Repeated lookups of classes, array types and packages return the very same objects.
    assertSame(outer, provider.getClass("p.Outer"));
    assertSame(provider.getClass("int[]"), provider.getClass("int[]"));
    assertSame(provider.getPackage("p"), provider.getPackage("p"));

    // a missing class is remembered until the cache is flushed
    assertNull(provider.getClass("p.Later"));
    compile(tmp, classes, "p/Later.java", "package p; public class Later {}");
    // p.Later was compiled after the miss, yet the cached miss still gives null.
    assertNull(provider.getClass("p.Later"));
    URL main = url(new File(src, "p/Main.java"));
    SourceFile mainFile = provider.getSourceFile(main);
    JavaFile mainLight = provider.getFile(main);
    assertSame(mainLight, provider.getFile(main));
    // After the flush, each object fetched above is replaced by a new one on the next lookup.
    provider.flushCache();
    assertNotNull(provider.getClass("p.Later"));
    assertNotSame(outer, provider.getClass("p.Outer"));
    assertNotSame(mainFile, provider.getSourceFile(main));
    assertNotSame(mainLight, provider.getFile(main));

    // a changed source file, once notified, is read again
    File srcFile = new File(src, "s/Src.java");
    URL source = url(srcFile);
    SourceFile first = provider.getSourceFile(source);
    assertSame(first, provider.getSourceFile(source));
    Files.writeString(srcFile.toPath(), "package s;\npublic class Src {\n  public static class Changed {}\n}\n");
    // notifyOfChange marks the cached SourceFile as expired.
    provider.notifyOfChange(source);
    assertTrue(first.isExpired());
    first = null;
    SourceFile second = null;
    // Up to 20 rounds of garbage collection, notification and reading run until the read returns
    // the file holding Changed; the reference to the old file is dropped before the loop.
    for (int i = 0; i < 20 && (second == null || second.getPrimaryClass().getDeclaredClass("Changed") == null); i++) {
      System.gc();
      provider.notifyOfChange(source);
      second = provider.getSourceFile(source);
    }
    assertNotNull(second.getPrimaryClass().getDeclaredClass("Changed"));
    // The class lookup sees the nested class added by the rewrite.
    assertNotNull(provider.getClass("s.Src.Changed"));

    // a created source file is cached
    URL created = url(new File(src, "s/Created.java"));
    // createSourceFile writes the file to disk and caches it, and a second create for the same URL
    // gives null.
    SourceFile made = provider.createSourceFile(created);
    assertTrue(new File(src, "s/Created.java").exists());
    assertSame(made, provider.getSourceFile(created));
    assertNull(provider.createSourceFile(created));

    // Uses are counted: two begins give 2, and a third end leaves the count at 0 rather than below
    // it.
    provider.beginCacheUse();
    provider.beginCacheUse();
    assertEquals(2, provider.cacheRefCount());
    provider.endCacheUse();
    provider.endCacheUse();
    provider.endCacheUse();
    assertEquals(0, provider.cacheRefCount());
  }

  @Test
  void classLoaders() throws Exception {
    // There are three loaders, made with the default parent, the test's own loader and null.
    for (ClassLoader loader : List.of(provider.getClassLoader(), provider.getClassLoader(getClass().getClassLoader()),
                                      provider.getClassLoader(null))) {
      Class<?> runner = loader.loadClass("p.Runner");
      // Each loader defines p.Runner itself rather than leaving it to its parent.
      assertSame(loader, runner.getClassLoader());
      Method run = runner.getMethod("run");
      // run() builds an Outer.Inner, whose default toString gives the binary name
      // "p.Outer$Inner@", so the compiled nested class loads through the same loader.
      assertTrue(((String)run.invoke(null)).startsWith("ran p.Outer$Inner@"));
      try (InputStream in = loader.getResourceAsStream("p/data.txt")) {
        assertEquals("data", new String(in.readAllBytes()));
      }
      assertThrows(ClassNotFoundException.class, () -> loader.loadClass("p.Missing"));
    }
    // Repeated calls without arguments hand back one shared loader.
    assertSame(provider.getClassLoader(), provider.getClassLoader());
  }
}
