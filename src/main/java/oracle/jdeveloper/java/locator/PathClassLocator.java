package oracle.jdeveloper.java.locator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLPath;
import oracle.jdeveloper.java.JavaModelFactory;
import oracle.jdeveloper.java.classpath.ClasspathTreeVisitOptions;
import oracle.jdeveloper.java.filter.ClassNameFilter;
import oracle.jdeveloper.java.filter.PackageNameFilter;

/**
 * Locates sources and class files by searching classpaths and sourcepath.
 * <p>
 * <h3>NOTE:</h3>
 * The order of classes or packages returned will not be ordered in pathname order
 * because this class combines the results of the source and class locators.
 */
public class PathClassLocator extends BaseClassLocator {

    // Locator that attempts to find source files.
    private final BaseClassLocator _sourceLocator;

    // Locator that attempts to find class files.
    private final BaseClassLocator _classLocator;

    /**
     *  Return a PathClassLocator that uses the given source path and class path.
     */
    public static PathClassLocator getInstance( URLPath sourcePath, URLPath classPath ) {
        try {
            return getInstanceImpl(sourcePath, classPath, false);
        } catch (InterruptedException exc) {
            // getInstanceImpl declares InterruptedException even when it never checks the flag;
            // should one occur anyway, it is rethrown unchecked.
            throw new IllegalStateException(exc);
        }
    }

    /**
     * Return a PathClassLocator that uses the given source path and class path.
     * The locator (and the locators of its children) will listen to the current
     * thread interrupted status and will throw an {@link InterruptedException}
     * if it's determined that the opening operation should be aborted due to
     * the interrupted status.
     */
    public static PathClassLocator getInstanceInterruptibly(
        URLPath sourcePath,
        URLPath classPath
    ) throws InterruptedException {
        return getInstanceImpl(sourcePath, classPath, true);
    }

    /**
     *  Return a PathClassLocator that uses the given source locator and class locator.
     */
    public static PathClassLocator getInstance( BaseClassLocator sourceLocator, BaseClassLocator classLocator ) {
        return new PathClassLocator( sourceLocator, classLocator );
    }

    private static PathClassLocator getInstanceImpl(
        URLPath sourcePath,
        URLPath classPath,
        boolean checkInterrupt
    ) throws InterruptedException {
        ClassLocatorFactory classLocatorFactory = JavaModelFactory.getInstance().getLocatorFactory();

        // The flag is checked before each child locator is built, so an abort skips the remaining
        // work.
        if (checkInterrupt) checkInterrupt();
        BaseClassLocator sourceLocator = checkInterrupt
            ? classLocatorFactory.getSourceLocatorInterruptibly(sourcePath)
            : classLocatorFactory.getSourceLocator(sourcePath);

        if (checkInterrupt) checkInterrupt();
        BaseClassLocator classLocator = checkInterrupt
            ? classLocatorFactory.getClassLocatorInterruptibly(classPath)
            : classLocatorFactory.getClassLocator(classPath);

        return new PathClassLocator( sourceLocator, classLocator );
    }

    /** Use the getInstance factory methods */
    protected PathClassLocator( BaseClassLocator sourceLocator, BaseClassLocator classLocator ) {
        _sourceLocator = ensureValid( sourceLocator );
        _classLocator = ensureValid( classLocator );
    }

    @Override
    public void buildIndex() {
        _sourceLocator.buildIndex();
        _classLocator.buildIndex();
    }

    @Override
    public void buildIndexInterruptibly() throws InterruptedException {
        // Checking between the two children lets an interrupt stop the build before the second
        // index is started.
        checkInterrupt();
        _sourceLocator.buildIndexInterruptibly();
        checkInterrupt();
        _classLocator.buildIndexInterruptibly();
    }

    @Override
    public void getPackages( String packagePrefix, Collection<String> out ) {
        // Both locators add to the same collection. A name known to both is added twice unless out
        // is a Set, and the order follows source then class.
        _sourceLocator.getPackages( packagePrefix, out );
        _classLocator.getPackages( packagePrefix, out );
    }

    @Override
    public void getPackagesInterruptibly(
        String packagePrefix,
        Collection<String> out)
        throws InterruptedException
    {
        checkInterrupt();
        _sourceLocator.getPackagesInterruptibly(packagePrefix, out);
        checkInterrupt();
        _classLocator.getPackagesInterruptibly(packagePrefix, out);
    }

    @Override
    public void getClassesInPackage( String packageName, Collection<String> out ) {
        _sourceLocator.getClassesInPackage( packageName, out );
        _classLocator.getClassesInPackage( packageName, out );
    }

    @Override
    public void getClassesInPackageInterruptibly(
        String packageName,
        Collection<String> out)
        throws InterruptedException
    {
        checkInterrupt();
        _sourceLocator.getClassesInPackageInterruptibly(packageName, out);
        checkInterrupt();
        _classLocator.getClassesInPackageInterruptibly(packageName, out);
    }

    @Override
    public void getAllClasses( Collection<String> out, ClassNameFilter filter ) {
        _sourceLocator.getAllClasses( out, filter );
        _classLocator.getAllClasses( out, filter );
    }

    @Override
    public void getAllClassesInterruptibly(
        Collection<String> out,
        ClassNameFilter filter)
        throws InterruptedException
    {
        checkInterrupt();
        _sourceLocator.getAllClassesInterruptibly(out, filter);
        checkInterrupt();
        _classLocator.getAllClassesInterruptibly(out, filter);
    }

    @Override
    public void getAllPackages( Collection<String> out, PackageNameFilter filter ) {
        _sourceLocator.getAllPackages( out, filter );
        _classLocator.getAllPackages( out, filter );
    }

    @Override
    public void getAllPackagesInterruptibly(
        Collection<String> out,
        PackageNameFilter filter)
        throws InterruptedException
    {
        checkInterrupt();
        _sourceLocator.getAllPackagesInterruptibly(out, filter);
        checkInterrupt();
        _classLocator.getAllPackagesInterruptibly(out, filter);
    }

    /**
     * <p> Gets the URL of the specified fully qualified class name.
     */
    @Override
    public URL getURL( String fullyQualifiedClassName ) {
        // Both locators are always queried; chooseURL decides between their results.
        URL classURL = _classLocator.getClassURL( fullyQualifiedClassName );
        URL sourceURL = _sourceLocator.getSourceURL( fullyQualifiedClassName );
        return chooseURL( classURL, sourceURL );
    }

    @Override
    public URL getURLInterruptibly(String fullyQualifiedClassName)
        throws InterruptedException
    {
        checkInterrupt();
        final URL classURL = _classLocator.getClassURLInterruptibly(fullyQualifiedClassName);
        checkInterrupt();
        final URL sourceURL = _sourceLocator.getSourceURLInterruptibly(fullyQualifiedClassName);
        return chooseURL(classURL, sourceURL);
    }

    /**
     * <p> Gets the source URL of the specified fully qualified class name.
     */
    @Override
    public URL getSourceURL( String fullyQualifiedClassName ) {
        return _sourceLocator.getSourceURL( fullyQualifiedClassName );
    }

    @Override
    public URL getSourceURLInterruptibly(String fullyQualifiedClassName)
        throws InterruptedException
    {
        return _sourceLocator.getSourceURLInterruptibly(fullyQualifiedClassName);
    }

    /**
     * <p> Gets the class URL of the specified fully qualified class name.
     */
    @Override
    public URL getClassURL( String fullyQualifiedClassName ) {
        return _classLocator.getClassURL( fullyQualifiedClassName );
    }

    @Override
    public URL getClassURLInterruptibly(String fullyQualifiedClassName)
        throws InterruptedException
    {
        return _classLocator.getClassURLInterruptibly(fullyQualifiedClassName);
    }

    /**
     * <p> Gets the URL of the given resource.
     */
    @Override
    public URL getResourceURL( String name ) {
        // Resources are looked up on the class path only.
        return _classLocator.getResourceURL( name );
    }

    private URL chooseURL( URL classURL, URL sourceURL ) {
        if( classURL == null && sourceURL == null ) return null;
        if( classURL == null ) return sourceURL;
        if( sourceURL == null ) return classURL;

        // On equal timestamps the class URL wins, and the source is taken only when strictly
        // newer. For example, class 1000 with source 1000 gives the class; source 1001 gives the
        // source.
        long classTime = getClassTimestamp( classURL );
        long sourceTime = getSourceTimestamp( sourceURL );
        // do NOT choose the source if it is older than the .class
        return classTime >= sourceTime ? classURL : sourceURL;
    }

    /** Overridable */
    protected long getClassTimestamp( URL classURL ) {
        // Subclasses can supply timestamps other than the file system's, which changes what
        // chooseURL picks.
        return URLFileSystem.lastModified( classURL );
    }

    /** Overridable */
    protected long getSourceTimestamp( URL sourceURL ) {
        return URLFileSystem.lastModified( sourceURL );
    }

    @Override
    protected Collection<BaseClassLocator> getChildLocators( EnumSet<ClasspathTreeVisitOptions> options ) {
        // The class locator is always visited first. The source locator is added only when
        // INCLUDE_SOURCE is requested.
        Collection<BaseClassLocator> list = new ArrayList<BaseClassLocator>( 2 );
        list.add( _classLocator );
        if( options.contains( ClasspathTreeVisitOptions.INCLUDE_SOURCE ) ) {
            list.add( _sourceLocator );
        }
        return list;
    }

    @Override
    public void setContainsModuleClasses(boolean containsModuleClasses) {
        // Only the class locator receives the module flag; the source locator is left unchanged.
        _classLocator.setContainsModuleClasses(containsModuleClasses);
    }

    @Override
    public String getModuleNameOfClass(String className) {
        // Module names come from the class path only, never from sources.
        return _classLocator.getModuleNameOfClass(className);
    }

    @Override
    public String getModuleNameOfClassInterruptibly(String className) throws InterruptedException {
        return _classLocator.getModuleNameOfClassInterruptibly(className);
    }
}
