/*
 * Stand-in for the Java tools' light source model,
 * oracle.javatools.parser.java.v2.internal.symbol.JavaFileSym: the classes of a
 * source file by name, without bodies. A class's source element is asked of the provider.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.JavaProvider2;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.SourceClass;

public class JavaFileSym implements JavaFile {
  private final URL _url;
  private final JavaProvider _provider;
  private final List<JavaClass> _classes = new ArrayList<JavaClass>();

  /**
   * @param classes per class: its name, then the same for each of its nested
   * classes, as Object[].
   */
  public JavaFileSym(URL url, JavaProvider provider, String packageName, List<Object[]> classes) {
    _url = url;
    _provider = provider;
    for (Object[] declaration : classes)
      _classes.add(new ClassSym(packageName, null, declaration));
  }

  public JavaFileSym(JavaFileSym file, JavaProvider2 provider) {
    _url = file._url;
    _provider = provider;
    for (JavaClass javaClass : file._classes)
      _classes.add(new ClassSym(null, (ClassSym)javaClass));
  }

  public JavaClass getPrimaryClass() {
    String fileName = _url == null ? "" : _url.getPath().substring(_url.getPath().lastIndexOf('/') + 1);
    for (JavaClass javaClass : _classes) {
      if (fileName.equals(javaClass.getName() + ".java"))
        return javaClass;
    }
    return _classes.isEmpty() ? null : _classes.get(0);
  }

  public Collection<JavaClass> getClasses() {
    return _classes;
  }

  public URL getURL() {
    return _url;
  }

  /** Drops what was compiled from the file; the light model keeps nothing compiled. */
  public void clearCompiledInfo() {
  }

  private final class ClassSym implements JavaClass {
    private final String _packageName;
    private final ClassSym _outer;
    private final String _name;
    private final List<JavaClass> _nested = new ArrayList<JavaClass>();

    ClassSym(String packageName, ClassSym outer, Object[] declaration) {
      _packageName = packageName;
      _outer = outer;
      _name = (String)declaration[0];
      for (int i = 1; i < declaration.length; i++)
        _nested.add(new ClassSym(packageName, this, (Object[])declaration[i]));
    }

    ClassSym(ClassSym outer, ClassSym copied) {
      _packageName = copied._packageName;
      _outer = outer;
      _name = copied._name;
      for (JavaClass nested : copied._nested)
        _nested.add(new ClassSym(this, (ClassSym)nested));
    }

    public String getName() {
      return _name;
    }

    public String getRawName() {
      return _outer != null ? _outer.getRawName() + "." + _name : _packageName.isEmpty() ? _name : _packageName + "." + _name;
    }

    public String getQualifiedName() {
      return getRawName();
    }

    public String getVMName() {
      return _outer != null ? _outer.getVMName() + "$" + _name
                            : (_packageName.isEmpty() ? "" : _packageName.replace('.', '/') + "/") + _name;
    }

    public String getPackageName() {
      return _packageName;
    }

    public Collection<JavaClass> getDeclaredClasses() {
      return _nested;
    }

    public JavaFile getFile() {
      return JavaFileSym.this;
    }

    public URL getURL() {
      return _url;
    }

    public SourceClass getSourceElement() {
      return _provider instanceof JavaProvider2 ? ((JavaProvider2)_provider).getSourceClass(getQualifiedName()) : null;
    }

    public String toString() {
      return getQualifiedName();
    }
  }
}
