/*
 * Stand-in for the Java tools' source model: the base of the stand-in's source
 * elements. An element's children are a live list; an element prints itself as Java text.
 */
package oracle.javatools.parser.java.v2.internal;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFile;

public class Element implements SourceElement, Cloneable {
  // Symbol kinds
  public static final int FILE = 1, PACKAGE = 2, IMPORT = 3, CLASS = 4, CLASS_BODY = 5, METHOD = 6, FIELD = 7,
    LOCAL_VARIABLE_DECLARATION = 8, VARIABLE = 9, INITIALIZER = 10, BLOCK = 11, TYPE = 12, COMMENT = 13,
    BLANKLINE = 14, DOC_COMMENT = 15, DOC_TAG = 16, DOC_TAG_NAME = 17, DOC_DESCRIPTION = 18, DOC_TEXT = 19,
    ANNOTATION = 20, MEMBER = 21, EXPRESSION = 30, METHOD_CALL = 31, ASSIGNMENT = 32, LIST = 33, TYPE_EXPRESSION = 34,
    INTERSECTION = 35, EXPRESSION_STATEMENT = 40, BLOCK_STATEMENT = 41, IF = 42, WHILE = 43, RETURN = 44, THROW = 45,
    SWITCH = 46, SWITCH_LABEL = 47, TRY = 48, CATCH = 49, FINALLY = 50, STATEMENT = 51, TYPECAST = 75;

  // Roles of children
  static final int NONE = 0, DOC = 1, EXTENDS = 2, IMPLEMENTS = 3, RETURN_TYPE = 4, PARAMETER = 5, THROWS = 6;

  final int _kind;
  String _text;
  /** Raw annotations and modifiers written before the element, or null. */
  String _prefix;
  int _role;
  /** The column the raw text started at in the file it was read from, or 0. */
  int _column;
  /** The text the element was read from, or null when it was not read. */
  String _source;
  /** Where the element's text, with the doc comment read with it, begins and ends in the text it was read from. */
  int _begin, _end;
  /** Where the element's own text, after its doc comment, begins. */
  int _ownBegin;
  /** The text read between the element before this one in its container and this one, or null. */
  String _gap;
  /** The text read between a container's last child and its end, or null. */
  String _endGap;
  /** The element read just before this one in the same container, or null. */
  Element _after;
  /** Whether the element's own parts changed since it was read. */
  boolean _dirty;
  Element _parent;
  FileElement _file;
  Children _children = new Children(this);

  Element(int kind, FileElement file, String text) {
    _kind = kind;
    _file = file;
    _text = text;
  }

  public List<SourceElement> getChildren() {
    return _children;
  }

  public int getSymbolKind() {
    return _kind;
  }

  public SourceFile getOwningSourceFile() {
    return _file;
  }

  public void addSelf(SourceElement parent) {
    ((Element)parent)._children.add(this);
  }

  public void addSelf(SourceElement sibling, boolean doBefore) {
    Element other = (Element)sibling;
    List<Element> siblings = other._parent._children._list;
    int index = siblings.indexOf(other);
    if (doBefore) {
      // before the comments read right above the sibling
      for (; index > 0 && siblings.get(index).isBelowComment(siblings.get(index - 1)); index--)
        ;
    }
    else {
      // after the sibling's own comment at the end of its line
      for (index++; index < siblings.size() && siblings.get(index).isTrailing()
                    && siblings.get(index)._after == siblings.get(index - 1); index++)
        ;
    }
    other._parent._children.add(index, this);
  }

  /** @return whether this element was read on the line below the comment before it. */
  private boolean isBelowComment(Element previous) {
    return previous._kind == COMMENT && !previous.isTrailing() && _after == previous && _gap != null
           && blankLines(_gap) == 0;
  }

  public void addSelfBefore(SourceElement sibling) {
    addSelf(sibling, true);
  }

  public void addSelfAfter(SourceElement sibling) {
    addSelf(sibling, false);
  }

  public void removeSelf() {
    if (_parent != null)
      _parent._children.remove(this);
  }

  public SourceElement cloneSelf(SourceFile file) {
    try {
      Element copy = (Element)clone();
      copy._parent = null;
      copy._file = (FileElement)file;
      copy._children = new Children(copy);
      for (Element child : _children._list)
        copy._children.add((Element)child.cloneSelf(file));
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  // ---------- Children by kind and role ----------

  Element child(int kind) {
    for (Element child : _children._list) {
      if (child._kind == kind)
        return child;
    }
    return null;
  }

  Element childWithRole(int role) {
    for (Element child : _children._list) {
      if (child._role == role)
        return child;
    }
    return null;
  }

  Element child(Class<?> type, int index) {
    int i = 0;
    for (Element child : _children._list) {
      if (type.isInstance(child) && i++ == index)
        return child;
    }
    return null;
  }

  void setChildWithRole(int role, Element element) {
    Element old = childWithRole(role);
    if (old != null)
      _children.remove(old);
    if (element != null) {
      element._role = role;
      _children.add(role == DOC ? 0 : _children.size(), element);
    }
  }

  /** @return a live list of the children that are instances of the type and, unless NONE, have the role. */
  @SuppressWarnings("unchecked")
  <T> List<T> view(Class<T> type, int role) {
    Predicate<Element> test = e -> type.isInstance(e) && (role == NONE || e._role == role);
    return new AbstractList<T>() {
      public T get(int index) {
        int i = 0;
        for (Element child : _children._list) {
          if (test.test(child) && i++ == index)
            return (T)child;
        }
        throw new IndexOutOfBoundsException(index);
      }

      public int size() {
        int size = 0;
        for (Element child : _children._list) {
          if (test.test(child))
            size++;
        }
        return size;
      }

      public void add(int index, T element) {
        Element added = (Element)element;
        if (role != NONE)
          added._role = role;
        _children.add(index < size() ? _children.indexOf(get(index)) : viewEnd(), added);
      }

      public T remove(int index) {
        T removed = get(index);
        _children.remove(removed);
        return removed;
      }
    };
  }

  /** @return where an element added at the end of a view of the children goes. */
  int viewEnd() {
    return _children.size();
  }

  // ---------- Printing ----------

  /** @return whether the element was read on the line where the element before it ends. */
  boolean isTrailing() {
    return _gap != null && !startsLine() && (_after != null || _parent._kind != FILE);
  }

  /** @return whether the element was read at the start of a line after the element before it. */
  boolean startsLine() {
    return _gap != null && _gap.indexOf('\n') >= 0;
  }

  /** @return the blank lines in text read between two elements. */
  static int blankLines(String gap) {
    return Math.max(0, (int)gap.chars().filter(c -> c == '\n').count() - 1);
  }

  /** @return the white space that begins the line the element was read on. */
  String lineIndent() {
    int start = _source.lastIndexOf('\n', _begin - 1) + 1;
    int end = start;
    while (end < _begin && (_source.charAt(end) == ' ' || _source.charAt(end) == '\t'))
      end++;
    return _source.substring(start, end);
  }

  /** @return the blank lines this container puts before a child that was not read after its neighbour. */
  int blankLines(Element previousLine, Element child) {
    return 0;
  }

  /**
   * @return per child that is not printed as read, the blank lines to print before it:
   * the container's own, but where elements were added between two read ones, the blank
   * lines read between those stand at the place among them where the container puts the
   * most, the last of equals.
   */
  private int[] blankLinesBefore() {
    List<Element> children = _children._list;
    int[] blankLines = new int[children.size()];
    Element previousLine = null;
    Element lastRead = null;
    int runStart = 0;
    for (int i = 0; i < children.size(); i++) {
      Element child = children.get(i);
      if (child._kind == BLANKLINE)
        continue;
      blankLines[i] = blankLines(previousLine, child);
      if (child._gap != null) {
        if (child._after == lastRead) {
          int at = i;
          for (int j = i - 1; j >= runStart; j--) {
            if (children.get(j)._kind != BLANKLINE && blankLines[j] > blankLines[at])
              at = j;
          }
          blankLines[at] = Math.max(blankLines[at], blankLines(child._gap));
        }
        lastRead = child;
        runStart = i + 1;
      }
      previousLine = child;
    }
    return blankLines;
  }

  /**
   * Prints the children: one read after the element printed before it with the text read
   * between them, others each on a line of its own, indented as the children read, after
   * the blank lines the container puts; a blank line added shows as one line more. Then
   * the text read after the last child, or else a new line and the indent.
   */
  void printLines(StringBuilder out, String childIndent, String endIndent) {
    int[] blankLines = blankLinesBefore();
    for (Element child : _children._list) {
      if (child.startsLine()) {
        childIndent = child.lineIndent();
        break;
      }
    }
    Element previous = null;
    Element previousLine = null;
    for (int index = 0; index < _children.size(); index++) {
      Element child = _children.get(index);
      if (child._gap != null && child._after == previousLine) {
        out.append(child._gap);
        child.print(out, child.lineIndent());
      }
      else if (child._kind == BLANKLINE)
        out.append('\n');
      else {
        if (previous != null || _kind != FILE)
          out.append('\n');
        for (int i = 0; i < blankLines[index]; i++)
          out.append('\n');
        String indent = child.startsLine() ? child.lineIndent() : childIndent;
        out.append(indent);
        child.print(out, indent);
      }
      previous = child;
      if (child._kind != BLANKLINE)
        previousLine = child;
    }
    if (_endGap != null && (previous == null || previous._gap != null))
      out.append(_endGap);
    else
      out.append('\n').append(_endGap != null && _endGap.indexOf('\n') >= 0 ? _endGap.substring(_endGap.lastIndexOf('\n') + 1) : endIndent);
  }

  /** Prints the children between braces, indented one step more. */
  void printBraced(StringBuilder out, String indent) {
    out.append('{');
    printLines(out, indent + (_file == null ? "  " : _file._indentStep), indent);
    out.append('}');
  }

  /**
   * Prints this element: as it was read, with the parts read with it that changed printed
   * anew in their places; or, when its own parts changed or it was not read, anew. Lines
   * after the first start with the indent.
   */
  final void print(StringBuilder out, String indent) {
    if (_source == null || _dirty) {
      printChanged(out, indent);
      return;
    }
    Element doc = childWithRole(DOC);
    int at = doc != null && doc._source != null ? _begin : _ownBegin;
    if (doc != null && doc._source == null) {
      doc.print(out, indent);
      out.append('\n').append(indent);
    }
    List<Element> parts = new ArrayList<Element>(_children._list);
    parts.removeIf(part -> part._source == null || part._role == DOC || !part.changed());
    parts.sort(Comparator.comparingInt(part -> part._begin));
    for (Element part : parts) {
      out.append(_source, at, part._begin);
      part.print(out, part.lineIndent());
      at = part._end;
    }
    out.append(_source, at, _end);
  }

  /** @return whether the element, its doc comment or a part read with it changed since it was read. */
  boolean changed() {
    Element doc = childWithRole(DOC);
    if (_dirty || (doc == null ? _begin != _ownBegin : doc._source == null))
      return true;
    for (Element child : _children._list) {
      if (child._source != null && child.changed())
        return true;
    }
    return false;
  }

  /** Prints this element anew; lines after the first start with the indent. */
  void printChanged(StringBuilder out, String indent) {
    printRaw(out, indent, _text);
  }

  /** Prints raw text read from a file, re-indenting its later lines. */
  void printRaw(StringBuilder out, String indent, String text) {
    String[] lines = text.split("\r?\n", -1);
    out.append(lines[0]);
    for (int i = 1; i < lines.length; i++) {
      String line = lines[i];
      int strip = 0;
      while (strip < line.length() && strip < _column - 1 && Character.isWhitespace(line.charAt(strip)))
        strip++;
      out.append('\n').append(indent).append(line.substring(strip));
    }
  }

  void printJoined(StringBuilder out, String indent, List<?> elements, String separator) {
    for (int i = 0; i < elements.size(); i++) {
      if (i > 0)
        out.append(separator);
      ((Element)elements.get(i)).print(out, indent);
    }
  }

  public String toString() {
    StringBuilder out = new StringBuilder();
    print(out, "");
    return out.toString();
  }

  /** The live list of an element's children: adding sets the parent, and every change marks the file changed. */
  static final class Children extends AbstractList<SourceElement> {
    private final Element _owner;
    final List<Element> _list = new ArrayList<Element>();

    Children(Element owner) {
      _owner = owner;
    }

    public Element get(int index) {
      return _list.get(index);
    }

    public int size() {
      return _list.size();
    }

    public void add(int index, SourceElement element) {
      Element added = (Element)element;
      if (added._parent != null)
        added._parent._children.remove(added);
      added._parent = _owner;
      _list.add(index, added);
      changed(added);
    }

    public Element set(int index, SourceElement element) {
      Element old = remove(index);
      add(index, element);
      return old;
    }

    public Element remove(int index) {
      Element removed = _list.remove(index);
      removed._parent = null;
      changed(removed);
      return removed;
    }

    /** Marks the file changed and, unless the element is a doc comment, the owner's own parts. */
    private void changed(Element element) {
      if (element._role != DOC)
        _owner._dirty = true;
      if (_owner._file != null)
        _owner._file._changed = true;
    }
  }
}
