/*
 * Answers class, package and resource lookups for one jar by asking the locator for the jar's own
 * entries first, then a second locator built lazily from the jar's manifest Class-Path URLs. That
 * classpath locator is built once under the instance lock, and it drops entries that are missing
 * on disk. Any nested jar locator it creates gets this one as its parent. Each nested locator
 * registers its own manifest entries in the root's shared path set and skips URLs already
 * registered there. When a root locator finishes a query, or a single-name lookup fails
 * everywhere, it drops that path set.
 */
package oracle.jdeveloper.java.locator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.ide.net.JarUtil;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLKey;
import oracle.javatools.parser.java.v2.classfile.ClassFile;
import oracle.jdeveloper.java.classpath.ClasspathTreeVisitOptions;
import oracle.jdeveloper.java.filter.ClassNameFilter;
import oracle.jdeveloper.java.filter.PackageNameFilter;
import oracle.jdeveloper.java.util.ClassFileCache;

/**
 * Class locator for a Jar where the Manifest class path is considered.
 * This locator consists of the JarURLClassLocator (for all .class or .java) files,
 * and the classpath composition classpathLocators which are derived from the
 * Manifest classpath attribute.
 */
public final class JarClassPathClassLocator
    extends BaseClassLocator
{
    /**
     * Interned key of this jar. It is removed from the manifest entries so the jar never lists
     * itself, and it also serves as the classpath tree node.
     */
    private final URLKey jarURL;
    /**
     * Locator for the entries physically inside this jar. It is always consulted before the
     * manifest locator, so its entries shadow same-named ones reached through the Class-Path.
     */
    private final BaseClassLocator jarLocator;

    /**
     * Set by the locator whose manifest lists this jar; null means this instance is a root. It is
     * read and written only through the synchronized accessors below.
     */
    private JarClassPathClassLocator parent;
    /**
     * Null until first needed. After that it holds EMPTY_LOCATOR, a single child locator, or an
     * ArrayClassLocator over several children.
     */
    private BaseClassLocator classPathLocator;

    /**
     * Meaningful only on a root. It collects the manifest URLs claimed by nested locators so each
     * URL is indexed by only one of them, and it is created when the root builds its classpath
     * locator.
     */
    private Set<URLKey> paths;


    public JarClassPathClassLocator(URL rootURL, BaseClassLocator jarLocator) {
        jarURL = URLKey.getInstance(rootURL).intern();
        this.jarLocator = jarLocator;
    }


    private synchronized
    void setParent(JarClassPathClassLocator parent) {
        this.parent = parent;
    }

    private synchronized
    JarClassPathClassLocator getParent() {
        return parent;
    }


    //
    // ClassLocator implementation
    //

    @Override
    public
    void getPackages(String packagePrefix, Collection<String> out) {
        jarLocator.getPackages(packagePrefix, out);
        getClassPathLocator().getPackages(packagePrefix, out);
        // We don't need these anymore
        if (parent == null) {
            paths = null;
        }
    }

    @Override
    public
    void getPackagesInterruptibly(String packagePrefix, Collection<String> out)
        throws InterruptedException
    {
        jarLocator.getPackagesInterruptibly(packagePrefix, out);
        getClassPathLocatorInterruptibly().getPackagesInterruptibly(packagePrefix, out);
        // We don't need these anymore
        if (parent == null) {
            paths = null;
        }
    }

    @Override
    public
    void getClassesInPackage(String packagePrefix, Collection<String> out) {
        jarLocator.getClassesInPackage(packagePrefix, out);
        getClassPathLocator().getClassesInPackage(packagePrefix, out);
        // We don't need these anymore
        if (parent == null) {
            paths = null;
        }
    }

    @Override
    public
    void getClassesInPackageInterruptibly(String packagePrefix,
                                          Collection<String> out)
        throws InterruptedException
    {
        jarLocator.getClassesInPackageInterruptibly(packagePrefix, out);
        getClassPathLocatorInterruptibly()
            .getClassesInPackageInterruptibly(packagePrefix, out);
        // We don't need these anymore
        if (parent == null) {
            paths = null;
        }
    }

    @Override
    public
    void getAllClasses(Collection<String> out, ClassNameFilter filter) {
        jarLocator.getAllClasses(out, filter);
        getClassPathLocator().getAllClasses(out, filter);
        // We don't need these anymore
        if (parent == null) {
            paths = null;
        }
    }

    @Override
    public
    void getAllClassesInterruptibly(Collection<String> out,
                                    ClassNameFilter filter)
        throws InterruptedException
    {
        jarLocator.getAllClassesInterruptibly(out, filter);
        getClassPathLocatorInterruptibly().getAllClassesInterruptibly(out, filter);
        // We don't need these anymore
        if (parent == null) {
            paths = null;
        }
    }

    @Override
    public
    void getAllPackages(Collection<String> out, PackageNameFilter filter) {
        jarLocator.getAllPackages(out, filter);
        getClassPathLocator().getAllPackages(out, filter);
        // We don't need these anymore
        if (parent == null) {
            paths = null;
        }
    }

    @Override
    public
    void getAllPackagesInterruptibly(Collection<String> out,
                                     PackageNameFilter filter)
        throws InterruptedException
    {
        jarLocator.getAllPackagesInterruptibly(out, filter);
        getClassPathLocatorInterruptibly().getAllPackagesInterruptibly(out, filter);
        // We don't need these anymore
        if (parent == null) {
            paths = null;
        }
    }

    @Override
    public
    void buildIndex() {
        jarLocator.buildIndex();
        getClassPathLocator().buildIndex();
        // We don't need these anymore
        if (parent == null) {
            paths = null;
        }
    }

    @Override
    public
    void buildIndexInterruptibly() throws InterruptedException {
        jarLocator.buildIndexInterruptibly();
        getClassPathLocatorInterruptibly().buildIndexInterruptibly();
        // We don't need these anymore
        if (parent == null) {
            paths = null;
        }
    }


    @Override
    public
    URL getURL(String fqClassName) {
        // The manifest locator is consulted only on a miss here. The path set is cleared only when
        // both the jar and the whole manifest tree failed to resolve the name.
        URL url = jarLocator.getURL(fqClassName);
        if (url == null) {
            url = getClassPathLocator().getURL(fqClassName);
            // We don't need these anymore
            if (url == null && parent == null) {
                paths = null;
            }
        }
        return url;
    }

    @Override
    public
    URL getURLInterruptibly(String fqClassName) throws InterruptedException {
        URL url = jarLocator.getURLInterruptibly(fqClassName);
        if (url == null) {
            url = getClassPathLocatorInterruptibly().getURLInterruptibly(fqClassName);
            // We don't need these anymore
            if (url == null && parent == null) {
                paths = null;
            }
        }
        return url;
    }

    /**
     * This always returns <code>null</code>.
     */
    @Override
    public
    URL getSourceURL(String fqClassName) {
        return null;
    }

    @Override
    public
    URL getClassURL(String fqClassName) {
        URL url = jarLocator.getClassURL(fqClassName);
        if (url == null) {
            url = getClassPathLocator().getClassURL(fqClassName);
            // We don't need these anymore
            if (url == null && parent == null) {
                paths = null;
            }
        }
        return url;
    }

    @Override
    public
    URL getClassURLInterruptibly(String fqClassName)
        throws InterruptedException
    {
        URL url = jarLocator.getClassURLInterruptibly(fqClassName);
        if (url == null) {
            url = getClassPathLocatorInterruptibly().getClassURLInterruptibly(fqClassName);
            // We don't need these anymore
            if (url == null && parent == null) {
                paths = null;
            }
        }
        return url;
    }

    @Override
    public
    URL getResourceURL(String resourceName) {
        URL url = jarLocator.getResourceURL(resourceName);
        if (url == null) {
            url = getClassPathLocator().getResourceURL(resourceName);
            // We don't need these anymore
            if (url == null && parent == null) {
                paths = null;
            }
        }
        return url;
    }

    @Override
    public
    String getModuleNameOfClass(String fqClassName) {
        // No module information is available, so no module name is reported for any class.
        if(!getContainsModuleClasses()) {
            return null;
        }
        // A class found in the jar itself takes its module name from this jar's module-info class
        // file if present. Otherwise it falls back to the jar file's name, e.g. "lib/foo.jar"
        // gives "foo.jar".
        URL classURL = jarLocator.getClassURL(fqClassName);
        if(classURL != null) {
            classURL = jarLocator.getClassURL("module-info");
            ClassFile classFile =
                classURL != null ? ClassFileCache.getClassFile(classURL) : null;
            if(classFile != null) {
                return classFile.getModuleName();
            }
            return URLFileSystem.getName(jarURL.toURL());
        }
        // Classes not in the jar itself are answered by the manifest locator, which applies the
        // same rules to its own jars.
        return getClassPathLocator().getModuleNameOfClass(fqClassName);
    }


    private BaseClassLocator getClassPathLocator() {
        try {
            // Passing false disables the interrupt check, so the catch below is unreachable in
            // practice.
            return getClassPathLocator(false);
        } catch (InterruptedException e) {
            // Cannot happen
            return EMPTY_LOCATOR;
        }
    }

    private
    BaseClassLocator getClassPathLocatorInterruptibly()
        throws InterruptedException
    {
        // A nested locator registers its entries with the root while it is
        // built, so it is built whole: a retry would find them taken.
        return getClassPathLocator(getParent() == null);
    }

    private synchronized
    BaseClassLocator getClassPathLocator(boolean checkInterrupt)
        throws InterruptedException
    {
        // The locator is built at most once; later calls, including those from other threads,
        // return the cached result.
        if (classPathLocator == null) {
            try {
                if (checkInterrupt)
                    checkInterrupt();

                // The manifest Class-Path entries of this jar, as URLs.
                Collection<URLKey> classPath =
                    URLKey.asURLKeys(JarUtil.getClassPathURLs(jarURL.toURL()));

                // Must run before the size test so that self-references and URLs already claimed
                // elsewhere in the tree are not counted or visited.
                removeDuplicates(classPath);

                int size = classPath.size();
                if (size == 0) {
                    classPathLocator = EMPTY_LOCATOR;
                } else {
                    ClassLocatorFactory factory =
                        ClassLocatorFactory.getInstance();

                    List<BaseClassLocator> locators =
                        new ArrayList<BaseClassLocator>(size);
                    for (URLKey key : classPath) {
                        if (checkInterrupt)
                            checkInterrupt();

                        URL url = key.toURL();
                        // For a URL pointing inside a jar, existence is checked on the enclosing
                        // jar file rather than on the inner entry.
                        boolean exists =
                            JarUtil.isJarURL(url)
                            ? URLFileSystem.exists(JarUtil.getJarFileURL(url))
                            : URLFileSystem.exists(url);
                        if (exists) {
                            BaseClassLocator locator =
                                ensureValid(factory.getClassLocator(url));
                            // The parent is set before the child builds its own classpath locator,
                            // so the child's duplicate removal reports to this tree's root.
                            if (locator instanceof JarClassPathClassLocator) {
                                ((JarClassPathClassLocator)locator).setParent(this);
                            }
                            locators.add(locator);
                        }
                    }

                    // Example: a manifest lists three URLs and one is missing. That leaves two,
                    // which are wrapped in an ArrayClassLocator; a single survivor is used
                    // directly with no wrapper.
                    size = locators.size();
                    if (size == 0) {
                        classPathLocator = EMPTY_LOCATOR;
                    } else if (size == 1) {
                        classPathLocator = locators.get(0);
                    } else {
                        classPathLocator =
                            new ArrayClassLocator(
                                locators.toArray(new BaseClassLocator[size]));
                    }
                }
            } catch (IOException e) {
                // A failure reading the manifest is cached as an empty locator, so it is not
                // retried on later calls.
                classPathLocator = EMPTY_LOCATOR;
            }
        }
        return classPathLocator;
    }

    /**
     * Trims the manifest entries in place. On a root it also starts a fresh path set without
     * filtering the root's own entries.
     */
    private void removeDuplicates(Collection<URLKey> classPath) {
        // Make sure the Jar itself is not listed in the Manifest Class-Path.
        classPath.remove(jarURL); // TODO What about orderings?

        // Clean up duplicate class path entries
        JarClassPathClassLocator parent = getParent();
        if (parent == null) {
            paths = new HashSet<URLKey>();
        } else {
            Iterator<URLKey> iter = classPath.iterator();
            while (iter.hasNext()) {
                URLKey key = iter.next();
                // The add fails when an earlier nested locator already claimed this URL. Example:
                // the root lists a.jar and b.jar, and both of their manifests list c.jar.
                // Whichever of a.jar or b.jar builds first keeps c.jar, and the other drops it.
                if (!parent.addPath(key)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Forwards the URL up the parent chain to the root, taking each locator's lock on the way.
     * Only the root's set decides whether the URL is new.
     */
    private synchronized
    boolean addPath(URLKey path) {
        JarClassPathClassLocator parent = getParent();
        if (parent != null)
            return parent.addPath(path);
        return paths.add(path);
    }


    //
    // BaseClassLocator hooks
    //

    @Override
    protected
    Object getClasspathTreeNode() {
        return jarURL;
    }

    @Override
    protected
    Collection<BaseClassLocator>
    getChildLocators(EnumSet<ClasspathTreeVisitOptions> options) {
        // The single child in the classpath tree is the manifest locator, built on demand.
        return Collections.singleton(getClassPathLocator());
    }

    @Override
    protected Collection<String> getClassesDirectly() {
        // Direct contents come only from the jar's own entries, not from jars reached through the
        // manifest.
        return jarLocator.getAllClasses();
    }

    @Override
    protected Collection<URL> getResourcesDirectly(String name) {
        return jarLocator.getResourceURLs(name);
    }
}
