/*
 * Builds small source trees in a temporary folder and checks how a ProviderContext reads, creates
 * and writes source files once a provider over that folder exists, and how a BaseFileProvider
 * without a cache resolves classes. The first test builds the provider only for its effect on the
 * context and then works through the context alone.
 */
package oracle.jdeveloper.java.provider;

import static oracle.jdeveloper.java.locator.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.internal.symbol.JavaFileSym;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.jdeveloper.java.JavaClassLocator;
import oracle.jdeveloper.java.locator.ClassLocatorFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProviderContextTest {
  @TempDir
  File tmp;

  @Test
  void sourceFilesThroughTheContext() throws Exception {
    File src = dir(new File(tmp, "src"), "a/A.java", "package a;\npublic class A {\n  class In {}\n}\n", "a/notes.txt", "x",
                   "a/C.java", "package a;\nclass C {}\n");
    ProviderContext context = new ProviderContext();
    // The provider is not kept; every later call goes through the context.
    new ProviderTestSupport(context, src, new File(tmp, "classes"), false);

    URL a = url(new File(src, "a/A.java"));
    // Creating a file that already exists gives null; getSourceFile below is the way to read it.
    assertNull(context.createSourceFile(a, JdkVersion.JDK_1_8));
    SourceFile file = context.getSourceFile(a, JdkVersion.JDK_1_8);
    assertEquals("a.A", file.getPrimaryClass().getQualifiedName());
    assertSame(a, file.getURL());
    assertTrue(context.getLightSourceFile(a, JdkVersion.JDK_1_8) instanceof JavaFileSym);
    // A missing .java file gives null, not an exception.
    assertNull(context.getSourceFile(url(new File(src, "a/None.java")), JdkVersion.JDK_1_8));
    // reading a file leaves no file open
    int open = new File("/proc/self/fd").list().length;
    // Counting the entries of /proc/self/fd before and after the read shows whether a descriptor
    // stayed open, so the check needs a system with /proc.
    assertEquals("a.C", context.getSourceFile(url(new File(src, "a/C.java")), JdkVersion.JDK_1_8).getPrimaryClass().getQualifiedName());
    assertEquals(open, new File("/proc/self/fd").list().length);

    URL created = url(new File(src, "b/B.java"));
    // Folder b does not exist yet; the new file starts with no classes and reaches the disk only
    // through writeSourceFile.
    SourceFile b = context.createSourceFile(created, JdkVersion.JDK_1_8);
    assertTrue(b.getSourceClasses().isEmpty());
    b.getSourceClasses().add(b.getFactory().createClass(0, "B"));
    assertTrue(context.writeSourceFile(b));
    // With modifiers 0 and no package declaration, the class is written bare.
    assertEquals("class B {\n}\n", Files.readString(new File(src, "b/B.java").toPath()));

    URL notes = url(new File(src, "a/notes.txt"));
    // A URL that does not name a .java file is rejected by both getters.
    assertThrows(IllegalArgumentException.class, () -> context.getSourceFile(notes, JdkVersion.JDK_1_8));
    assertThrows(IllegalArgumentException.class, () -> context.getLightSourceFile(notes, JdkVersion.JDK_1_8));
  }

  @Test
  void baseProviderWithoutCaching() throws Exception {
    File src = dir(new File(tmp, "src"), "a/A.java", "package a;\npublic class A {\n  class In {}\n}\n");
    BaseFileProvider provider = new BaseFileProvider(new ProviderContext()) {
      final JavaClassLocator locator = ClassLocatorFactory.getInstance().getSourceLocator(url(src));

      public JavaClassLocator getClassLocator() {
        return locator;
      }
    };
    // The nested class is found by its dotted name, while its VM name uses '$'.
    JavaClass in = provider.getClass("a.A.In");
    assertEquals("a/A$In", in.getVMName());
    // Without caching, each lookup builds a new JavaClass.
    assertNotSame(in, provider.getClass("a.A.In"));
    assertEquals("a.A", provider.getSourceClass("a.A").getQualifiedName());
    assertThrows(IllegalArgumentException.class, () -> provider.setConteXt(null));
  }
}
