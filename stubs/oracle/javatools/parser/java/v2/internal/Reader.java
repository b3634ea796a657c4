/*
 * Stand-in for the Java tools' Java parser: reads Java source text with
 * javaparser-core into the stand-in's source elements.
 */
package oracle.javatools.parser.java.v2.internal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.github.javaparser.JavaParser;
import com.github.javaparser.JavaToken;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParseStart;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.Providers;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.PackageDeclaration;
import com.github.javaparser.ast.body.AnnotationDeclaration;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.CallableDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.EnumDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.InitializerDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.comments.Comment;
import com.github.javaparser.ast.comments.JavadocComment;
import com.github.javaparser.ast.expr.CastExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.LambdaExpr;
import com.github.javaparser.ast.expr.VariableDeclarationExpr;
import com.github.javaparser.ast.nodeTypes.NodeWithAnnotations;
import com.github.javaparser.ast.nodeTypes.NodeWithModifiers;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.stmt.CatchClause;
import com.github.javaparser.ast.stmt.ExpressionStmt;
import com.github.javaparser.ast.stmt.IfStmt;
import com.github.javaparser.ast.stmt.ReturnStmt;
import com.github.javaparser.ast.stmt.Statement;
import com.github.javaparser.ast.stmt.SwitchEntry;
import com.github.javaparser.ast.stmt.SwitchStmt;
import com.github.javaparser.ast.stmt.ThrowStmt;
import com.github.javaparser.ast.stmt.TryStmt;
import com.github.javaparser.ast.stmt.WhileStmt;
import com.github.javaparser.ast.type.IntersectionType;
import com.github.javaparser.ast.type.Type;

import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceFile;

public final class Reader {
  private final FileElement _file;
  private final String _text;
  private final int[] _lineStarts;
  /** The comments of the text read, in the order they were written. */
  private final List<Comment> _comments;

  private Reader(FileElement file, String text, Node root) {
    _file = file;
    _text = text;
    List<Integer> starts = new ArrayList<Integer>();
    starts.add(0);
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n')
        starts.add(i + 1);
    }
    _lineStarts = starts.stream().mapToInt(Integer::intValue).toArray();
    _comments = root.getAllContainedComments();
    root.getComment().ifPresent(_comments::add);
    _comments.sort(Comparator.comparingInt(this::begin));
  }

  static <N extends Node> N parse(ParseStart<N> start, String text) {
    ParserConfiguration configuration = new ParserConfiguration();
    configuration.setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_17);
    configuration.setDoNotAssignCommentsPrecedingEmptyLines(false);
    ParseResult<N> result = new JavaParser(configuration).parse(start, Providers.provider(text));
    return result.isSuccessful() ? result.getResult().orElse(null) : null;
  }

  /** @return the source file of the text; what cannot be read is left out. */
  public static SourceFile readFile(String text, JdkVersion version) {
    FileElement file = new FileElement(version);
    CompilationUnit unit = parse(ParseStart.COMPILATION_UNIT, text);
    if (unit != null)
      new Reader(file, text, unit).unit(unit);
    settle(file, true);
    file._changed = false;
    return file;
  }

  /** Marks the element and its parts unchanged and, unless they were read from a file, printed anew. */
  private static void settle(Element element, boolean read) {
    element._dirty = false;
    if (!read) {
      element._source = null;
      element._gap = null;
    }
    for (Element child : element._children._list)
      settle(child, read);
  }

  /**
   * @return the package of the text, then per top-level class its name and the same
   * for each nested class; null when the text is no compilation unit.
   */
  public static Object[] readClassNames(String text) {
    CompilationUnit unit = parse(ParseStart.COMPILATION_UNIT, text);
    if (unit == null)
      return null;
    List<Object> result = new ArrayList<Object>();
    result.add(unit.getPackageDeclaration().map(p -> p.getNameAsString()).orElse(""));
    for (TypeDeclaration<?> type : unit.getTypes())
      result.add(classNames(type));
    return result.toArray();
  }

  private static Object[] classNames(TypeDeclaration<?> type) {
    List<Object> names = new ArrayList<Object>();
    names.add(type.getNameAsString());
    for (BodyDeclaration<?> member : type.getMembers()) {
      if (member instanceof TypeDeclaration)
        names.add(classNames((TypeDeclaration<?>)member));
    }
    return names.toArray();
  }

  private static int kind(TypeDeclaration<?> type) {
    if (type instanceof ClassOrInterfaceDeclaration)
      return ((ClassOrInterfaceDeclaration)type).isInterface() ? 1 : 0;
    return type instanceof EnumDeclaration ? 2 : type instanceof AnnotationDeclaration ? 3 : 4;
  }

  private static int modifiers(NodeWithModifiers<?> node) {
    int modifiers = 0;
    for (Modifier modifier : node.getModifiers()) {
      switch (modifier.getKeyword()) {
        case PUBLIC: modifiers |= 0x1; break;
        case PRIVATE: modifiers |= 0x2; break;
        case PROTECTED: modifiers |= 0x4; break;
        case STATIC: modifiers |= 0x8; break;
        case FINAL: modifiers |= 0x10; break;
        case SYNCHRONIZED: modifiers |= 0x20; break;
        case VOLATILE: modifiers |= 0x40; break;
        case TRANSIENT: modifiers |= 0x80; break;
        case NATIVE: modifiers |= 0x100; break;
        case DEFAULT: modifiers |= 0x200; break;
        case ABSTRACT: modifiers |= 0x400; break;
        case STRICTFP: modifiers |= 0x800; break;
        default: break;
      }
    }
    return modifiers;
  }

  // ---------- Text of the nodes as read ----------

  private int begin(Node node) {
    return _lineStarts[node.getBegin().get().line - 1] + node.getBegin().get().column - 1;
  }

  /** @return the offset just after the node's text; a switch entry is read as its label, up to its ':' or '->'. */
  private int end(Node node) {
    if (node instanceof SwitchEntry) {
      SwitchEntry entry = (SwitchEntry)node;
      JavaToken token = entry.getLabels().isEmpty() ? entry.getTokenRange().get().getBegin()
                      : entry.getLabels().getLast().get().getTokenRange().get().getEnd();
      token = next(token, JavaToken.Kind.COLON, JavaToken.Kind.ARROW);
      return offset(token) + token.getText().length();
    }
    return _lineStarts[node.getEnd().get().line - 1] + node.getEnd().get().column;
  }

  private int offset(JavaToken token) {
    return _lineStarts[token.getRange().get().begin.line - 1] + token.getRange().get().begin.column - 1;
  }

  /** @return the first token of one of the kinds from the token on. */
  private static JavaToken next(JavaToken token, JavaToken.Kind... kinds) {
    for (;; token = token.getNextToken().get()) {
      for (JavaToken.Kind kind : kinds) {
        if (token.getKind() == kind.getKind())
          return token;
      }
    }
  }

  private String raw(Node node) {
    return _text.substring(begin(node), end(node));
  }

  private <E extends Element> E raw(E element, Node node) {
    element._text = raw(node);
    element._column = node.getBegin().get().column;
    return span(element, node);
  }

  /** @return the element, which keeps where the node's text stands in the text read. */
  private <E extends Element> E span(E element, Node node) {
    return span(element, begin(node), end(node));
  }

  private <E extends Element> E span(E element, int begin, int end) {
    element._source = _text;
    element._begin = element._ownBegin = begin;
    element._end = end;
    return element;
  }

  private void header(Element element, NodeWithAnnotations<?> annotated) {
    element._prefix = annotated.getAnnotations().stream().map(this::raw).collect(Collectors.joining("\n"));
  }

  /**
   * Adds to the container the elements made of the nodes and the comments between them,
   * as they were read: each with the text read before it and the element before it, and
   * the container with the text read after the last. A doc comment right before a member
   * is the member's own.
   */
  private void fill(Element container, int from, int to, List<? extends Node> nodes, Function<Node, Element> make) {
    List<Node> items = new ArrayList<Node>(nodes);
    for (Comment comment : _comments) {
      int at = begin(comment);
      if (at >= from && at < to && nodes.stream().noneMatch(node -> begin(node) <= at && at < end(node)))
        items.add(comment);
    }
    items.sort(Comparator.comparingInt(this::begin));
    int previousEnd = from;
    Element previous = null;
    for (int i = 0; i < items.size(); i++) {
      Node item = items.get(i);
      String before = _text.substring(previousEnd, begin(item));
      Element element;
      if (item instanceof JavadocComment && i + 1 < items.size() && items.get(i + 1) instanceof BodyDeclaration
          && _text.substring(end(item), begin(items.get(i + 1))).isBlank()) {
        item = items.get(++i);
        element = make.apply(item);
        element.setChildWithRole(Element.DOC, raw(new CommentElement(_file, null), items.get(i - 1)));
      }
      else if (item instanceof Comment)
        element = raw(new CommentElement(_file, null), item);
      else
        element = make.apply(item);
      span(element, item)._gap = before;
      element._begin = previousEnd + before.length();
      element._after = previous;
      container._children.add(element);
      previous = element;
      previousEnd = end(item);
    }
    container._endGap = _text.substring(previousEnd, to);
  }

  // ---------- Declarations ----------

  private void unit(CompilationUnit unit) {
    List<Node> nodes = new ArrayList<Node>();
    unit.getPackageDeclaration().ifPresent(nodes::add);
    nodes.addAll(unit.getImports());
    nodes.addAll(unit.getTypes());
    _file._source = _text;
    _file._end = _text.length();
    fill(_file, 0, _text.length(), nodes, node -> {
      if (node instanceof PackageDeclaration) {
        PackageDeclaration declaration = (PackageDeclaration)node;
        PackageElement element = new PackageElement(_file, declaration.getNameAsString());
        declaration.getAnnotations().forEach(a -> element._children.add(raw(new AnnotationElement(_file, null), a)));
        return element;
      }
      if (node instanceof ImportDeclaration) {
        ImportDeclaration i = (ImportDeclaration)node;
        return new ImportElement(_file, (i.isStatic() ? "static " : "") + i.getNameAsString() + (i.isAsterisk() ? ".*" : ""));
      }
      return type((TypeDeclaration<?>)node);
    });
    // the indentation step, from the first member read
    for (SourceClass c : _file.getSourceClasses()) {
      for (Element member : ((ClassElement)c).body()._children._list) {
        String outer = ((ClassElement)c).lineIndent(), inner = member.lineIndent();
        if (member.startsLine() && inner.startsWith(outer) && inner.length() > outer.length()) {
          _file._indentStep = inner.substring(outer.length());
          return;
        }
      }
    }
  }

  /** @return the offset just after the '{' that opens the type's body. */
  private int bodyStart(TypeDeclaration<?> type) {
    return offset(next(type.getName().getTokenRange().get().getEnd(), JavaToken.Kind.LBRACE)) + 1;
  }

  private ClassElement type(TypeDeclaration<?> type) {
    ClassElement element = new ClassElement(_file, kind(type), type.getNameAsString());
    element._modifiers = modifiers(type);
    header(element, type);
    if (type instanceof ClassOrInterfaceDeclaration) {
      ClassOrInterfaceDeclaration c = (ClassOrInterfaceDeclaration)type;
      if (c.getTypeParameters().isNonEmpty())
        element._typeParameters = "<" + c.getTypeParameters().stream().map(Node::toString).collect(Collectors.joining(", ")) + ">";
      List<Type> supertypes = new ArrayList<Type>(c.getImplementedTypes());
      if (c.isInterface())
        supertypes.addAll(0, c.getExtendedTypes());
      else if (c.getExtendedTypes().isNonEmpty())
        element.setChildWithRole(Element.EXTENDS, span(new TypeElement(_file, c.getExtendedTypes(0).toString()), c.getExtendedTypes(0)));
      for (Type supertype : supertypes) {
        TypeElement t = span(new TypeElement(_file, supertype.toString()), supertype);
        t._role = Element.IMPLEMENTS;
        element._children.add(t);
      }
    }
    else {
      element._raw = raw(type);
      element._column = type.getBegin().get().column;
      element._prefix = null;
    }
    int bodyStart = bodyStart(type);
    if (element._raw == null)
      span(element.body(), type)._begin = element.body()._ownBegin = bodyStart - 1;
    fill(element.body(), bodyStart, end(type) - 1, type.getMembers(), member -> member((BodyDeclaration<?>)member));
    return element;
  }

  Element member(BodyDeclaration<?> member) {
    if (member instanceof TypeDeclaration)
      return type((TypeDeclaration<?>)member);
    if (member instanceof FieldDeclaration) {
      FieldDeclaration f = (FieldDeclaration)member;
      String variables = f.getVariables().stream()
        .map(v -> v.getNameAsString() + v.getInitializer().map(i -> " = " + raw(i)).orElse(""))
        .collect(Collectors.joining(", "));
      FieldElement element = new FieldElement(_file, variables);
      element._column = f.getBegin().get().column;
      element._modifiers = modifiers(f);
      header(element, f);
      element._children.add(span(new TypeElement(_file, f.getCommonType().toString()), f.getCommonType()));
      return element;
    }
    if (member instanceof CallableDeclaration) {
      CallableDeclaration<?> c = (CallableDeclaration<?>)member;
      MethodElement element = new MethodElement(_file, c.getNameAsString(), c instanceof ConstructorDeclaration);
      element._modifiers = modifiers(c);
      header(element, c);
      if (c.getTypeParameters().isNonEmpty())
        element._typeParameters = "<" + c.getTypeParameters().stream().map(Node::toString).collect(Collectors.joining(", ")) + ">";
      if (c instanceof MethodDeclaration)
        element.setChildWithRole(Element.RETURN_TYPE, span(new TypeElement(_file, ((MethodDeclaration)c).getType().toString()),
                                                           ((MethodDeclaration)c).getType()));
      for (Parameter p : c.getParameters()) {
        VariableElement parameter = parameter(p);
        parameter._role = Element.PARAMETER;
        element._children.add(parameter);
      }
      for (Type thrown : c.getThrownExceptions()) {
        TypeElement t = span(new TypeElement(_file, thrown.toString()), thrown);
        t._role = Element.THROWS;
        element._children.add(t);
      }
      Optional<BlockStmt> body = c instanceof MethodDeclaration ? ((MethodDeclaration)c).getBody()
                               : Optional.of(((ConstructorDeclaration)c).getBody());
      body.ifPresent(b -> element._children.add(block(b)));
      return element;
    }
    if (member instanceof InitializerDeclaration) {
      InitializerDeclaration i = (InitializerDeclaration)member;
      InitializerElement element = new InitializerElement(_file);
      element._modifiers = i.isStatic() ? 0x8 : 0;
      element._children.add(block(i.getBody()));
      return element;
    }
    return raw(new RawMemberElement(_file, null), member);
  }

  private VariableElement parameter(Parameter p) {
    VariableElement parameter = new VariableElement(_file, new TypeElement(_file, p.getType() + (p.isVarArgs() ? "..." : "")),
                                                    p.getNameAsString());
    parameter._prefix = (p.getAnnotations().stream().map(this::raw).collect(Collectors.joining(" "))
                        + (p.isFinal() ? " final" : "")).trim();
    return span(parameter, p);
  }

  private BlockElement block(BlockStmt block) {
    BlockElement element = span(new BlockElement(_file), block);
    fill(element, begin(block) + 1, end(block) - 1, block.getStatements(), statement -> statement((Statement)statement));
    return element;
  }

  // ---------- Statements ----------

  /**
   * @return the element of the statement's kind, with its parts; a statement of a kind
   * this stand-in does not take apart keeps its text and holds the statements nested in it.
   */
  private Element statement(Statement statement) {
    int begin = begin(statement), end = end(statement);
    if (statement instanceof BlockStmt)
      return blockStatement(block((BlockStmt)statement));
    if (isDeclaration(statement)) {
      VariableDeclarationExpr declaration = (VariableDeclarationExpr)((ExpressionStmt)statement).getExpression();
      LocalVariableDeclarationElement element = declaration(_file, declaration);
      span(element.child(Element.TYPE), declaration.getCommonType());
      for (VariableDeclarator variable : declaration.getVariables())
        element._children.add(span(new VariableElement(_file, null, variable.getNameAsString()), variable));
      nested(declaration).forEach(node -> element._children.add(part(node)));
      return element;
    }
    if (statement instanceof IfStmt) {
      IfStmt s = (IfStmt)statement;
      return parts(new IfElement(_file), begin, end, s.getCondition(), s.getThenStmt(), s.getElseStmt().orElse(null));
    }
    if (statement instanceof WhileStmt)
      return parts(new WhileElement(_file), begin, end, ((WhileStmt)statement).getCondition(), ((WhileStmt)statement).getBody());
    if (statement instanceof ThrowStmt)
      return parts(new ThrowElement(_file), begin, end, ((ThrowStmt)statement).getExpression());
    if (statement instanceof ReturnStmt)
      return parts(new StatementElement(Element.RETURN, _file, ";", "return "), begin, end,
                   ((ReturnStmt)statement).getExpression().orElse(null));
    if (statement instanceof SwitchStmt) {
      SwitchStmt s = (SwitchStmt)statement;
      int open = offset(next(s.getSelector().getTokenRange().get().getEnd(), JavaToken.Kind.LBRACE));
      List<Node> items = new ArrayList<Node>();
      for (SwitchEntry entry : s.getEntries()) {
        items.add(entry);
        items.addAll(entry.getStatements());
      }
      BlockElement block = span(new BlockElement(_file), open, end);
      fill(block, open + 1, end - 1, items, node -> !(node instanceof SwitchEntry) ? statement((Statement)node)
        : parts(new SwitchLabelElement(_file, ((SwitchEntry)node).isDefault()), begin(node), end(node),
                ((SwitchEntry)node).getLabels().toArray()));
      return parts(new SwitchElement(_file), begin, end, s.getSelector(), blockStatement(block));
    }
    if (statement instanceof TryStmt) {
      TryStmt s = (TryStmt)statement;
      List<Object> clauses = new ArrayList<Object>(s.getCatchClauses());
      clauses.add(0, s.getTryBlock());
      s.getFinallyBlock().ifPresent(block -> {
        JavaToken keyword = block.getTokenRange().get().getBegin().getPreviousToken().get();
        while (keyword.getCategory().isWhitespaceOrComment())
          keyword = keyword.getPreviousToken().get();
        clauses.add(parts(new FinallyElement(_file), offset(keyword), end(block), block));
      });
      return parts(new TryElement(_file), begin, end, clauses.toArray());
    }
    return parts(raw(new StatementElement(Element.STATEMENT, _file, null), statement), begin, end, nested(statement).toArray());
  }

  private BlockStatementElement blockStatement(BlockElement block) {
    BlockStatementElement element = span(new BlockStatementElement(_file, block), block._begin, block._end);
    block._gap = element._endGap = "";
    return element;
  }

  /**
   * @return the element read from begin to end, holding the parts, nodes or elements, each
   * with the text read before it, and the text read after the last.
   */
  private <E extends Element> E parts(E element, int begin, int end, Object... parts) {
    span(element, begin, end);
    int at = begin;
    for (Object item : parts) {
      if (item == null)
        continue;
      Element part = item instanceof Element ? (Element)item : part((Node)item);
      part._gap = _text.substring(at, part._begin);
      element._children.add(part);
      at = part._end;
    }
    element._endGap = _text.substring(at, end);
    return element;
  }

  /** @return the element of a part of a statement: a statement, a catch clause or an expression. */
  private Element part(Node node) {
    if (node instanceof Statement)
      return span(statement((Statement)node), node);
    if (node instanceof CatchClause) {
      CatchClause c = (CatchClause)node;
      return parts(new CatchElement(_file), begin(c), end(c), parameter(c.getParameter()), c.getBody());
    }
    return parts(raw(new ExpressionElement(Element.EXPRESSION, _file, null), node), begin(node), end(node), nested(node).toArray());
  }

  /**
   * @return the statements in the node that are in no other statement in it; the expression
   * of a lambda or of a switch expression's case is no statement.
   */
  private List<Node> nested(Node node) {
    List<Node> found = new ArrayList<Node>();
    for (Node child : node.getChildNodes()) {
      if (child instanceof Statement && !(child instanceof ExpressionStmt && (node instanceof LambdaExpr
          || node instanceof SwitchEntry && ((SwitchEntry)node).getType() == SwitchEntry.Type.EXPRESSION)))
        found.add(child);
      else
        found.addAll(nested(child));
    }
    found.sort(Comparator.comparingInt(this::begin));
    return found;
  }

  // ---------- Parts of code, from text ----------

  /** @return the expression of the text, or null when it is none. */
  static Element expression(FileElement file, String text) {
    Expression expression = parse(ParseStart.EXPRESSION, text);
    return expression == null ? null : expression(file, expression);
  }

  private static Element expression(FileElement file, Expression expression) {
    if (expression instanceof CastExpr) {
      CastExpr cast = (CastExpr)expression;
      Element type;
      if (cast.getType() instanceof IntersectionType) {
        type = new IntersectionElement(file);
        for (Type part : ((IntersectionType)cast.getType()).getElements())
          type._children.add(new TypeExpressionElement(file, new TypeElement(file, part.toString())));
      }
      else
        type = new TypeExpressionElement(file, new TypeElement(file, cast.getType().toString()));
      return new TypecastElement(file, type, expression(file, cast.getExpression()));
    }
    return new ExpressionElement(Element.EXPRESSION, file, expression.toString());
  }

  /** @return the statement of the text, or null when it is none or declares variables. */
  static Element statement(FileElement file, String text) {
    Statement statement = parse(ParseStart.STATEMENT, text);
    if (statement == null || isDeclaration(statement))
      return null;
    StatementElement element = new StatementElement(Element.STATEMENT, file, null);
    element._text = text.trim();
    return element;
  }

  private static boolean isDeclaration(Statement statement) {
    return statement instanceof ExpressionStmt && ((ExpressionStmt)statement).getExpression() instanceof VariableDeclarationExpr;
  }

  /** @return the statement or local variable declaration of the text, or null. */
  static Element blockElement(FileElement file, String text) {
    BlockStmt block = parse(ParseStart.BLOCK, "{" + text + "}");
    if (block == null || block.getStatements().size() != 1)
      return null;
    Statement statement = block.getStatement(0);
    if (!isDeclaration(statement))
      return statement(file, text);
    return declaration(file, (VariableDeclarationExpr)((ExpressionStmt)statement).getExpression());
  }

  private static LocalVariableDeclarationElement declaration(FileElement file, VariableDeclarationExpr declaration) {
    String names = declaration.getVariables().stream()
      .map(v -> v.getNameAsString() + v.getInitializer().map(i -> " = " + i).orElse(""))
      .collect(Collectors.joining(", "));
    return new LocalVariableDeclarationElement(file, new TypeElement(file, declaration.getCommonType().toString()), names, null);
  }

  /** @return the member of the text, read with or without a closing ';', or null. */
  static Element member(FileElement file, String text) {
    String read = parse(ParseStart.CLASS_BODY, text) != null ? text : text + ";";
    BodyDeclaration<?> member = parse(ParseStart.CLASS_BODY, read);
    if (member == null)
      return null;
    Element element = new Reader(file, read, member).member(member);
    settle(element, false);
    return element;
  }
}
