package oracle.jdeveloper.java.locator;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import oracle.javatools.util.ArraySortedSet;
import oracle.jdeveloper.java.filter.ClassNameFilter;
import oracle.jdeveloper.java.filter.PackageNameFilter;

/**
 * Base class for locators giving access to the Java modules of a modularized
 * JDK. Methods of this base class are provided for use by subclasses.
 */
public abstract class ModularizedJdkBaseLocator extends BaseClassLocator
{
  /**
   * Mapping between package names and entries. Keys are "packageName" strings.
   */
  protected volatile Map<String, ModularizedPackageEntry> _packageMap;

  /**
   * An ordered list of module names. The index of the name in this list
   * corresponds to the module index used by the package entries.
   */
  protected List<String> _moduleNames;

  /**
   * Mapping from modules names to module-info.class file URLs.
   */
  protected Map<String, URL> _moduleInfoURLs = new HashMap<String, URL>();

  protected long _lastModified;


  /**
   * Helper class used by subclasses; not used directly by this base class.
   */
  protected static class ClassDetails
  {
    protected ClassDetails(String moduleIndex, long length)
    {
      // moduleIndex is a hex string that getModuleName parses to a position in _moduleNames.
      this.moduleIndex = moduleIndex;
      this.length = length;
    }
    String moduleIndex; // index of module

    long length; // length of the resource, or -1 if not known
  }

  /**
   * Subclass constructor.
   */
  protected ModularizedJdkBaseLocator()
  {
    super();
  }

  /**
   * Returns the last-modified timestamp recorded for this locator.
   *
   * @return the timestamp
   */
  long getLastModified()
  {
    return _lastModified;
  }

  /**
   * Ensures the internal index has been built.
   * <p>
   * This method is invoked before any index access.
   * </p>
   */
  public void buildIndex()
  {
    try
    {
      // With interruptible false, InterruptedException is not expected, so if it does arrive it is
      // rethrown unchecked.
      buildIndexImpl(/*interruptible*/false);
    }
    catch (InterruptedException e)
    {
      throw new IllegalStateException();
    }
  }

  /**
   * Ensures the internal index has been built. Allows for thread interruptions.
   * <p>
   * This method is invoked before any index access.
   * </p>
   * 
   * @throws InterruptedException - if the current thread is interrupted.
   */
  public void buildIndexInterruptibly() throws InterruptedException
  {
    buildIndexImpl(/*interruptible*/true);
  }

  protected abstract void buildIndexImpl(boolean interruptible)
    throws InterruptedException;

  // Abstract methods used for support.
  /**
   * Gets the named entry as a byte[]
   *
   * @param moduleName the interested module
   * @param entryName the expected entry
   * @return a byte[], or null if the file could not be found.
   * @throws IOException
   */
  protected abstract byte[] getBytes(String moduleName, String entryName) throws IOException;

  /**
   * Gets the length of the named entry
   *
   * @param moduleName the interested module
   * @param entryName the expected entry
   * @return the length, or -1 if the file does not exist.
   * @throws IOException
   */
  protected abstract long getLength(String moduleName, String entryName) throws IOException;

  /**
   * Gets the URL for the named class in any module
   *
   * @param fqClassName the interested class
   * @return the URL for the class, null if the URL could not be retrieved.
   */
  protected abstract URL getURLImpl(String fqClassName);

  /**
   * Returns the locator file path used when creating class URLs.
   *
   * @return the locator file path
   */
  protected abstract String getUrlLocatorFilePath();

  /**
   * Whether the locator is local.
   *
   * @return the local state
   */
  protected abstract boolean isLocal();

  /**
   * Which kind of locator this is.
   *
   * @return the locator type
   */
  protected abstract ModularizedJdkURLFileSystemHelper.LocatorType getLocatorType();

  // Methods implemented on support.
  /**
   * See documentation on super.
   * 
   * @param parentPackage
   * @param packageNames
   */
  @Override
  public void getPackages(String parentPackage, Collection<String> packageNames)
  {
    buildIndex();
    ModularizedPackageEntry packageEntry = findPackage(parentPackage);
    if (packageEntry != null)
      packageEntry.getSubpackageNames(packageNames);
  }

  /**
   * See documentation on super.
   *
   * @param parentPackage
   * @param packageNames
   * @throws InterruptedException
   */
  @Override
  public void getPackagesInterruptibly(String parentPackage,
    Collection<String> packageNames) throws InterruptedException
  {
    buildIndexInterruptibly();
    checkInterrupt();
    ModularizedPackageEntry packageEntry = findPackage(parentPackage);
    if (packageEntry != null)
      packageEntry.getSubpackageNames(packageNames);
  }

  private ModularizedPackageEntry findPackage(String packageName)
  {
    // The volatile map is read once, so each lookup uses a single map even if the index is
    // replaced. It is null until the index is built.
    Map<String, ModularizedPackageEntry> packageMap = _packageMap;
    return packageMap.get(packageName);
  }

  /**
   * See documentation on super.
   *
   * @param packageOrModuleName
   * @param classNames
   */
  @Override
  public void getClassesInPackage(String packageOrModuleName,
    Collection<String> classNames)
  {
    buildIndex();
    getClassesInPackageImpl(packageOrModuleName, classNames);
  }

  /**
   * See documentation on super.
   *
   * @param packageOrModuleName
   * @param classNames
   * @throws InterruptedException
   */
  @Override
  public void getClassesInPackageInterruptibly(String packageOrModuleName,
    Collection<String> classNames) throws InterruptedException
  {
    buildIndexInterruptibly();
    getClassesInPackageImpl(packageOrModuleName, classNames);
  }

  // All classes of the package, nested ones too, as its folder lists them.
  void getAllClassesInPackage(String packageName, Collection<String> classNames)
  {
    buildIndex();
    ModularizedPackageEntry packageEntry = findPackage(packageName);
    if (packageEntry != null)
      packageEntry.getClasses(classNames);
  }

  private void getClassesInPackageImpl(String packageName, Collection<String> classNames)
  {
    ModularizedPackageEntry packageEntry = findPackage(packageName);
    // Only top-level classes are added. getAllClassesInPackage adds nested ones too.
    if (packageEntry != null)
      packageEntry.getTopLevelClasses(classNames);
  }

  /**
   * See documentation on super
   *
   * @param classNames
   * @param classNameFilter the filter
   */
  @Override
  public void getAllClasses(Collection<String> classNames, ClassNameFilter classNameFilter)
  {
    buildIndex();
    try
    {
      getAllClassesImpl(classNames, classNameFilter, /*interruptible*/false);
    }
    catch (InterruptedException e)
    {
      throw new IllegalStateException();
    }
  }

  /**
   * See documentation on super
   *
   * @param classNames
   * @param classNameFilter the filter
   * @throws InterruptedException
   */
  @Override
  public void getAllClassesInterruptibly(Collection<String> classNames,
    ClassNameFilter classNameFilter) throws InterruptedException
  {
    buildIndexInterruptibly();
    getAllClassesImpl(classNames, classNameFilter, /*interruptible*/true);
  }

  private void getAllClassesImpl(Collection<String> classNames,
    ClassNameFilter classNameFilter, boolean interruptible) throws InterruptedException
  {
    Map<String, ModularizedPackageEntry> packageMap = _packageMap;
    // Package names come from the entry, and class names are joined to them by buildFQName. Names
    // containing '$' are treated as nested classes and skipped.
    for (ModularizedPackageEntry entry : packageMap.values())
    {
      if (interruptible)
        checkInterrupt();
      String packageName = entry._packageName;
      // don't use getClassesInPackage, so we can avoid lots of iterator cost
      String[] classes = entry.getClasses();
      for (String className : classes)
      {
        // ignore inner classes
        if (className.indexOf('$') < 0)
        {
          if (interruptible)
            checkInterrupt();
          boolean acceptName =
            classNameFilter == null ? true : classNameFilter.acceptClassName(className,
                                                                             packageName);
          if (acceptName)
            classNames.add(buildFQName(packageName, className));
        }
      }
    }
  }

  /**
   * See documentation on super
   *
   * @param packageNames
   * @param packageNameFilter the filter
   */
  @Override
  public void getAllPackages(Collection<String> packageNames, PackageNameFilter packageNameFilter)
  {
    buildIndex();
    try
    {
      getAllPackagesImpl(packageNames, packageNameFilter, /*interruptible*/false);
    }
    catch (InterruptedException e)
    {
      throw new IllegalStateException();
    }
  }

  /**
   * See documentation on super
   *
   * @param packageNames
   * @param packageNameFilter the filter
   * @throws InterruptedException
   */
  @Override
  public void getAllPackagesInterruptibly(Collection<String> packageNames,
    PackageNameFilter packageNameFilter) throws InterruptedException
  {
    buildIndexInterruptibly();
    getAllPackagesImpl(packageNames, packageNameFilter, /*interruptible*/true);
  }

  private void getAllPackagesImpl(Collection<String> packageNames,
    PackageNameFilter packageNameFilter, boolean interruptible)
    throws InterruptedException
  {
    Map<String, ModularizedPackageEntry> packageMap = _packageMap;
    for (String packageName : packageMap.keySet())
    {
      if (interruptible)
        checkInterrupt();
      // Filter out top-level (length 0)
      if (packageName.length() <= 0)
        continue;
      if (packageNameFilter != null)
      {
        // if filter rejects, skip
        if (!packageNameFilter.acceptPackageName(packageName))
          continue;
      }
      packageNames.add(packageName);
    }
  }

  /**
   * Simply find the corresponding class.
   * 
   * @param fqClassName The fully qualified name of the class to find (package
   *                    name + class name separated by <code>.</code>).
   * @return the URL, or null.
   */
  @Override
  public URL getURL(String fqClassName)
  {
    buildIndex();
    return getURLImpl(fqClassName);
  }

  /**
   * Simply find the corresponding class.
   * 
   * @param fqClassName The fully qualified name of the class to find (package
   *                    name + class name separated by <code>.</code>).
   * @return the URL, or null.
   * @throws InterruptedException
   */
  @Override
  public URL getURLInterruptibly(String fqClassName) throws InterruptedException
  {
    buildIndexInterruptibly();
    return getURLImpl(fqClassName);
  }

  @Override
  public URL getSourceURL(String fqName)
  {
    return null;
  }

  @Override
  public URL getSourceURLInterruptibly(String fqName) throws InterruptedException
  {
    return null;
  }

  @Override
  public URL getClassURL(String fqClassName)
  {
    return null;
  }

  @Override
  public URL getClassURLInterruptibly(String fqClassName) throws InterruptedException
  {
    return null;
  }

  @Override
  public URL getResourceURL(String resourceName)
  {
    return null;
  }

  @Override
  public String getModuleNameOfClass(String fqClassName)
  {
    buildIndex();
    return getModuleNameOfClassImpl(fqClassName);
  }

  @Override
  public String getModuleNameOfClassInterruptibly(String fqClassName) throws InterruptedException
  {
    buildIndexInterruptibly();
    return getModuleNameOfClassImpl(fqClassName);
  }

  @Override
  public Collection<String> getClassesDirectly()
  {
    // Every class, gathered through getAllClasses with no filter.
    return getAllClasses();
  }

  private String getModuleNameOfClassImpl(String fqClassName)
  {
    String moduleIndex = getModuleIndexForClass(fqClassName);
    return (moduleIndex != null) ? getModuleName(moduleIndex) : null;
  }

  /**
   * Given a fully qualified class name, return the index of the module
   * containing this class. If the locator does not contain the class, null is
   * returned.
   *
   * @param fqName The fully qualified name of the class to find (package name
   *               + class name separated by <code>.</code>).
   * @return The module index where the class is located. null if the
   *         file could not be found.
   */
  protected String getModuleIndexForClass(String fqName)
  {
    BiFunction<ModularizedPackageEntry, String, String> function =
      (pckEntry, className) -> pckEntry.getModuleIndexForClass(className);
    return getPackageClassDetail(fqName, function);
  }

  private <T> T getPackageClassDetail(String fqName,
    BiFunction<ModularizedPackageEntry, String, T> getDetail)
  {
    // The second-to-last cascade is taken as the package name. A single cascade means the default
    // package "". The last part of getNameParts is the simple class name, and both arrays are
    // assumed to have the same length.
    String[] cascades = getNameCascades(fqName);
    int iCount = cascades.length;
    int countParts = iCount;
    if (iCount > 0)
    { // Not empty, determine package prefix/name
      String pkgPrefix = (iCount > 1) ? cascades[iCount - 2] : "";
      ModularizedPackageEntry packageEntry = findPackage(pkgPrefix);
      if (packageEntry == null)
        return null;
      String[] packageClassCascades = getNameParts(fqName);
      String className = packageClassCascades[countParts - 1];
      return getDetail.apply(packageEntry, className);
    }
    return null;
  }

  /**
   * Given a fully qualified class name, return length of the class bytes. If the
   * locator does not contain the class, -1 is returned.
   *
   * @param fqName The fully qualified name of the class to find (package name
   *               + class name separated by <code>.</code>).
   * @return the length, or -1
   */
  protected long getLengthForClass(String fqName)
  {
    BiFunction<ModularizedPackageEntry, String, Long> function =
      (pckEntry, className) -> pckEntry.getLengthForClass(className);

    Long result = getPackageClassDetail(fqName, function);
    if (result != null)
      return result;
    return -1;
  }

  protected String getModuleName(String moduleIndex)
  {
    if (moduleIndex == null)
      return null;
    try
    {
      // The index is hex. "1a" gives 26, and "ffffffff" parses unsigned to -1, which yields null
      // rather than a list lookup.
      int x = Integer.parseUnsignedInt(moduleIndex, 16);
      if (x == -1)
        return null;
      return _moduleNames.get(x);
    }
    catch (Exception ex)
    {
      assert false;
      return null;
    }
  }

  @Override
  public Collection<String> getAllModules()
  {
    buildIndex();
    return getAllModulesImpl();
  }

  @Override
  public Collection<String> getAllModulesInterruptibly() throws InterruptedException
  {
    buildIndexInterruptibly(); // throws ie
    return getAllModulesImpl();
  }

  protected Collection<String> getAllModulesImpl()
  {
    // A read-only view over the live list; it is not a copy.
    return Collections.unmodifiableCollection(_moduleNames);
  }

  /**
   * Given a module name, return a URL for the module-info.class file, else return null.
   *
   * @param moduleName The name of the module.
   * @return the URL, else null
   */
  protected URL getModuleInfoURL(String moduleName)
  {
    if (moduleName == null)
      return null;
    return _moduleInfoURLs.get(moduleName);
  }

  /**
   * Does {@code packageName} exactly match a package name in this locator?
   *
   * @param packageName
   * @return true if package exists
   */
  public boolean packageExists(String packageName)
  {
    buildIndex();
    return findPackage(packageName) != null;
  }

  /**
   * A null or unknown module index accepts the class from any module. Both '\' and '/' separators
   * are turned into dots before the lookup.
   */
  boolean classExists(String moduleIndex, String fqNameString)
  {
    buildIndex();
    String moduleNameOfIndex = getModuleName(moduleIndex);
    String moduleNameOfClass = getModuleNameOfClass(fqNameString.replace('\\','.').replace('/','.'));
    if (moduleNameOfClass != null)
      if (moduleNameOfIndex == null || moduleNameOfIndex.equals(moduleNameOfClass))
        return true;
    // If class is not a part of a module but module-info.class requested,
    // still return true if a module-info index.
    return (moduleNameOfIndex != null && "module-info".equals(fqNameString));
  }

  /**
   * Called to update the package maps
   *
   * @param moduleIndex the module
   * @param moduleName the modulename as derived from moduleNames
   * @param classEntry the entry
   * @param length the entry length
   * @param packageToClassDetails the class map
   * @param packageToSubMap the package maps
   */
  protected void indexClassMaps(String moduleIndex, String moduleName,
                                String classEntry, long length,
                                Map<String, Map<String, ClassDetails>> packageToClassDetails,
                                Map<String, Collection<String>> packageToSubMap)
  {
    // Ensure build module-info index mappings.
    if (classEntry.replace('\\', '/').endsWith("module-info.class"))
    {
      URL moduleInfoURL =
        ModularizedJdkURLFileSystemHelper.createClassURL(getUrlLocatorFilePath(),
                                                         getLocatorType(),
                                                         moduleIndex,
                                                         "module-info");
      if (moduleInfoURL != null)
        _moduleInfoURLs.put(moduleName, moduleInfoURL);
    }
    // Build package and class maps. First, trim suffix.
    int suffixDot = classEntry.lastIndexOf('.');
    String fqName = classEntry.substring(0, suffixDot).replace('\\', '.')
                              .replace('/', '.');
    // Calculate className and pkgPrefix (before next dot)
    int lastDot = fqName.lastIndexOf('.');
    String pkgPrefix;
    boolean defaultPackage = false;
    if (lastDot != -1)
      pkgPrefix = fqName.substring(0, lastDot);
    else
    {
      pkgPrefix = "";
      defaultPackage = true;
    }
    // With no dot, the class is in the default package "" and the whole name is the class name.
    String className = (lastDot != -1) ? fqName.substring(lastDot + 1) : fqName;
    // first index classes into package-specific maps
    boolean existingPackage = true;
    Map<String, ClassDetails> classNamesToDetails =
      packageToClassDetails.get(pkgPrefix);
    if (classNamesToDetails == null)
    {
      classNamesToDetails = new HashMap<String, ClassDetails>();
      packageToClassDetails.put(pkgPrefix, classNamesToDetails);
      existingPackage = false;
    }
    ClassDetails classDetails = new ClassDetails(moduleIndex, length);
    // A duplicate class name in the same package replaces the earlier details, so the last module
    // indexed wins.
    classNamesToDetails.put(new String(className),classDetails);
    // now handle sub maps
    if (!existingPackage && !defaultPackage)
    {
      indexPackageMaps(pkgPrefix, packageToSubMap);
    }
  }

// Records each package level above and including the given package in the
// map of sub-packages.
// For example, for package a.b.c
// 1 create map for outer=""
// 2 add "a" to outer="" map
// 3 set outer to "a"
// 4 create map for outer="a"
// 5 add "b" to outer="a" map
// 6 set outer to "a.b"
// 7 create map for outer="a.b"
// 8 add "c" to outer="a.b" map
// 9 set outer to "a.b.c"
  private static void indexPackageMaps(String pkgPrefix,
                                       Map<String, Collection<String>> packageToSubMap)
  {
    String outer = "";
    int pos = 0;
    boolean done = false;
    while (!done)
    {
      // With an empty pkgPrefix the loop would add "" under "", but callers never pass the default
      // package.
      int nextDot = pkgPrefix.indexOf('.', pos);
      if (nextDot == -1)
      { // not found next dot, we're at end
        done = true;
        nextDot = pkgPrefix.length();
      }
      // take the "a" or "b" part of a.b.c
      String sub = pkgPrefix.substring(pos, nextDot);
      Collection<String> subList = packageToSubMap.get(outer);
      if (subList == null)
      {
        // store outer -> list-of-subs
        subList = new ArraySortedSet<String>(20);
        packageToSubMap.put(outer, subList);
      }
      // Sets keep each sub name once however many packages share the prefix, for example "java"
      // under "" for both java.lang and java.util.
      subList.add(sub);
      outer = pkgPrefix.substring(0, nextDot);
      pos = nextDot + 1;
    }
  }
}
