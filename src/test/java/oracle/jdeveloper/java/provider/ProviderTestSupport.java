package oracle.jdeveloper.java.provider;

import static oracle.jdeveloper.java.locator.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import oracle.ide.net.URLPath;
import oracle.jdeveloper.java.JavaClassLocator;
import oracle.jdeveloper.java.locator.BaseClassLocator;
import oracle.jdeveloper.java.locator.ClassLocatorFactory;
import oracle.jdeveloper.java.locator.ModularizedJdkJrtfsLocator;

/** A provider over a source folder, a class folder and, when asked, the running JDK, as a caller makes it. */
public class ProviderTestSupport extends CachedFileProvider {
  private final BaseClassLocator _locator;

  public ProviderTestSupport(ProviderContext context, File src, File classes, boolean withJdk) throws Exception {
    super(context, "test");
    // The class folder comes first on the path, ahead of any JDK roots.
    URLPath classPath = new URLPath(url(classes));
    if (withJdk) {
      // The running JDK's jrt-fs.jar gives the module roots, so classes such as java.lang.String
      // can be found.
      File jrtfs = new File(System.getProperty("java.home"), "lib/jrt-fs.jar");
      for (java.net.URL root : ModularizedJdkJrtfsLocator.getInstance(url(jrtfs)).getClassPath().getEntries())
        classPath.add(root);
    }
    _locator = ClassLocatorFactory.getInstance().getPathLocator(new URLPath(url(src)), classPath);
  }

  public JavaClassLocator getClassLocator() {
    return _locator;
  }

  /**
   * Lets tests in this package read the protected reference count.
   */
  int cacheRefCount() {
    return _cacheRefCount;
  }

  /** Compiles the files, each given as path and text, from a folder of their own into the class folder. */
  public static void compile(File tmp, File classes, String... pathsAndTexts) throws Exception {
    // The nanoTime suffix keeps the sources of one compile out of the next, even within one test.
    File src = dir(new File(tmp, "compiled-src-" + System.nanoTime()), pathsAndTexts);
    List<String> args = new ArrayList<>(List.of("-d", classes.getPath()));
    for (int i = 0; i < pathsAndTexts.length; i += 2)
      args.add(new File(src, pathsAndTexts[i]).getPath());
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    // Null streams make the compiler use System.in, out and err; 0 means every file compiled.
    assertEquals(0, compiler.run(null, null, null, args.toArray(new String[0])));
  }
}
