package oracle.jdeveloper.java.locator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.ide.net.URLFileSystem;
import oracle.javatools.parser.java.v2.classfile.ClassFile;
import oracle.jdeveloper.java.filter.ClassNameFilter;
import oracle.jdeveloper.java.filter.PackageNameFilter;
import oracle.jdeveloper.java.util.ClassFileCache;

/**
 * JMOD version of {@linkplain JarURLClassLocator}.
 */
public class JmodURLClassLocator extends JarURLClassLocator
{
  private boolean hasClassesRoot;

  /**
   * Construct a class locator for a single jmod URL.
   * 
   * @param url The URL for the jmod file.
   * @param locatorClassType Which class URLs should be made available by this
   *                         Locator.
   */
  public JmodURLClassLocator(URL url, int locatorClassType)
  {
    super(url, locatorClassType);
    // True only when the URL already points inside the classes folder; then no name is prefixed or
    // trimmed.
    this.hasClassesRoot = URLFileSystem.hasSuffix(url, ".jmod!/classes/");
  }

  public void getAllClasses(Collection<String> classNames, ClassNameFilter nameFilter)
  {
    final Collection<String> added = new ArrayList<String>();
    ClassNameFilter wrappedFilter = null;
    if (nameFilter != null)
    {
      final ClassNameFilter filter = nameFilter;
      // The caller's filter must see names without the "classes." prefix. "classes" maps to ""
      // (default package), and "classes.java.lang" maps to "java.lang". substring(8) drops the 8
      // characters of "classes.".
      wrappedFilter = new ClassNameFilter()
      {
        public boolean acceptClassName(String className, String packageName)
        {
          final String pkgPrefix;
          if (hasClassesRoot)
          {
            pkgPrefix = packageName;
          }
          else
          {
            if (packageName.equals("classes"))
              pkgPrefix = "";
            else if (packageName.startsWith("classes."))
              pkgPrefix = packageName.substring(8);
            else
              pkgPrefix = packageName;
          }
          return filter.acceptClassName(className, pkgPrefix);
        }

        public void setMatchName(String matchName)
        {
          filter.setMatchName(matchName);
        }
      };
    }
    super.getAllClasses(added, wrappedFilter);
    // Now trim names (of newly added strings) and return
    trimNames(added, 0, false);
    classNames.addAll(added);
  }

  public void getAllPackages(Collection<String> packageNames,
                             PackageNameFilter nameFilter)
  {
    final Collection<String> added = new ArrayList<String>();
    PackageNameFilter wrappedFilter = null;
    if (nameFilter != null)
    {
      final PackageNameFilter filter = nameFilter;
      // Same prefix removal as the class filter, so the caller's filter judges "java.lang" and
      // never "classes.java.lang".
      wrappedFilter = new PackageNameFilter()
      {
        public boolean acceptPackageName(String packageName)
        {
          final String pkgName;
          if (hasClassesRoot)
          {
            pkgName = packageName;
          }
          else
          {
            if (packageName.equals("classes"))
              pkgName = "";
            else if (packageName.startsWith("classes."))
              pkgName = packageName.substring(8);
            else
              pkgName = packageName;
          }
          return filter.acceptPackageName(pkgName);
        }

        public void setMatchName(String matchName)
        {
          filter.setMatchName(matchName);
        }
      };
    }
    // Names are gathered into a separate list so that only the new names are trimmed, not what the
    // caller already held.
    super.getAllPackages(added, wrappedFilter);
    // Now trim names (of newly added strings) and return
    trimNames(added, 0, true);
    packageNames.addAll(added);
    // Remove any '' package in case we had only a classes package!
    for (Iterator<String> i = packageNames.iterator(); i.hasNext();)
      if ("".equals(i.next()))
        i.remove();
  }

  /**
   * Ensure {@code packageName} has an appropriate prefix and then delegate to
   * the superclass.
   * 
   * @param packageName the package name, without any prefix.
   * @param classNames the collection to receive the class names
   */
  public void getClassesInPackage(String packageName,
                                  Collection<String> classNames)
  {
    String pkgPrefix;
    if (hasClassesRoot)
    {
      pkgPrefix = packageName;
    }
    else
    {
      // An empty package name means the default package, which lives directly under "classes".
      if (packageName.length() == 0)
        pkgPrefix = "classes";
      else
        pkgPrefix = "classes." + packageName;
    }
    super.getClassesInPackage(pkgPrefix, classNames);
  }

  /**
   * Ensure {@code parentPackage} has an appropriate prefix, delegate to
   * the superclass, then remove any prefix from newly added names.
   * 
   * @param parentPackage the package name, without any prefix.
   * @param subPackageNames the collection to receive the subpackage names
   */
  public void getPackages(String parentPackage,
                          Collection<String> subPackageNames)
  {
    // Gather the new names apart, so that only they are trimmed
    final Collection<String> added = new ArrayList<String>();
    String pkgPrefix;
    if (hasClassesRoot)
    {
      pkgPrefix = parentPackage;
    }
    else
    {
      if (parentPackage.length() == 0)
        pkgPrefix = "classes";
      else
        pkgPrefix = "classes." + parentPackage;
    }
    super.getPackages(pkgPrefix, added);
    // Now trim all newly added strings and return
    trimNames(added, 0, true);
    subPackageNames.addAll(added);
  }

  /**
   * Tries to find the resource with the given name, falling back to the
   * classes/ directory.
   * <p>
   * If {@code super.getResourceURL(resourceName)} does not find the resource
   * and an URL ending in the ".jmod!/classes/" segment was not given, it tries
   * again using "classes/" + {@code resourceName}.
   * </p>
   *
   * @param resourceName The name of the wanted resource.
   * @return An URL for that resource. null if resource does not exist.
   */
  public URL getResourceURL(String resourceName)
  {
    // The name is tried as given first. Only without a classes root is it retried under
    // "classes/".
    URL url = super.getResourceURL(resourceName);
    if (url == null && !hasClassesRoot)
      url = super.getResourceURL("classes/" + resourceName);

    return url;
  }

  /**
   * Return a fully specified URL reference for a file with the given name.
   * If it is not found and the URL has no classes root, the name is looked
   * up again prefixed with "classes.".
   * 
   * @param fqClassName The fully qualified name of the class to find (package
   *                    name + class name separated by <code>.</code>).
   * @return The full URL for the file. null if the file could not be found.
   */
  public URL getURL(String fqClassName)
  {
    URL result = super.getURL(fqClassName);
    if (result == null && !hasClassesRoot)
      result = super.getURL("classes." + fqClassName);
    return result;
  }

  public URL getClassURL(String fqClassName)
  {
    // Unlike getURL, this always applies the prefix and makes no unprefixed attempt first.
    if (isClassTypeLocator())
    {
      // Prefix the classes with "classes." unless the root URL already
      // points at the classes directory.
      String prefix = hasClassesRoot ? "" : "classes.";
      return super.getClassURL(prefix + fqClassName);
    }
    return null;
  }

  public URL getSourceURL(String fqClassName)
  {
    // Source names get no "classes." prefix.
    if (isSourceTypeLocator())
      return super.getSourceURL(fqClassName);
    return null;
  }

  /**
   * Unless the URL has a classes root, removes the "classes." prefix from the
   * names added to the collection after position {@code start}.
   * 
   * @param nameColl the collection of names
   * @param start the number of names that were present before the addition
   * @param packageName Whether the names should be interpreted as package or
   *                    class names.
   */
  private void trimNames(Collection<String> nameColl, int start, boolean packageName)
  {
    // With start 0, as in every call here, every name is eligible for trimming.
    if (hasClassesRoot)
      return;
    // only trim the strings we know were added.
    final List<String> trimmedOut = new ArrayList<String>(nameColl.size());
    int count = 0;
    for (Iterator<String> i = nameColl.iterator(); i.hasNext();)
    {
      String pc = i.next();
      // try to trim new strings
      if (count++ >= start)
      {
        // "classes" becomes "" only for package names. A class name without the "classes." prefix
        // is kept as is.
        if (pc.startsWith("classes."))
          pc = pc.substring(8);
        else if (packageName && "classes".equals(pc))
          // single classes package. Ensure we add "" (good) and not "classes" (bad!).
          pc = "";
      }
      trimmedOut.add(pc);
    }
    // Add all trimmedOut elements
    nameColl.clear();
    for (String trimmedString : trimmedOut)
      nameColl.add(trimmedString);
  }

  public String getModuleNameOfClass(String fqName)
  {
    URL classURL = getClassURL(fqName);
    // A jmod holds a single module, so any class found here belongs to that module.
    return (classURL != null) ? getModuleName() : null;
  }

  public Collection<String> getAllModules()
  {
    // Holds at most one name; it is empty when no module-info class can be read.
    List<String> list = new ArrayList<String>(1);
    String moduleName = getModuleName();
    if (moduleName != null)
      list.add(moduleName);
    return list;
  }

  public URL getClassModuleInfoURL(String moduleName)
  {
    String thisModuleName = getModuleName();
    // Only this jmod's own module has a module-info URL here.
    if (thisModuleName != null && thisModuleName.equals(moduleName))
      return getClassURL("module-info");
    return null;
  }

  private String getModuleName()
  {
    // module-info is read on each call, through ClassFileCache.
    URL classURL = getClassURL("module-info");
    ClassFile classFile = (classURL != null) ? ClassFileCache.getClassFile(classURL) :
                          null;
    return classFile != null ? classFile.getModuleName() : null;
  }
}
