package oracle.jdeveloper.java.locator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import oracle.ide.net.JarIndex;
import oracle.ide.net.JarUtil;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.parser.java.v2.classfile.ClassFile;
import oracle.javatools.util.ArraySortedSet;
import oracle.jdeveloper.java.filter.ClassNameFilter;
import oracle.jdeveloper.java.filter.PackageNameFilter;
import oracle.jdeveloper.java.util.ClassFileCache;

/**
   This class is a specialization of URLClassLocator.
   You should not instantiate this yourself,
   but should use ClassLocatorFactory.getClassLocator(URL).
*/
public class JarURLClassLocator
  extends URLClassLocator
{

  /**
   * Set by the presence of the system property, whatever its value, and read once when the class
   * loads.
   */
  private static boolean CACHE_RESOURCES
    = System.getProperty(
        "ASSUME_IMMUTABLE_CLASSPATH_JARS") != null;

  // Special case when CACHE_RESOURCES is true.
  // By assuming that an existing jar index will never change,
  // client can explicitly opt-in to skip checking the timestamp of an jar
  private static boolean SKIP_JARINDEX_TIMESTAMP
    = CACHE_RESOURCES;


  /**
   * Fixed per instance at construction: either property turns on indexing of the resource suffixes
   * below.
   */
  private boolean CACHE_RESOURCES_PER_JAR_ACCESS
    = JarURLClassLocator.CACHE_RESOURCES
      || System.getProperty("JARURLCLASSLOCATOR_CACHE_RESOURCES_PER_JAR_ACCESS") != null;

  /**
   * Shared by all instances; stays -1 until some buildIndex call actually rebuilds a package map.
   */
  private static volatile long _lastBuiltTime = -1;

  // maintain only weak references to our instances
  private static final
    Map<JarURLClassLocator, Boolean> INSTANCES =
    new WeakHashMap<JarURLClassLocator, Boolean>();

  // Package name to package entry, built from the jar index
  private volatile Map<String, PackageEntry> _packageMap;

  /**
   * Returns the timestamp of when the last buildIndex() was performed.
   * This value changes whenever any JarURLClassLocator instance's buildIndex()
   * method caused a change.
   * Each time an instance's build index is executed, its jar index timestamp
   * is checked against the previous one. If they differ, that instance's
   * buildIndex() operation is considered to have caused a change.
   * The time is a relative time of the VM's monotonic time source.
   * The value is implementation specific, so it should be used only to compare
   * with other values returned by this method, and with the result of
   * {@see System.nanoTime()}.
   * @return time in nanoseconds, if a build has completed;
   *         otherwise, it returns <code>-1</code>.
   */
  public static long getLastBuiltTime() {
    // Forces buildIndex on every live instance, so each jar's index timestamp is checked before
    // the time is read. The cost grows with the number of instances.
    Collection<JarURLClassLocator> instances;

    // Synchronize access so that another thread cannot add an instance to
    // the map while we're iterating through it
    synchronized (INSTANCES) {
      // Copy under the lock, then build outside it, so slow index builds don't block constructors
      // registering new instances.
      instances = new ArrayList<JarURLClassLocator>(INSTANCES.keySet());
    }

    // now, instances contains strong references to the current number
    // of instances, ensuring they won't get gc'd. It may contain
    // instances that may have already been marked for gc

    for (JarURLClassLocator instance : instances) {
      instance.buildIndex();
    }

    return _lastBuiltTime;
  }

  /**
   * Constructor.
   * @param jarURL Jar URL name for the classes.
   * @param classType type of classes handled, either
   * <code>SOURCE_TYPE_LOCATOR</code> or <code>CLASS_TYPE_LOCATOR</code>
   */
  protected JarURLClassLocator(URL jarURL,
                               int classType)
  {
    super(jarURL, classType);

    // intern the jar file URL, but not the full URL,
    // to speed up the comparison in JarIndex.getInstance().
    _jarFileURL = URLFactory.intern(JarUtil.getJarFileURL(jarURL));

    // Weak keys: registration doesn't keep an otherwise unused locator alive.
    synchronized (INSTANCES) {
      INSTANCES.put(this, Boolean.TRUE);
    }

    if (CACHE_RESOURCES_PER_JAR_ACCESS) {
      // Suffixes keep their leading dot because they are matched against
      // substring(lastIndexOf('.')), e.g. ".xml" for "META-INF/x.xml".
      _resourceSuffixes = new HashSet<String>(9);

      // Resource suffixes that are indexed alongside the classes.
      _resourceSuffixes.add(".cpx");
      _resourceSuffixes.add(".dcx");
      _resourceSuffixes.add(".jpx");
      _resourceSuffixes.add(".rpx");
      _resourceSuffixes.add(".sva");
      _resourceSuffixes.add(".xcfg");
      _resourceSuffixes.add(".xml");
      _resourceSuffixes.add(".xsd");
      _resourceSuffixes.add(".wsdl");
    } else {
      // Without the opt-in nothing extra is indexed, and every resource lookup goes straight to
      // the jar index.
      _resourceSuffixes =  Collections.emptySet();
    }
  }

  // **************** Begin implementation of ClassLocator interface

  @Override
  public synchronized
  void buildIndex() {
    // With immutable jars assumed, a built map is never rebuilt, and the jar index isn't even
    // fetched.
    if (SKIP_JARINDEX_TIMESTAMP && _packageMap != null) {
      return;
    }

    JarIndex jarIndex = getJarIndex();
    long timestamp = jarIndex.getTimestamp();
    // if there's a timestamp mismatch, rebuild _packageMap
    // the regular way. This could happen if someone updated
    // the JAR more recently than our jar index,
    // or if a new JAR with the same URL (yikes!)
    // was silently put in place.
    //
    if (_packageMap == null
        || timestamp != _lastJarTimestamp) {
      // Rebuild on the first call or when the jar index timestamp differs. The shared build time
      // moves only when a rebuild happens.
      buildIndexImpl(jarIndex);
      _lastJarTimestamp = timestamp;
      _lastBuiltTime = System.nanoTime();
    }
  }

  /**
   * Get packages by package prefix (e.g. "java"). If you specify an
   * empty package prefix, we give you the topmost packages (e.g. "java").
   * @param packagePrefix Package prefix (exact match)
   * @param out Collection to get packages added to.
   */
  @Override
  public
  void getPackages(String packagePrefix,
                   Collection<String> out) {
    PackageEntry entry = findPackage(packagePrefix);
    if (entry != null)
      entry.getSubpackageNames(out);
  }

  /**
   * You can call this method on any package (e.g. "java"), even if it's
   * empty. You can also call it on a non-existent package prefix such as
   * "ja".
   * @param packagePrefix Package prefix (exact match)
   * @param out Collection to get class names added to.
   */
  @Override
  public
  void getClassesInPackage(String packagePrefix,
                           Collection<String> out) {
    PackageEntry entry = findPackage(packagePrefix);
    if (entry != null) {
      // Source locators report every indexed name; class locators ask for top-level classes only.
      if (isSourceTypeLocator()) {
        entry.getClasses(out);
      } else {
        entry.getTopLevelClasses(out);
      }
    }
  }

  /**
      Gets all class names, without package names.
      @param out The output collection.
      @param filter Filter for classes.
   */
  @Override
  public
  void getAllClasses(Collection<String> out,
                     ClassNameFilter filter)
  {
    buildIndex();

    // buildIndex leaves _packageMap non-null, and a rebuild replaces the map whole, so iterating
    // this snapshot is unaffected by it.
    for(PackageEntry entry : _packageMap.values()) {
      String packageName = entry._packageName;
      String[] classNames = entry.getClasses();
      // Any name containing '$' is taken for a nested class and skipped.
      for(String className : classNames) {
        // Skip inner classes
        if(className.indexOf('$') < 0) {
          boolean acceptName = true;
          if(filter != null) {
            acceptName = filter.acceptClassName(className, packageName);
          }
          if(acceptName) {
            String fqName = buildFQName(packageName, className);
            out.add(fqName);
          }
        }
      }
    }
  }

  @Override
  protected Collection<String> getClassesDirectly() {
    return this.getAllClasses();
  }

  @Override
  protected Collection<URL> getResourcesDirectly(String name) {
    return this.getResourceURLs(name);
  }
  
  /**
      Gets all package names.
      @param out The output collection.
      @param filter Filter for packages.
   */
  @Override
  public
  void getAllPackages(Collection<String> out,
                      PackageNameFilter filter)
  {
    buildIndex();

    for(String packagePrefix : _packageMap.keySet()) {
      // The "" key is the default package; it holds names but is never reported as a package.
      if(packagePrefix.length() > 0) {
        if(filter == null || filter.acceptPackageName(packagePrefix)) {
          out.add(packagePrefix);
        }
      }
    }
  }

 /**
   * Get URL for a class or source file. The package and class names are
   * taken from the fully qualified class name and looked up in the index;
   * the URL is built with the class or source suffixes this locator handles.
   * @param fqClassName Fully qualified class name (e.g. "java.lang.Object").
   */
  @Override
  public URL getURL(String fqClassName) {
    buildIndex();
    // For "java.lang.Object" the package prefix is "java.lang" and the class name "Object"; a
    // single name like "StringBuilder" is looked up in the "" package.
    String[] nameCascades = getNameCascades(fqClassName);
    String[] nameParts = getNameParts(fqClassName);
    int countCascades = nameCascades.length;
    // One name part per cascade, so the last part is the simple class name.
    int countParts = countCascades;
    // The package prefix is the next-to-last cascade.
    // If there's only one component, e.g. "StringBuilder",
    // the package prefix is empty
    String packagePrefix =
      (countCascades > 1) ? nameCascades[countCascades - 2] : "";
    PackageEntry foundEntry = findPackage(packagePrefix);
    if (foundEntry == null) {
      // no such package
      return null;
    } else {
      String className = nameParts[countParts - 1];
      // The package index decides existence; the suffixes below only pick which entry the URL
      // points at.
      boolean exists = foundEntry.containsClass(className);
      if (!exists) {
        return null;
      }

      // the .class file or the .java file is there.
      // Get the right one and return the URL
      String suffixes[];
      if (isSourceTypeLocator()) {
        suffixes = SOURCE_SUFFIXES;
      } else {
        suffixes = CLASS_SUFFIXES;
      }
      int suffixCount = suffixes.length;
      for (int i = 0; i < suffixCount; i++) {
        String suffix = suffixes[i];
        // Dots become slashes, so "java.lang.Object" maps to "java/lang/Object" plus the suffix.
        String entryPath = fqClassName.replace('.', '/') + suffix;
        URL rootURL = getRootURL();
        String rootPrefix = JarUtil.getJarEntry(rootURL);
        // The root may point inside the jar. Its entry path prefixes index lookups, while the
        // returned URL is built from the root and the relative path.
        if (rootPrefix == null) {
          rootPrefix = "";
        }

        boolean exists2 = true;
        {
          // Only jars with non-default suffixes need the index probe. Otherwise the first suffix
          // is taken, and it is checked only when assertions are on.
          String name = rootPrefix + entryPath;
          // Only look the entry up when there are non-default suffixes
          if (_hasNonDefaultSuffixes) {
            exists2 = getJarIndex().exists(name);
          } else {
            // check whether the entry name exists, just as an assertion
            assert getJarIndex().exists(name) :
              ("Class/Source doesn't exist but should exist: " + name);
          }
        }

        if (exists2) {
          return URLFactory.newJarURL(rootURL, entryPath);
        }
      }

    }
    return null;
  }

  @Override
  public URL getResourceURL(String resourceName) {
    // Only class-type locators serve resources; source locators always get null.
    if (isClassTypeLocator()) {
      URL rootURL = getRootURL();
      String rootPrefix = JarUtil.getJarEntry(rootURL);
      if (rootPrefix == null) {
        rootPrefix = "";
      }

      int lastDot = resourceName.lastIndexOf('.');
      // lastDot > 0 leaves names like ".xml" to the direct lookup below. Indexed suffixes go
      // through the package map: "a/b/c.xml" gives package "a.b" and stored name "c.xml". A miss
      // there returns null without trying the jar index.
      if (lastDot > 0
          && _resourceSuffixes.contains(resourceName.substring(lastDot))) {
        // first, build index
        buildIndex();

        // Start with the simple case first, where we know that
        // the resource file has one of the resource suffixes

        // turn the path without suffix into a dotted name
        String fqResourceName =
          resourceName.substring(0, lastDot).replace('/', '.').replace('\\',
                                                                       '.');
        // see comments from getURL() above
        String[] nameCascades = getNameCascades(fqResourceName);
        String[] nameParts = getNameParts(fqResourceName);
        int countCascades = nameCascades.length;
        int countParts = countCascades;
        String packagePrefix =
          (countCascades > 1) ? nameCascades[countCascades - 2] : "";
        PackageEntry foundEntry = findPackage(packagePrefix);
        if (foundEntry == null) {
          // no such package
          return null;
        } else {

          String shortResourceName =
            nameParts[countParts - 1] + resourceName.substring(lastDot);
          // The entries in the package maps have the full resource name,
          // so check that
          boolean exists = foundEntry.containsClass(shortResourceName);
          if (exists) {
            return URLFactory.newJarURL(rootURL, resourceName);
          }
        }
      } else {
        // Handle non-default suffixes
        boolean exists2 = getJarIndex().exists(rootPrefix + resourceName);

        // Any other name, including one whose only dot sits in a directory such as "a.b/c", is
        // checked directly against the jar index with the root prefix.
        if (exists2) {
          return URLFactory.newJarURL(rootURL, resourceName);
        }
      }
    }
    return null;
  }
 
  // **************** End of ClassLocator interface implementation


  // *** Instance methods (internal stuff) ***
  
  private
  void buildIndexImpl(JarIndex jarIndex) {
    String[] entryList = jarIndex.getEntries();
    int numEntries = entryList.length;

    String rootPrefix = JarUtil.getJarEntry(getRootURL());
    // A rootLen of 0 means the whole jar is the root and no entry is filtered.
    int rootLen = rootPrefix != null ? rootPrefix.length() : 0;

    Map<String,Collection<String>> packageToClassMap =
      new HashMap<String,Collection<String>>(numEntries);

    Map<String,Collection<String>> packageToSubMap =
      new HashMap<String,Collection<String>>(numEntries);

    // The first suffix is the default
    String defaultSuffix = _suffixes.iterator().next();

    for (int i = 0 ; i < numEntries ; i++) {
      String entry = entryList[i];

      // Make sure the entry is a child of the root path first. This is
      // only true if rootLen > 0.
      if (rootLen > 0) {
        // Entries outside the root are skipped; the rest lose the root prefix, so "root/a/B.class"
        // becomes "a/B.class".
        if (!entry.startsWith(rootPrefix))
          continue;
        entry = entry.substring(rootLen);
      }

      // Skip empty entries (e.g. the root entry itself)
      if (entry.length() != 0) {
        // Parse entry and update packageToClassMap
        if (isMatchingFileType(entry)) {
          addClassToMaps(entry, packageToClassMap, packageToSubMap,
                         defaultSuffix);
        }
      }
    }

    // Find all package names first
    ArraySortedSet<String> allKeys = new ArraySortedSet<String>(100);
    // Packages with only subpackages appear only in packageToSubMap, hence the union.
    allKeys.addAll(packageToClassMap.keySet());
    allKeys.addAll(packageToSubMap.keySet());
    Map<String,PackageEntry> finalPackageMap =
      new HashMap<String,PackageEntry>(allKeys.size());

    // Set the _packageMap to a new map
    for(String packageName : allKeys) {
      Collection<String> classes = packageToClassMap.get(packageName);
      Collection<String> subs = packageToSubMap.get(packageName);
      if (!((classes == null || classes.isEmpty()) &&
            (subs == null || subs.isEmpty()))) {
        finalPackageMap.put(packageName,
                            new PackageEntry(packageName, classes, subs));
      }
    }

    // Published by a single volatile write of a fully built map, so readers see the old map or the
    // new one, never a partial one.
    _packageMap = finalPackageMap;
  }

  private
  void addClassToMaps(String classEntry,
                      Map<String,Collection<String>> packageToClassMap,
                      Map<String,Collection<String>> packageToSubMap,
                      String defaultSuffix) {
    // Class entry is something like "javax/xml/bind/JAXBElement.class"
    // The suffix is first split off, and stays put.
    int suffixDot = classEntry.lastIndexOf('.');
    // No dot anywhere in a file name? Must be a directory entry,
    // and we don't care.
    if (suffixDot < 0)
      return;
    String fqName = classEntry.substring(0, suffixDot).replace('/', '.');
      // For instance, "javax.xml.bind.JAXBElement"
    String suffix = classEntry.substring(suffixDot);
      // ".class", ".ppx", etc
    boolean isResourceSuffix = _resourceSuffixes.contains(suffix);

    // update the _hasNonDefaultSuffixes if needed
    // !_hasNonDefaultSuffixes: Optimization to not build strings
    // when we know we already have checked for this.
    if ( !isResourceSuffix
        && _checkForDefaultSuffix
        && !_hasNonDefaultSuffixes
        && !defaultSuffix.equals(suffix)
    ) {
      // Resource suffixes never count here; any suffix other than the first one turns on the
      // per-suffix index probe in getURL.
      _hasNonDefaultSuffixes = true;
    }

    // Split "javax.xml.bind.JAXBElement" into "javax.xml.bind" and "JAXBElement"
    int lastDot = fqName.lastIndexOf('.');
    String packagePrefix =
      (lastDot != -1) ? fqName.substring(0, lastDot) : "";
    // A name in the "" package keeps the whole fqName, e.g. "Foo" for "Foo.class".
    String className =
      (lastDot != -1) ? fqName.substring(lastDot + 1) : fqName;

    // Class names for resources are stored with their
    // full file names
    if (isResourceSuffix)
      className += suffix;
    
    // Add class to the set of classes in that package
    boolean existingPackage = true;
    Collection<String> classList = packageToClassMap.get(packagePrefix);
    if (classList == null) {
      classList = new ArraySortedSet<String>(75);
      packageToClassMap.put(packagePrefix, classList);
      existingPackage = false;
    } else {
      // We're not allowed to keep even a substring of
      // the classEntry, as that will keep a reference to the huge entries
      // array and keep it from getting gc'd. So we have to make an actual
      // copy of it, here.
      className = new String(className);
    }
    classList.add(className);
    
    // We also need to add this package and its parents
    // to the list of know packages, and their parent
    // subpackages to the list of subpackages of each parent package.
    // However, if we have seen this package already,
    // that means we already have seen its parents.
    // Checking existing.contains(parentName) is potentially O(n), and
    // checking for existingPackage is O(1), so we just use that and bail
    if ( existingPackage ) {
      return;
    }

    // The subpackages for a package that seems like "" are the packages
    // with no dots or slashes in their names. There can be no "" package.
    if (packagePrefix.length() == 0) {
      return;
    }

    // Each ancestor is registered once, the first time this package is seen.
    fillPackagesInMaps(packagePrefix, packageToSubMap);
  }

  /**
   * This method, given a package name, computes all the super-packages
   * of it, and registers *each of them* into the packageToSubMap - all
   * subpackages of that package.
   */
  private static void
    fillPackagesInMaps(String packagePrefix,

                       // out
                       Map<String,Collection<String>> packageToSubMap)
  {
    // For "javax.xml.bind" the map gets "" → javax, "javax" → xml, "javax.xml" → bind.
    String outer = "";
    
    // Add all the package's parent packages to the known packages list
    // (along with their parent subpackage lists)
    int pos = 0;
    boolean done = false;
    while (!done) {
      int nextDot = packagePrefix.indexOf('.', pos);
      String sub;
      if (nextDot == -1) {
        done = true;
        // The last segment runs to the end of the name and ends the loop.
        nextDot = packagePrefix.length();
      }
      sub = packagePrefix.substring(pos, nextDot);
      // "javax", then "xml", then "bind"
      
      Collection<String> subList = packageToSubMap.get(outer);
      if (subList == null) {
        // First subpackage seen for this outer package
        subList = new ArraySortedSet<String>(20);
        packageToSubMap.put(outer, subList);
      }
      subList.add(sub);
      
      outer = packagePrefix.substring(0, nextDot);
      // now "javax" then "javax.xml"
      
      pos = nextDot + 1;
    }
  }

  private
  PackageEntry findPackage(String packageName) {
    // Every lookup builds first, so each one pays the jar index timestamp check unless timestamps
    // are skipped.
    buildIndex();
    return _packageMap.get(packageName);
  }
  
  private
  JarIndex getJarIndex() {
    return JarIndex.getInstance(_jarFileURL, false);
  }

  /**
   * Fixed at construction; empty unless per-jar resource caching is on.
   */
  private Set<String> _resourceSuffixes;
  
  // Timestamp of the jar index when the package map was last built.
  private long _lastJarTimestamp = -1;
  /**
   * URL of the jar file itself; it keys the shared JarIndex and is this locator's tree node.
   */
  private final URL _jarFileURL;

  @Override
  protected
  Object getClasspathTreeNode() {
    return _jarFileURL;
  }
  
  /**
   * Unlike the class-path locator, a class not in this jar gives null. Otherwise the name comes
   * from module-info when present, else from the jar file name.
   */
  @Override
  public String getModuleNameOfClass(String fqClassName) {
    if(!getContainsModuleClasses()) {
      return null;
    }
    URL classURL = getClassURL(fqClassName);
    if(classURL != null) {
      classURL = getClassURL("module-info");
      ClassFile classFile =
        classURL != null ? ClassFileCache.getClassFile(classURL) : null;
      if(classFile != null) {
        return classFile.getModuleName();
      }
      return URLFileSystem.getName(_jarFileURL);
    }
    return null;
  }
  
  @Override
  protected
  boolean isMatchingFileType(String filename) {
    if (super.isMatchingFileType(filename))
      return true;
    
    int dotIndex = filename.lastIndexOf('.');
    // Rejects names with no dot or a leading dot; the suffix is taken after the last dot of the
    // full entry path.
    if (dotIndex <= 0)
      return false;
    
    return _resourceSuffixes.contains(filename.substring(dotIndex));
  }

}
