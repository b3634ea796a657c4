/*
 * Stand-in for the Java tools' oracle.javatools.parser.java.v2.common.CommonUtilities:
 * the primitive types, and array types.
 */
package oracle.javatools.parser.java.v2.common;

import java.util.HashMap;
import java.util.Map;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaType;

public final class CommonUtilities {
  private static final Map<String, JavaClass> PRIMITIVES = new HashMap<String, JavaClass>();

  static {
    String[] names = { "boolean", "Z", "byte", "B", "char", "C", "short", "S", "int", "I", "long", "J", "float", "F",
                       "double", "D", "void", "V" };
    for (int i = 0; i < names.length; i += 2)
      PRIMITIVES.put(names[i], new PrimitiveType(names[i], names[i + 1]));
  }

  private CommonUtilities() {
  }

  /** @return the primitive type of that name, or null. */
  public static JavaClass getPrimitiveType(String name) {
    return PRIMITIVES.get(name);
  }

  public static JavaType createArrayType(JavaProvider provider, JavaType component, int dimensions) {
    return new ArrayType(component, dimensions);
  }

  private static final class PrimitiveType implements JavaClass {
    private final String _name;
    private final String _descriptor;

    PrimitiveType(String name, String descriptor) {
      _name = name;
      _descriptor = descriptor;
    }

    public String getName() {
      return _name;
    }

    public String getQualifiedName() {
      return _name;
    }

    public String getRawName() {
      return _name;
    }

    public String getVMName() {
      return _name;
    }

    public String getDescriptor() {
      return _descriptor;
    }

    public boolean isPrimitive() {
      return true;
    }

    public String toString() {
      return _name;
    }
  }

  private static final class ArrayType implements JavaClass {
    private final JavaType _component;
    private final int _dimensions;

    ArrayType(JavaType component, int dimensions) {
      _component = component;
      _dimensions = dimensions;
    }

    private String brackets() {
      return "[]".repeat(_dimensions);
    }

    public String getName() {
      return _component.getName() + brackets();
    }

    public String getQualifiedName() {
      return _component.getQualifiedName() + brackets();
    }

    public String getRawName() {
      return _component.getRawName() + brackets();
    }

    public String getVMName() {
      String descriptor = _component instanceof JavaClass ? ((JavaClass)_component).getDescriptor() : null;
      return "[".repeat(_dimensions) + (descriptor != null ? descriptor : "L" + _component.getVMName() + ";");
    }

    public String getUniqueIdentifier() {
      return _component.getUniqueIdentifier() + brackets();
    }

    public boolean isArray() {
      return true;
    }

    public JavaType getComponentType() {
      return _dimensions == 1 ? _component : new ArrayType(_component, _dimensions - 1);
    }

    public int getArrayDimensions() {
      return _dimensions;
    }

    public String toString() {
      return getQualifiedName();
    }
  }
}
