package oracle.jdeveloper.java.locator;

import java.net.URL;
import java.util.Arrays;
import java.util.Collection;

/**
 * A locator of the class or source files below one root URL.
 */
public abstract class URLClassLocator extends BaseClassLocator {
  protected static final String[] SOURCE_SUFFIXES = { ".java" };
  protected static final String[] CLASS_SUFFIXES = { ".class" };

  private final URL _rootURL;
  private final int _fileType;

  /** This locator's suffixes, the default one first. */
  protected final Collection<String> _suffixes;
  /** Whether the suffixes of the indexed files need to be checked against the default. */
  protected final boolean _checkForDefaultSuffix;
  /** Whether files with other than the default suffix were seen. */
  protected boolean _hasNonDefaultSuffixes;

  /**
   * @param rootURL The root for the locator.
   * @param fileType 2 for source, 1 for class files.
   */
  protected URLClassLocator(URL rootURL, int fileType) {
    _rootURL = rootURL;
    _fileType = fileType;
    _suffixes = Arrays.asList(isSourceTypeLocator() ? SOURCE_SUFFIXES : CLASS_SUFFIXES);
    _checkForDefaultSuffix = _suffixes.size() > 1;
  }

  public URL getRootURL() {
    return _rootURL;
  }

  public boolean isSourceTypeLocator() {
    return _fileType == 2;
  }

  public boolean isClassTypeLocator() {
    return _fileType == 1;
  }

  protected boolean isMatchingFileType(String fileName) {
    for (String suffix : _suffixes) {
      if (fileName.endsWith(suffix))
        return true;
    }
    return false;
  }

  public URL getSourceURL(String fqClassName) {
    return isSourceTypeLocator() ? getURL(fqClassName) : null;
  }

  public URL getClassURL(String fqClassName) {
    return isClassTypeLocator() ? getURL(fqClassName) : null;
  }
}
