/*
 * Defines the contract every class locator meets and the shared behaviour built on a few queries
 * that subclasses supply: indexing, the collecting listings, getURL and getResourceURL, plus
 * getSourceURL and getClassURL inherited unimplemented from the interfaces. The convenience
 * listings allocate a sorted collection and call the collecting form. Each Interruptibly method
 * checks the thread's interrupt status once, then delegates to its plain form, so a long call
 * already running is not stopped. The module queries answer nothing unless overridden, and static
 * helpers build and split dotted names.
 */
package oracle.jdeveloper.java.locator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

import oracle.javatools.util.ArraySortedSet;
import oracle.jdeveloper.java.JavaClassLocator2;
import oracle.jdeveloper.java.JavaResourceLocator;
import oracle.jdeveloper.java.classpath.ClasspathTreeVisitOptions;
import oracle.jdeveloper.java.filter.ClassNameFilter;
import oracle.jdeveloper.java.filter.PackageNameFilter;

/**
 * The base of all class locators. A locator finds the packages, classes,
 * class and source files and resources below its roots.
 */
public abstract class BaseClassLocator
  implements JavaClassLocator2, JavaResourceLocator
{
  /**
   * A locator that finds nothing.
   */
  public static final BaseClassLocator EMPTY_LOCATOR = new ArrayClassLocator(new BaseClassLocator[0]);

  /**
   * Volatile, so a value set on one thread is seen by getModuleNameOfClass on another without
   * further locking.
   */
  private volatile boolean _containsModuleClasses;

  protected BaseClassLocator() {
  }

  /**
   * Lets callers use a possibly null locator without null checks, since the empty locator answers
   * null or nothing for every query.
   */
  public static BaseClassLocator ensureValid(BaseClassLocator locator) {
    return locator != null ? locator : EMPTY_LOCATOR;
  }

  public abstract void buildIndex();

  /**
   * The check happens only before indexing starts; an interrupt that arrives during buildIndex is
   * not noticed here.
   */
  public void buildIndexInterruptibly() throws InterruptedException {
    checkInterrupt();
    buildIndex();
  }

  public abstract void getPackages(String packagePrefix, Collection<String> out);

  public void getPackagesInterruptibly(String packagePrefix, Collection<String> out) throws InterruptedException {
    checkInterrupt();
    getPackages(packagePrefix, out);
  }

  /**
   * The overload with a collection argument is the one subclasses implement; this one only
   * supplies the collection and returns it.
   */
  public Collection<String> getPackages(String packagePrefix) {
    Collection<String> out = new ArraySortedSet<String>();
    getPackages(packagePrefix, out);
    return out;
  }

  public abstract void getClassesInPackage(String packageName, Collection<String> out);

  public void getClassesInPackageInterruptibly(String packageName, Collection<String> out) throws InterruptedException {
    checkInterrupt();
    getClassesInPackage(packageName, out);
  }

  public Collection<String> getClassesInPackage(String packageName) {
    Collection<String> out = new ArraySortedSet<String>();
    getClassesInPackage(packageName, out);
    return out;
  }

  public abstract void getAllClasses(Collection<String> out, ClassNameFilter filter);

  public void getAllClassesInterruptibly(Collection<String> out, ClassNameFilter filter) throws InterruptedException {
    checkInterrupt();
    getAllClasses(out, filter);
  }

  public Collection<String> getAllClasses() {
    Collection<String> out = new ArraySortedSet<String>();
    // A null filter is passed, as the collecting form receives it, for the listing of all classes.
    getAllClasses(out, null);
    return out;
  }

  public abstract void getAllPackages(Collection<String> out, PackageNameFilter filter);

  public void getAllPackagesInterruptibly(Collection<String> out, PackageNameFilter filter) throws InterruptedException {
    checkInterrupt();
    getAllPackages(out, filter);
  }

  public abstract URL getURL(String fqClassName);

  public URL getURLInterruptibly(String fqClassName) throws InterruptedException {
    checkInterrupt();
    return getURL(fqClassName);
  }

  public URL getSourceURLInterruptibly(String fqClassName) throws InterruptedException {
    checkInterrupt();
    return getSourceURL(fqClassName);
  }

  public URL getClassURLInterruptibly(String fqClassName) throws InterruptedException {
    checkInterrupt();
    return getClassURL(fqClassName);
  }

  public abstract URL getResourceURL(String resourceName);

  public Collection<URL> getResourceURLs(String resourceName) {
    // Capacity one, since this base version finds at most one URL and an empty list stands for
    // none.
    Collection<URL> out = new ArrayList<URL>(1);
    URL url = getResourceURL(resourceName);
    if (url != null)
      out.add(url);
    return out;
  }

  // ---------- Modules ----------

  public void setContainsModuleClasses(boolean containsModuleClasses) {
    _containsModuleClasses = containsModuleClasses;
  }

  public boolean getContainsModuleClasses() {
    return _containsModuleClasses;
  }

  public String getModuleNameOfClass(String fqClassName) {
    if (!getContainsModuleClasses())
      return null;
    // The class URL comes from getClassURL, which a source-type URLClassLocator answers with null.
    return ModularizedJdkURLFileSystemHelper.getModuleNameOfClass(getClassURL(fqClassName));
  }

  public String getModuleNameOfClassInterruptibly(String fqClassName) throws InterruptedException {
    checkInterrupt();
    return getModuleNameOfClass(fqClassName);
  }

  public Collection<String> getAllModules() {
    // Locators without modules answer an empty list, never null, so callers can iterate without a
    // check.
    return Collections.emptyList();
  }

  public Collection<String> getAllModulesInterruptibly() throws InterruptedException {
    checkInterrupt();
    return getAllModules();
  }

  public URL getClassModuleInfoURL(String moduleName) {
    return null;
  }

  public URL getClassModuleInfoURLInterruptibly(String moduleName) throws InterruptedException {
    checkInterrupt();
    return getClassModuleInfoURL(moduleName);
  }

  public URL getSourceModuleInfoURL(String moduleName) {
    return null;
  }

  public URL getSourceModuleInfoURLInterruptibly(String moduleName) throws InterruptedException {
    checkInterrupt();
    return getSourceModuleInfoURL(moduleName);
  }

  // ---------- Class path tree hooks ----------

  protected Object getClasspathTreeNode() {
    return null;
  }

  protected Collection<BaseClassLocator> getChildLocators(EnumSet<ClasspathTreeVisitOptions> options) {
    // A leaf locator by default; ArrayClassLocator overrides this to expose its children.
    return Collections.emptyList();
  }

  protected Collection<String> getClassesDirectly() {
    return Collections.emptyList();
  }

  protected Collection<URL> getResourcesDirectly(String name) {
    return Collections.emptyList();
  }

  // ---------- Name utilities ----------

  public static String buildFQName(String prefix, String name) {
    // buildFQName("a.b", "C") gives "a.b.C", and an empty prefix gives "C" alone, for classes in
    // the default package.
    return prefix.length() == 0 ? name : prefix + "." + name;
  }

  /**
   * @return for "a.b.C" the names "a", "a.b" and "a.b.C".
   */
  protected static String[] getNameCascades(String name) {
    // For "a.b.C" the parts are "a", "b", "C", and each cascade adds one part to the previous one:
    // "a", then "a.b", then "a.b.C".
    String[] parts = getNameParts(name);
    String[] cascades = new String[parts.length];
    for (int i = 0; i < parts.length; i++)
      cascades[i] = i == 0 ? parts[0] : cascades[i - 1] + "." + parts[i];
    return cascades;
  }

  /**
   * @return for "a.b.C" the names "a", "b" and "C".
   */
  protected static String[] getNameParts(String name) {
    // An empty name gives no parts instead of one empty part; the limit -1 keeps trailing empty
    // parts, so "a." gives "a" and "".
    return name.length() == 0 ? new String[0] : name.split("\\.", -1);
  }

  protected static String[] getStringArray(Collection<String> strings) {
    return strings.toArray(new String[strings.size()]);
  }

  protected static void checkInterrupt() throws InterruptedException {
    // Thread.interrupted clears the interrupt status, so after this exception the thread no longer
    // reports itself as interrupted.
    if (Thread.interrupted())
      throw new InterruptedException();
  }
}
