/*
 * Indexes a directory tree of class or source files as a map from dotted package name to a cached
 * entry holding that directory's sorted class base names and subpackage names. Every lookup goes
 * through findExactPackage, which lists the directory again and reuses the stored entry only when
 * the new listing holds the very same FileInfo objects. Entries are therefore built lazily and
 * rebuilt when a listing changes. findPackage reaches a package by stepping down from the root and
 * checking each name part against its parent's subpackage list. The query methods read these
 * entries and emit simple or fully qualified names, while buildIndex walks the whole tree up
 * front, and supportsCache tests whether the file system returns the stable listings this reuse
 * depends on.
 */
package oracle.jdeveloper.java.locator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFileSystem.FileInfo;
import oracle.ide.util.Assert;
import oracle.jdeveloper.java.filter.ClassNameFilter;
import oracle.jdeveloper.java.filter.PackageNameFilter;

/**
 * The CachedDirURLClassLocator is similar to the DirURLClassLocator, but in addition
 * it implements package info caching.
 */
public class CachedDirURLClassLocator extends URLClassLocator {
  protected CachedDirURLClassLocator(final URL dirURL, final int classType) {
    super(dirURL, classType);
  }

  /**
   * Checks _built both outside and inside the lock so concurrent callers walk the tree once. With
   * checkInterrupt false no interrupt check runs, so the catch only satisfies the declared
   * exception.
   */
  public void buildIndex() {
    if (!_built) {
      synchronized (this) {
        if (!_built) {
          try {
            buildIndexImpl(false);
          }
          catch (InterruptedException e) {
            // swallow
          }
          _built = true;
        }
      }
    }
  }

  /**
   * If the walk throws InterruptedException, _built stays false and a later call walks again from
   * the root, reusing the entries cached before the interrupt.
   */
  public void buildIndexInterruptibly() throws InterruptedException {
    if (!_built) {
      synchronized (this) {
        if (!_built) {
          buildIndexImpl(true);
          _built = true;
        }
      }
    }
  }

  /**
   * Adds simple subpackage names, not dotted full names. An unknown package adds nothing.
   */
  public void getPackages(final String packagePrefix, final Collection<String> out) {
    PackageEntry entry = findPackage(packagePrefix);
    if (entry != null) {
      entry.getSubPackages(out);
    }
  }

  public void getClassesInPackage(final String packagePrefix, final Collection<String> out) {
    PackageEntry entry = findPackage(packagePrefix);
    if (entry != null) {
      if (isSourceTypeLocator()) {
        entry.getClasses(out);
      }
      else {
        // Class files of nested classes carry a '$' in their base name, for example Outer$Inner,
        // so they are skipped. Source locators get every base name unfiltered.
        for (String className : entry._classNames) {
          // Do not return inner-classes when listing top-level classes.
          if (className.indexOf('$') == -1) {
            out.add(className);
          }
        }
      }
    }
  }

  /**
   * Starts at the root package. Without interrupt checking no InterruptedException is thrown along
   * this path, so the catch is not reached.
   */
  public void getAllClasses(final Collection<String> out, final ClassNameFilter filter) {
    try {
      getClassesRecursively("", out, filter, false);
    }
    catch (InterruptedException e) {
      // swallow
    }
  }

  public void getAllClassesInterruptibly(final Collection<String> out, final ClassNameFilter filter) throws InterruptedException {
    getClassesRecursively("", out, filter, true);
  }

  protected Collection<String> getClassesDirectly() {
    return getAllClasses();
  }

  protected Collection<URL> getResourcesDirectly(final String name) {
    return getResourceURLs(name);
  }

  /**
   * Depth-first: emits the accepted names in a package, then recurses into each subpackage. Unlike
   * getClassesInPackage it drops '$' names for source locators too. The filter receives the simple
   * name and the dotted package, while out receives the full name from buildFQName.
   * findExactPackage is used directly, so no level is checked against its parent's list.
   */
  private void getClassesRecursively(String packagePrefix, final Collection<String> out, final ClassNameFilter filter, final boolean checkInterrupt) throws InterruptedException {
    if (checkInterrupt) {
      checkInterrupt();
    }
    PackageEntry entry = findExactPackage(packagePrefix);
    if (entry != null) {
      for (String className : entry._classNames) {
        if (checkInterrupt) {
          checkInterrupt();
        }
        // Do not return inner-classes when listing top-level classes.
        if (className.indexOf('$') == -1) {
          boolean acceptName = true;
          if (filter != null) {
            acceptName = filter.acceptClassName(className, packagePrefix);
          }
          if (acceptName) {
            String fqName = buildFQName(packagePrefix, className);
            out.add(fqName);
          }
        }
      }
      if (checkInterrupt) {
        checkInterrupt();
      }
      for (String subName : entry._subPackageNames) {
        String fullSubName = buildFQName(packagePrefix, subName);
        getClassesRecursively(fullSubName, out, filter, checkInterrupt);
      }
    }
  }
  
  /**
   * Breadth-first from the root, and the root itself is never added. The filter decides only what
   * is added, not what is visited, so subpackages of a rejected package are still reported if they
   * pass.
   */
  public void getAllPackages(final Collection<String> out, final PackageNameFilter filter) {
    LinkedList<String> queue = new LinkedList<String>();
    
    queue.add("");      // Start at root package.
    
    while (!queue.isEmpty()) {
      String current = queue.removeFirst();
      
      if (!current.isEmpty() && (filter == null || filter.acceptPackageName(current))) {
        out.add(current);
      }
      
      // findPackage re-walks from the root for every queued name, listing each ancestor directory
      // again.
      PackageEntry entry = findPackage(current);
      
      if (entry != null) {
        for (String subpackage : entry._subPackageNames) {
          queue.add(buildFQName(current, subpackage));
        }
      }
    }    
  }

  public URL getURL(final String fqClassName) {
    String[] nameCascades = getNameCascades(fqClassName);
    String[] nameParts = getNameParts(fqClassName);
    int countParts = nameParts.length;
    if (countParts == 0) {
      return null;
    }

    int countCascades = nameCascades.length;
    // The second-to-last cascade is the enclosing package. A name with a single cascade is looked
    // up in the root package.
    String packagePrefix = countCascades > 1 ? nameCascades[countCascades - 2] : "";
    PackageEntry foundEntry = findPackage(packagePrefix);
    if (foundEntry == null) {
      return null;
    }

    String className = nameParts[countParts - 1];
    // Names absent from the cached listing return null before any file-system probe.
    if (!foundEntry.containsClass(className)) {
      return null;
    }

    String[] suffixes;
    if (isSourceTypeLocator()) {
      suffixes = SOURCE_SUFFIXES;
    }
    else {
      suffixes = CLASS_SUFFIXES;
    }

    int suffixCount = suffixes.length;
    // The index keeps base names only, so each suffix is tried in order against the file system
    // and the first existing file wins.
    for (int i = 0; i < suffixCount; ++i) {
      String suffix = suffixes[i];
      String entryPath = fqClassName.replace('.', '/') + suffix;
      URL rootURL = getRootURL();
      URL fileURL = URLFactory.newURL(rootURL, entryPath);
      if (URLFileSystem.exists(fileURL)) {
        return fileURL;
      }
    }

    return null;
  }

  /**
   * Only class-type locators resolve resources, and they go straight to the file system without
   * the package cache. Source locators return null.
   */
  public URL getResourceURL(final String resourceName) {
    if (isClassTypeLocator()) {
      URL rootURL = getRootURL();
      URL fileURL = URLFactory.newURL(rootURL, resourceName);
      if (URLFileSystem.exists(fileURL)) {
        return fileURL;
      }
    }
    return null;
  }

// ---------- Implementation details ----------

  private void buildIndexImpl(final boolean checkInterrupt) throws InterruptedException {
    buildPackage("", checkInterrupt);
  }

  /**
   * Listing each package through findExactPackage fills the cache. Thread.yield between
   * directories lets other threads run during a long walk.
   */
  private void buildPackage(final String packagePrefix, final boolean checkInterrupt) throws InterruptedException {
    if (checkInterrupt) {
      checkInterrupt();
    }
    Thread.yield();
    PackageEntry entry = findExactPackage(packagePrefix);
    if (entry != null) {
      for (String subPackage : entry._subPackageNames) {
        String subName = packagePrefix.length() > 0 ? (packagePrefix + "." + subPackage) : subPackage;
        buildPackage(subName, checkInterrupt);
      }
    }
  }

  private boolean containsSubPackage(final PackageEntry packageEntry, final String subName) {
    if (packageEntry == null) {
      return false;
    }
    return packageEntry.containsPackage(subName);
  }

  /**
   * Returns the root entry for an empty name. Otherwise each part must appear in its parent's
   * subpackage list before that level is fetched, so absent packages and excluded directories give
   * null.
   */
  private PackageEntry findPackage(final String packageName) {
    PackageEntry rootEntry = findExactPackage("");
    if (packageName.length() == 0) {
      return rootEntry;
    }
    
    String[] nameCascades = getNameCascades(packageName);
    String[] nameParts = getNameParts(packageName);

    PackageEntry parentEntry = rootEntry;
    PackageEntry foundEntry = null;
    int countCascades = nameCascades.length;
    for (int i = 0; i < countCascades; ++i) {
      String checkPackage = nameParts[i];
      if (!containsSubPackage(parentEntry, checkPackage)) {
        return null;
      }
      foundEntry = findExactPackage(nameCascades[i]);
      parentEntry = foundEntry;
    }
    return foundEntry;
  }


  /**
   * The directory is listed on every call, even on a cache hit. A null listing counts as empty, so
   * a missing directory gets a cached empty entry.
   */
  private PackageEntry findExactPackage(final String packageName) {
    PackageEntry foundEntry;
    // Only map reads and writes hold the lock. Listing and parsing run outside it, so two threads
    // may build the same entry, and the later put replaces the earlier.
    synchronized (_packageMap) {
      foundEntry = (PackageEntry)_packageMap.get(packageName);
    }
    URL rootURL = getRootURL();
    URL dirURL;
    
    if (foundEntry != null) {
      dirURL = foundEntry._packageURL;
    }
    else if (packageName.length() == 0) {
      dirURL = rootURL;
    }
    else {
      String dirName = packageName.replace('.', '/');
      dirURL = URLFactory.newDirURL(rootURL, dirName);
    }

    FileInfo[] infos = URLFileSystem.ls(dirURL);
    int numInfos = (infos == null) ? 0 : infos.length;
    if (foundEntry != null && equals(foundEntry._fileInfos, infos)) {
      return foundEntry;
    }

    List<String> classList = new ArrayList<String>(numInfos);
    List<String> subList = new ArrayList<String>(numInfos);
    for (int i = 0; i < numInfos; ++i) {
      FileInfo info = infos[i];
      URL childURL = info.getURL();
      boolean isDirectory = info.isDirectory();
      String filename = URLFileSystem.getFileName(childURL);
      if (isDirectory) {
        // Directory names containing '.' or '-', and CVS, are not kept as subpackages.
        if (filename.indexOf('.') == -1 && filename.indexOf('-') == -1 && !filename.equals("CVS")) {
          subList.add(new String(filename));
        }
      }
      else if (isMatchingFileType(filename)) {
        // The last dot splits off the suffix, so Foo.class gives Foo and Outer$Inner.class gives
        // Outer$Inner.
        int lastDot = filename.lastIndexOf('.');
        classList.add(new String(filename.substring(0, lastDot)));
      }
    }
    String[] classes = getStringArray(classList);
    String[] subs = getStringArray(subList);
    foundEntry = new PackageEntry(dirURL, infos, classes, subs);
    synchronized (_packageMap) {
      _packageMap.put(packageName, foundEntry);
    }
    return foundEntry;
  }


  /**
   * Snapshot of one directory listing. The constructor sorts both arrays in place so containsClass
   * and containsPackage can binary-search them.
   */
  private static final class PackageEntry {
    private PackageEntry(final URL packageURL, final FileInfo[] fileInfos, final String[] classNames, final String[] subPackageNames) {
      _packageURL = packageURL;
      _fileInfos = fileInfos;
      _classNames = classNames;
      Arrays.sort(_classNames);
      _subPackageNames = subPackageNames;
      Arrays.sort(_subPackageNames);
    }

    boolean containsClass(final String className) {
      return Arrays.binarySearch(_classNames, className) >= 0;
    }

    boolean containsPackage(final String packageName) {
      return Arrays.binarySearch(_subPackageNames, packageName) >= 0;
    }

    void getClasses(final Collection<String> out) {
      for (String className : _classNames) {
        out.add(className);
      }
    }

    void getSubPackages(final Collection<String> out) {
      for (String subPackageName : _subPackageNames) {
        out.add(subPackageName);
      }
    }

    private URL _packageURL;
    private FileInfo[] _fileInfos;
    private String[] _classNames;
    private String[] _subPackageNames;
  }

  /**
   * Keyed by dotted package name, with the empty string for the root.
   */
  private Map _packageMap = new HashMap(512);
  /**
   * Set only after a complete walk.
   */
  private boolean _built = false;

  /**
   * Read once at class load. Boolean.getBoolean is true only when the property equals "true",
   * ignoring case.
   */
  private static final boolean VERBOSE_CACHE = Boolean.getBoolean("VFS.VERBOSE_CACHE");
  /**
   * Lists the root twice. Reuse pays off only if an unchanged directory comes back as the same
   * FileInfo instances, because findExactPackage compares by reference, so a file system that
   * makes fresh objects per listing yields false.
   */
  protected static boolean supportsCache(URL rootURL) {
    FileInfo[] info1 = URLFileSystem.ls(rootURL);
    FileInfo[] info2 = URLFileSystem.ls(rootURL);
    boolean supported = CachedDirURLClassLocator.equals(info1, info2);
    if (VERBOSE_CACHE) {
      Assert.println("Class database VFS caching " + (supported ? "supported" : "not supported") + " for: " + rootURL.toString());
    }
    return supported;
  }

  /**
   * Compares element references in order, not contents. Null and an empty array are equal, and [a,
   * b] differs from [b, a].
   */
  private static boolean equals(final FileInfo[] infos1, final FileInfo[] infos2) {
    int count1 = infos1 == null ? 0 : infos1.length;
    int count2 = infos2 == null ? 0 : infos2.length;
    if (count1 != count2) {
      return false;
    }
    for (int i = 0; i < count1; ++i) {
      if (infos1[i] != infos2[i]) {
        return false;
      }
    }
    return true;
  }
}
