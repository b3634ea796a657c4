import java.io.File;
import java.net.URL;

import oracle.ide.net.URLPath;
import oracle.jdeveloper.java.locator.BaseClassLocator;
import oracle.jdeveloper.java.locator.ClassLocatorFactory;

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
    BaseClassLocator locator = ClassLocatorFactory.getInstance().getPathLocator(classPath, classPath);
    System.out.println("Packages: " + locator.getPackages(packageName));
    System.out.println("Classes in '" + packageName + "': " + locator.getClassesInPackage(packageName));
    if (className != null) {
      URL url = locator.getURL(className);
      System.out.println(className + ": " + url);
    }
  }
}
