/*
 * Stand-in for the IDE platform's oracle.ide.util.FileUtilities.
 */
package oracle.ide.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import oracle.ide.net.URLFileSystem;

public final class FileUtilities {
  private FileUtilities() {
  }

  /** @return the bytes of the file, read through URLFileSystem. */
  public static byte[] readFile(URL url) throws IOException {
    try (InputStream in = URLFileSystem.openInputStream(url)) {
      return in.readAllBytes();
    }
  }
}
