/*
 * Stand-in for the Java tools' oracle.javatools.parser.java.v2.SourceFactory: makes
 * the elements of one source file. Elements belong to the file before they are attached.
 */
package oracle.javatools.parser.java.v2;

import java.util.List;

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

public interface SourceFactory {
  SourceFile getSourceFile();

  SourceTypeReference createTypeFromText(String text);

  SourceTypeReference createType(String name);

  SourceLexicalComment createComment(String text);

  SourceLexicalBlankline createBlankline();

  SourceClass createClass(int kind, String name);

  SourceMethod createMethod(SourceTypeReference returnType, String name, List<SourceLocalVariable> parameters,
                                   List<SourceTypeReference> exceptions, SourceBlock block);

  SourceMethod createConstructor(List<SourceLocalVariable> parameters, List<SourceTypeReference> exceptions,
                                        SourceBlock block);

  SourceBlock createBlock();

  SourceClassInitializer createStaticInitializer(SourceBlock block);

  SourceDocTextFragment createDocTextFragment(String text);

  SourceDocDescription createDocDescription(SourceDocTextFragment text);

  SourceDocComment createDocComment(SourceDocDescription description);

  SourceDocTagName createDocTagName(String name);

  SourceDocBlockTag createDocBlockTag(SourceDocTagName name, SourceDocDescription description);

  SourceExpression createExpressionFromText(String text);

  SourceFieldDeclaration createFieldDeclaration(SourceTypeReference type, String name);

  SourceFieldDeclaration createFieldDeclaration(SourceTypeReference type, String name, SourceExpression initializer);

  SourceMember createMemberFromText(String text);

  SourceLocalVariable createLocalVariable(SourceTypeReference type, String name);

  SourceLocalVariableDeclaration createLocalVariableDeclaration(SourceTypeReference type, String name);

  SourceLocalVariableDeclaration createLocalVariableDeclaration(SourceTypeReference type, String name,
                                                                       SourceExpression initializer);

  SourceListExpression createExpressionList(SourceExpression[] expressions);

  SourceExpression createMethodCall(SourceExpression target, String name, SourceListExpression arguments);

  SourceExpression createTypecast(SourceTypeReference type, SourceExpression operand);

  SourceExpression createTypecast(SourceTypeReference[] types, SourceExpression operand);

  /** @param operator 6, the plain assignment '=', the one this stand-in writes. */
  SourceExpression createAssignment(int operator, String lhs, String rhs);

  SourceExpression createAssignment(int operator, SourceExpression lhs, SourceExpression rhs);

  SourceStatement createExpressionStatement(SourceExpression expression);

  SourceStatement createStatementFromText(String text);

  SourceBlockElement createBlockElementFromText(String text);

  SourceStatement createBlockStatement(SourceBlock block);

  SourceIfStatement createIfStatement(SourceExpression condition, SourceStatement then);

  SourceIfStatement createIfElseStatement(SourceExpression condition, SourceStatement then, SourceStatement otherwise);

  SourceWhileStatement createWhileStatement(SourceExpression condition, SourceStatement body);

  SourceStatement createReturnStatement(SourceExpression expression);

  SourceThrowStatement createThrowStatement(SourceExpression expression);

  SourceSwitchStatement createSwitchStatement(SourceExpression expression, SourceStatement body);

  SourceSwitchLabel createSwitchCaseLabel(SourceExpression label);

  SourceFinallyClause createFinallyClause(SourceStatement block);

  SourceCatchParameter createCatchParameter(String type, String name);

  SourceCatchClause createCatchClause(SourceCatchParameter parameter, SourceStatement block);

  SourceTryStatement createTryCatchStatement(SourceStatement block, SourceCatchParameter parameter,
                                                    SourceStatement catchBlock);
}
