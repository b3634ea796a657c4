package oracle.jdeveloper.java.locator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

/** Writes the folders, jars and jmods the tests read. */
public final class TestFiles {
  private TestFiles() {
  }

  /** Writes files: each pair is a path and its text. */
  public static File dir(File root, String... pathsAndTexts) throws IOException {
    // Arguments come in path and text pairs. An odd count throws on the missing text.
    for (int i = 0; i < pathsAndTexts.length; i += 2) {
      File file = new File(root, pathsAndTexts[i]);
      // Parent folders are created. Files.writeString replaces an existing file, which lets a test
      // add to a folder it already wrote.
      file.getParentFile().mkdirs();
      Files.writeString(file.toPath(), pathsAndTexts[i + 1]);
    }
    return root;
  }

  /** Writes a zip, or a jar when classPath is not null, of entries given as path and content pairs. */
  public static File zip(File file, String classPath, Object... pathsAndContents) throws IOException {
    // FileOutputStream truncates an existing file, so calling zip again rewrites the archive from
    // scratch.
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file);
         ZipOutputStream zip = classPath == null ? new ZipOutputStream(out) : new JarOutputStream(out, manifest(classPath))) {
      for (int i = 0; i < pathsAndContents.length; i += 2) {
        zip.putNextEntry(new ZipEntry((String)pathsAndContents[i]));
        Object content = pathsAndContents[i + 1];
        // Content must be a byte array or a String, otherwise the cast fails. Strings are written
        // in the platform default charset.
        zip.write(content instanceof byte[] ? (byte[])content : ((String)content).getBytes());
        zip.closeEntry();
      }
    }
    return file;
  }

  private static Manifest manifest(String classPath) {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    // An empty class path leaves out the Class-Path attribute but still yields a jar.
    if (!classPath.isEmpty())
      manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath);
    return manifest;
  }

  /** @return the bytes of a module-info.class declaring the module. */
  public static byte[] moduleInfo(String moduleName) {
    ClassWriter writer = new ClassWriter(0);
    // A minimal module declaration with no requires or exports. ClassWriter(0) computes nothing,
    // and nothing is needed here.
    writer.visit(Opcodes.V9, Opcodes.ACC_MODULE, "module-info", null, null, null);
    writer.visitModule(moduleName, 0, null).visitEnd();
    writer.visitEnd();
    return writer.toByteArray();
  }

  public static URL url(File file) throws IOException {
    // An existing folder's URL ends in '/', so callers append relative paths directly.
    return file.toURI().toURL();
  }
}
