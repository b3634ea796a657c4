/*
 * Indexes a directory of .jmod files so class lookups can find each module's classes, and reads
 * class bytes and lengths from inside those jmods through jar URLs rooted at each file's
 * "classes/" tree. getInstance keeps one shared locator per directory path in a static map.
 * buildIndexImpl fills _moduleNames and _packageMap once, under the instance lock, and gives each
 * module a hex index in listing order. getBytes and getLength call buildIndex first, then turn a
 * module index back into a module name to build the class URL.
 */
package oracle.jdeveloper.java.locator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ide.net.JarIndex;
import oracle.ide.net.JarIndexEntry;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLPath;
import oracle.ide.util.FileUtilities;
import oracle.javatools.util.ArraySortedSet;

/**
 * Modularized JDK jmods locator
 *
 * Important: Assumes contents of an installed jmod location don't change.
 */
public class ModularizedJdkJmodLocator extends ModularizedJdkClassLocator
{
    /**
     * Directory that is listed for .jmod files; every module and class URL is built relative to
     * it.
     */
    private URL jmodDir;

    /**
     * Keyed by URLFileSystem.getPath of the directory rather than by URL, so URLs with the same
     * path share one locator; every access synchronizes on the map itself.
     */
    private static final Map<String, ModularizedJdkJmodLocator> INSTANCES = new HashMap<>();

    private ModularizedJdkJmodLocator(URL jmodDir)
    {
        this.jmodDir = jmodDir;
        // The modification time is read once, when the locator is created; nothing in this class
        // reads it again.
        _lastModified = URLFileSystem.lastModified(jmodDir);
    }

    /**
     * Gets the singleton instance for the specified modulelib jmod pathway
     *
     * @param jmodDir directory holding the jmod files
     * @return the shared instance for that directory
     */
    public static ModularizedJdkJmodLocator getInstance(URL jmodDir)
    {
        // This check runs only when assertions are enabled; otherwise a non-directory URL still
        // gets a cached instance.
        assert URLFileSystem.isDirectory(jmodDir);
        // The lookup and the insert happen under one lock, so concurrent callers for the same path
        // get the same instance.
        synchronized(INSTANCES) {
            String filePath = getJmodDirFilePath(jmodDir);
            ModularizedJdkJmodLocator locator = INSTANCES.get(filePath);
            if (locator != null) {
                return locator;
            }
            locator = new ModularizedJdkJmodLocator(jmodDir);
            INSTANCES.put(filePath, locator);
            return locator;
        }
    }

    /**
     * Gets the singleton instance for the specified modulelib jmod file pathway
     *
     * @param filePath
     * @return instance or null if not found
     */
    static ModularizedJdkJmodLocator getInstance(String filePath)
    {
        // Never creates a locator, so it returns null for any path not yet registered through the
        // URL overload.
        synchronized(INSTANCES) {
            return INSTANCES.get(filePath);
        }
    }

    private static String getJmodDirFilePath(URL jmoddir)
    {
        return URLFileSystem.getPath(jmoddir);
    }

    @Override
    protected void buildIndexImpl(boolean checkInterrupt) throws InterruptedException
    {
        // _packageMap is assigned only as the last step of a successful build, so a non-null value
        // means indexing finished; the check is repeated inside the lock for callers that waited
        // on it.
        if (_packageMap != null) {
            return;
        }

        synchronized(this) {

            if (_packageMap != null) {
                return;
            }

            if (checkInterrupt) {
                checkInterrupt();
            }
            
            // A module's position in this list is its index, so the list starts empty on every
            // build, including a retry after an interrupt.
            _moduleNames = new ArrayList<>();

            try {

               // Create a unique hex index per module, in listing order

               Map<String, Map<String, ClassDetails>> packageToClassDetails = new HashMap<>(512);

               Map<String, Collection<String>> packageToSubMap = new HashMap<>(512);

               // Listing order decides the indices: the first .jmod gets "0", the eleventh "a" and
               // the seventeenth "10". Entries without the .jmod suffix use no index.
               URL[] jmods = URLFileSystem.list(jmodDir);
               int moduleCount = 0;
               for (URL jmod : jmods) {

                   if (checkInterrupt) {
                       checkInterrupt();
                   }

                   if (URLFileSystem.hasSuffix(jmod, ".jmod")) {

                      String moduleIndex = Integer.toHexString(moduleCount);

                      moduleCount += 1;

                      String moduleName = URLFileSystem.getName(jmod);

                      _moduleNames.add(moduleName);

                      // Rooting the jar URL at "classes/" limits the index to the class tree of
                      // the jmod.
                      URL rootJmodPath = URLFactory.newJarURL(jmod, "classes/");

                      JarIndex jarIndex = JarIndex.getInstance(rootJmodPath);

                      // Every index entry is gathered first (returning true keeps the visit
                      // going), and is then filtered and indexed in the loop below.
                      final List<JarIndexEntry> entries = new ArrayList<>(4096);

                      jarIndex.visit(new JarIndex.Visitor() {

                          public boolean visit(JarIndexEntry entry) {
                              entries.add(entry);
                              return true;
                          }
                      });

                      for (JarIndexEntry entry : entries) {

                            if (checkInterrupt) {
                                checkInterrupt();
                            }

                            // Resources and directories inside the class tree are not indexed.
                            if (!entry.getName().endsWith(".class")) {
                                continue;
                            }


                            // strip the leading "classes/"
                            String className = entry.getName().substring(8);

                            // Eight characters is the length of "classes/", so
                            // "classes/java/lang/String.class" becomes "java/lang/String.class",
                            // which is passed on with its slashes, its suffix and the entry size.
                            indexClassMaps(moduleIndex, moduleName, className, entry.getSize(), 
                                    packageToClassDetails, packageToSubMap);
                      }
                   }
               }
               
               // Union of packages that hold classes and packages known only as parents of
               // subpackages; the sorted set keeps one copy of each name.
               ArraySortedSet<String> allKeys = new ArraySortedSet<String>(100);
               
               allKeys.addAll(packageToClassDetails.keySet());
               
               allKeys.addAll(packageToSubMap.keySet());
               
               Map<String, ModularizedPackageEntry> finalPackageMap = new HashMap<>(allKeys.size());
               
               for (String packageName : allKeys) {
                   
                   if (checkInterrupt) {
                       checkInterrupt();
                   }
                   
                   Map<String, ClassDetails> classNamesToDetails = packageToClassDetails.get(packageName);
                   
                   Collection<String> subs = packageToSubMap.get(packageName);
                   
                   // A package with neither classes nor subpackages gets no entry.
                   if ((classNamesToDetails != null && !classNamesToDetails.isEmpty()) ||
                       (subs != null && !subs.isEmpty())) {
                   
                       finalPackageMap.put(packageName, new ModularizedPackageEntry(packageName, classNamesToDetails, subs));
                   }
               }
               
               List<String> packedModuleNames = new ArrayList<>(_moduleNames.size());
               
               for (String moduleName : _moduleNames) {
                   packedModuleNames.add(moduleName);
               }
               
               _moduleNames = packedModuleNames;
               // Set last, after _moduleNames, so the non-null test at the top of this method only
               // passes once both are filled in.
               _packageMap = finalPackageMap;
               
            } catch (InterruptedException ex) {
                // Rethrown with _packageMap still null, so a later call starts the index again.
                throw ex;
            } catch (Exception ex) {
                // With assertions enabled this throws AssertionError before the empty map below is
                // stored, so _packageMap stays null.
                assert false;
                // a folder that cannot be indexed finds nothing
                _packageMap = new HashMap<>();
            }
        }
    }
    
    @Override
    protected String getUrlLocatorFilePath()
    {
        // The same path is used as the key in INSTANCES.
        return getJmodDirFilePath(jmodDir);
    }

    private URL getModuleFileURL(String moduleName)
    {
        // Builds the path <jmodDir>/<moduleName>.jmod.
        return URLFactory.newURL(jmodDir, moduleName + ".jmod");
    }

    private URL getModuleRoot(String moduleName)
    {
        URL url = getModuleFileURL(moduleName);
        // Class URLs are resolved against this root by appending the class name with ".class".
        return URLFactory.newJarURL(url, "classes");
    }

    @Override
    protected boolean isLocal()
    {
        return URLFileSystem.isLocal(jmodDir);
    }

    @Override
    protected byte[] getBytes(String moduleIndex, String className) throws IOException
    {
        buildIndex();

        URL classUrl = getExistingClassUrl(moduleIndex, className);

        if (classUrl != null) {
            return FileUtilities.readFile(classUrl);
        }

        // An empty array, not null, is returned when no module can be found for the class.
        return new byte[0];
    }


    @Override
    protected long getLength(String moduleIndex, String className) throws IOException
    {
        buildIndex();
        
        // "module-info" is looked up directly in its module's file

        if ("module-info".equals(className)) {
            
            URL classUrl = getExistingClassUrl(moduleIndex, className);

            if (classUrl != null) {
                return URLFileSystem.getLength(classUrl);
            }

            // -1 marks a module-info whose module could not be resolved.
            return -1;
        }
        
        // Any other class uses the length recorded during indexing; its name is converted to
        // dotted form, so "java/lang/String" is looked up as "java.lang.String".
        return getLengthForClass(className.replace('\\', '.').replace('/', '.'));
    }

    private URL getExistingClassUrl(String moduleIndex, String className)
    {
        String moduleName = getModuleName(moduleIndex);
        
        //
        // NB: unknown module index, so fall back to the class indexing results
        //

        if (moduleName == null) {
           moduleName = getModuleNameOfClass(className.replace('\\', '.').replace('/', '.'));              
        }
        
        if (moduleName != null) {

            URL classUrl = getModuleRoot(moduleName);

            // The URL is built from names alone, with no check that the entry exists. For example,
            // module java.base and "java/lang/String" give java/lang/String.class under the
            // classes root of java.base.jmod.
            return URLFactory.newURL(classUrl, className + ".class");
        }

        return null;
    }

    @Override
    public URLPath getClassPath()
    {        
        buildIndex();
        // The whole locator is presented as one directory URL from the helper, tagged MOD_LOCATOR;
        // the path is empty when the helper returns null.
        URL rootURL = ModularizedJdkURLFileSystemHelper.createDirURL(getUrlLocatorFilePath(), getLocatorType(), "");        
        return rootURL == null ? new URLPath() : new URLPath(rootURL);
    }

    @Override
    protected ModularizedJdkURLFileSystemHelper.LocatorType getLocatorType()
    {
        return ModularizedJdkURLFileSystemHelper.LocatorType.MOD_LOCATOR;
    }

    @Override
    public URLPath getExpandedClassPath()
    {
        URLPath path = new URLPath();

        // The directory is listed again here, without the index, giving one "classes/" jar root
        // per .jmod in listing order.
        URL[] jmods = URLFileSystem.list(jmodDir);
        for (URL jmod : jmods) {
            if (URLFileSystem.hasSuffix(jmod, ".jmod")) {
                URL rootPath = URLFactory.newJarURL(jmod, "classes/");
                path.add(rootPath);
            }
        }
        return path;
    }
    
}
