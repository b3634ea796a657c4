package oracle.jdeveloper.java.locator;

import java.net.URL;

import oracle.ide.net.URLPath;

/**
 * Allows access to the class files of the Java modules of a modularized JDK.
 */
public abstract class ModularizedJdkClassLocator extends ModularizedJdkBaseLocator
{
  /**
   * Returns the same value as {@link #getClassPath}.
   *
   * @return the URLPath
   * @deprecated use {@link #getClassPath} instead
   */
  @Deprecated
  public URLPath getModulePath()
  {
    // Both names return the same path.
    return getClassPath();
  }

  /**
   * Gets a URLPath for the Class Path entries of the JDK.
   *
   * @return a URLPath containing the Class Path entries
   */
  public abstract URLPath getClassPath();

  /**
   * Gets a URLPath for the Expanded Class Path entries of the JDK.
   *
   * @return the URLPath
   */
  public abstract URLPath getExpandedClassPath();

  // Overrides of methods in BaseClassLocator that are backed by this object.
  /**
   * See documentation on super.
   *
   * @param moduleName the moduleName
   * @return a URL, or null
   */
  @Override
  public URL getClassModuleInfoURL(String moduleName)
  {
    buildIndex();
    return getModuleInfoURL(moduleName);
  }

  /**
   * See documentation on super.
   *
   * @param moduleName the moduleName
   * @return a URL, or null
   * @throws InterruptedException
   */
  @Override
  public URL getClassModuleInfoURLInterruptibly(String moduleName)
    throws InterruptedException
  {
    buildIndexInterruptibly(); // throws ie
    return getModuleInfoURL(moduleName);
  }

  /**
   * See documentation on super.
   *
   * @param fqName the class name
   * @return a URL, or null
   */
  @Override
  public URL getClassURL(String fqName)
  {
    buildIndex();
    return getURLImpl(fqName);
  }

  /**
   * See documentation on super.
   *
   * @param fqName the class name
   * @return a URL, or null
   * @throws InterruptedException
   */
  @Override
  public URL getClassURLInterruptibly(String fqName) throws InterruptedException
  {
    buildIndexInterruptibly(); // throws ie
    return getURLImpl(fqName);
  }

  /**
   * Gets the fully qualified URL for the given class.
   *
   * @param fqName the fully qualified class name
   * @return the URL, or null if the class is not found.
   */
  @Override
  protected URL getURLImpl(String fqName)
  {
    // buildIndex is repeated so the index is in place even when this is reached without a public
    // entry point; the public callers have already built it.
    buildIndex();
    String moduleIndex = getModuleIndexForClass(fqName);
    if (moduleIndex != null)
    {
      // Build the class URL from the locator path and the module index
      // containing the class.
      String locatorPath = getUrlLocatorFilePath();
      // A class found in the index but with no URL, for example when createClassURL returns null,
      // is passed back as null, the same as not found.
      return ModularizedJdkURLFileSystemHelper.createClassURL(locatorPath,
                                                              getLocatorType(),
                                                              moduleIndex,
                                                              fqName);
    }
    return null;
  }
}
