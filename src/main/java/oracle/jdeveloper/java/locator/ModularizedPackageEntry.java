package oracle.jdeveloper.java.locator;

import java.util.Collection;
import java.util.Map;

/**
 * Extension of {@link PackageEntry} to support details per class from modularized JDK
 */
class ModularizedPackageEntry extends PackageEntry {

    private Map<String, ModularizedJdkBaseLocator.ClassDetails> classNamesToDetails;

    /**
     * Create a new package node to be used in the package hierarchy.
     * The classes in the package are the keys of the classNamesToDetails map.
     *
     * @param packageName the full dot separated name of the package like "java.util".
     * @param classNamesToDetails a map of class details where the key is the name of the class and the value
     *                           is the class details for that class. Ok for this to be null.
     * @param subPackageNames the subpackage names inside of this package or null if none.
     */
    ModularizedPackageEntry(String packageName, Map<String, ModularizedJdkBaseLocator.ClassDetails> classNamesToDetails,
                            Collection<String> subPackageNames) {
        // The superclass gets no classes here; they are set below from the map keys, so the class
        // list and the detail map hold the same names.
        super(packageName, null, subPackageNames);
        String[] classes = null;
        if (classNamesToDetails != null) {
            classes = classNamesToDetails.keySet().toArray(new String[classNamesToDetails.size()]);
            this.classNamesToDetails = classNamesToDetails;
        }
        setClasses(classes, true);
    }

    String getModuleIndexForClass(String className) {
        if (!containsClass(className)) {
            return null;
        }
        // Without the containsClass check, an unknown name would make get() return null, and
        // reading moduleIndex would throw.
        return classNamesToDetails == null ? null : classNamesToDetails.get(className).moduleIndex;
    }

    long getLengthForClass(String className) {
        if (!containsClass(className)) {
            return -1;
        }
        // -1 means the class is not in this package or no details were given.
        return classNamesToDetails == null ? -1 : classNamesToDetails.get(className).length;
    }
}
