package oracle.jdeveloper.java.provider;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import oracle.ide.net.URLFileSystem;
import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.parser.java.v2.JavaParser;
import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.write.SourcePreferences;
import oracle.javatools.util.WeakCache;

/**
 * Files with the source suffix map to 2 and class files to 1. Anything else maps to -1, which
 * checkURLandGetTextBuffer rejects with IllegalArgumentException.
 */
public class ProviderContext implements ProviderConstants 
{
  protected static final String CLASS_SUFFIX = ".class";
  protected static final String SOURCE_SUFFIX = ".java";
  
  protected BaseFileProvider provider;
  private WeakCache<URL, TextBuffer> textBufferCache = new WeakCache();

  public void setProvider(BaseFileProvider newProvider) {
	provider = newProvider;  
  }

  public BaseFileProvider getProvider() {
	return provider;  
  }

  protected int getFileType(URL url) {
    String path = url.getFile();
    if (path.endsWith(SOURCE_SUFFIX))
      return 2;
    if (path.endsWith(CLASS_SUFFIX))
      return 1;
    return -1;
  }

  protected SourcePreferences getSourcePreferences() {
	return null;
  }

  /**
   * Create an empty source file. Any default contents will still need to be written to
   * the file.
   *
   * @param url A non-null URL specifying the file to create.
   * @param version The JDK version to use when the file is being parsed.
   * @return The file, or null if it cannot be created.
   * @throws IllegalArgumentException if the URL is not valid.
   */
  public SourceFile createSourceFile(URL url,
                                     JdkVersion version) throws IOException,
                                                                IllegalArgumentException {
    // An existing file is never truncated: the method returns null before opening any output
    // stream. It also returns null when the location cannot be created.
    if (URLFileSystem.exists(url)) {
      return null;
    }
    if (!URLFileSystem.canCreate(url)) {
      return null;
    }
    // Opening and immediately closing the stream creates the empty file on disk, so
    // getSourceFileImpl finds something to read and parse.
    OutputStream os = URLFileSystem.openOutputStream(url);
    os.close();
    return getSourceFileImpl(url, version);
  }

  /**
   * Create an empty source file. Any default contents will still need to be written to
   * the file.
   *
   * @param url A non-null URL specifying the file to create.
   * @param version The JDK version to use when the file is being parsed.
   * @return The file, or null if it cannot be created.
   * @throws IllegalArgumentException if the URL is not valid.
   * @deprecated Use {@link #createSourceFile(URL, JdkVersion)} instead.
   */
  @Deprecated
  public SourceFile createSourceFile(URL url,
                                     int version) throws IOException,
                                                                IllegalArgumentException
  {
      // The int is cast to byte, so values outside -128..127 wrap around; for example 300 becomes
      // 44.
      return createSourceFile(url, JdkVersion.getJdkVersion((byte)version));
  }


  /**
   * Retrieve a source file, if it exists. This returns a parsed SourceFile.
   *
   * @param url A non-null URL specifying the file to create.
   * @param version The JDK version to use when the file is being parsed.
   * @return The file, or null if the provider doesn't contain a file with the matching
   * URL.
   * @throws IllegalArgumentException if the URL is not valid.
   */
  public SourceFile getSourceFile(URL url,
                                  JdkVersion version) throws IllegalArgumentException {
    // Existence is checked before the suffix, so a missing file returns null even for a URL with
    // an unknown suffix. IllegalArgumentException only arises for files that exist.
    if (URLFileSystem.exists(url)) {
      return getSourceFileImpl(url, version);
    }
    return null;
  }

  /**
   * Retrieve a source file, if it exists. This returns a parsed SourceFile.
   *
   * @param url A non-null URL specifying the file to create.
   * @param version The JDK version to use when the file is being parsed.
   * @return The file, or null if the provider doesn't contain a file with the matching
   * URL.
   * @throws IllegalArgumentException if the URL is not valid.
   * @deprecated Use {@link #getSourceFile(URL, JdkVersion)} instead.
   */
  @Deprecated
  public SourceFile getSourceFile(URL url,
                                  int version) throws IllegalArgumentException
  {
      return getSourceFile(url, JdkVersion.getJdkVersion((byte)version));
  }

  
  /**
   * Check the specified URL for a valid type and return a handle to a <code>SourceFile</code> object, in a parsed
   * form, if it exists.<br>
   * Version of the file will be one which corresponds to the version.<br>
   * Returns <code>null</code>, if the file is unable to be located.
   * @param url
   * @param version
   * @return <code>SourceFile</code> object
   * @throws IllegalArgumentException
   */
  protected SourceFile getSourceFileImpl(URL url,
                                         JdkVersion version) throws IllegalArgumentException {
    // Up to three attempts are made when the text buffer expires during parsing; each attempt
    // fetches the buffer again. On the third expiry the exception propagates to the caller.
    int numberOfTries = 3;
    for (int i = 0; i < numberOfTries; i++) {
      try {
        TextBuffer textBuffer = checkURLandGetTextBuffer(url);
        if (textBuffer == null) {
          return null;
        }
        SourceFile file = getSourceFile(textBuffer, version);
        if (file == null) {
          return null;
        }
        file.setURL(url);
        return file;
      } catch (ExpiredTextBufferException ex) {
        if (i == numberOfTries - 1) {
          throw ex;
        }
      }
    }
    // Never reached: the last attempt either returns or rethrows.
    return null;
  }

  /**
   * Check the specified URL for a valid type and return a handle to a <code>SourceFile</code> object, in a parsed
   * form, if it exists.<br>
   * Version of the file will be one which corresponds to the version.<br>
   * Returns <code>null</code>, if the file is unable to be located.
   * @param url
   * @param version
   * @return <code>SourceFile</code> object
   * @throws IllegalArgumentException
   * @deprecated Use {@link #getSourceFileImpl(URL, JdkVersion)} instead.
   */
  @Deprecated
  protected SourceFile getSourceFileImpl(URL url,
                                         int version) throws IllegalArgumentException
  {
      return getSourceFileImpl(url, JdkVersion.getJdkVersion((byte)version));
  }                                         
  
  public JavaFile getLightSourceFile(URL url,
                                     JdkVersion version) throws IllegalArgumentException {
    // Same retry scheme as getSourceFileImpl. Here the URL is handed to the light parser instead
    // of being set on the result afterwards.
    int numberOfTries = 3;
    for (int i = 0; i < numberOfTries; i++) {
      TextBuffer textBuffer = checkURLandGetTextBuffer(url);
      if (textBuffer == null) {
        return null;
      }
      try {
        return getLightSourceFileImpl(textBuffer, url, version);
      } catch (ExpiredTextBufferException ex) {
        if (i == numberOfTries - 1) {
          throw ex;
        }
      }
    }
    return null;
  }

  /**
   * @deprecated Use {@link #getLightSourceFile} instead.
   */
  @Deprecated
  public JavaFile getLightSourceFile(URL url,
                                     int version) throws IllegalArgumentException
  {
      return getLightSourceFile(url,JdkVersion.getJdkVersion((byte)version));
  }

  /**
   * Write the contents of the provided SourceFile back to the URL
   * given by the SourceFile...
   * @param file
   * @return true if successful
   */
  public boolean writeSourceFile(SourceFile file) {
    URL url = file.getURL();
    // A file with no URL counts as written, although nothing is written.
    if (url == null)
      return true;
    
    OutputStream os = null;
    try {
      os = URLFileSystem.openOutputStream(url);
      // No charset is given, so the platform default encoding is used, as when reading in
      // getTextBuffer.
      OutputStreamWriter osw = new OutputStreamWriter(os);
      TextBuffer textBuffer = file.getTextBuffer();
      textBuffer.write(osw);
      // The writer itself is never closed, so this flush is what pushes its buffered characters to
      // the stream before the stream is closed below.
      osw.flush();
      return true;
    } catch (IOException e) {
    } finally {
      // Errors on close are ignored, so the return value reflects only the write.
      try {
        if (os != null)
          os.close();
      }
      catch (IOException e) { }
    }
    return false;
  }
  
  /**
   * Take a TextBuffer, parse it and return the SourceFile object...
   * @param textBuffer
   * @param version
   * @return SourceFile object.
   */
  protected final SourceFile getSourceFile(TextBuffer textBuffer, JdkVersion version) {
    // Parsing and pinning happen under the buffer's read lock, so the buffer cannot change between
    // the parse and the pin.
    textBuffer.readLock();
    try {
      SourceFile file = JavaParser.parse(textBuffer, version);
      if (file == null) {
        return file;
      }
      file.pinTextBuffer(textBuffer);
      file.setProvider(provider);
      // The default preferences are null, so the parser's own preferences stay unless a subclass
      // supplies some.
      SourcePreferences preferences = getSourcePreferences();
      if (preferences != null) {
        file.setPreferences(preferences);
      }
      return file;
    } finally {
      textBuffer.readUnlock();
    }
  }

  /**
   * Take a TextBuffer, parse it and return the SourceFile object...
   * @param textBuffer
   * @param version
   * @return SourceFile object.
   * @deprecated Use {@link #getSourceFile(TextBuffer, JdkVersion)} instead.
   */
  @Deprecated
  protected final SourceFile getSourceFile(TextBuffer textBuffer,
                                           int version) {
      return getSourceFile(textBuffer, JdkVersion.getJdkVersion((byte)version));
  }

  /**
   * Get a valid TextBuffer object for parsing of a <code>URL</code> into a SourceFile object.<br>
   * May return <code>null</code> if the URL is unable to be located.
   * @param url
   * @return a valid TextBuffer object
   * @throws FileNotFoundException 
   */
  protected TextBuffer getTextBuffer(URL url) throws FileNotFoundException {
	// The cache is locked only for the lookup and for the insert. The file is read outside the
	// lock, so concurrent callers for one URL may each read it, and the last put is what stays
	// cached.
	synchronized (textBufferCache) {  
      TextBuffer textBuffer = textBufferCache.get(url);
      if (textBuffer != null)
        return textBuffer;
	} 
    try (InputStream is = URLFileSystem.openInputStream(url)) {
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(isr);
      TextBuffer textBuffer = TextBufferFactory.createTextBuffer();
      textBuffer.read(br);
      synchronized (textBufferCache) {
        textBufferCache.put(url, textBuffer);
      }
      return textBuffer;
    } catch (IOException ex) {
      // We get here if we try to read a source file that doesn't exist
    }
    return null;
  }

  /**
   * Translate a <code>URL</code> object into a <code>TextBuffer</code> object that can be parsed into a
   * <code>SourceFile</code> object.
   * May return <code>null</code> if the <code>URL</code> is unable to be located
   * 
   * @param url
   * @return a valid <code>TextBuffer</code> object
   * @throws IllegalArgumentException if the URL has no known java suffix
   * 
   */
  private TextBuffer checkURLandGetTextBuffer(URL url) throws IllegalArgumentException {
    int fileType = getFileType(url);
    if (fileType == -1) {
      throw (new IllegalArgumentException("Not a known java suffix"));
    }
    // Only reached with a known suffix. A missing or unreadable file gives null, which callers
    // return as their own null result.
    try {
      return getTextBuffer(url);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    }
  }

  private final JavaFile getLightSourceFileImpl(TextBuffer textBuffer, URL url, JdkVersion version) {
    textBuffer.readLock();
    try {
      return JavaParser.lightParse(textBuffer, url, provider, version);
    } finally {
      textBuffer.readUnlock();
    }
  }


  protected void startTracking(URL url) {
    // by default does nothing.
  }

  public void clearTracking() {
    // by default does nothing.
  }

}
