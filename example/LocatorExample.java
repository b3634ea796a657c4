import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;

import oracle.ide.net.URLPath;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.jdeveloper.java.JavaClassLocator;
import oracle.jdeveloper.java.locator.BaseClassLocator;
import oracle.jdeveloper.java.locator.ClassLocatorFactory;
import oracle.jdeveloper.java.provider.CachedFileProvider;
import oracle.jdeveloper.java.provider.ProviderContext;
import oracle.jdeveloper.java.util.SourceUtils;

/**
 * Finds classes in the roots given on the command line (folders, jars, jmods):
 * java LocatorExample ROOT... [PACKAGE [CLASS]]
 * The last two arguments that are no existing files name a package to list
 * and a class to look up.
 */
public class LocatorExample {
  public static void main(String[] args) throws Exception {
    URLPath classPath = new URLPath();
    String packageName = "";
    String className = null;
    for (String arg : args) {
      File file = new File(arg);
      if (file.exists())
        classPath.add(file.toURI().toURL());
      else if (className == null && !packageName.isEmpty())
        className = arg;
      else
        packageName = arg;
    }
    final BaseClassLocator locator = ClassLocatorFactory.getInstance().getPathLocator(classPath, classPath);
    System.out.println("Packages: " + locator.getPackages(packageName));
    System.out.println("Classes in '" + packageName + "': " + locator.getClassesInPackage(packageName));
    if (className != null) {
      URL url = locator.getURL(className);
      System.out.println(className + ": " + url);

      // The Java model of the class, through a provider over the same roots
      CachedFileProvider provider = new CachedFileProvider(new ProviderContext(), "example") {
        public JavaClassLocator getClassLocator() {
          return locator;
        }
      };
      JavaClass javaClass = provider.getClass(className);
      if (javaClass != null)
        System.out.println(javaClass.getQualifiedName() + " nests " + javaClass.getDeclaredClasses());

      // Found in source: add a method with a statement, and print the file's new text (the file stays as it is)
      SourceClass sourceClass = javaClass == null ? null : javaClass.getSourceElement();
      if (sourceClass != null) {
        SourceMethod hello = SourceUtils.addMethod(sourceClass, "void", "hello", Modifier.PUBLIC);
        SourceUtils.addMethodCallStatement(hello.getBlock(), "System.out", "println", new String[] { "\"hello\"" });
        System.out.println(sourceClass.getOwningSourceFile().getTextBuffer().getString());
      }
    }
  }
}
