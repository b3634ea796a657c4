package oracle.jdeveloper.java.locator;

import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;

import oracle.jdeveloper.java.classpath.ClasspathTreeVisitOptions;
import oracle.jdeveloper.java.filter.ClassNameFilter;
import oracle.jdeveloper.java.filter.PackageNameFilter;

/**
 * The locators of a path, searched in order: a look-up answers the first
 * hit, a listing gathers from every locator.
 */
public class ArrayClassLocator extends BaseClassLocator {
  private final BaseClassLocator[] _locators;

  public ArrayClassLocator(BaseClassLocator[] locators) {
    _locators = locators;
  }

  public void buildIndex() {
    for (BaseClassLocator locator : _locators)
      locator.buildIndex();
  }

  public void getPackages(String packagePrefix, Collection<String> out) {
    for (BaseClassLocator locator : _locators)
      locator.getPackages(packagePrefix, out);
  }

  public void getClassesInPackage(String packageName, Collection<String> out) {
    for (BaseClassLocator locator : _locators)
      locator.getClassesInPackage(packageName, out);
  }

  public void getAllClasses(Collection<String> out, ClassNameFilter filter) {
    for (BaseClassLocator locator : _locators)
      locator.getAllClasses(out, filter);
  }

  public void getAllPackages(Collection<String> out, PackageNameFilter filter) {
    for (BaseClassLocator locator : _locators)
      locator.getAllPackages(out, filter);
  }

  public URL getURL(String fqClassName) {
    for (BaseClassLocator locator : _locators) {
      URL url = locator.getURL(fqClassName);
      if (url != null)
        return url;
    }
    return null;
  }

  public URL getSourceURL(String fqClassName) {
    for (BaseClassLocator locator : _locators) {
      URL url = locator.getSourceURL(fqClassName);
      if (url != null)
        return url;
    }
    return null;
  }

  public URL getClassURL(String fqClassName) {
    for (BaseClassLocator locator : _locators) {
      URL url = locator.getClassURL(fqClassName);
      if (url != null)
        return url;
    }
    return null;
  }

  public URL getResourceURL(String resourceName) {
    for (BaseClassLocator locator : _locators) {
      URL url = locator.getResourceURL(resourceName);
      if (url != null)
        return url;
    }
    return null;
  }

  public void setContainsModuleClasses(boolean containsModuleClasses) {
    for (BaseClassLocator locator : _locators)
      locator.setContainsModuleClasses(containsModuleClasses);
  }

  public String getModuleNameOfClass(String fqClassName) {
    for (BaseClassLocator locator : _locators) {
      String moduleName = locator.getModuleNameOfClass(fqClassName);
      if (moduleName != null)
        return moduleName;
    }
    return null;
  }

  public Collection<String> getAllModules() {
    Collection<String> out = new LinkedHashSet<String>();
    for (BaseClassLocator locator : _locators)
      out.addAll(locator.getAllModules());
    return out;
  }

  public URL getClassModuleInfoURL(String moduleName) {
    for (BaseClassLocator locator : _locators) {
      URL url = locator.getClassModuleInfoURL(moduleName);
      if (url != null)
        return url;
    }
    return null;
  }

  public URL getSourceModuleInfoURL(String moduleName) {
    for (BaseClassLocator locator : _locators) {
      URL url = locator.getSourceModuleInfoURL(moduleName);
      if (url != null)
        return url;
    }
    return null;
  }

  protected Collection<BaseClassLocator> getChildLocators(EnumSet<ClasspathTreeVisitOptions> options) {
    return Arrays.asList(_locators);
  }
}
