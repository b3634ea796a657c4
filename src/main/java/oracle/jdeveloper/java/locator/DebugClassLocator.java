/*
 * Wraps another BaseClassLocator and forwards each call to it, printing the call name, its
 * argument and the result through Assert.println. Collection queries first gather the delegate's
 * output into a local ArraySortedSet, copy that set into the caller's collection, and then print
 * each element. As a result, out receives whatever that set keeps, in its order. URL and
 * module-name queries return the delegate's value unchanged after logging it.
 */
package oracle.jdeveloper.java.locator;

import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

import oracle.ide.util.Assert;
import oracle.javatools.util.ArraySortedSet;
import oracle.jdeveloper.java.filter.ClassNameFilter;
import oracle.jdeveloper.java.filter.PackageNameFilter;

public class DebugClassLocator
        extends BaseClassLocator
{
    /**
     * Every method forwards here. It is set only in the constructor, so a null delegate throws
     * NullPointerException on the first forwarded call.
     */
    private BaseClassLocator _locator;

    protected DebugClassLocator(BaseClassLocator locator)
    {
        _locator = locator;
    }

    /**
     * Index building is forwarded without any logging.
     */
    public void buildIndex()
    {
        _locator.buildIndex();
    }

    public void buildIndexInterruptibly()
            throws InterruptedException
    {
        _locator.buildIndexInterruptibly();
    }

    /**
     * Prints each element's toString on its own line. A null element throws NullPointerException
     * before the remaining elements are printed.
     */
    protected void dumpCollection(Collection collection)
    {
        Iterator it = collection.iterator();
        while (it.hasNext())
        {
            Object obj = it.next();
            Assert.println(obj.toString());
        }
    }

    public void getPackages(String prefix, Collection<String> out)
    {
        // The local set lets the same results be both copied to out and printed. out is filled
        // before anything is printed.
        ArraySortedSet set = new ArraySortedSet();
        _locator.getPackages(prefix, set);

        out.addAll(set);

        Assert.println("----- getPackages() -----");
        Assert.println("prefix = " + prefix);
        dumpCollection(set);
    }

    public void getPackagesInterruptibly(String prefix, Collection<String> out)
            throws InterruptedException
    {
        ArraySortedSet set = new ArraySortedSet();
        // If the delegate throws InterruptedException, out stays untouched and nothing is logged.
        _locator.getPackagesInterruptibly(prefix, set);
        out.addAll(set);

        // This uses the same header as getPackages, so the two calls look alike in the output.
        Assert.println("----- getPackages() -----");
        Assert.println("prefix = " + prefix);
        dumpCollection(set);
    }

    public void getClassesInPackage(String pkg, Collection<String> out)
    {
        ArraySortedSet set = new ArraySortedSet();
        _locator.getClassesInPackage(pkg, set);
        out.addAll(set);

        Assert.println("----- getClassesInPackage() -----");
        // The package argument is printed under the label prefix.
        Assert.println("prefix = " + pkg);
        dumpCollection(set);
    }

    public void getClassesInPackageInterruptibly(String pkg, Collection<String> out)
            throws InterruptedException
    {
        ArraySortedSet set = new ArraySortedSet();
        // An interrupt from the delegate leaves out unchanged and skips logging.
        _locator.getClassesInPackageInterruptibly(pkg, set);
        out.addAll(set);

        Assert.println("----- getClassesInPackage() -----");
        Assert.println("prefix = " + pkg);
        dumpCollection(set);
    }

    public void getAllClasses(Collection<String> out, ClassNameFilter filter)
    {
        ArraySortedSet set = new ArraySortedSet();
        // The filter goes to the delegate unchanged and is not printed. Only the accepted names
        // are dumped.
        _locator.getAllClasses(set, filter);
        out.addAll(set);

        Assert.println("----- getAllClasses() -----");
        dumpCollection(set);
    }

    public void getAllClassesInterruptibly(Collection<String> out, ClassNameFilter filter)
            throws InterruptedException
    {
        ArraySortedSet set = new ArraySortedSet();
        _locator.getAllClassesInterruptibly(set, filter);
        out.addAll(set);

        Assert.println("----- getAllClasses() -----");
        dumpCollection(set);
    }

    
    public void getAllPackages(Collection<String> out, PackageNameFilter filter) {
      ArraySortedSet set = new ArraySortedSet();
      // The root-level behaviour and filtering belong to the delegate. This method only copies and
      // prints what comes back.
      _locator.getAllPackages(set, filter);
      out.addAll(set);
      
      Assert.println("----- getAllPackages() -----");
      dumpCollection(set);
    }
    
    public void getAllPackagesInterruptibly(Collection<String> out, PackageNameFilter filter) throws InterruptedException {
      ArraySortedSet set = new ArraySortedSet();
      // An interrupt from the delegate leaves out unchanged and skips logging.
      _locator.getAllPackagesInterruptibly(set, filter);
      out.addAll(set);
      
      Assert.println("----- getAllPackages() -----");
      dumpCollection(set);
    }
    
    public URL getURL(String fqClassName)
    {
        // A null result from the delegate is printed as url = null and returned as is.
        URL url = _locator.getURL(fqClassName);

        Assert.println("----- getURL() -----");
        Assert.println("fqClassName = " + fqClassName);
        Assert.println("url = " + url);

        return url;
    }

    public URL getURLInterruptibly(String fqClassName)
            throws InterruptedException
    {
        // If the delegate is interrupted, the exception propagates before anything is printed.
        URL url = _locator.getURLInterruptibly(fqClassName);

        Assert.println("----- getURL() -----");
        Assert.println("fqClassName = " + fqClassName);
        Assert.println("url = " + url);

        return url;
    }

    public URL getSourceURL(String fqClassName)
    {
        // Logs and returns the delegate's source URL unchanged, including null.
        URL url = _locator.getSourceURL(fqClassName);

        Assert.println("----- getSourceURL() -----");
        Assert.println("fqClassName = " + fqClassName);
        Assert.println("source url = " + url);

        return url;
    }

    public URL getSourceURLInterruptibly(String fqClassName)
            throws InterruptedException
    {
        URL url = _locator.getSourceURLInterruptibly(fqClassName);

        Assert.println("----- getSourceURL() -----");
        Assert.println("fqClassName = " + fqClassName);
        Assert.println("source url = " + url);

        return url;
    }

    public URL getClassURL(String fqClassName)
    {
        // Logs and returns the delegate's class URL unchanged, including null.
        URL url = _locator.getClassURL(fqClassName);

        Assert.println("----- getClassesURL() -----");
        Assert.println("fqClassName = " + fqClassName);
        Assert.println("class url = " + url);

        return url;
    }

    public URL getClassURLInterruptibly(String fqClassName)
            throws InterruptedException
    {
        URL url = _locator.getClassURLInterruptibly(fqClassName);

        Assert.println("----- getClassesURL() -----");
        Assert.println("fqClassName = " + fqClassName);
        Assert.println("class url = " + url);

        return url;
    }

    public URL getResourceURL(String name)
    {
        // Forwards the resource name as given and logs it together with the delegate's answer.
        URL url = _locator.getResourceURL(name);

        Assert.println("----- getResourceURL() -----");
        Assert.println("resourceName = " + name);
        Assert.println("resource url = " + url);

        return url;
    }

    public void setContainsModuleClasses(boolean containsModuleClasses) {
        // The flag reaches the delegate before logging, so its state changes even if printing
        // fails.
        _locator.setContainsModuleClasses(containsModuleClasses);

        Assert.println("----- setContainsModuleClasses() -----");
        Assert.println("containsModuleClasses = " + containsModuleClasses);
    }

    public String getModuleNameOfClass(String fqClassName) {
        // A null module name from the delegate is logged and returned as null.
        String moduleName = _locator.getModuleNameOfClass(fqClassName);

        Assert.println("----- getModuleNameOfClass() -----");
        Assert.println("fqClassName = " + fqClassName);
        Assert.println("moduleName = " + moduleName);

        return moduleName;
    }

    public String getModuleNameOfClassInterruptibly(String fqClassName) throws InterruptedException {
        // Unlike the other interruptible methods here, this one prints a header naming the
        // interruptible call.
        String moduleName = _locator.getModuleNameOfClassInterruptibly(fqClassName);

        Assert.println("----- getModuleNameOfClassInterruptibly() -----");
        Assert.println("fqClassName = " + fqClassName);
        Assert.println("moduleName = " + moduleName);

        return moduleName;
    }
}
