package oracle.jdeveloper.java.locator;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFileSystemHelper;
import oracle.ide.resource.IdeIcons;

/**
 *  Extension of {@link URLFileSystemHelper} for
 *  files and directories inside a modularized JDK.
 */
public class ModularizedJdkURLFileSystemHelper
    extends URLFileSystemHelper
{
    // Support java source and class files in modularized JDK.
    public static final String MODULE_JDK_PROTOCOL = "mjdk";
    /**
     * Splits a URL path into its segments. For example, "/jdk!/mod!/3!/java/lang/String.class"
     * gives file "/jdk", locator "mod", module index "3" and entry "java/lang/String.class".
     */
    private static final String FILE_URL_PATH_SEPARATOR = "!/";

    // Every mjdk URL is made by this class: register before the first one.
    static {
        URLFileSystem.registerHelper(MODULE_JDK_PROTOCOL, new ModularizedJdkURLFileSystemHelper());
    }

    /**
     *  Type of locator to be queried for java source and class files
     */
    static enum LocatorType {
        /**
         * Each string is the second path segment of a URL and selects the locator that serves it.
         * UNKNOWN_LOCATOR's empty string means an empty or unrecognised segment resolves to
         * UNKNOWN_LOCATOR, which the create methods and getUrlParts reject.
         */
        SRC_LOCATOR("src"), MOD_LOCATOR("mod"), JRT_LOCATOR("jrt"), UNKNOWN_LOCATOR("");

        private String type;
        private static Map<String, LocatorType> types;
        private LocatorType(String type) {
            this.type = type;
        }

        static LocatorType getLocatorType(String locatorType) {
            // The lookup map is built lazily in a local variable and assigned only once it is
            // filled, so the field is either null or complete.
            if (types == null) {
                Map<String, LocatorType> collectTypes = new HashMap<>(6);
                for (LocatorType lt : LocatorType.values()) {
                    collectTypes.put(lt.type, lt);
                }
                types = collectTypes;
            }

            LocatorType type = types.get(locatorType);
            return type == null ? UNKNOWN_LOCATOR : type;
        }
    }

    static URL createDirURL(String filePath, LocatorType locatorType, String dirName) {
        if (filePath == null || filePath.isEmpty()) {
            // With assertions disabled, each invalid argument just yields a null URL, so callers
            // must handle null.
            assert false : "filePath can't be null or empty";
            return null;
        }
        if (locatorType == null || locatorType == LocatorType.UNKNOWN_LOCATOR) {
            assert false : "Need valid locatorType";
            return null;
        }
        if (dirName == null) {
            assert false : "dirName can't be null";
            return null;
        }

        if (dirName.length() > 0) {
            dirName = dirName.replace('.', '/');
            if (!dirName.endsWith("/")) {
                dirName += "/";
            }
        }

        try {
            return URLFactory.newURL(MODULE_JDK_PROTOCOL,
                                     filePath + FILE_URL_PATH_SEPARATOR + locatorType.type +
                                     FILE_URL_PATH_SEPARATOR + dirName);
        } catch (Exception ex) {
            // The exception is matched by class-name suffix: a malformed URL quietly gives null,
            // and any other failure also gives null but trips the assertion when assertions are
            // enabled.
            if (ex.getClass().getName().endsWith("MalformedURLException")) {
                return null;
            } else {
                assert false : "Exception creating directory URL";
                return null;
            }
        }
    }

    /**
     * @return Return "mjdk:<path>!/<locatorType>!/<moduleNameIndex>!/<pkg/name/of/class>.class" URL.
     */
    static URL createClassURL(String filePath, LocatorType locatorType, String module, String className) {
        if (filePath == null || filePath.isEmpty()) {
            assert false : "filePath can't be null or empty";
            return null;
        }
        if (locatorType == null || locatorType == LocatorType.UNKNOWN_LOCATOR) {
            assert false : "Need valid locatorType";
            return null;
        }
        if (className == null || className.isEmpty()) {
            assert false : "className can't be null or empty";
            return null;
        }

        try {
            // The module segment is added only when a module is given. So ("/jdk", MOD_LOCATOR,
            // null, "java.lang.String") gives the path "/jdk!/mod!/java/lang/String.class", which
            // has three segments instead of four.
            return URLFactory.newURL(MODULE_JDK_PROTOCOL,
                                     filePath + FILE_URL_PATH_SEPARATOR + locatorType.type +
                                     FILE_URL_PATH_SEPARATOR + (module == null ? "" : module + FILE_URL_PATH_SEPARATOR) +
                                     className.replace('.', '/') + ".class");
        } catch (Exception ex) {
            if (ex.getClass().getName().endsWith("MalformedURLException")) {
                return null;
            } else {
                assert false : "Exception creating class file URL";
                return null;
            }
        }
    }

    /**
     * @return Return "mjdk:<path>!/<locatorType>!/<moduleNameIndex>!/<pkg/name/of/class>.java" URL.
     */
    static URL createSourceURL(String filePath, LocatorType locatorType, String module, String className) {
        if (filePath == null || filePath.isEmpty()) {
            assert false : "filePath can't be null or empty";
            return null;
        }
        if (locatorType == null || locatorType == LocatorType.UNKNOWN_LOCATOR) {
            assert false : "Need valid locatorType";
            return null;
        }
        if (className == null || className.isEmpty()) {
            assert false : "className can't be null or empty";
            return null;
        }

        try {
            // Same layout as createClassURL, but with a ".java" suffix.
            return URLFactory.newURL(MODULE_JDK_PROTOCOL,
                                     filePath + FILE_URL_PATH_SEPARATOR + locatorType.type +
                                     FILE_URL_PATH_SEPARATOR + (module == null ? "" : module + FILE_URL_PATH_SEPARATOR) +
                                     className.replace('.', '/') + ".java");
        } catch (Exception ex) {
            if (ex.getClass().getName().endsWith("MalformedURLException")) {
                return null;
            } else {
                assert false : "Exception creating source file URL";
                return null;
            }
        }
    }

    @Override
    public boolean exists(URL url) {
        // A URL that cannot be parsed gives null parts, getLocator returns null for them, and the
        // method falls through to false.
        UrlParts urlParts = getUrlParts(url);
        ModularizedJdkBaseLocator loc = getLocator(urlParts);
        if (loc != null) {
            final String name = urlParts.name;
            if (name.endsWith(".class")) {
                // The extension is cut off, so the locator is asked about "java/lang/String" in
                // slash form. The module index may be null when the URL has no module segment.
                return loc.classExists(urlParts.moduleIndex, name.substring(0, name.length() - 6));
            } else if (name.endsWith(".java")) {
                return loc.classExists(urlParts.moduleIndex, name.substring(0, name.length() - 5));
            } else if (url.getPath().endsWith("/")) {
                // check if package exists
                return loc.packageExists(name.replace('/', '.'));
            }
        }
        // Any other name, such as a non-class file without a trailing slash, is reported as
        // missing.
        return false;
    }

    @Override
    public boolean canCreate(URL url) {
        // The file system is read-only: nothing can be created, deleted or written, and only
        // existing entries are readable.
        return false;
    }

    @Override
    public boolean canDelete(URL url) {
        return false;
    }

    @Override
    public boolean canRead(URL url) {
        return this.exists(url);
    }

    @Override
    public boolean canWrite(URL url) {
        return false;
    }

    @Override
    public Reader createReader(URL url, String encoding) throws IOException {
        return new InputStreamReader(openInputStream(url), encoding);
    }

    @Override
    public String getFileName(URL url) {
        ModularizedJdkURLFileSystemHelper.UrlParts urlParts = ModularizedJdkURLFileSystemHelper.getUrlParts(url);
        if (urlParts != null) {
            String pathName = urlParts.name;
            int index = pathName.lastIndexOf('/');
            // "java/lang/String.class" gives "String.class". A name with no slash, or one starting
            // with a slash, is returned whole.
            return index > 0 ? pathName.substring(index + 1) : pathName;
        }
        return null;
    }

    @Override
    public long getLength(URL url) {
        try {
            UrlParts urlParts = getUrlParts(url);
            if (urlParts == null) {
                return -1;
            }
            final String name = urlParts.name;
            String className = null;
            if (name.endsWith(".class")) {
                className = name.substring(0, name.length() - 6);
            } else if (name.endsWith(".java")) {
                className = name.substring(0, name.length() - 5);
            }

            if (className == null) {
                return -1;
            }
            ModularizedJdkBaseLocator loc = getLocator(urlParts);
            if (loc == null) {
                return -1;
            }
            // Only .class and .java entries have a length. Directories, unknown locators and I/O
            // failures all give -1.
            return loc.getLength(urlParts.moduleIndex, className);
        } catch (IOException ignore) {
            return -1;
        }
    }

    @Override
    public long lastModified(URL url) {
        UrlParts urlParts = getUrlParts(url);
        ModularizedJdkBaseLocator loc = getLocator(urlParts);
        // The timestamp comes from the locator as a whole, so every entry under the same file and
        // locator type reports the same value.
        return loc !=null ? loc.getLastModified() : -1;
    }

    @Override
    public URL getParent(URL url) {
        UrlParts urlParts = getUrlParts(url);
        if (urlParts != null) {
            String lastName = urlParts.name;
            int index = lastName.lastIndexOf('/');
            // The module segment is dropped because directory URLs never carry one.
            // "java/lang/String.class" gives the directory "java/lang/", and a top-level name with
            // no slash gives the root directory.
            return (index > 0) ? createDirURL(urlParts.file, urlParts.locatorType, lastName.substring(0, index)) :
                                 createDirURL(urlParts.file, urlParts.locatorType, "");
        }
        return null;
    }

    @Override
    public InputStream openInputStream(URL url) throws IOException {
        UrlParts urlParts = getUrlParts(url);
        if (urlParts != null) {
            String name = urlParts.name;
            String className = null;
            if (name.endsWith(".class")) {
                className = name.substring(0, name.length() - 6);
            } else if (name.endsWith(".java")) {
                className = name.substring(0, name.length() - 5);
            }

            if (className != null) {
                ModularizedJdkBaseLocator loc = getLocator(urlParts);
                // The whole entry is read into memory and wrapped in a stream. Directories,
                // unknown extensions and missing entries all end in FileNotFoundException.
                if (loc != null && exists(url)) {
                    byte[] bytes = loc.getBytes(urlParts.moduleIndex, className);
                    return new ByteArrayInputStream(bytes);
                }
            }
        }
        throw new FileNotFoundException();
    }

    @Override
    public OutputStream openOutputStream(URL url) throws IOException {
        throw new UnknownServiceException();
    }

    @Override
    public boolean isBaseURLFor(URL baseURL, URL aURL) {
        // baseURL must be an existing directory. Only the file part and the names are compared,
        // not the locator type. The empty root name covers every entry, and the appended "/" keeps
        // "java/util" from matching "java/utilities/X.class".
        if (isDirectory(baseURL)) {
            UrlParts thisUrlParts = getUrlParts(baseURL);
            UrlParts baseUrlParts = getUrlParts(aURL);
            return thisUrlParts != null && baseUrlParts != null &&
                   thisUrlParts.file.equals(baseUrlParts.file) &&
                   (thisUrlParts.name.isEmpty() || baseUrlParts.name.startsWith(thisUrlParts.name + "/"));
        }
        return false;
    }

    @Override
    public URL canonicalize(URL url) {
        UrlParts urlParts = getUrlParts(url);
        if (urlParts == null) {
            return url;
        }
        boolean isSource = urlParts.name.endsWith(".java");
        boolean isClass = urlParts.name.endsWith(".class");
        if (isSource || isClass) {
            int decrement = isSource ? 5 : 6;
            String sourceClassName = urlParts.name.substring(0, urlParts.name.length() - decrement);
            String moduleIndex = urlParts.moduleIndex;
            // A URL without a module segment gets its module index from the locator, looked up by
            // dotted class name. As a result, "/jdk!/mod!/java/lang/String.class" and
            // "/jdk!/mod!/3!/java/lang/String.class" canonicalize to the same four-segment URL
            // when the locator reports index "3".
            if (moduleIndex == null) {
                ModularizedJdkBaseLocator loc = getLocator(urlParts);
                moduleIndex = loc != null ? loc.getModuleIndexForClass(sourceClassName.replace('/', '.')) : null;
            }
            if (isSource) {
                return createSourceURL(urlParts.file, urlParts.locatorType, moduleIndex, sourceClassName);
            }
            return createClassURL(urlParts.file, urlParts.locatorType, moduleIndex, sourceClassName);
        }
        // Names ending in "/" are rebuilt as directory URLs. Any other name is returned unchanged.
        if (urlParts.name.endsWith("/")) {
            return createDirURL(urlParts.file, urlParts.locatorType, urlParts.name);
        }
        return url;
    }

    @Override
    public Icon getDefaultIcon(URL url) {
        if (url != null) {
            if (this.isDirectory(url)) {
                // folder icon
                return IdeIcons.getIcon(26);
            }
            return IdeIcons.getIcon(28);
        }
        return null;
    }

    @Override
    public boolean isDirectory(URL url) {
        // A trailing slash alone is not enough: the package must also exist according to the
        // locator.
        return url.getPath().endsWith("/") && exists(url);
    }

    @Override
    public boolean isDirectoryPath(URL url) {
        return isDirectory(url);
    }

    @Override
    public boolean isLocal(URL url) {
        UrlParts urlParts = getUrlParts(url);
        ModularizedJdkBaseLocator loc = getLocator(urlParts);
        // URLs with no locator count as local.
        return loc != null ? loc.isLocal() : true;
    }

    @Override
    public URL[] list(URL url) {
        if (this.isDirectory(url)) {
            UrlParts urlParts = getUrlParts(url);
            ModularizedJdkBaseLocator loc = getLocator(urlParts);
            if (loc != null) {
                List<String> packages = new ArrayList<>();
                // The directory name in dotted form selects the package, and the root directory's
                // empty name selects the top level.
                String dottedPackage = urlParts.name.replace('/', '.');
                loc.getPackages(dottedPackage, packages);
                Collection<String> classes = new ArrayList<>();
                loc.getAllClassesInPackage(dottedPackage, classes);
                List<URL> urls = new ArrayList<>(packages.size() + classes.size());
                // Each returned package or class name is appended to the directory's own path,
                // with a separator added except at the root. For example, name "java/util" with
                // package "concurrent" gives the directory "java/util/concurrent/".
                String dirName = urlParts.name + (urlParts.name.length() == 0 ? "" : "/");

                for (String onePackage : packages) {
                    URL packageUrl = createDirURL(urlParts.file, urlParts.locatorType, dirName + onePackage);
                    if (packageUrl != null) {
                        urls.add(packageUrl);
                    }
                }
                for (String oneClass : classes) {
                    URL oneClassUrl;
                    // Source locators list .java entries and the others list .class entries.
                    // Neither carries a module segment, and URLs that fail to build are skipped.
                    if (urlParts.locatorType == LocatorType.SRC_LOCATOR) {
                        oneClassUrl = createSourceURL(urlParts.file,  urlParts.locatorType, null, dirName + oneClass);
                    } else {
                        oneClassUrl = createClassURL(urlParts.file,  urlParts.locatorType, null, dirName + oneClass);
                    }
                    if (oneClassUrl != null) {
                        urls.add(oneClassUrl);
                    }
                }

                return urls.toArray(new URL[urls.size()]);
            }
        }
        // Returns null, not an empty array, for non-directories or when no locator applies.
        return null;
    }

    @Override
    public String toRelativeSpec(URL url, URL base) {
        // No relative form is produced: the full URL string is always returned.
        return url.toString();
    }

    @Override
    public URL getBaseParent(URL url, String relativeSpec) {
        return this.isDirectory(url) ? url : this.getParent(url);
    }

    @Override
    public boolean equals(URL url1, URL url2) {
        // Both URLs are canonicalized first, because UrlParts treats a null module index as
        // different from any non-null one. Without this, the same class reached with and without a
        // module segment would compare unequal.
        URL canonicalized1 = canonicalize(url1);
        URL canonicalized2 = canonicalize(url2);
        ModularizedJdkURLFileSystemHelper.UrlParts urlParts1 = getUrlParts(canonicalized1);
        ModularizedJdkURLFileSystemHelper.UrlParts urlParts2 = getUrlParts(canonicalized2);

        if (urlParts1 != null && urlParts2 != null) {
            return urlParts1.equals(urlParts2);
        }
        // If either URL cannot be parsed, the URLs are equal only when they are the same object.
        return url1 == url2;
    }

    static String getModuleNameOfClass(URL classURL) {
        // Only mjdk URLs are handled; any other protocol gives null.
        if (classURL != null && MODULE_JDK_PROTOCOL.equals(classURL.getProtocol())) {
            ModularizedJdkURLFileSystemHelper.UrlParts urlParts = ModularizedJdkURLFileSystemHelper.getUrlParts(classURL);
            ModularizedJdkBaseLocator loc = ModularizedJdkURLFileSystemHelper.getLocator(urlParts);
            if (loc != null) {
                final String name = urlParts.name;
                String className = null;
                if (name.endsWith(".class")) {
                    className = name.substring(0, name.length() - 6);
                } else if (name.endsWith(".java")) {
                    className = name.substring(0, name.length() - 5);
                }
                if (className != null) {
                    // Both separator styles are turned into dots before the module name is looked
                    // up.
                    className = className.replace('\\', '.').replace('/', '.');
                    return loc.getModuleNameOfClass(className);
                }
            }
        }
        return null;
    }

    private static UrlParts getUrlParts(URL url) {
        if (url != null) {
            String path = url.getPath();
            if (path != null) {
                // The separator contains no regex metacharacters, so the split is literal.
                // Trailing empty strings are dropped, so a root path "/jdk!/src!/" splits into
                // just two parts.
                String[] parts = path.split(FILE_URL_PATH_SEPARATOR);
                if (parts != null && parts.length >= 2 && parts.length <= 4) {
                    LocatorType locatorType = LocatorType.getLocatorType(parts[1]);
                    if (locatorType != LocatorType.UNKNOWN_LOCATOR) {
                        if (parts.length == 4) {
                            return new UrlParts(parts[0], locatorType, parts[2], parts[3]);
                        } else if (parts.length == 3) {
                            // A three-part directory path keeps its trailing slash in the URL but
                            // not in the parsed name, so "java/util/" becomes "java/util".
                            if (parts[2].endsWith("/")) {
                                parts[2] = parts[2].substring(0, parts[2].length() - 1);
                            }
                            return new UrlParts(parts[0], locatorType, null, parts[2]);
                        } else if (parts.length == 2) {
                            return new UrlParts(parts[0], locatorType, null, "");
                        }
                    }
                }
                // Reached only for paths with the wrong number of segments or an unknown locator
                // type. With assertions disabled, it falls through to null.
                assert false : "Incorrect modularized URL";
            }
        }
        return null;
    }

    private static ModularizedJdkBaseLocator getLocator(UrlParts urlParts) {
        if (urlParts != null) {
            // UNKNOWN_LOCATOR cannot come from getUrlParts, so the default branch only covers
            // hand-built parts.
            switch (urlParts.locatorType) {
            case MOD_LOCATOR:
                return ModularizedJdkJmodLocator.getInstance(urlParts.file);
            case JRT_LOCATOR:
                return ModularizedJdkJrtfsLocator.getInstance(urlParts.file);
            case SRC_LOCATOR:
                return ModularizedJdkSourceLocator.getInstance(urlParts.file);
            default:
                break;
            }
        }
        return null;
    }

    /**
     * A parsed mjdk URL. moduleIndex is null when the URL had no module segment, and name is the
     * entry path, which is empty for the root.
     */
    private static class UrlParts {
        String file;
        LocatorType locatorType;
        String moduleIndex;
        String name;

        UrlParts(String file, LocatorType locatorType, String module, String name) {
            this.file = file;
            this.locatorType = locatorType;
            this.moduleIndex = module;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof UrlParts)) {
                return false;
            }
            UrlParts other = (UrlParts) o;
            if (this.file.equals(other.file) && this.locatorType == other.locatorType &&
                this.name.equals(other.name)) {
                // Module indexes are compared by value when both are present. Otherwise the parts
                // match only when both are null.
                if (this.moduleIndex != null && other.moduleIndex != null) {
                    return this.moduleIndex.equals(other.moduleIndex);
                }
                return this.moduleIndex == other.moduleIndex;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Summing the hash codes stays consistent with equals, because a null module index
            // adds 0 and equal parts give equal sums.
            return file.hashCode() + locatorType.hashCode() +
                   (moduleIndex == null ? 0 : moduleIndex.hashCode()) + name.hashCode();
        }
    }
}
