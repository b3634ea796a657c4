/*
 * Stand-in for the Java tools' source model: the stand-in's source elements, one
 * class for each kind that the model's interfaces name. Each prints itself as Java text.
 */
package oracle.javatools.parser.java.v2.internal;

import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.java.v2.CallerContext;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceCatchParameter;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassBody;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceHasBlock;
import oracle.javatools.parser.java.v2.model.SourceLexicalBlankline;
import oracle.javatools.parser.java.v2.model.SourceLexicalComment;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourcePackage;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocBlockTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTagName;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTextFragment;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceIntersectionTypeExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceTypeExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceTypecastExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceCatchClause;
import oracle.javatools.parser.java.v2.model.statement.SourceFinallyClause;
import oracle.javatools.parser.java.v2.model.statement.SourceIfStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceThrowStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceWhileStatement;
import oracle.javatools.parser.java.v2.write.SourceFileListener;
import oracle.javatools.parser.java.v2.write.SourcePreferences;
import oracle.javatools.parser.java.v2.write.SourceTransaction;

final class Elements {
  private Elements() {
  }

  static String modifiers(int modifiers) {
    String text = Modifier.toString(modifiers & ~0x200);
    if ((modifiers & 0x200) != 0)
      text = text.isEmpty() ? "default" : text + " default";
    return text.isEmpty() ? "" : text + " ";
  }

  /** Prints the element's doc comment and raw annotations, each followed by a new line. */
  static void printHeader(Element element, StringBuilder out, String indent) {
    Element doc = element.childWithRole(Element.DOC);
    if (doc != null) {
      doc.print(out, indent);
      out.append('\n').append(indent);
    }
    if (element._prefix != null && !element._prefix.isEmpty())
      out.append(element._prefix).append('\n').append(indent);
  }
}

abstract class MemberElement extends Element implements SourceMember {
  int _modifiers;

  MemberElement(int kind, FileElement file, String text) {
    super(kind, file, text);
  }

  public void setModifiers(int modifiers) {
    _modifiers = modifiers;
    _dirty = true;
    if (_file != null)
      _file._changed = true;
  }

  public void setDocComment(SourceDocComment comment) {
    setChildWithRole(DOC, (Element)comment);
  }
}

final class FileElement extends Element implements SourceFile {
  boolean _changed;
  /** The white space the file indents each level with. */
  String _indentStep = "  ";
  URL _url;
  TextBuffer _buffer;
  JavaProvider _provider;
  final JdkVersion _version;
  boolean _expired;
  private final List<SourceFileListener> _listeners = new ArrayList<SourceFileListener>();
  private final FactoryImpl _factory = new FactoryImpl(this);

  FileElement(JdkVersion version) {
    super(FILE, null, null);
    _file = this;
    _version = version;
  }

  public SourceFactory getFactory() {
    return _factory;
  }

  public SourcePackage getSourcePackage() {
    return (SourcePackage)child(PACKAGE);
  }

  public List<String> getSourceImportNames() {
    final List<Element> imports = view(Element.class, NONE);
    return new AbstractList<String>() {
      private List<Element> list() {
        List<Element> list = new ArrayList<Element>();
        for (Element e : imports) {
          if (e._kind == IMPORT)
            list.add(e);
        }
        return list;
      }

      public String get(int index) {
        return list().get(index)._text;
      }

      public int size() {
        return list().size();
      }

      public void add(int index, String name) {
        List<Element> list = list();
        int at = index < list.size() ? _children.indexOf(list.get(index))
               : list.isEmpty() ? afterHeader() : _children.indexOf(list.get(list.size() - 1)) + 1;
        _children.add(at, new ImportElement(FileElement.this, name));
      }

      public String remove(int index) {
        Element removed = list().get(index);
        _children.remove(removed);
        return removed._text;
      }
    };
  }

  public List<SourceClass> getSourceClasses() {
    return view(SourceClass.class, NONE);
  }

  public Collection<JavaClass> getClasses() {
    return new ArrayList<JavaClass>(getSourceClasses());
  }

  public JavaClass getPrimaryClass() {
    String path = _url == null ? "" : _url.getPath();
    for (SourceClass sourceClass : getSourceClasses()) {
      if (path.endsWith("/" + sourceClass.getName() + ".java"))
        return sourceClass;
    }
    return getSourceClasses().isEmpty() ? null : getSourceClasses().get(0);
  }

  public URL getURL() {
    return _url;
  }

  public void setURL(URL url) {
    _url = url;
  }

  public TextBuffer getTextBuffer() {
    if (_buffer == null)
      throw new ExpiredTextBufferException();
    if (_changed) {
      _buffer.setString(toString());
      _changed = false;
    }
    return _buffer;
  }

  public void pinTextBuffer(TextBuffer buffer) {
    _buffer = buffer;
  }

  public void unpinTextBuffer() {
    _buffer = null;
  }

  public JavaProvider getProvider() {
    return _provider;
  }

  public void setProvider(JavaProvider provider) {
    _provider = provider;
  }

  public void setPreferences(SourcePreferences preferences) {
  }

  public boolean isExpired() {
    return _expired;
  }

  public void expire() {
    _expired = true;
    for (SourceFileListener listener : new ArrayList<SourceFileListener>(_listeners))
      listener.expiredUpdate(this);
  }

  public SourceTransaction getTransaction() {
    return null;
  }

  public void addSourceFileListener(SourceFileListener listener) {
    _listeners.add(listener);
  }

  public void clearCompiledInfo() {
  }

  public JavaFile getFile() {
    return this;
  }

  String getPackageName() {
    SourcePackage sourcePackage = getSourcePackage();
    return sourcePackage == null ? "" : sourcePackage.getName();
  }

  /** @return the place after the package, else after the comments that open the file. */
  private int afterHeader() {
    int at = 0;
    for (int i = 0; i < _children.size(); i++) {
      int kind = _children.get(i)._kind;
      if (kind == PACKAGE)
        return i + 1;
      if (kind != COMMENT && kind != BLANKLINE)
        break;
      at = i + 1;
    }
    return at;
  }

  int blankLines(Element previousLine, Element child) {
    return previousLine == null || previousLine._kind == IMPORT && child._kind == IMPORT ? 0 : 1;
  }

  void printChanged(StringBuilder out, String indent) {
    printLines(out, indent, indent);
  }
}

final class ImportElement extends Element {
  ImportElement(FileElement file, String name) {
    super(IMPORT, file, name);
  }

  void printChanged(StringBuilder out, String indent) {
    out.append("import ").append(_text).append(';');
  }
}

final class PackageElement extends Element implements SourcePackage {
  PackageElement(FileElement file, String name) {
    super(PACKAGE, file, name);
  }

  public String getName() {
    return _text;
  }

  public List<AnnotationElement> getSourceAnnotations() {
    return view(AnnotationElement.class, NONE);
  }

  void printChanged(StringBuilder out, String indent) {
    for (Element annotation : _children._list) {
      annotation.print(out, indent);
      out.append('\n');
    }
    out.append("package ").append(_text).append(';');
  }
}

final class AnnotationElement extends Element implements JavaAnnotation {
  AnnotationElement(FileElement file, String text) {
    super(ANNOTATION, file, text);
  }
}

final class ClassElement extends MemberElement implements SourceClass {
  /** 0 class, 1 interface, 2 enum, 3 annotation type, 4 record. */
  final int _classKind;
  /** The whole declaration as read, for the kinds this stand-in does not take apart. */
  String _raw;
  String _typeParameters = "";

  ClassElement(FileElement file, int classKind, String name) {
    super(CLASS, file, name);
    _classKind = classKind;
    _children.add(new ClassBodyElement(file));
  }

  Element body() {
    return child(CLASS_BODY);
  }

  private ClassElement outer() {
    return _parent != null && _parent._parent instanceof ClassElement ? (ClassElement)_parent._parent : null;
  }

  public String getName() {
    return _text;
  }

  public boolean isClass() {
    return _classKind == 0;
  }

  public boolean isInterface() {
    return _classKind == 1 || _classKind == 3;
  }

  public JdkVersion getJdkVersion() {
    return _file._version;
  }

  public void setSourceSuperclass(SourceTypeReference superclass) {
    setChildWithRole(EXTENDS, (Element)superclass);
  }

  public List<SourceTypeReference> getSourceInterfaces() {
    return view(SourceTypeReference.class, IMPLEMENTS);
  }

  public List<SourceMember> getSourceMembers() {
    return body().view(SourceMember.class, NONE);
  }

  public List<SourceMethod> getSourceMethods() {
    return body().view(SourceMethod.class, NONE);
  }

  public List<SourceFieldDeclaration> getSourceFieldDeclarations() {
    return body().view(SourceFieldDeclaration.class, NONE);
  }

  public List<SourceClassInitializer> getSourceInitializers() {
    return body().view(SourceClassInitializer.class, NONE);
  }

  public SourceMethod getSourceConstructor(JavaType[] parameterTypes) {
    return findMethod(null, parameterTypes);
  }

  public SourceMethod getSourceMethod(String name, JavaType[] parameterTypes) {
    return findMethod(name, parameterTypes);
  }

  private SourceMethod findMethod(String name, JavaType[] parameterTypes) {
    for (SourceMethod method : getSourceMethods()) {
      MethodElement m = (MethodElement)method;
      if (name == null ? !m._constructor : m._constructor || !name.equals(m._text))
        continue;
      List<SourceLocalVariable> parameters = m.getSourceParameters();
      boolean matches = parameters.size() == parameterTypes.length;
      for (int i = 0; matches && i < parameterTypes.length; i++) {
        String written = ((VariableElement)parameters.get(i)).type()._text.replaceAll("<.*>", "").replace("...", "[]");
        String qualified = parameterTypes[i] == null ? null : parameterTypes[i].getQualifiedName();
        matches = qualified != null && (qualified.equals(written) || qualified.endsWith("." + written));
      }
      if (matches)
        return method;
    }
    return null;
  }

  public String getRawName() {
    ClassElement outer = outer();
    if (outer != null)
      return outer.getRawName() + "." + _text;
    String packageName = _file.getPackageName();
    return packageName.isEmpty() ? _text : packageName + "." + _text;
  }

  public String getQualifiedName() {
    return getRawName();
  }

  public String getVMName() {
    ClassElement outer = outer();
    if (outer != null)
      return outer.getVMName() + "$" + _text;
    String packageName = _file.getPackageName();
    return packageName.isEmpty() ? _text : packageName.replace('.', '/') + "/" + _text;
  }

  public String getPackageName() {
    return _file.getPackageName();
  }

  public Collection<JavaClass> getDeclaredClasses() {
    return new ArrayList<JavaClass>(body().view(ClassElement.class, NONE));
  }

  public JavaFile getFile() {
    return _file;
  }

  public URL getURL() {
    return _file._url;
  }

  public boolean isSourceElement() {
    return true;
  }

  public SourceClass getSourceElement() {
    return this;
  }

  void printChanged(StringBuilder out, String indent) {
    Elements.printHeader(this, out, indent);
    if (_raw != null) {
      printRaw(out, indent, _raw);
      return;
    }
    out.append(Elements.modifiers(_modifiers & ~0x200)).append(isInterface() ? "interface " : "class ")
       .append(_text).append(_typeParameters);
    Element superclass = childWithRole(EXTENDS);
    if (superclass != null)
      out.append(" extends ").append(superclass);
    List<SourceTypeReference> interfaces = getSourceInterfaces();
    if (!interfaces.isEmpty()) {
      out.append(isInterface() ? " extends " : " implements ");
      printJoined(out, indent, interfaces, ", ");
    }
    out.append(' ');
    body().print(out, indent);
  }
}

final class ClassBodyElement extends Element implements SourceClassBody {
  ClassBodyElement(FileElement file) {
    super(CLASS_BODY, file, null);
  }

  int blankLines(Element previousLine, Element child) {
    return previousLine instanceof SourceMember && (child instanceof SourceMember || child._kind == COMMENT) ? 1 : 0;
  }

  void printChanged(StringBuilder out, String indent) {
    printBraced(out, indent);
  }
}

final class MethodElement extends MemberElement implements SourceMethod {
  final boolean _constructor;
  String _typeParameters = "";

  MethodElement(FileElement file, String name, boolean constructor) {
    super(METHOD, file, name);
    _constructor = constructor;
  }

  public String getName() {
    if (!_constructor)
      return _text;
    Element owner = _parent == null ? null : _parent._parent;
    return owner instanceof ClassElement ? owner._text : _text;
  }

  public SourceBlock getBlock() {
    return (SourceBlock)child(BLOCK);
  }

  public List<SourceTypeReference> getSourceExceptions() {
    return view(SourceTypeReference.class, THROWS);
  }

  public List<SourceLocalVariable> getSourceParameters() {
    return view(SourceLocalVariable.class, PARAMETER);
  }

  void printChanged(StringBuilder out, String indent) {
    Elements.printHeader(this, out, indent);
    out.append(Elements.modifiers(_modifiers)).append(_typeParameters.isEmpty() ? "" : _typeParameters + " ");
    Element returnType = childWithRole(RETURN_TYPE);
    if (returnType != null)
      out.append(returnType).append(' ');
    out.append(getName()).append('(');
    printJoined(out, indent, getSourceParameters(), ", ");
    out.append(')');
    List<SourceTypeReference> exceptions = getSourceExceptions();
    if (!exceptions.isEmpty()) {
      out.append(" throws ");
      printJoined(out, indent, exceptions, ", ");
    }
    Element block = child(BLOCK);
    if (block == null)
      out.append(';');
    else {
      out.append(' ');
      block.print(out, indent);
    }
  }
}

final class FieldElement extends MemberElement implements SourceFieldDeclaration {
  /** @param variables the declared variables as written: "a", "a, b" or "a = 1". */
  FieldElement(FileElement file, String variables) {
    super(FIELD, file, variables);
  }

  void printChanged(StringBuilder out, String indent) {
    Elements.printHeader(this, out, indent);
    out.append(Elements.modifiers(_modifiers)).append(child(TYPE)).append(' ');
    printRaw(out, indent, _text);
    Element initializer = child(SourceExpression.class, 0);
    if (initializer != null)
      out.append(" = ").append(initializer);
    out.append(';');
  }
}

final class InitializerElement extends MemberElement implements SourceClassInitializer {
  InitializerElement(FileElement file) {
    super(INITIALIZER, file, null);
  }

  public SourceBlock getBlock() {
    return (SourceBlock)child(BLOCK);
  }

  void printChanged(StringBuilder out, String indent) {
    Elements.printHeader(this, out, indent);
    out.append(Elements.modifiers(_modifiers));
    child(BLOCK).print(out, indent);
  }
}

final class RawMemberElement extends MemberElement {
  RawMemberElement(FileElement file, String text) {
    super(MEMBER, file, text);
  }
}

final class BlockElement extends Element implements SourceBlock {
  BlockElement(FileElement file) {
    super(BLOCK, file, null);
  }

  public List<SourceElement> getCodeElements() {
    return _children;
  }

  void printChanged(StringBuilder out, String indent) {
    printBraced(out, indent);
  }
}

final class TypeElement extends Element implements SourceTypeReference {
  private CallerContext _context;

  TypeElement(FileElement file, String name) {
    super(TYPE, file, name);
  }

  public String getName() {
    return _text;
  }

  public void setContext(CallerContext context) {
    _context = context;
  }

  /** Resolves the raw name, as written, through the provider of the context's file. */
  public JavaType getResolvedType() {
    SourceFile file = _context != null ? _context.getSourceFile() : _file;
    String name = _text.replaceAll("<.*>", "").trim();
    int dimensions = 0;
    for (; name.endsWith("[]"); name = name.substring(0, name.length() - 2).trim())
      dimensions++;
    JavaClass found = file.getProvider().getClass(name);
    return found == null || dimensions == 0 ? found : file.getProvider().getArrayType(found, dimensions);
  }
}

final class VariableElement extends Element implements SourceLocalVariable, SourceCatchParameter {
  /** @param type the variable's type, or null for one of a local variable declaration, which holds the type. */
  VariableElement(FileElement file, TypeElement type, String name) {
    super(VARIABLE, file, name);
    if (type != null)
      _children.add(type);
  }

  Element type() {
    return child(TYPE);
  }

  public String getName() {
    return _text;
  }

  void printChanged(StringBuilder out, String indent) {
    out.append(_prefix == null || _prefix.isEmpty() ? "" : _prefix + " ").append(type()).append(' ').append(_text);
  }
}

final class LocalVariableDeclarationElement extends Element implements SourceLocalVariableDeclaration {
  LocalVariableDeclarationElement(FileElement file, TypeElement type, String name, Element initializer) {
    super(LOCAL_VARIABLE_DECLARATION, file, name);
    _children.add(type);
    if (initializer != null)
      _children.add(initializer);
  }

  void printChanged(StringBuilder out, String indent) {
    out.append(child(TYPE)).append(' ').append(_text);
    Element initializer = child(SourceExpression.class, 0);
    if (initializer != null)
      out.append(" = ").append(initializer);
    out.append(';');
  }
}

final class CommentElement extends Element implements SourceLexicalComment {
  CommentElement(FileElement file, String text) {
    super(COMMENT, file, text);
  }
}

final class BlanklineElement extends Element implements SourceLexicalBlankline {
  BlanklineElement(FileElement file) {
    super(BLANKLINE, file, "");
  }
}

final class DocCommentElement extends Element implements SourceDocComment {
  DocCommentElement(FileElement file) {
    super(DOC_COMMENT, file, null);
  }

  public List<SourceDocBlockTag> getBlockTags() {
    return view(SourceDocBlockTag.class, NONE);
  }

  void printChanged(StringBuilder out, String indent) {
    out.append("/**");
    for (Element part : _children._list)
      out.append('\n').append(indent).append(" * ").append(part);
    out.append('\n').append(indent).append(" */");
  }
}

final class DocElement extends Element implements SourceDocTextFragment, SourceDocDescription, SourceDocTagName {
  DocElement(int kind, FileElement file, String text) {
    super(kind, file, text);
  }

  void printChanged(StringBuilder out, String indent) {
    if (_kind == DOC_TAG_NAME)
      out.append(_text.startsWith("@") ? "" : "@").append(_text);
    else if (_kind == DOC_DESCRIPTION)
      printJoined(out, indent, _children, "");
    else
      out.append(_text);
  }
}

final class DocBlockTagElement extends Element implements SourceDocBlockTag {
  DocBlockTagElement(FileElement file) {
    super(DOC_TAG, file, null);
  }

  void printChanged(StringBuilder out, String indent) {
    printJoined(out, indent, _children, " ");
  }
}

class ExpressionElement extends Element implements SourceExpression {
  ExpressionElement(int kind, FileElement file, String text) {
    super(kind, file, text);
  }

  void printChanged(StringBuilder out, String indent) {
    if (_kind == METHOD_CALL) {
      Element target = child(SourceExpression.class, 0);
      if (target != null && target._kind != LIST)
        out.append(target).append('.');
      out.append(_text).append('(').append(child(LIST)).append(')');
    }
    else if (_kind == ASSIGNMENT)
      printJoined(out, indent, _children, " = ");
    else if (_kind == LIST)
      printJoined(out, indent, _children, ", ");
    else
      super.printChanged(out, indent);
  }
}

final class ListElement extends ExpressionElement implements SourceListExpression {
  ListElement(FileElement file) {
    super(LIST, file, null);
  }
}

final class TypeExpressionElement extends ExpressionElement implements SourceTypeExpression {
  TypeExpressionElement(FileElement file, TypeElement type) {
    super(TYPE_EXPRESSION, file, null);
    _children.add(type);
  }

  public SourceTypeReference getSourceType() {
    return (SourceTypeReference)child(TYPE);
  }

  void printChanged(StringBuilder out, String indent) {
    out.append(child(TYPE));
  }
}

final class IntersectionElement extends ExpressionElement implements SourceIntersectionTypeExpression {
  IntersectionElement(FileElement file) {
    super(INTERSECTION, file, null);
  }

  public List<SourceExpression> getOperands() {
    return view(SourceExpression.class, NONE);
  }

  void printChanged(StringBuilder out, String indent) {
    printJoined(out, indent, _children, " & ");
  }
}

final class TypecastElement extends ExpressionElement implements SourceTypecastExpression {
  TypecastElement(FileElement file, Element type, Element operand) {
    super(TYPECAST, file, null);
    _children.add(type);
    _children.add(operand);
  }

  public boolean isIntersectionTypecast() {
    return getFirstOperand() instanceof IntersectionElement;
  }

  public SourceExpression getFirstOperand() {
    return (SourceExpression)_children.get(0);
  }

  public SourceExpression getSecondOperand() {
    return (SourceExpression)_children.get(1);
  }

  void printChanged(StringBuilder out, String indent) {
    out.append('(').append(_children.get(0)).append(") ").append(_children.get(1));
  }
}

/**
 * The statements: each child follows the text of its part (a space when the parts run
 * out), and the closing text follows the children. In a statement read from a file, a
 * child read with it follows the text read before it, and the text read after the last
 * child closes it. A statement made from text prints that text.
 */
class StatementElement extends Element implements SourceStatement {
  private final String _closing;
  private final String[] _parts;

  StatementElement(int kind, FileElement file, String closing, String... parts) {
    super(kind, file, null);
    _closing = closing;
    _parts = parts;
  }

  void printChanged(StringBuilder out, String indent) {
    if (_closing == null && _source == null) {
      super.printChanged(out, indent);
      return;
    }
    for (int i = 0; i < _children.size(); i++) {
      Element child = _children.get(i);
      out.append(child._gap != null ? child._gap : i < _parts.length ? _parts[i] : " ");
      child.print(out, child._gap != null ? child.lineIndent() : indent);
    }
    out.append(_source != null ? _endGap : _closing);
  }
}

final class BlockStatementElement extends StatementElement implements SourceHasBlock {
  BlockStatementElement(FileElement file, Element block) {
    super(BLOCK_STATEMENT, file, "", "");
    _children.add(block);
  }

  public SourceBlock getBlock() {
    return (SourceBlock)child(BLOCK);
  }
}

final class IfElement extends StatementElement implements SourceIfStatement {
  IfElement(FileElement file) {
    super(IF, file, "", "if (", ") ", " else ");
  }
}

final class WhileElement extends StatementElement implements SourceWhileStatement {
  WhileElement(FileElement file) {
    super(WHILE, file, "", "while (", ") ");
  }
}

final class ThrowElement extends StatementElement implements SourceThrowStatement {
  ThrowElement(FileElement file) {
    super(THROW, file, ";", "throw ");
  }
}

final class SwitchElement extends StatementElement implements SourceSwitchStatement {
  SwitchElement(FileElement file) {
    super(SWITCH, file, "", "switch (", ") ");
  }
}

final class SwitchLabelElement extends StatementElement implements SourceSwitchLabel {
  SwitchLabelElement(FileElement file, boolean isDefault) {
    super(SWITCH_LABEL, file, isDefault ? "default:" : ":", "case ");
  }
}

final class CatchElement extends StatementElement implements SourceCatchClause {
  CatchElement(FileElement file) {
    super(CATCH, file, "", "catch (", ") ");
  }
}

final class FinallyElement extends StatementElement implements SourceFinallyClause {
  FinallyElement(FileElement file) {
    super(FINALLY, file, "", "finally ");
  }

  public SourceStatement getPrimaryClause() {
    return (SourceStatement)child(BLOCK_STATEMENT);
  }
}

final class TryElement extends StatementElement implements SourceTryStatement {
  TryElement(FileElement file) {
    super(TRY, file, "", "try ");
  }

  public List<SourceCatchClause> getCatchClauses() {
    return view(SourceCatchClause.class, NONE);
  }

  public SourceFinallyClause getFinallyClause() {
    return (SourceFinallyClause)child(FINALLY);
  }

  /** Catch clauses go before the finally clause. */
  int viewEnd() {
    Element finallyClause = child(FINALLY);
    return finallyClause == null ? _children.size() : _children.indexOf(finallyClause);
  }
}
