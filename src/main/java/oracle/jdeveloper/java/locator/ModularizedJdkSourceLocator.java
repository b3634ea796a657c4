/*
 * Indexes a modular JDK source archive (a JDK 9 or higher src.zip) and resolves class names and
 * module names to URLs for their sources. One shared locator exists per archive file path. Lookups
 * first call buildIndex, which lists the archive's .java entries, sorts them by name, and groups
 * them under the directories that hold a module-info.java. Each module root, and each nested src
 * directory, gets a hexadecimal source root index. Reading a class then resolves the module-info
 * URL plus the recorded relative source location. getExpandedSourcePath instead walks the
 * archive's directories without using the index.
 */
package oracle.jdeveloper.java.locator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.ide.net.JarIndex;
import oracle.ide.net.JarIndexEntry;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLKey;
import oracle.ide.net.URLPath;
import oracle.ide.util.FileUtilities;
import oracle.javatools.util.ArraySortedSet;

/**
 * SrcLocator for jdk 9 or higher modular jdk src.zip files.
 */
public class ModularizedJdkSourceLocator extends ModularizedJdkBaseLocator {

    /**
     * Shared locators keyed by the archive's file path, so two URLs naming the same file get one
     * locator; every access to the map is synchronized on it.
     */
    private static final Map<String, ModularizedJdkSourceLocator> INSTANCES = 
        new HashMap<String, ModularizedJdkSourceLocator>();
  
    private URL _srcZip;
    
    // key is module source root index, value is the source root, relative to the module root 
    private Map<String, String> _relativeSourceLocations;
    
    /**
     * Interns the archive URL and records its last-modified time when the locator is created.
     */
    private ModularizedJdkSourceLocator(URL srcZip) {
      _srcZip = URLFactory.intern(srcZip);
      _lastModified = URLFileSystem.lastModified(srcZip);
    }
  
    /**
     * A plain lookup comes first, then a check-and-create inside one synchronized block, so two
     * threads that both miss the first lookup still end with a single instance.
     */
    public static ModularizedJdkSourceLocator getInstance(URL jdk9OrHigherSrcZip) {
        String filePath = getSrcZipFilePath(jdk9OrHigherSrcZip);
        ModularizedJdkSourceLocator locator = getInstance(filePath);
        if (locator != null) {
          return locator;
        }
        
        synchronized (INSTANCES) {
            locator = INSTANCES.get(filePath);
            if (locator == null) {
                locator = new ModularizedJdkSourceLocator(jdk9OrHigherSrcZip);
                INSTANCES.put(filePath, locator);
            }
            return locator;
        }
    }

    static ModularizedJdkSourceLocator getInstance(String filePath) {
      synchronized (INSTANCES) {
        return INSTANCES.get(filePath);
      }
    }
    
    private static String getSrcZipFilePath(URL srcZip) {
        return URLFileSystem.getPath(srcZip);
    }

    @Override
    protected String getUrlLocatorFilePath() {
      return getSrcZipFilePath(_srcZip);
    }

    /**
     * The module-info's parent directory is the module root; relativeSpec (for example "sub/src/")
     * is resolved against it when present, then className plus ".java" against that, so
     * "java/lang/Object" under java.base/ gives java.base/java/lang/Object.java.
     */
    private URL getFileSystemSourceUrl(URL moduleInfoURL, String relativeSpec, String className) {
      URL moduleRoot = URLFileSystem.getParent(moduleInfoURL);
      URL sourceDir = relativeSpec == null ? moduleRoot : URLFactory.newURL(moduleRoot, relativeSpec);
      return URLFactory.newURL(sourceDir, className + ".java");
    }
    
    /**
     * If the index names no module, the module is found from the class name with slashes and
     * backslashes turned into dots; null is returned when neither works or the module has no
     * module-info URL. The relative location is looked up by the possibly replaced index, and
     * roots without a nested src directory map to null, so they use the module root.
     */
    private URL getFileSystemSourceUrl(String moduleIndex, String className) {
      String moduleName = getModuleName(moduleIndex);
      if (moduleName == null) {
        moduleIndex = getModuleIndexForClass(className.replace('\\', '.').replace('/', '.'));
        if (moduleIndex == null) {
          return null;
        }
        moduleName = getModuleName(moduleIndex); 
      }
      if (moduleName != null) {
        URL moduleInfoUrl = getSourceModuleInfoURL(moduleName);
        if (moduleInfoUrl != null) {
          return getFileSystemSourceUrl(moduleInfoUrl, _relativeSourceLocations.get(moduleIndex), className);
        }
      }
      return null;
    }

    /**
     * Indexes first so module names and relative locations exist; a class that resolves to no URL
     * reads as an empty array rather than failing.
     */
    @Override
    protected byte[] getBytes(String moduleIndex, String className) throws IOException {
      buildIndex();
      URL sourceUrl = getFileSystemSourceUrl(moduleIndex, className);
      if (sourceUrl != null) {
        return FileUtilities.readFile(sourceUrl);
      }
      return new byte[0];
    }
    
    /**
     * module-info is not sized in the class index, so its length comes from the file itself, or -1
     * when no URL resolves; other classes take the size recorded at indexing time, looked up by
     * dotted name.
     */
    @Override
    protected long getLength(String moduleIndex, String className) throws IOException {
      buildIndex();
      if ("module-info".equals(className)) {
        URL sourceUrl = getFileSystemSourceUrl(moduleIndex, className);
        if (sourceUrl != null) {
          return URLFileSystem.getLength(sourceUrl);
        }
        return -1;
      }
      return getLengthForClass(className.replace('\\', '.').replace('/', '.'));
    }

    /**
     * Null for classes the index doesn't hold; otherwise the URL carries this archive's path, the
     * source locator type, the class's source root index and its name.
     */
    @Override
    protected URL getURLImpl(String fqClassName) {
        buildIndex();
        String moduleIndex = getModuleIndexForClass(fqClassName);
        if (moduleIndex != null) {
            String locatorFilePath = getUrlLocatorFilePath();
            return ModularizedJdkURLFileSystemHelper.createSourceURL(locatorFilePath, getLocatorType(), moduleIndex, fqClassName);
        }
        return null;
    }

    /**
     * Runs once per locator: the unsynchronized null check on _packageMap is repeated under the
     * lock, and _packageMap is assigned only after all other state is built, so a non-null map
     * means the index is complete.
     */
    @Override
    protected void buildIndexImpl(boolean checkInterrupt) throws InterruptedException {
      if (_packageMap != null) {
        return;
      }
      synchronized (this) {
        if (_packageMap != null) {
          return;
        }
        if (checkInterrupt) {
          checkInterrupt();
        }
        _moduleNames = new ArrayList<String>();        
        _relativeSourceLocations = new HashMap<String, String>();
        try {
          Map<String, Map<String, ModularizedJdkBaseLocator.ClassDetails>> packageToClassDetails = new HashMap<String, Map<String, ModularizedJdkBaseLocator.ClassDetails>>(512);
          Map<String, Collection<String>> packageToSubMap = new HashMap<String, Collection<String>>(512);
          final List<JarIndexEntry> sourcesThruJarIndex = new ArrayList<JarIndexEntry>(32768);
          JarIndex jarIndex = JarIndex.getInstance(_srcZip);
          jarIndex.visit(new JarIndex.Visitor() {
            @Override
            public boolean visit(JarIndexEntry entry) {
              String name = entry.getName();
              if (name.endsWith(".java")) {
                sourcesThruJarIndex.add(entry);
              }
              return true;
            }            
          });
          
          if (checkInterrupt) {
            checkInterrupt();
          }

          // sort alphabetically by entry name
          Collections.sort(sourcesThruJarIndex, new Comparator<JarIndexEntry>() {

                @Override
                public int compare(JarIndexEntry o1, JarIndexEntry o2) {
                  return o1.getName().compareTo(o2.getName());
                }

            });
          
          if (checkInterrupt) {
            checkInterrupt();
          }
          
          // Scan state: moduleIndex counts the source roots handed out, possibleModuleName is the
          // module whose run is being indexed (null while searching for the next module-info),
          // possibleModuleStart is where the current run began, and lastModuleInfoIndex marks the
          // module-info entry so it is not indexed as a class. Sorting makes each module's entries
          // one contiguous run.
          int moduleIndex = 0;
          String moduleSourceRootIndex = null;
          int possibleModuleStart = 0;
          int lastModuleInfoIndex = -1;
          String possibleModuleName = null;
          // key is URLKey, value is module source root index
          Map<URLKey, String> moduleSourceRootToIndex = new HashMap<URLKey, String>();
          String moduleName = null;
          for (int x = 0; x < sourcesThruJarIndex.size(); x++) {
            if (checkInterrupt) {
              checkInterrupt();
            }
            String name = sourcesThruJarIndex.get(x).getName();
            if (possibleModuleName == null) {
              if (name.endsWith("module-info.java")) {
                // The module gets the next hex index (the eleventh root gets "a"), and x is
                // rewound to possibleModuleStart - 1 so the increment rescans the run from its
                // start, picking up entries that sorted before module-info.java. With
                // java.base/java/lang/Object.java at 0 and java.base/module-info.java at 1, x
                // returns to 0 and Object is indexed under root "0".
                moduleSourceRootIndex = Integer.toHexString(moduleIndex);
                moduleIndex++;
                // 17 strips "/module-info.java" to give the module name; 16 below strips only
                // "module-info.java", keeping the trailing slash for the root directory URL.
                moduleName = name.substring(0, name.length() - 17);
                _moduleNames.add(moduleName);
                URL moduleSourceRootUrl = URLFactory.newJarURL(_srcZip, name.substring(0, name.length() - 16));
                moduleSourceRootToIndex.put(URLKey.getInstance(moduleSourceRootUrl), moduleSourceRootIndex);
                URL moduleInfoUrl = URLFactory.newJarURL(_srcZip, name);
                _moduleInfoURLs.put(moduleName, moduleInfoUrl);
                lastModuleInfoIndex = x;
                x = possibleModuleStart - 1;
                possibleModuleName = moduleName;
              }
            } else {
              if (name.startsWith(possibleModuleName + "/")) {
                if (x != lastModuleInfoIndex) {
                  String fullName = name;
                  String currentModuleSourceRootIndex = moduleSourceRootIndex;
                  // name becomes the path inside the module. When it holds a "/src/" directory,
                  // that directory becomes its own source root, with a new index the first time
                  // its URL is seen and its module-relative path stored. E.g. m/sub/src/p/A.java
                  // gives root m/sub/src/, relative location sub/src/ and class path p/A.java. The
                  // search runs on a copy with backslashes replaced, which keeps the same length,
                  // so its indices fit the original.
                  name = name.substring(possibleModuleName.length() + 1);
                  int srcIndex = name.replace('\\', '/').indexOf("/src/");
                  if (srcIndex >= 0) {
                    name = name.substring(srcIndex + 5);
                    String srcSourceRoot = fullName.substring(0, possibleModuleName.length() + 1 + srcIndex + 5);
                    URL srcSourceRootUrl = URLFactory.newJarURL(_srcZip, srcSourceRoot);
                    URLKey srcSourceRootKey = URLKey.getInstance(srcSourceRootUrl);
                    String srcModuleSourceRootIndex = moduleSourceRootToIndex.get(srcSourceRootKey);
                    if (srcModuleSourceRootIndex == null) {
                      srcModuleSourceRootIndex = Integer.toHexString(moduleIndex);
                      moduleIndex++;
                      moduleName = possibleModuleName;
                      // Extra roots reuse the module's name, so _moduleNames can hold one name
                      // more than once.
                      _moduleNames.add(moduleName);
                      moduleSourceRootToIndex.put(srcSourceRootKey, srcModuleSourceRootIndex);
                      _relativeSourceLocations.put(srcModuleSourceRootIndex, srcSourceRoot.substring(possibleModuleName.length() + 1));
                    }
                    currentModuleSourceRootIndex = srcModuleSourceRootIndex;
                  }
                  indexClassMaps(currentModuleSourceRootIndex, moduleName, name, sourcesThruJarIndex.get(x).getSize(), packageToClassDetails, packageToSubMap);
                }
              } else {
                // The run has ended: leave indexing mode, mark this entry as the start of the next
                // run, and step x back so the same entry is examined again while searching for the
                // next module-info.
                possibleModuleName = null;
                possibleModuleStart = x;
                x--;
              }
            }
          }
          
          // Merges package keys from both maps without duplicates; only packages that have classes
          // or subpackages get an entry below.
          ArraySortedSet<String> allKeys = new ArraySortedSet<String>(100);
          allKeys.addAll(packageToClassDetails.keySet());
          allKeys.addAll(packageToSubMap.keySet());
          
          Map<String, ModularizedPackageEntry> finalPackageMap = new HashMap<String, ModularizedPackageEntry>(allKeys.size());
          for (String packageName : allKeys) {
            if (checkInterrupt) {
              checkInterrupt();
            }
            Map<String, ModularizedJdkBaseLocator.ClassDetails> classNamesToDetails = packageToClassDetails.get(packageName);
            Collection<String> subs = packageToSubMap.get(packageName);
            if ((classNamesToDetails != null && !classNamesToDetails.isEmpty()) || (subs != null && !subs.isEmpty())) {
              finalPackageMap.put(packageName, new ModularizedPackageEntry(packageName, classNamesToDetails, subs));
            }
          }
          
          // Copied into a list sized to its contents before _packageMap is published.
          List<String> packedModuleNames = new ArrayList<String>(_moduleNames.size());
          for (String oneModuleName : _moduleNames) {
            packedModuleNames.add(oneModuleName);
          }
          _moduleNames = packedModuleNames;
          _packageMap = finalPackageMap;         
      
        } catch (InterruptedException x) {
          // Rethrown without setting _packageMap, so a later call builds the index again.
          throw x;
        } catch (Exception x) {
          // With assertions enabled the AssertionError leaves _packageMap null; otherwise the
          // empty map below marks the index as built, so it is not retried.
          assert (false);
          // an archive that cannot be indexed finds nothing
          _packageMap = new HashMap<String, ModularizedPackageEntry>();
        }
      }      
    }
    
    @Override
    public URL getSourceURL(String fqClassName) {
      buildIndex();
      return getURLImpl(fqClassName);
    }

    @Override
    public URL getSourceURLInterruptibly(String fqClassName) throws InterruptedException {
      buildIndexInterruptibly();
      return getURLImpl(fqClassName);
    }

    /**
     * Module-info URLs are the ones recorded by module name during indexing.
     */
    @Override
    public URL getSourceModuleInfoURL(String moduleName) {
      buildIndex();
      return getModuleInfoURL(moduleName);
    }

    @Override
    public URL getSourceModuleInfoURLInterruptibly(String moduleName) throws InterruptedException {
      buildIndexInterruptibly();
      return getModuleInfoURL(moduleName);
    }

    @Override
    protected boolean isLocal() {
      return URLFileSystem.isLocal(_srcZip);
    }
    
    @Override
    protected ModularizedJdkURLFileSystemHelper.LocatorType getLocatorType() {
      return ModularizedJdkURLFileSystemHelper.LocatorType.SRC_LOCATOR;
    }
    
    /**
     * The archive root as a single directory URL in the helper's scheme, or an empty path when no
     * URL can be made.
     */
    public URLPath getSourcePath() {
      buildIndex();
      // get URL for root of src.zip
      URL rootURL = ModularizedJdkURLFileSystemHelper.createDirURL(getUrlLocatorFilePath(), getLocatorType(), "");
      return rootURL == null ? new URLPath() : new URLPath(rootURL);
    }

    /**
     * Recursively walks archive directories, collecting source roots per module. A directory that
     * directly holds module-info.java becomes a key when no module is already open. Children with
     * a dot in their name are descended into. Within a module, a "src" child is added only below
     * the module directory itself, and the first other dotless child, such as a package directory,
     * adds the directory being listed once.
     */
    private void getModuleRoots(URLKey parent, Map<URLKey, List<URL>> moduleRoots, URLKey moduleInfoRoot) {
      URL parentUrl = parent.toURL();
      URL[] children = URLFileSystem.list(parentUrl);
      boolean addedParentSourceDir = false;
      URLKey currentModuleInfoRoot = moduleInfoRoot;
      if (moduleInfoRoot == null) {
        for (URL child : children) {
          String name = URLFileSystem.getFileName(child);
          if ("module-info.java".equals(name)) {
            moduleRoots.put(parent, new ArrayList<URL>());
            currentModuleInfoRoot = parent;
          }
        }
      }
      for (URL child : children) {
        String name = URLFileSystem.getFileName(child);
        if (name.indexOf('.') >= 0) {
          getModuleRoots(URLKey.getInstance(child), moduleRoots, currentModuleInfoRoot);
        } else if (currentModuleInfoRoot != null) {
          if ("src".equals(name)) {
            if (moduleInfoRoot != null) {
              List<URL> list = moduleRoots.get(currentModuleInfoRoot);
              list.add(child);
            }
          } else if (!addedParentSourceDir) {
            addedParentSourceDir = true;
            List<URL> list = moduleRoots.get(currentModuleInfoRoot);
            list.add(parentUrl);
          }
        }
      }
    }  
    
    @Override
    protected Collection<String> getAllModulesImpl() {
      return new HashSet<String>(_moduleNames);
    }
    
    /**
     * Reads the archive's directory tree directly instead of the index, and lists each module's
     * roots in discovery order, which the LinkedHashMap keeps.
     */
    public URLPath getExpandedSourcePath() {
      URL rootDir = URLFactory.newJarURL(_srcZip, "");
      Map<URLKey, List<URL>> moduleRoots = new LinkedHashMap<URLKey, List<URL>>();
      getModuleRoots(URLKey.getInstance(rootDir), moduleRoots, null);
      URLPath path = new URLPath();
      for (List<URL> moduleRootList : moduleRoots.values()) {
        for (URL moduleRoot : moduleRootList) {
          path.add(moduleRoot);
        }
      }
      return path;
    }
}
