/*
 * Delegates every query to its child locators and keeps no state of its own beyond the array.
 * Because single-answer look-ups take the first non-null answer, a class present under two roots
 * resolves to the earlier root. Listings append each child's results into one caller-supplied
 * collection, so whether a name found twice appears twice is up to that collection.
 */
package oracle.jdeveloper.java.locator;

import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.function.Function;

import oracle.jdeveloper.java.classpath.ClasspathTreeVisitOptions;
import oracle.jdeveloper.java.filter.ClassNameFilter;
import oracle.jdeveloper.java.filter.PackageNameFilter;

/**
 * The locators of a path, searched in order: a look-up answers the first
 * hit, a listing gathers from every locator.
 */
public class ArrayClassLocator extends BaseClassLocator {
  /**
   * Child order is precedence order for getURL and the other single-answer look-ups.
   */
  private final BaseClassLocator[] _locators;

  /**
   * The array is kept as passed, not copied, so changes the caller later makes to it are seen
   * here; a zero-length array gives the locator that finds nothing.
   */
  public ArrayClassLocator(BaseClassLocator[] locators) {
    _locators = locators;
  }

  /** @return the first answer that is not null, asking the locators in order. */
  private <T> T first(Function<BaseClassLocator, T> query) {
    // With no children the loop never runs and the method answers null.
    for (BaseClassLocator locator : _locators) {
      T found = query.apply(locator);
      if (found != null)
        return found;
    }
    return null;
  }

  public void buildIndex() {
    for (BaseClassLocator locator : _locators)
      locator.buildIndex();
  }

  /**
   * Each child appends to the same collection; with the sorted collection that
   * BaseClassLocator.getPackages(String) creates, the results of all children come back in one
   * sorted listing.
   */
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

  /**
   * For roots A and B that both hold a.b.C, A's URL is returned and B is never asked.
   */
  public URL getURL(String fqClassName) {
    return first(locator -> locator.getURL(fqClassName));
  }

  public URL getSourceURL(String fqClassName) {
    return first(locator -> locator.getSourceURL(fqClassName));
  }

  public URL getClassURL(String fqClassName) {
    return first(locator -> locator.getClassURL(fqClassName));
  }

  public URL getResourceURL(String resourceName) {
    return first(locator -> locator.getResourceURL(resourceName));
  }

  /**
   * Only the children store the flag; this locator's own field keeps its old value, which
   * getModuleNameOfClass below does not need because it asks the children.
   */
  public void setContainsModuleClasses(boolean containsModuleClasses) {
    for (BaseClassLocator locator : _locators)
      locator.setContainsModuleClasses(containsModuleClasses);
  }

  public String getModuleNameOfClass(String fqClassName) {
    return first(locator -> locator.getModuleNameOfClass(fqClassName));
  }

  public Collection<String> getAllModules() {
    // The LinkedHashSet keeps the order in which modules are first seen and drops a name reported
    // by more than one child.
    Collection<String> out = new LinkedHashSet<String>();
    for (BaseClassLocator locator : _locators)
      out.addAll(locator.getAllModules());
    return out;
  }

  public URL getClassModuleInfoURL(String moduleName) {
    return first(locator -> locator.getClassModuleInfoURL(moduleName));
  }

  public URL getSourceModuleInfoURL(String moduleName) {
    return first(locator -> locator.getSourceModuleInfoURL(moduleName));
  }

  protected Collection<BaseClassLocator> getChildLocators(EnumSet<ClasspathTreeVisitOptions> options) {
    // Arrays.asList gives a fixed-size view backed by the array, so callers cannot add or remove
    // children through it.
    return Arrays.asList(_locators);
  }
}
