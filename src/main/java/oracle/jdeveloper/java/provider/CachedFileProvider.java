package oracle.jdeveloper.java.provider;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;

import oracle.ide.net.URLFactory;
import oracle.ide.util.Assert;
import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.mt.annotation.CodeSharingSafe;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.internal.symbol.JavaFileSym;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.model.expression.CompiledTmpVariable;
import oracle.javatools.parser.java.v2.write.SourceFileListener;
import oracle.javatools.parser.java.v2.write.SourceTransaction;
import oracle.javatools.util.Log;
import oracle.javatools.util.Maps;
import oracle.jdeveloper.java.CacheSupport;
import oracle.jdeveloper.java.JavaResourceLocator;
import oracle.jdeveloper.java.util.JRLClassLoader;

// -----------------------------------------------------------------------------
/**
 * Base implementation of a provider that has caching of classes and packages
 * and ordered class locator
 * 
 */
// -----------------------------------------------------------------------------
public abstract class CachedFileProvider extends BaseFileProvider implements CacheSupport
{
  /**
   * Cache data lock
   */
  protected final Object _cacheLock = new Object[] {"CACHE_LOCK", this};

  /**
   * Class loader if no parent class loader is provided
   */
  protected ClassLoader _nullClassLoader = null;

  /**
   * Default class loader 
   */
  protected ClassLoader _defaultClassLoader = null;
  
  /**
   * Last time the caches were flushed
   */
  protected long _lastCacheFlushedTime;
  
  /**
   * Cache of discovered packages
   */
  protected Map<String, JavaPackage>           _packageCacheMap;
  
  /**
   * Cache of source file heavyweight model
   */
  protected Map<URL, SourceFile>               _sourceFileCacheMap;
  
  /**
   * Cache of array types
   */
  protected Map<String, JavaType>              _arrayCacheMap;
  
  /**
   * Cache of discovered class models
   */
  protected Map<String, JavaClass>             _classCacheMap;
  
  /**
   * Cache of class files
   */
  protected Map<URL, JavaFile>                 _classFileCacheMap;
  
  /**
   * Cache of source file lightweight model
   */
  protected Map<URL, JavaFile>                 _lightSourceFileCacheMap;
  
  
  /**
   * Constant that represents a class query failure in the Class cache;
   * we need a placeholder in the cache so that we don't search the file system
   * for classes we already know don't exist.
   */
  @CodeSharingSafe("StaticField")
  protected static final JavaClass CLASS_NOT_FOUND = new NullJavaClass();
  
  /** Class logger */
  @CodeSharingSafe("StaticField")
  final protected static Log logger = new Log( "CachedFileProvider");
    
  private final String scopeDescription;

  
  public CachedFileProvider(ProviderContext environment, String scopeDescription)
  {
    super(environment);
    this.scopeDescription = scopeDescription;
    _lastCacheFlushedTime = System.nanoTime();

    // The MBean name joins the simple class name, the quoted scope and a per-cache suffix, e.g.
    // "MyProvider,scope=\"a,b\",items=types". ObjectName.quote escapes the scope so commas, equals
    // signs or quotes in it cannot break the key list.
    String mbeanName = this.getClass().getSimpleName() + ",scope=" + ObjectName.quote(scopeDescription) + ",items="; 
    // All six caches are SOFT, so the garbage collector may drop entries at any time. Every lookup
    // must treat a miss as normal and rebuild the value.
    _packageCacheMap = new Maps.ManagedCacheMap(Maps.CacheMap.SOFT, mbeanName + "packages");
    _sourceFileCacheMap = new Maps.ManagedCacheMap(Maps.CacheMap.SOFT, mbeanName + "sourceFiles");
    _arrayCacheMap = new Maps.ManagedCacheMap(Maps.CacheMap.SOFT, mbeanName + "arrayTypes");
    _classCacheMap = new Maps.ManagedCacheMap(Maps.CacheMap.SOFT, mbeanName + "types");
    _classFileCacheMap = new Maps.ManagedCacheMap(Maps.CacheMap.SOFT, mbeanName + "classFiles");
    _lightSourceFileCacheMap = new Maps.ManagedCacheMap(Maps.CacheMap.SOFT, mbeanName + "lightSourceFiles");
  }

  /**
   * Allows creation of a parent classloader or repackaging of the current loader<br>
   * 
   * With a non-null parent loader a new loader is created on every call;
   * without one, a single shared loader is returned.
   * @param parentLoader the parent class loader, may be null
   */

  public ClassLoader getClassLoader(ClassLoader parentLoader)
  {
    final ClassLoader cl;
    if( parentLoader != null )
    {
      JavaResourceLocator locator = (JavaResourceLocator)getClassLocator();
      // With a parent loader a new JRLClassLoader is built on every call and never cached.
      cl = new JRLClassLoader( parentLoader, locator );
    }
    else
    {
      if( _nullClassLoader != null)
        return _nullClassLoader;
      
      JavaResourceLocator locator = (JavaResourceLocator)getClassLocator();
      // The locator is fetched before taking the monitor. The re-check inside keeps a single
      // shared loader if two threads race past the first null test.
      synchronized(this)
      {
        if (_nullClassLoader == null)
          _nullClassLoader = new JRLClassLoader(null, locator );
        cl = _nullClassLoader;

      }
    }
    return cl;
  }

  public ClassLoader getClassLoader()
  {
    if( _defaultClassLoader != null)
      return _defaultClassLoader;
    JavaResourceLocator locator = (JavaResourceLocator)getClassLocator();
    synchronized(this)
    {
      if (_defaultClassLoader == null)
        _defaultClassLoader = new JRLClassLoader( locator );
      return _defaultClassLoader;
    }
  }

  protected void clearClassLoader()
  {
    synchronized(this)
    {
      // Loaders already handed out stay usable. The next call to either getClassLoader builds a
      // fresh one.
      _defaultClassLoader = null;
      _nullClassLoader = null;
    }
  }

  /**
   * Overridden to ensure newly created SourceFile object is also cached.
   */
  @Override
  public SourceFile createSourceFile(URL url) throws IOException, IllegalArgumentException
  {
    // The freshly created instance may be discarded. The caller receives whatever getSourceFile
    // caches for the URL, so everyone shares one instance. A null from creation is returned as is.
    SourceFile possiblyThrowAwayFile = super.createSourceFile(url);
    if( possiblyThrowAwayFile == null)
      return null;
    //ensure newly created SourceFile object is also cached.
    return getSourceFile(url);
  }
  
  /**
   * Overridden to cache the SourceFile and to track changes to it.
   *
   * @param url The URL of the source file; must not be null.
   */
  @Override
  protected SourceFile getSourceFileImpl(final URL url) throws IllegalArgumentException
  {
    if( url == null)
      throw new IllegalArgumentException("sourceURL == null");
  
    // The stored key is always the interned URL; lookups and removals must use a URL equal to it.
    SourceFile sf = getCachedSourceFile(url);
    if (sf!=null)
      return sf;
  
    logger.trace("Getting heavy sourcefile of " + url.getPath() );
    URL canonURL = URLFactory.intern(url);
    sf = super.getSourceFileImpl(canonURL);
    if( sf != null)
    {
      storeCachedSourceFile(canonURL, sf);
      // The tracker evicts this file when it expires and drops its classes when it changes, so
      // cached class models follow edits.
      sf.addSourceFileListener(new SourceFileTracker(sf, canonURL));
      context.startTracking( canonURL);
    }
    return sf;
  }


  private SourceFile getCachedSourceFile(URL url)
  {
    //look up sourcefile, check expired state and buffer consistency
    SourceFile sf = lookupCachedSourceFile(url);
    if (sf==null || sf.isExpired())
      return null;

    // A source file inside a transaction is returned without the buffer check. Otherwise the
    // cached file is valid only while it holds the very same TextBuffer instance the context holds
    // for the URL.
    if (sf.getTransaction() != null)
      //in a transaction the sourcefile is up to date
      return sf;

    TextBuffer textBufferInContext = getTextBuffer(url);
    TextBuffer textBufferInSf = null;
    try {
      textBufferInSf = sf.getTextBuffer();
    }
    catch(ExpiredTextBufferException e)
    {
      //expired, sf is no longer usable
    }
    if (textBufferInSf == textBufferInContext)
      return sf;
    
    //cached sourcefile is out of date, remove it
    removeCachedSourceFile(url, sf);
    sf.expire();
    //remove lightsourcefile too
    removeCachedLightSourceFile(url, null);
    return null;
  }


  /**
   * Overridden to return an up to date cached SourceFile or to cache the
   * lightweight model.
   *
   * @param url The URL of the source file; must not be null.
   */
  @Override
  protected JavaFile getLightSourceFileImpl(URL url)
  {
    if( url == null)
      throw new IllegalArgumentException("sourceURL == null");
    
    //check for an up to date sourcefile
    SourceFile sf = getCachedSourceFile(url);
    if (sf != null)
      return sf;
    
    JavaFile lsf = lookupCachedLightSourceFile(url);
    if (lsf!=null)
      return lsf;

    logger.trace("Getting light sourcefile of " + url.getPath() );
    URL canonURL = URLFactory.intern(url);
    lsf = super.getLightSourceFileImpl(canonURL);
    if (lsf != null)
    {
      storeCachedLightSourceFile(canonURL, lsf);
      context.startTracking(canonURL);
    }
    return lsf;
  }

  /**
   * reference count of cache users
   */
  protected int _cacheRefCount = 0;

  /**
   * Increase the use count of the cache.
   */
  @Override
  public void beginCacheUse()
  {
    synchronized(_cacheLock)
    {
      _cacheRefCount++;
    }
  }

  /**
   * Decrease the use count of the cache.
   */
  @Override
  public void endCacheUse()
  {
    synchronized(_cacheLock)
    {
      // An unmatched endCacheUse prints a warning and stack trace, then clamps the count at zero.
      // Reaching zero triggers no flush.
      _cacheRefCount--;
      if( _cacheRefCount < 0 )
      {
        Assert.println("Warning: cache ref count negative"); //$NON-NLS-1$
        Assert.printStackTrace();
        _cacheRefCount = 0;
      }
      if( _cacheRefCount == 0 )
      {
        //nothing
      }
    }
  }

  /**
   * Get last time caches were flushed
   */
  public long lastCacheFlushed()
  {
    // The value is from System.nanoTime and is set at construction and on each flushCache.
    return _lastCacheFlushedTime;
  }

  /**
   * Clear all caches and record the flush time.
   */
  @Override
  public void flushCache()
  {
    synchronized(_cacheLock)
    {
      // Every cache is cleared inside one lock, so no reader sees a partly flushed state.
      clearClassFileCache();
      clearSourceFileCache();
      clearClassCache();
      clearArrayCache();
      clearPackageCache();

      clearLightSourceFileCache();
      clearJavacSourceFileCache();
      
      // This is a System.nanoTime value, comparable only with other nanoTime readings, not a
      // wall-clock time.
      _lastCacheFlushedTime = System.nanoTime();
    }
  }

  /**
   * Cleanup discovered file cache 
   */
  protected void flushFoundCache()
  {
    synchronized(_cacheLock)
    {
      // The class-file, source-file and light source-file caches are kept; only the derived
      // classes, arrays and packages are dropped.
      clearClassCache();
      clearArrayCache();
      clearPackageCache();
    }
  }

  protected void clearAllData()
  {
    // Tracking stops first, then source files are expired while they are still in the map to be
    // found. Their listeners remove entries and classes before flushCache empties everything.
    context.clearTracking();
    expireAllSourceFiles();
    flushCache();
  }

  @Override
  protected JavaFile getClassFileImpl(URL url)
  {
    JavaFile cr;
    synchronized (_cacheLock)
    {
      // The lookup uses the URL as passed, while storing uses the interned form. Null results are
      // not cached, so a missing class file is searched again on every call, unlike missing
      // classes.
      cr = _classFileCacheMap.get(url);
    }
    if (cr != null)
      return cr;
    
    url = URLFactory.intern(url);
    
    // see if we know about the file
    cr = super.getClassFileImpl(url);
    if (cr == null)
      return null;

    //put result in cache
    synchronized (_cacheLock)
    {
      _classFileCacheMap.put(url, cr);
    }
    return cr;
  }
  
  protected void clearClassFileCache()
  {
    synchronized(_cacheLock)
    {
      _classFileCacheMap.clear();
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  //
  //  Managing the source file cache
  //
  /////////////////////////////////////////////////////////////////////////////

  /**
   * Get a cached sourcefile<br>
   * 
   * It is critically important to do all file lookups in cache with same key.
   *
   * @param sourceURL
   */
  protected SourceFile lookupCachedSourceFile(URL sourceURL)
  {
    SourceFile sf;
    synchronized (_cacheLock)
    {
      sf = _sourceFileCacheMap.get(sourceURL);
    }
    return sf;
  }

  /**
   * Remove the cached source file associated with the given URL<br>
   * 
   * It is critically important to do all file lookups in cache with same key.
   *
   * @param sourceURL
   * @deprecated use {@link #removeCachedSourceFile(URL, SourceFile)}
   */
  @Deprecated
  protected void removeCachedSourceFile(URL sourceURL)
  {
    removeCachedSourceFile(sourceURL, null);
  }
  
  /**
   * Remove the cached source file associated with the given URL<br>
   * 
   * The source file is only removed from the cache if it's the cached file.
   *
   * @param sourceURL
   * @param sourceFile
   */
  protected void removeCachedSourceFile(URL sourceURL, SourceFile sourceFile)
  {
    synchronized (_cacheLock)
    {
      // A null sourceFile removes whatever is cached for the URL. Otherwise removal happens only
      // if that exact instance is still cached.
      if (sourceFile==null || sourceFile==_sourceFileCacheMap.get(sourceURL))
        _sourceFileCacheMap.remove(sourceURL);
    }
  }

  /**
   * Cache a source file
   *
   * @param sourceURL
   * @param file
   */
  protected void storeCachedSourceFile(URL sourceURL, SourceFile file)
  {
    if( file != null)
    {
      synchronized (_cacheLock)
      {
        _sourceFileCacheMap.put(sourceURL, file);
        logger.trace("Storing heavy sourcefile of " + sourceURL.getPath() + " cachesize = " + _sourceFileCacheMap.size() );
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  //
  //  Managing the source file cache.
  //
  /////////////////////////////////////////////////////////////////////////////

  /**
   *  Expire and drop the cached source files for a changed URL.
   *
   */
  @Override
  public void notifyOfChange(URL sourcePath)
  {
    SourceFile oldSF = lookupCachedSourceFile(sourcePath);
    if(oldSF != null)
    {
      // The file is expired and its buffer unpinned before removal. Removal is by identity, so a
      // replacement stored concurrently stays.
      oldSF.expire();
      oldSF.unpinTextBuffer();
      removeCachedSourceFile(sourcePath, oldSF);
    }
    // The light model is dropped even when no heavy file was cached.
    removeCachedLightSourceFile(sourcePath, null);
  }
  
  /**
   * Expire all sourcefiles currently in the {@link #_sourceFileCacheMap}
   */
  protected void expireAllSourceFiles()
  {
    List<URL> sourceURLs;
    synchronized (_cacheLock)
    {
      //iterate over a copy of the keyset()
      sourceURLs = new ArrayList<URL>(_sourceFileCacheMap.keySet());
    }
    
    for (URL sourceURL : sourceURLs)
    {
      //fetch source file from cache, by sourceURL
      SourceFile sf = lookupCachedSourceFile(sourceURL);
      if (sf !=null)
        sf.expire();
    }
  }

  protected void clearSourceFileCache()
  {
    synchronized(_cacheLock)
    {
      _sourceFileCacheMap.clear();
    }
  }
  
  /**
   * Clear any compiled info from all the sourcefiles and lightsourcefiles in the cache.
   */
  protected void clearCompiledInfo()
  {
    List<SourceFile> sourceFiles;
    List<JavaFileSym> lightSourceFiles;
    
    synchronized(_cacheLock)
    {
      sourceFiles = new ArrayList<SourceFile>(_sourceFileCacheMap.size());
      lightSourceFiles = new ArrayList<JavaFileSym>(_lightSourceFileCacheMap.size());
      
      // The sourcefile cache is of soft type, which means that gc can clear values
      // that have no strong pointers leading to them, so only the non-null
      // values are copied to the working lists
      for (SourceFile sf : _sourceFileCacheMap.values())
        if (sf!=null)
          sourceFiles.add(sf);
      for (JavaFile jf : _lightSourceFileCacheMap.values())
        if (jf instanceof JavaFileSym)
          lightSourceFiles.add((JavaFileSym)jf);
    }
    
    // Clearing runs outside the lock on the copied lists.
    for (SourceFile sf : sourceFiles)
      sf.clearCompiledInfo();
    
    for (JavaFileSym jfs : lightSourceFiles)
      jfs.clearCompiledInfo();
  }
  
  /////////////////////////////////////////////////////////////////////////////
  //
  //  Listener that handles change notification for the cached source files.
  //
  /////////////////////////////////////////////////////////////////////////////

  /**
   * Source file change adapter.
   */
  protected class SourceFileTracker implements SourceFileListener
  {
    // The URL of the file that this listens to.
    private URL _sourceURL;

    /**
     * Constructor.
     * @param sf
     * @param sourceURL
     */
    protected SourceFileTracker(SourceFile sf, URL sourceURL)
    {
      super();
      _sourceURL = sourceURL;
    }

    /**
     * @see SourceFileListener#expiredUpdate(SourceFile)
     */
    public void expiredUpdate(SourceFile sf)
    {
      // Under one lock this drops only this instance, its light model, its classes (by both names,
      // recursively) and all array types. Packages are kept.
      synchronized(_cacheLock)
      {
        removeCachedSourceFile(_sourceURL,sf );
        removeCachedLightSourceFile(_sourceURL, null);

        // flush just the types and arrays, the packages are kept
        clearClasses(sf);
        clearArrayCache();
      }

      // This runs outside the lock and clears compiled info in every cached file, not only sf.
      clearCompiledInfo();
    }

    /**
     * @see SourceFileListener#changeUpdate(SourceFile,SourceTransaction)
     * Flush relevant caches on file change.
     */
    public void changeUpdate(SourceFile sf, SourceTransaction tx )
    {
      //clear classes from the source classes that have change in the source file
      for (SourceClass sc : sf.getSourceClasses())
      {
        //clear the class, both as well as by raw name ("Foo$Bar" for clearing inner classes)
        String qualifiedName = sc.getQualifiedName();
        String rawName = sc.getRawName();
        synchronized (_cacheLock)
        {
          _classCacheMap.remove(qualifiedName);
          _classCacheMap.remove(rawName);
        }
      }
      //hand the changed sourcefile to the context
      context.writeSourceFile(sf); 
    }
  }

  /**
   * @param sf
   */
  private void clearClasses(SourceFile sf)
  {
    List classLists = sf.getSourceClasses();
    for (Iterator i = classLists.iterator(); i.hasNext();)
    {
      // Get one of the JavaClass objects.
      SourceClass javaClass = (SourceClass) i.next();
      
      clearOneClass(javaClass);
      
    }
  }
  
  /**
   * Clear one class and all its inner classes.
   *
   * @param javaClass
   */
  private void clearOneClass(JavaClass javaClass)
  {
    // Callers must hold _cacheLock because the map is touched here without locking. Both names are
    // removed, e.g. "p.Outer.Inner" and raw "p.Outer$Inner", then each declared class is cleared
    // the same way.
    String className = javaClass.getQualifiedName();
    // Remove the JavaClass from the the Class Decl cache so that
    // any changes to the decl are immediately reflected in name binding.
    _classCacheMap.remove(className);
    
    className = javaClass.getRawName();
    _classCacheMap.remove(className);

    // Get inner classes for this class and recurse into clearing those too.
    Collection innerClasses = javaClass.getDeclaredClasses();
    for (Iterator it = innerClasses.iterator(); it.hasNext();)
    {
      JavaClass innerClass = (JavaClass)it.next();
      clearOneClass(innerClass);
    }
  }
  
  /**
   * Get a cached lightsourcefile<br>
   *
   * @param sourceURL 
   */
  protected JavaFile lookupCachedLightSourceFile(URL sourceURL)
  {
    synchronized (_cacheLock)
    {
      return _lightSourceFileCacheMap.get(sourceURL);
    }
  }

  /**
   * Remove the cached lightsourcefile associated with the given key<br>
   * The jf is only removed from cache if it's the jf associated with the sourceURL key.
   *
   * @param sourceURL 
   * @param jf
   * @return the removed lightsourcefile, or null
   */
  protected JavaFile removeCachedLightSourceFile(URL sourceURL, JavaFile jf)
  {
    synchronized (_cacheLock)
    {
      JavaFile removedValue = null;
      // A null jf removes unconditionally; otherwise only if jf is the instance cached under the
      // key.
      if (jf==null || jf==_lightSourceFileCacheMap.get(sourceURL))
        removedValue = _lightSourceFileCacheMap.remove(sourceURL);
      return removedValue;
    }
  }
  
  
  /**
   * Cache a lightsourcefile. 
   * @param sourceURL
   * @param file
   */
  protected void storeCachedLightSourceFile(URL sourceURL, JavaFile file)
  {
    if( file != null)
    {
      synchronized (_cacheLock)
      {
        _lightSourceFileCacheMap.put(sourceURL, file);
        logger.trace("Storing light sourcefile of " + sourceURL.getPath() + " cachesize = " + _lightSourceFileCacheMap.size() );
      }
    }
  }

  protected void clearLightSourceFileCache()
  {
    synchronized(_cacheLock)
    {
      _lightSourceFileCacheMap.clear();
    }
  }

  /**
   * Hook called from flushCache under _cacheLock; it does nothing here.
   */
  protected void clearJavacSourceFileCache()
  {
  }

  
  /**
   * Fetch a class by name.
   * @param fqOuterClassName
   */
  @Override
  protected JavaClass getClassExactImpl(final String fqOuterClassName)
  {
    try
    {
      return getClassExactImplImpl(fqOuterClassName,false);
    }
    catch (InterruptedException ex)
    {
      // The non-interruptible path never calls checkInterrupt; the catch only satisfies the
      // checked signature.
      throw new IllegalStateException(ex); //should never happen
    }
  }
  
  @Override
  protected JavaClass getClassExactImplInterruptibly(final String fqOuterClassName)
    throws InterruptedException
  {
    return getClassExactImplImpl(fqOuterClassName,true);
  }
  
  private JavaClass getClassExactImplImpl(final String fqOuterClassName, boolean interruptibly ) throws InterruptedException
  {
    if (interruptibly)
      checkInterrupt();

    // A hit on CLASS_NOT_FOUND is reported as null, so callers never see the placeholder.
    synchronized(_cacheLock)
    {
      // See if we already know about this class model.
      JavaClass type = _classCacheMap.get(fqOuterClassName);
      if( type != null)
      {
        if (type == CLASS_NOT_FOUND)
          return null;
        return type;
      }
    }

    // Create the class. 
    JavaClass type = interruptibly?
      super.getClassExactImplInterruptibly( fqOuterClassName ):
      super.getClassExactImpl( fqOuterClassName );
    //we need a non-null value in the map so we don't search for a class unknown
    //on every call
    synchronized(_cacheLock)
    {
      // Negative results are cached too, and a missing class stays missing until the class cache
      // is cleared.
      _classCacheMap.put(fqOuterClassName, type==null ? CLASS_NOT_FOUND : type);
    }

    return type;
  }
  
  /**
   * Clear all classes as the provider is being invalidated.
   */
  protected void clearClassCache()
  {
    synchronized(_cacheLock)
    {
      _classCacheMap.clear();
    }
  }

  /**
   * Create (or retrieve from cache) the array with a component type of this and the given dimensionality
   */
  @Override
  protected JavaType getArrayTypeImpl(String typeKey, JavaType component, int dimensions)
  {
    // The key is typeKey alone, so it must identify both component and dimensions; a null result
    // is not cached.
    synchronized(_cacheLock)
    {
      JavaType atr = _arrayCacheMap.get(typeKey);
      if( atr != null)
        return atr;
    }

    JavaType atr = super.getArrayTypeImpl(typeKey, component, dimensions);
    if (atr != null)
    {
      synchronized(_cacheLock)
      {
        _arrayCacheMap.put(typeKey, atr);
      }
    }
    return atr;
  }
  
  /**
   * Clear the array cache
   */
  protected void clearArrayCache()
  {
    synchronized(_cacheLock)
    {
      _arrayCacheMap.clear();
    }
  }

  /**
   * Create a package from the fully qualified package name
   */
  @Override
  protected BasePackage getPackageImpl(String fqName)
  {
    synchronized(_cacheLock)
    {
      // The cast holds because only BasePackage values are stored in this map.
      BasePackage pkg = (BasePackage)_packageCacheMap.get(fqName);
      if( pkg != null)
        return pkg;
    }

    //otherwise create it, and cache it
    BasePackage pkg = super.getPackageImpl(fqName);
    if( pkg != null)
    {
      synchronized(_cacheLock)
      {
        _packageCacheMap.put(fqName, pkg);
      }
    }
    return pkg;
  }
  
  /**
   * Clear the package packageCacheMap
   */
  protected void clearPackageCache()
  {
    synchronized(_cacheLock)
    {
      _packageCacheMap.clear();
    }
  }
  
  public String getScopeDescription() {
    return this.scopeDescription;
  }
  
  /**
   * Null object to put in the class cache,
   * when no corresponding class could be found. 
   */
  private static class NullJavaClass implements JavaClass
  {
    /**
     * Every query answers null, false, 0 or an empty collection, so code that meets the
     * placeholder gets "nothing" instead of an exception.
     */
    public void clearCompiledInfo()
    {
    }

    @Override
    public JavaClass getClosestClass()
    {
      return null;
    }

    @Override
    public JavaClass getTypeErasure()
    {
      return null;
    }

    @Override
    public CompiledTmpVariable getThisValue()
    {
      return null;
    }

    @Override
    public boolean isPrimitive()
    {
      return false;
    }

    public boolean isArray()
    {
      return false;
    }

    public JavaType getComponentType()
    {
      return null;
    }

    public int getArrayDimensions()
    {
      return 0;
    }

    public JavaType getBaseComponentType()
    {
      return null;
    }

    @Override
    public boolean isInterface()
    {
      return false;
    }

    @Override
    public boolean isEnum()
    {
      return false;
    }

    @Override
    public boolean isAnnotation()
    {
      return false;
    }

    public boolean isExported()
    {
      return false;
    }

    public boolean isMemberClass()
    {
      return false;
    }
    
    @Override
    public boolean isAnonymousClass()
    {
      return false;
    }

    public boolean isLocalClass()
    {
      return false;
    }

    @Override
    public String getName()
    {
      return null;
    }

    @Override
    public String getUnqualifiedName() {
      return null;
    }
    
    @Override
    public String getQualifiedName()
    {
      return null;
    }

    @Override
    public String getRawName() {
      return null;
    }
    
    @Override
    public String getVMName()
    {
      return null;
    }

    @Override
    public String getDescriptor()
    {
      return null;
    }

    @Override
    public String getTypeSignature() {
      return null;
    }
    
    @Override
    public String getSignature() {
      return null;
    }

    @Override
    public String getUniqueIdentifier() {
      return null;
    }

    @Override
    public JavaPackage getPackage() {
      return null;
    }

    @Override
    public String getPackageName() {
      return null;
    }


    @Override
    public JavaType getSuperclass() {
      return null;
    }

    @Override
    public UnresolvedType getUnresolvedSuperclass()
    {
      return null;
    }

    @Override
    public Collection<JavaType> getInterfaces() {
      return Collections.emptyList();
    }

    @Override
    public Set<JavaType> getHierarchy() {
      return Collections.emptySet();
    }

    @Override
    public boolean isAssignableFrom(JavaType subject) {
      return false;
    }

    @Override
    public boolean isSubtypeOf(JavaType supertype) {
      return false;
    }

    @Override
    public Collection<JavaField> getDeclaredFields() {
      return Collections.emptyList();
    }


    @Override
    public JavaField getDeclaredField(String name) {
      return null;
    }


    @Override
    public Collection<JavaMethod> getDeclaredConstructors() {
      return Collections.emptyList();
    }

    @Override
    public JavaMethod getDeclaredConstructor(JavaType[] parameters) {
      return null;
    }

    @Override
    public Collection<JavaMethod> getDeclaredMethods() {
      return Collections.emptyList();
    }

    @Override
    public Collection<JavaMethod> getDeclaredMethods(String name) {
      return Collections.emptyList();
    }


    @Override
    public JavaMethod getDeclaredMethod(String name, JavaType[] parameters) {
      return null;
    }


    @Override
    public Collection<JavaClass> getDeclaredClasses() {
      return Collections.emptyList();
    }


    @Override
    public JavaClass getDeclaredClass(String name) {
      return null;
    }


    @Override
    public Collection<JavaClass> getDeclaredAnonymousClasses() {
      return Collections.emptyList();
    }

    @Override
    public Collection<JavaClass> getDeclaredLocalClasses() {
      return Collections.emptyList();
    }


    @Override
    public JavaMethod getClinitMethod() {
      return null;
    }

    @Override
    public Collection<JavaField> getFields() {
      return Collections.emptyList();
    }

    @Override
    public JavaField getField(String name) {
      return null;
    }

    @Override
    public Collection<JavaMethod> getMethods() {
      return Collections.emptyList();
    }

    @Override
    public Collection<JavaMethod> getMethods(String name) {
      return Collections.emptyList();
    }


    @Override
    public JavaMethod getMethod(String name, JavaType[] parameters) {
      return null;
    }


    @Override
    public Collection<JavaClass> getClasses() {
      return Collections.emptyList();
    }

    @Override
    public JavaClass getClass(String name) {
      return null;
    }
    
    @Override
    public URL getURL() {
      return null;
    }

    public JavaClass getOwningClass() {
      return null;
    }
    
    @Override
    public boolean isPublic() {
      return false;
    }

    @Override
    public boolean isProtected() {
      return false;
    }

    @Override
    public boolean isPrivate() {
      return false;
    }

    @Override
    public boolean isStatic() {
      return false;
    }

    @Override
    public boolean isAbstract() {
      return false;
    }
    
    @Override
    public boolean isPackagePrivate() {
      return false;
    }

    @Override
    public int getElementKind() {
      return 0;
    }

    @Override
    public JavaFile getFile() {
      return null;
    }

    @Override
    public JavaElement getOwner()
    {
      return null;
    }

    @Override
    public boolean isSourceElement()
    {
      return false;
    }
    
    @Override
    public SourceClass getSourceElement() {
      return null;
    }

    @Override
    public int getModifiers()
    {
      return 0;
    }

    @Override
    public boolean isFinal()
    {
      return false;
    }

    @Override
    public boolean isSynthetic()
    {
      return false;
    }
    
    @Override
    public boolean isHidden()
    {
      return false;
    }   
    
    @Override
    public boolean isDeprecated()
    {
      return false;
    }

    @Override
    public String printCompiledInfo()
    {
      return null;
    }

    public JavaType getResolvedType()
    {
      return null;
    }
    
    public UnresolvedType getUnresolvedType()
    {
      return null;
    }
    
    @Override
    public Collection<JavaAnnotation> getDeclaredAnnotations()
    {
      return Collections.emptyList();
    }
      
    @Override
    public Collection<JavaAnnotation> getAnnotations()
    {
      return Collections.emptyList();
    }

    public JavaAnnotation getDeclaredAnnotation( JavaType type )
    {
      return null;
    }
    
    public JavaAnnotation getAnnotation( JavaType type )
    {
      return null;
    }

    @Override
    public boolean hasTypeParameters()
    {
      return false;
    }

    @Override
    public Collection<JavaTypeVariable> getTypeParameters()
    {
      return Collections.emptyList();
    }

    @Override
    public JavaTypeVariable getTypeParameter( String name )
    {
      return null;
    }

    public boolean hasActualTypeArguments()
    {
      return false;
    }

    public Collection<JavaType> getActualTypeArguments()
    {
      return Collections.emptyList();
    }
    
    @Override
    public Collection<UnresolvedType> getUnresolvedInterfaces()
    {
      return Collections.emptyList();
    }
    
    @Override
    public String toString()
    {
      return "<null>";
    }
    
    @Override
    public List<JavaAnnotation> getTypeAnnotations()
    {
      return Collections.emptyList();
    }
    
    public boolean isErasedType()
    {
      return false;
    }
    
    public JavaProvider getProvider()
    {
      return null;
    }
    
    public JavaType getQualifyingType()
    {
      return null;
    }
    
    /**
     * The single static instance is shared by all providers, so it must keep no state; the setter
     * ignores its argument.
     */
    public void setQualifyingType( JavaType t )
    {
     
    }

    @Override
    public boolean equals(Object obj)
    {
      // There is only one instance, so identity equality and a constant hash code are consistent.
      return this==obj; // is a singleton
    }

    @Override
    public int hashCode()
    {
      return  37;
    }
  };
}
