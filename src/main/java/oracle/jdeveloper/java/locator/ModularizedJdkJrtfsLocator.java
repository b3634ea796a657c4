/*
 * Indexes a JDK runtime image through the jrt file system provided by that JDK's jrt-fs.jar,
 * keeping one shared locator per jar path. buildIndexImpl opens the jrt file system with java.home
 * set to the folder two levels above the jar. It then walks the modules root recursively, gives
 * each module a hex index in listing order and groups its .class files by package into
 * _packageMap. getBytes and getLength call buildIndex and then resolve a module index and
 * slash-separated class name to a Path in that same open file system, so _fs and
 * actualModulesPathName must already be set by indexing.
 */
package oracle.jdeveloper.java.locator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLPath;
import oracle.javatools.util.ArraySortedSet;

/**
 * Indexes and reads the contents of a jrt fs.
 */
public class ModularizedJdkJrtfsLocator extends ModularizedJdkClassLocator
{
    /**
     * Each root entry is compared with this after separators are changed to "/" and a trailing "/"
     * is added.
     */
    private static final String MODULES_PATH_NAME = "/modules/";

    /**
     * The modules directory spelled exactly as the file system reports it, such as "/modules". It
     * is used to strip module prefixes and to build class paths, and stays null when no root entry
     * matches.
     */
    private String actualModulesPathName;

    /**
     * Keyed by URLFileSystem.getPath of the jar, and guarded by synchronizing on the map.
     */
    private static final Map<String, ModularizedJdkJrtfsLocator> INSTANCES = new HashMap<>();

    public static ModularizedJdkJrtfsLocator getInstance(URL jrtfsjar)
    {
        synchronized(INSTANCES) {
            String filePath = getJrtfsFilePath(jrtfsjar);
            ModularizedJdkJrtfsLocator locator = INSTANCES.get(filePath);
            if (locator != null) {
                return locator;
            }
            locator = new ModularizedJdkJrtfsLocator(jrtfsjar);
            INSTANCES.put(filePath, locator);
            return locator;
        }
    }

    /**
     * Gets the singleton instance for the specified jrtfs.jar
     *
     * @param filePath
     * @return instance or null if not found
     */
    static ModularizedJdkJrtfsLocator getInstance(String filePath)
    {
        synchronized(INSTANCES) {
            return INSTANCES.get(filePath);
        }
    }

    private static String getJrtfsFilePath(URL jrtfsjar)
    {
        return URLFileSystem.getPath(jrtfsjar);
    }

    /**
     * Interned once, and used both for the file system's class loader and to derive the JDK
     * folders.
     */
    private final URL _jrtfsjar;

    /**
     * Opened during indexing and kept open, because getBytes and getLength resolve their paths in
     * it.
     */
    private FileSystem _fs;

    private ModularizedJdkJrtfsLocator(URL jrtfsjar)
    {
        _jrtfsjar = URLFactory.intern(jrtfsjar);
        _lastModified = URLFileSystem.lastModified(_jrtfsjar);
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Null if the index was never built; otherwise the jrt file system is closed when the
        // locator is collected.
        if (_fs != null) {
            _fs.close();
        }
    }

    @Override
    protected String getUrlLocatorFilePath()
    {
        return getJrtfsFilePath(_jrtfsjar);
    }

    @Override
    public URLPath getClassPath()
    {
        buildIndex();
        URL rootURL = ModularizedJdkURLFileSystemHelper.createDirURL(getUrlLocatorFilePath(), getLocatorType(), "");        
        return rootURL == null ? new URLPath() : new URLPath(rootURL);
    }

    @Override
    protected boolean isLocal()
    {
        return URLFileSystem.isLocal(_jrtfsjar);
    }

    @Override
    protected void buildIndexImpl(boolean checkInterrupt) throws InterruptedException
    {
        // The interrupt is checked before the fast path, so an interrupted caller throws even when
        // the index already exists.
        if (checkInterrupt) {
            checkInterrupt();
        }
        
        if (_packageMap != null) {
            return;
        }

        synchronized(this) {

            if (_packageMap != null) {
                return;
            }

            _moduleNames = new ArrayList<>();

            // Local map despite its underscore; it keeps one index per module name if a name is
            // listed twice.
            Map<String, String> _moduleToIndex = new HashMap<>();

            // Only IOException is caught. An InterruptedException from checkInterrupt passes
            // through with _packageMap still null, so a later call indexes again.
            try {
                // Loading through this jar makes the jrt provider come from the target JDK rather
                // than the running one.
                URLClassLoader loader = new URLClassLoader(new URL[]{_jrtfsjar});
                // The JDK whose lib folder holds this jrt-fs.jar
                String javaHome = URLFileSystem.getPath(URLFileSystem.getParent(URLFileSystem.getParent(_jrtfsjar)));
                _fs = FileSystems.newFileSystem(URI.create("jrt:/"), Collections.<String, Object>singletonMap("java.home", javaHome), loader);

                Map<String, Map<String, ClassDetails>> packageToClassDetails = new HashMap<>(512);

                Map<String, Collection<String>> packageToSubMap = new HashMap<>(512);

                // For a jrt file system the single root normally lists "/modules" and "/packages";
                // only the modules entry is walked.
                for (Path rootDir : _fs.getRootDirectories()) {

                    if (checkInterrupt) {
                        checkInterrupt();
                    }

                    try (Stream<Path> rootDirStream = Files.list(rootDir)) {
                        Iterator<Path> rootDirIter = rootDirStream.iterator();
                        while(rootDirIter.hasNext()) {

                            if (checkInterrupt) {
                                checkInterrupt();
                            }

                            Path rootDirPath = rootDirIter.next();
                            String rootDirPathString = rootDirPath.toString();

                            // "/modules" and "\modules" both become "/modules/" and match; any
                            // other root entry is skipped.
                            if (MODULES_PATH_NAME.equals(rootDirPathString.replace('\\', '/') + "/")) {

                                this.actualModulesPathName = rootDirPathString;

                                try (Stream<Path> moduleStream = Files.list(rootDirPath)) {
                                    Iterator<Path> moduleIter = moduleStream.iterator();
                                    while (moduleIter.hasNext()) {

                                        if (checkInterrupt) {
                                            checkInterrupt();
                                        }

                                        Path modulePath = moduleIter.next();

                                        String moduleName = modulePath.toString();
                                        
                                        if (moduleName.startsWith(actualModulesPathName)) {
                                            // Drops the prefix and one separator:
                                            // "/modules/java.base" becomes "java.base".
                                            moduleName = moduleName.substring(actualModulesPathName.length() + 1);
                                        }

                                        String moduleIndex = _moduleToIndex.get(moduleName);
                                        
                                        if (moduleIndex == null) {
                                            // The index is the list size before adding, so modules
                                            // get "0", "1" and so on up to "a" for the eleventh.
                                            moduleIndex = Integer.toHexString(_moduleNames.size());
                                            _moduleNames.add(moduleName);
                                            _moduleToIndex.put(moduleName, moduleIndex);
                                        }

                                        indexClasses(moduleIndex, moduleName, modulePath, packageToClassDetails, 
                                                packageToSubMap, checkInterrupt);
                                    }
                                }
                            }
                        }
                    }
                }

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

                    if ((classNamesToDetails != null && !classNamesToDetails.isEmpty()) ||
                        (subs != null && !subs.isEmpty())) {

                        finalPackageMap.put(packageName, new ModularizedPackageEntry(packageName, classNamesToDetails, subs));
                    }

                }

                // The names are copied into a list sized to the module count, which then replaces
                // the one filled during the walk.
                List<String> packedModuleNames = new ArrayList<>(_moduleNames.size());

                for (String moduleName : _moduleNames) {
                    packedModuleNames.add(moduleName);
                }

                _moduleNames = packedModuleNames;
                // Set last, so the non-null check above passes only once _moduleNames is complete.
                _packageMap = finalPackageMap;

            } catch (IOException ex) {
                // NB: Swallowed; an unreadable jrt fs finds nothing
                _packageMap = new HashMap<>();
            }
        }
    }

    @Override
    protected byte[] getBytes(String moduleIndex, String className) throws IOException
    {
        buildIndex();
        
        Path classPath = getExistingPath(moduleIndex, className);

        if (classPath != null) {

            try (InputStream inputStream = Files.newInputStream(classPath, StandardOpenOption.READ)) {

                // Reads in 16 KB chunks until read returns -1, so a class of any size is copied
                // whole.
                byte[] bytes = new byte[16384];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int read;
                while ((read = inputStream.read(bytes)) >= 0) {
                    out.write(bytes, 0, read);
                }
                return out.toByteArray();
            }
        }

        // An empty array, not null, is returned when no module can be found for the class.
        return new byte[0];
    }

    @Override
    protected long getLength(String moduleIndex, String className) throws IOException
    {
        buildIndex();
        
        // "module-info" is looked up directly in its module's path
        
        if ("module-info".equals(className)) {
            Path classPath = getExistingPath(moduleIndex, className);

            if (classPath != null) {
                return Files.size(classPath);
            }

            // -1 marks a module-info whose module could not be resolved.
            return -1;
        }
        // Other classes use the length recorded during indexing; for example, "java/lang/String"
        // is looked up as "java.lang.String".
        return getLengthForClass(className.replace('\\', '.').replace('/', '.'));
    }

    @Override
    protected ModularizedJdkURLFileSystemHelper.LocatorType getLocatorType()
    {
        return ModularizedJdkURLFileSystemHelper.LocatorType.JRT_LOCATOR;
    }

    private void indexClasses(String moduleIndex, String moduleName, Path dirPath, 
                              Map<String, Map<String, ClassDetails>> packageToClassDetails,
                              Map<String, Collection<String>> packageToSubMap, boolean checkInterrupt) throws IOException, InterruptedException
    {
        // Links are not followed. A non-.class file reaches this method through the recursion
        // below, is not a directory, and is therefore ignored.
        if (Files.isDirectory(dirPath, LinkOption.NOFOLLOW_LINKS)) {

            if (checkInterrupt) {
                checkInterrupt();
            }

            try (Stream<Path> stream = Files.list(dirPath)) {
                Iterator<Path> streamIter = stream.iterator();
                while (streamIter.hasNext()) {
                    
                    if (checkInterrupt) {
                        checkInterrupt();
                    }

                    Path path = streamIter.next();
                    String pathName = path.toString();

                    if (pathName.endsWith(".class")) {
                        
                        String moduleRootPath = getModuleRootPath(moduleName);
                        
                        // With root "/modules/java.base/", the path
                        // "/modules/java.base/java/lang/String.class" is indexed as
                        // "java/lang/String.class", together with its size in bytes.
                        indexClassMaps(moduleIndex, moduleName, pathName.substring(moduleRootPath.length()), Files.size(path), 
                                packageToClassDetails, packageToSubMap);
                    } else {
                        // Subdirectories are walked depth-first, sharing the same maps and module
                        // index.
                        indexClasses(moduleIndex, moduleName, path, packageToClassDetails, packageToSubMap, checkInterrupt);
                    }
                }
            }
        }
    }

    private Path getExistingPath(String moduleIndex, String className)
    {
        // getModuleName maps the hex index back to a name and returns null for an unknown index.
        String moduleName = getModuleName(moduleIndex);
        
        //
        // NB: unknown module index, so fall back to the class indexing results
        //

        if (moduleName == null) {
           moduleName = getModuleNameOfClass(className.replace('\\', '.').replace('/', '.'));              
        }
        
        if (moduleName == null) {
           // Neither the index nor the class lookup names a module, so the caller falls back to
           // its empty or -1 result.
           return null;
        }
        
        className += ".class";

        // "java/lang/String" becomes ["java", "lang", "String.class"]. With the module name in
        // front, the path is /modules/java.base/java/lang/String.class.
        String[] pieces = className.replace('\\', '/').split("/");
        
        String[] allPieces = new String[1+pieces.length];
        
        allPieces[0] = moduleName;
        
        for (int x=0; x < pieces.length; x++) {
            allPieces[1+x] = pieces[x];
        }

        return _fs.getPath(actualModulesPathName, allPieces);
    }
    
    private String getModuleRootPath(String moduleName) {
        // The separator is "/" even though actualModulesPathName came from the file system's own
        // string form.
        return actualModulesPathName + "/" + moduleName + "/";
    }

    @Override
    public URLPath getExpandedClassPath()
    {
        URLPath path = new URLPath();

        // Goes from <jdk>/lib/jrt-fs.jar up to <jdk> and on to <jdk>/jmods. The expanded path
        // lists the jmod files there rather than the jrt file system indexed above.
        URL url = URLFileSystem.getParent(_jrtfsjar); // lib folder
        url = URLFileSystem.getParent(url);
        url = URLFactory.newURL(url, "jmods");
        URL[] jmods = URLFileSystem.list(url);
        for (URL jmod : jmods) {
            if (URLFileSystem.hasSuffix(jmod, ".jmod")) {
                URL rootPath = URLFactory.newJarURL(jmod, "classes/");
                path.add(rootPath);
            }
        }
        return path;
    }

}
