/*
 * Stand-in for the Java tools' class file reader,
 * oracle.javatools.parser.java.v2.classfile.ClassFile, reading with ASM.
 */
package oracle.javatools.parser.java.v2.classfile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ModuleVisitor;
import org.objectweb.asm.Opcodes;

public class ClassFile {
  private final ClassReader _reader;
  private String _moduleName;

  public ClassFile(byte[] bytes) {
    _reader = new ClassReader(bytes);
    _reader.accept(new ClassVisitor(Opcodes.ASM9) {
      public ModuleVisitor visitModule(String name, int access, String version) {
        _moduleName = name;
        return null;
      }
    }, ClassReader.SKIP_CODE);
  }

  public boolean isModule() {
    return (_reader.getAccess() & Opcodes.ACC_MODULE) != 0;
  }

  /** @return the module a module-info class declares, or null. */
  public String getModuleName() {
    return _moduleName;
  }
}
