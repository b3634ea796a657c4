/*
 * Stand-in for the Java tools' source factory: makes the stand-in's source
 * elements, each belonging to the factory's file from the start.
 */
package oracle.javatools.parser.java.v2.internal;

import java.util.List;

import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceBlockElement;
import oracle.javatools.parser.java.v2.model.SourceCatchParameter;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceLexicalBlankline;
import oracle.javatools.parser.java.v2.model.SourceLexicalComment;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocBlockTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTagName;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTextFragment;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceCatchClause;
import oracle.javatools.parser.java.v2.model.statement.SourceFinallyClause;
import oracle.javatools.parser.java.v2.model.statement.SourceIfStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceThrowStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceWhileStatement;

/**
 * Builds source-model elements for the one file element it is given, passing that file to each
 * element it constructs and returning it from getSourceFile. Composite elements get their children
 * appended in argument order: with skips null arguments, and withRole also tags each list entry
 * with a role such as parameter or throws. The creators that take text hand it to Reader.
 * createTypeFromText first checks that JavaParser can parse the text as a type and gives null if
 * it cannot. Some creators put in an empty block or list when they are given null.
 */
final class FactoryImpl implements SourceFactory {
  private final FileElement _file;

  FactoryImpl(FileElement file) {
    _file = file;
  }

  private static <E extends Element> E with(E element, Object... children) {
    for (Object child : children) {
      if (child != null)
        element._children.add((Element)child);
    }
    return element;
  }

  private static <E extends Element> E withRole(E element, int role, List<?> children) {
    if (children != null) {
      for (Object child : children) {
        ((Element)child)._role = role;
        element._children.add((Element)child);
      }
    }
    return element;
  }

  public SourceFile getSourceFile() {
    return _file;
  }

  public SourceTypeReference createTypeFromText(String text) {
    return Reader.parse(com.github.javaparser.ParseStart.TYPE, text) == null ? null : createType(text.trim());
  }

  public SourceTypeReference createType(String name) {
    return new TypeElement(_file, name);
  }

  public SourceLexicalComment createComment(String text) {
    return new CommentElement(_file, text);
  }

  public SourceLexicalBlankline createBlankline() {
    return new BlanklineElement(_file);
  }

  public SourceClass createClass(int kind, String name) {
    return new ClassElement(_file, kind, name);
  }

  public SourceMethod createMethod(SourceTypeReference returnType, String name, List<SourceLocalVariable> parameters,
                                   List<SourceTypeReference> exceptions, SourceBlock block) {
    MethodElement method = new MethodElement(_file, name, false);
    method.setChildWithRole(Element.RETURN_TYPE, (Element)returnType);
    return with(withRole(withRole(method, Element.PARAMETER, parameters), Element.THROWS, exceptions), block);
  }

  public SourceMethod createConstructor(List<SourceLocalVariable> parameters, List<SourceTypeReference> exceptions,
                                        SourceBlock block) {
    MethodElement method = new MethodElement(_file, null, true);
    return with(withRole(withRole(method, Element.PARAMETER, parameters), Element.THROWS, exceptions), block);
  }

  public SourceBlock createBlock() {
    return new BlockElement(_file);
  }

  public SourceClassInitializer createStaticInitializer(SourceBlock block) {
    InitializerElement initializer = new InitializerElement(_file);
    initializer._modifiers = 0x8;
    return with(initializer, block != null ? block : createBlock());
  }

  public SourceDocTextFragment createDocTextFragment(String text) {
    return new DocElement(Element.DOC_TEXT, _file, text);
  }

  public SourceDocDescription createDocDescription(SourceDocTextFragment text) {
    return with(new DocElement(Element.DOC_DESCRIPTION, _file, null), text);
  }

  public SourceDocComment createDocComment(SourceDocDescription description) {
    return with(new DocCommentElement(_file), description);
  }

  public SourceDocTagName createDocTagName(String name) {
    return new DocElement(Element.DOC_TAG_NAME, _file, name);
  }

  public SourceDocBlockTag createDocBlockTag(SourceDocTagName name, SourceDocDescription description) {
    return with(new DocBlockTagElement(_file), name, description);
  }

  public SourceExpression createExpressionFromText(String text) {
    return (SourceExpression)Reader.expression(_file, text);
  }

  public SourceFieldDeclaration createFieldDeclaration(SourceTypeReference type, String name) {
    return with(new FieldElement(_file, name), type);
  }

  public SourceFieldDeclaration createFieldDeclaration(SourceTypeReference type, String name, SourceExpression initializer) {
    return with(new FieldElement(_file, name), type, initializer);
  }

  public SourceMember createMemberFromText(String text) {
    return (SourceMember)Reader.member(_file, text);
  }

  public SourceLocalVariable createLocalVariable(SourceTypeReference type, String name) {
    return new VariableElement(_file, (TypeElement)type, name);
  }

  public SourceLocalVariableDeclaration createLocalVariableDeclaration(SourceTypeReference type, String name) {
    return new LocalVariableDeclarationElement(_file, (TypeElement)type, name, null);
  }

  public SourceLocalVariableDeclaration createLocalVariableDeclaration(SourceTypeReference type, String name,
                                                                       SourceExpression initializer) {
    return new LocalVariableDeclarationElement(_file, (TypeElement)type, name, (Element)initializer);
  }

  public SourceListExpression createExpressionList(SourceExpression[] expressions) {
    return with(new ListElement(_file), (Object[])expressions);
  }

  public SourceExpression createMethodCall(SourceExpression target, String name, SourceListExpression arguments) {
    return with(new ExpressionElement(Element.METHOD_CALL, _file, name), target,
                arguments != null ? arguments : new ListElement(_file));
  }

  public SourceExpression createTypecast(SourceTypeReference type, SourceExpression operand) {
    return new TypecastElement(_file, new TypeExpressionElement(_file, (TypeElement)type), (Element)operand);
  }

  public SourceExpression createTypecast(SourceTypeReference[] types, SourceExpression operand) {
    IntersectionElement intersection = new IntersectionElement(_file);
    for (SourceTypeReference type : types)
      intersection._children.add(new TypeExpressionElement(_file, (TypeElement)type));
    return new TypecastElement(_file, intersection, (Element)operand);
  }

  /** @param operator 6, the plain assignment '=', the one this stand-in writes. */
  public SourceExpression createAssignment(int operator, String lhs, String rhs) {
    return createAssignment(operator, createExpressionFromText(lhs), createExpressionFromText(rhs));
  }

  public SourceExpression createAssignment(int operator, SourceExpression lhs, SourceExpression rhs) {
    return with(new ExpressionElement(Element.ASSIGNMENT, _file, null), lhs, rhs);
  }

  public SourceStatement createExpressionStatement(SourceExpression expression) {
    return with(new StatementElement(Element.EXPRESSION_STATEMENT, _file, ";", ""), expression);
  }

  public SourceStatement createStatementFromText(String text) {
    return (SourceStatement)Reader.statement(_file, text);
  }

  public SourceBlockElement createBlockElementFromText(String text) {
    return (SourceBlockElement)Reader.blockElement(_file, text);
  }

  public SourceStatement createBlockStatement(SourceBlock block) {
    return new BlockStatementElement(_file, block != null ? (Element)block : new BlockElement(_file));
  }

  public SourceIfStatement createIfStatement(SourceExpression condition, SourceStatement then) {
    return with(new IfElement(_file), condition, then);
  }

  public SourceIfStatement createIfElseStatement(SourceExpression condition, SourceStatement then, SourceStatement otherwise) {
    return with(new IfElement(_file), condition, then, otherwise);
  }

  public SourceWhileStatement createWhileStatement(SourceExpression condition, SourceStatement body) {
    return with(new WhileElement(_file), condition, body);
  }

  public SourceStatement createReturnStatement(SourceExpression expression) {
    return expression == null ? new StatementElement(Element.RETURN, _file, "return;")
                              : with(new StatementElement(Element.RETURN, _file, ";", "return "), expression);
  }

  public SourceThrowStatement createThrowStatement(SourceExpression expression) {
    return with(new ThrowElement(_file), expression);
  }

  public SourceSwitchStatement createSwitchStatement(SourceExpression expression, SourceStatement body) {
    return with(new SwitchElement(_file), expression, body);
  }

  public SourceSwitchLabel createSwitchCaseLabel(SourceExpression label) {
    return with(new SwitchLabelElement(_file, label == null), label);
  }

  public SourceFinallyClause createFinallyClause(SourceStatement block) {
    return with(new FinallyElement(_file), block);
  }

  public SourceCatchParameter createCatchParameter(String type, String name) {
    return new VariableElement(_file, new TypeElement(_file, type), name);
  }

  public SourceCatchClause createCatchClause(SourceCatchParameter parameter, SourceStatement block) {
    return with(new CatchElement(_file), parameter, block);
  }

  public SourceTryStatement createTryCatchStatement(SourceStatement block, SourceCatchParameter parameter,
                                                    SourceStatement catchBlock) {
    return with(new TryElement(_file), block, createCatchClause(parameter, catchBlock));
  }
}
